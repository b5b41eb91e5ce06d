/*
 * Shows a set of selectable body-area items beside a figure, where each area's overlay image
 * appears only while that area is selected. updateItems binds every item from flags the caller
 * passes in and syncs the overlays. The per-area setters let a caller toggle one area, pushing the
 * state into the item and its overlay together. setAllSelected and areAllSelected tie the ten area
 * items to the full-body item, so selecting every area marks full body and clearing any area
 * clears it. The container keeps no selection flags of its own; it reads selection back from the
 * item views.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

/**
 * Takes a Context and AttributeSet, as when created from XML, and inflates its layout during
 * construction, so all view lookups are done before any public method can run.
 */
class GuideFocusContainerB constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * One nullable reference per area item, null if the inflated layout lacks its id; every use
     * goes through a safe call, so a missing item is skipped without error.
     */
    private var neckItem: FocusItemViewB? = null
    private var armItem: FocusItemViewB? = null
    private var backItem: FocusItemViewB? = null
    private var legItem: FocusItemViewB? = null
    private var lowerBackItem: FocusItemViewB? = null
    private var faceItem: FocusItemViewB? = null
    private var breastItem: FocusItemViewB? = null
    private var bellyItem: FocusItemViewB? = null
    private var buttocksItem: FocusItemViewB? = null
    private var kneesItem: FocusItemViewB? = null
    private var fullBodyItem: FocusItemViewB? = null

    /**
     * personImage is the base figure; the rest are per-area overlays whose visibility the setters
     * switch between VISIBLE and GONE.
     */
    private var personImage: ImageView? = null
    private var neckImage: ImageView? = null
    private var armImage: ImageView? = null
    private var backImage: ImageView? = null
    private var legImage: ImageView? = null
    private var lowerBackImage: ImageView? = null
    private var faceImage: ImageView? = null
    private var breastImage: ImageView? = null
    private var bellyImage: ImageView? = null
    private var buttocksImage: ImageView? = null
    private var kneesImage: ImageView? = null

    init {
        initViews()
    }

    private fun initViews() {
        // Inflating with attachToRoot true adds the layout's views as children of this container
        // and returns the container itself, so the lookups below search its whole subtree.
        val view = LayoutInflater.from(context).inflate(R.layout.view_focus_container_a, this, true)

        // Items
        neckItem = view.findViewById(R.id.neck_tv)
        armItem = view.findViewById(R.id.arm_tv)
        backItem = view.findViewById(R.id.back_tv)
        legItem = view.findViewById(R.id.leg_tv)
        lowerBackItem = view.findViewById(R.id.lower_back_tv)
        faceItem = view.findViewById(R.id.face_tv)
        breastItem = view.findViewById(R.id.breast_tv)
        bellyItem = view.findViewById(R.id.bally_tv)
        buttocksItem = view.findViewById(R.id.buttocks_tv)
        kneesItem = view.findViewById(R.id.knees_tv)
        fullBodyItem = view.findViewById(R.id.fullbody_tv)

        // Images
        personImage = view.findViewById(R.id.person_img)
        neckImage = view.findViewById(R.id.neck_img)
        armImage = view.findViewById(R.id.arm_img)
        backImage = view.findViewById(R.id.back_img)
        legImage = view.findViewById(R.id.leg_img)
        lowerBackImage = view.findViewById(R.id.lower_back_img)
        faceImage = view.findViewById(R.id.face_img)
        breastImage = view.findViewById(R.id.breast_img)
        bellyImage = view.findViewById(R.id.bally_img)
        buttocksImage = view.findViewById(R.id.buttonocks_img)
        kneesImage = view.findViewById(R.id.knees_img)

        // When the stored completed count equals exactly 1, the figure and every overlay switch to
        // the male drawables; any other count keeps the images the layout declares. This runs once
        // at construction, so a later change in the count shows only after the view is recreated.
        if (UserPreferences.getCompletedCount(context) == 1) {
            personImage?.setImageResource(R.drawable.ic_person_male)

            neckImage?.setImageResource(R.drawable.ic_person_male_neck)
            armImage?.setImageResource(R.drawable.ic_person_male_arm)
            backImage?.setImageResource(R.drawable.ic_person_male_back)
            legImage?.setImageResource(R.drawable.ic_person_male_leg)
            lowerBackImage?.setImageResource(R.drawable.ic_person_male_lower_back)
            faceImage?.setImageResource(R.drawable.ic_person_male_face)
            breastImage?.setImageResource(R.drawable.ic_person_male_breast)
            bellyImage?.setImageResource(R.drawable.ic_person_male_belly)
            buttocksImage?.setImageResource(R.drawable.ic_person_male_hip)
            kneesImage?.setImageResource(R.drawable.ic_person_male_knees)
        }
    }

    /**
     * Rebuilds each item from the given flags with one shared listener, then calls the matching
     * setter with fromUpdate true so only the overlay is synced, since bind already gave the item
     * its state. Full body is bound but has no overlay and no setter call, so its state comes only
     * from isFullBodySel; a caller passing a value that disagrees with the ten area flags can call
     * areAllSelected afterwards to reconcile it.
     */
    fun updateItems(
        isNeckSel: Boolean,
        isArmSel: Boolean,
        isBackSel: Boolean,
        isLegSel: Boolean,
        isLowerBackSel: Boolean,
        isFaceSel: Boolean,
        isBreastSel: Boolean,
        isBellySel: Boolean,
        isButtocksSel: Boolean,
        isKneesSel: Boolean,
        isFullBodySel: Boolean,
        listener: FocusItemViewB.FocusItemViewBListener<NewGuideItem>
    ) {
        // Each NewGuideItem carries a key from StringDecoder, a localized title and the initial
        // selected flag.
        neckItem?.bind(
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                title = context.getString(R.string.neck),
                isSelected = isNeckSel
            ), listener
        )
        // Passing true skips the early-return check, so the neck overlay is set even when the item
        // already reports the same state.
        setNeckSelected(isNeckSel, true)

        armItem?.bind(
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                title = context.getString(R.string.arms_gpt),
                isSelected = isArmSel
            ), listener
        )
        setArmSelected(isArmSel, true)

        backItem?.bind(
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                title = context.getString(R.string.back),
                isSelected = isBackSel
            ), listener
        )
        setBackSelected(isBackSel, true)

        legItem?.bind(
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                title = context.getString(R.string.legs_gpt),
                isSelected = isLegSel
            ), listener
        )
        setLegSelected(isLegSel, true)

        lowerBackItem?.bind(
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                title = context.getString(R.string.lower_back),
                isSelected = isLowerBackSel
            ), listener
        )
        setLowerBackSelected(isLowerBackSel, true)

        faceItem?.bind(
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                title = context.getString(R.string.face),
                isSelected = isFaceSel
            ), listener
        )
        setFaceSelected(isFaceSel, true)

        breastItem?.bind(
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                title = context.getString(R.string.breasts_gpt),
                isSelected = isBreastSel
            ), listener
        )
        setBreastSelected(isBreastSel, true)

        bellyItem?.bind(
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                title = context.getString(R.string.belly),
                isSelected = isBellySel
            ), listener
        )
        setBellySelected(isBellySel, true)

        buttocksItem?.bind(
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                title = context.getString(R.string.butt),
                isSelected = isButtocksSel
            ), listener
        )
        setButtocksSelected(isButtocksSel, true)

        kneesItem?.bind(
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                title = context.getString(R.string.knees_gpt),
                isSelected = isKneesSel
            ), listener
        )
        setKneesSelected(isKneesSel, true)

        // Only this title goes through TextFormatter.toTitleCase; the other titles use their
        // string resource as is.
        fullBodyItem?.bind(
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                title = TextFormatter.toTitleCase(context.getString(R.string.full_body)),
                isSelected = isFullBodySel
            ), listener
        )
    }

    /**
     * With fromUpdate true this does nothing, as full body has no overlay image; with false it
     * returns early when the item already matches, otherwise forwards the state to the item.
     */
    private fun setFullBodySelected(selected: Boolean, fromUpdate: Boolean) {
        if (!fromUpdate) {
            if (fullBodyItem?.isSelected == selected) {
                return
            }

            fullBodyItem?.setItemSelected(selected)
        }
    }

    /**
     * Returns true when each of the ten area items reports selected, counting a missing item as
     * selected, and reconciles the full-body item as a side effect.
     */
    fun areAllSelected(): Boolean {
        val allSelected = (neckItem?.isSelected ?: true) &&
                (armItem?.isSelected ?: true) &&
                (backItem?.isSelected ?: true) &&
                (legItem?.isSelected ?: true) &&
                (lowerBackItem?.isSelected ?: true) &&
                (faceItem?.isSelected ?: true) &&
                (breastItem?.isSelected ?: true) &&
                (bellyItem?.isSelected ?: true) &&
                (buttocksItem?.isSelected ?: true) &&
                (kneesItem?.isSelected ?: true)

        if (allSelected) {
            // Example: all ten areas selected but full body not. setAllSelected(true) calls each
            // area setter, each returns at once because its area already matches, and the final
            // call selects full body. A null full-body item equals neither false nor true, so
            // neither branch touches it.
            if (fullBodyItem?.isSelected == false) {
                setAllSelected(true)
            }
        } else {
            // Only full body is cleared here; the selected areas keep their state and overlays.
            if (fullBodyItem?.isSelected == true) {
                fullBodyItem?.setItemSelected(false)
            }
        }
        return allSelected
    }

    /**
     * Used to toggle the neck from outside; with the default fromUpdate false the item is updated,
     * and an unchanged state returns before the overlay is touched. Example: setNeckSelected(true)
     * on an already selected neck changes nothing, relying on the overlay already being in sync
     * from an earlier call.
     */
    fun setNeckSelected(selected: Boolean, fromUpdate: Boolean = false) {
        if (!fromUpdate) {
            if (neckItem?.isSelected == selected) {
                return
            }

            neckItem?.setItemSelected(selected)
        }

        // Hiding uses GONE, so a deselected overlay also takes no layout space.
        if (selected) {
            neckImage?.visibility = View.VISIBLE
        } else {
            neckImage?.visibility = View.GONE
        }
    }

    /**
     * Same guard and overlay sync as setNeckSelected, applied to the arm item and its image.
     */
    fun setArmSelected(selected: Boolean, fromUpdate: Boolean = false) {
        if (!fromUpdate) {
            if (armItem?.isSelected == selected) {
                return
            }

            armItem?.setItemSelected(selected)
        }

        if (selected) {
            armImage?.visibility = View.VISIBLE
        } else {
            armImage?.visibility = View.GONE
        }
    }

    fun setBackSelected(selected: Boolean, fromUpdate: Boolean = false) {
        if (!fromUpdate) {
            if (backItem?.isSelected == selected) {
                return
            }

            backItem?.setItemSelected(selected)
        }

        if (selected) {
            backImage?.visibility = View.VISIBLE
        } else {
            backImage?.visibility = View.GONE
        }
    }

    fun setLegSelected(selected: Boolean, fromUpdate: Boolean = false) {
        if (!fromUpdate) {
            if (legItem?.isSelected == selected) {
                return
            }

            legItem?.setItemSelected(selected)
        }

        if (selected) {
            legImage?.visibility = View.VISIBLE
        } else {
            legImage?.visibility = View.GONE
        }
    }

    fun setLowerBackSelected(selected: Boolean, fromUpdate: Boolean = false) {
        if (!fromUpdate) {
            if (lowerBackItem?.isSelected == selected) {
                return
            }

            lowerBackItem?.setItemSelected(selected)
        }

        if (selected) {
            lowerBackImage?.visibility = View.VISIBLE
        } else {
            lowerBackImage?.visibility = View.GONE
        }
    }

    fun setFaceSelected(selected: Boolean, fromUpdate: Boolean = false) {
        if (!fromUpdate) {
            if (faceItem?.isSelected == selected) {
                return
            }

            faceItem?.setItemSelected(selected)
        }

        if (selected) {
            faceImage?.visibility = View.VISIBLE
        } else {
            faceImage?.visibility = View.GONE
        }
    }

    fun setBreastSelected(selected: Boolean, fromUpdate: Boolean = false) {
        if (!fromUpdate) {
            if (breastItem?.isSelected == selected) {
                return
            }

            breastItem?.setItemSelected(selected)
        }

        if (selected) {
            breastImage?.visibility = View.VISIBLE
        } else {
            breastImage?.visibility = View.GONE
        }
    }

    fun setBellySelected(selected: Boolean, fromUpdate: Boolean = false) {
        if (!fromUpdate) {
            if (bellyItem?.isSelected == selected) {
                return
            }

            bellyItem?.setItemSelected(selected)
        }

        if (selected) {
            bellyImage?.visibility = View.VISIBLE
        } else {
            bellyImage?.visibility = View.GONE
        }
    }

    fun setButtocksSelected(selected: Boolean, fromUpdate: Boolean = false) {
        if (!fromUpdate) {
            if (buttocksItem?.isSelected == selected) {
                return
            }

            buttocksItem?.setItemSelected(selected)
        }

        if (selected) {
            buttocksImage?.visibility = View.VISIBLE
        } else {
            buttocksImage?.visibility = View.GONE
        }
    }

    /**
     * Same guard and overlay sync as setNeckSelected, applied to the knees item and its image.
     */
    fun setKneesSelected(selected: Boolean, fromUpdate: Boolean = false) {
        if (!fromUpdate) {
            if (kneesItem?.isSelected == selected) {
                return
            }

            kneesItem?.setItemSelected(selected)
        }
        if (selected) {
            kneesImage?.visibility = View.VISIBLE
        } else {
            kneesImage?.visibility = View.GONE
        }
    }

    /**
     * Sets each area in a fixed order and full body last; areas already in the requested state
     * stop at their own early return, so only changed items and overlays are touched.
     */
    fun setAllSelected(selected: Boolean) {
        setNeckSelected(selected)
        setArmSelected(selected)
        setBackSelected(selected)
        setLegSelected(selected)
        setLowerBackSelected(selected)
        setFaceSelected(selected)
        setBreastSelected(selected)
        setBellySelected(selected)
        setButtocksSelected(selected)
        setKneesSelected(selected)
        // Called with fromUpdate false so the full-body item itself is updated; with selected
        // false this clears full body along with every area.
        setFullBodySelected(selected, false)
    }
}
