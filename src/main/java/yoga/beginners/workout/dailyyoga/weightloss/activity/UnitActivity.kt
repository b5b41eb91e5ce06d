/*
 * Settings screen for choosing the weight and height units stored in AppPrefs. initViews finds the
 * container. initData then shows one untitled group with two text rows, each showing the label for
 * the currently stored unit. Tapping a row opens a single-choice dialog that writes the new unit,
 * dismisses itself and calls refreshUnitItems, which re-reads both preferences and pushes fresh
 * labels into the container. initData needs the groupView that initViews assigns.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import setting.ListItem as RowDescriptor
import android.view.MenuItem
import android.view.View
import app.base2.BaseActivity
import app.common.StringDecoder
import app.settings.AppPrefs
import settingitem.SettingsBuilder as GroupDescriptor
import settingitem.TextItemBuilder as TextRowDescriptor
import com.google.android.ui.widget.setting.view.ContainerView as GroupView
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder

class UnitActivity : BaseActivity(){

    private lateinit var groupView:GroupView

    private fun createWeightUnitItem():RowDescriptor{
        return TextRowDescriptor(R.id.setting_weight_unit).setTitle(R.string.weight_unit).setValue(getWeightUnitLabel()).setShowDivider(true).setClickListener{
            showWeightUnitDialog()
        }
    }


    private fun createHeightUnitItem():RowDescriptor{
        return TextRowDescriptor(R.id.setting_height_unit).setTitle(R.string.height_unit).setValue(getHeightUnitLabel()).setShowDivider(false).setClickListener { showHeightUnitDialog() }
    }

    /**
     * A stored 0 gives "cm" and every other value gives "in", so the 3 written by the height
     * dialog displays as "in".
     */
    private fun getHeightUnitLabel():String{
        var unit = AppPrefs.getHeightUnit(this)
        var labelResId:String
        if(unit == 0){
            labelResId = getString(R.string.cm).lowercase()
        }else{
            labelResId = getString(R.string.`in`).lowercase()
        }
        return labelResId.lowercase()
    }


    /**
     * A stored 0 gives "lbs" and every other value gives "kg". The dialog writes 0 for lbs and 1
     * for kg, which matches this mapping.
     */
    private fun getWeightUnitLabel():String{
        var labelResId:String
        var unit = AppPrefs.getWeightUnit(this)
        if(unit == 0){
            labelResId = getString(R.string.lbs)
        }else{
            labelResId = getString(R.string.kg)
        }
        return labelResId.lowercase()
    }

    /**
     * The weight row draws a divider below itself and the height row, added last, does not.
     */
    private fun buildSettingsGroup():GroupDescriptor{
        var group = GroupDescriptor()
        group.setShowTitle(false).setShowDivider(true)
        group.setDividerColor(R.color.divider_color)
        group.addRow(createWeightUnitItem())
        group.addRow(createHeightUnitItem())
        return group
    }

    private fun showWeightUnitDialog(){
        val builder = ThemedAlertDialogBuilder(this)
        builder.setTitle(getString(R.string.weight_unit))
        val wu = AppPrefs.getWeightUnit(this)
        val items = arrayOf<CharSequence>(
            getString(R.string.lbs).lowercase(),
            getString(R.string.kg_small).lowercase()
        )
        // The preselected index follows the same mapping as the label, with 0 selecting lbs and
        // any other value selecting kg. The chosen index is stored as the unit itself, and indexes
        // other than 0 or 1 are not written.
        val dialog = builder.setSingleChoiceItems(items, if ((wu == 0)) 0 else 1) { di, whichButton ->
            if (whichButton == 0 || whichButton == 1) {
                AppPrefs.setWeightUnit(
                    this,
                    whichButton
                )
            }
            // Any exception from dismissal is printed and swallowed, so the rows are still
            // refreshed.
            try {
                di.dismiss()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            refreshUnitItems()
        }
        dialog.show()
    }

    /**
     * Both rows are refreshed whichever dialog changed. Each lookup is cast to TextRowDescriptor,
     * so a row with another type would throw ClassCastException.
     */
    private fun refreshUnitItems(){
        val weightItem =
            groupView.findItem(R.id.setting_weight_unit)
        val weightUnitDisplayItem =
            weightItem as TextRowDescriptor
        weightUnitDisplayItem.setValue(this.getWeightUnitLabel())
        groupView.updateItem(R.id.setting_weight_unit, weightUnitDisplayItem)
        val heightItem =
            groupView.findItem(R.id.setting_height_unit)
        val heightUnitDisplayItem =
            heightItem as TextRowDescriptor
        heightUnitDisplayItem.setValue(this.getHeightUnitLabel())
        groupView.updateItem(R.id.setting_height_unit, heightUnitDisplayItem)
    }

    private fun showHeightUnitDialog(){
        var builder = ThemedAlertDialogBuilder(this);
        builder.setTitle(this.getString(R.string.height_unit));
        var hu = AppPrefs.getHeightUnit(this);
        var items = arrayOf<CharSequence>(this.getString(R.string.cm).lowercase(),this.getString(R.string.`in`).lowercase());
        // Index 0 stores 0, but index 1 stores 3 rather than 1. The preselection treats any
        // non-zero value as inches, so a stored 3 preselects index 1.
        val dialog = builder.setSingleChoiceItems(items, if (hu == 0) 0 else 1) { di, whichButton ->
            if (whichButton == 0) {
                AppPrefs.setHeightUnit(this, whichButton);
            } else if (whichButton == 1) {
                AppPrefs.setHeightUnit(this, 3);
            }
            try {
                di.dismiss();
            } catch (ex: Exception) {
                ex.printStackTrace();
            }
            this.refreshUnitItems();
        }

        dialog.show();
    }

    override fun initViews(){
        groupView = findViewById<GroupView>(R.id.container_view)
    }

    override fun getLayoutId():Int {
        return R.layout.activity_unit
    }

    override fun getPageName():String {
        return StringDecoder.decode("", "")
    }

    override fun initData() {
        var group = buildSettingsGroup()
        groupView.setGroups(listOf(group), null)
        groupView.show()

    }

    override fun initListeners() {
        val ab = supportActionBar
        ab!!.setTitle(getString(R.string.set_units))
        ab.setDisplayHomeAsUpEnabled(true)
        val toolbarLayout = findViewById<View>(R.id.toolbar_layout)
        // A null outline provider removes the elevation shadow under the toolbar layout.
        toolbarLayout.setOutlineProvider(null)
    }

    override fun onOptionsItemSelected(item:MenuItem):Boolean {
        // Finishes on the Up arrow but still passes every item on to super.
        if (item.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
