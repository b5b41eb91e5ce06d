/*
 * Screen that lists the saved reminders and lets the user add, edit and toggle them. initData
 * loads the items from ReminderPref, sorts them and hands the same list to ReminderAdapter, so the
 * adapter shows any change made to that list once it is notified. A new or tapped item is stored
 * in editingItem and shown in a ReminderDialogFragment; the dialog reads it back through
 * getReminder and reports edits to onSaveReminder, which sorts and persists the whole list.
 * onResume and onSaveReminder turn reminders off whenever ReminderUtils reports it is not ready.
 * onDestroy reschedules everything and compares the stored string with the snapshot taken at
 * start.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity;

import app.base2.BaseActivity;
import starttracking.StartTracker;
import app.bmi.ReminderDialogFragment;
import app.reminder.ReminderAdapter;
import app.reminder.ReminderNotifier;
import app.reminder.ReminderUtils;
import app.settings.AppPrefs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collections;
import java.util.List;

import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity;
import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityTracker;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EdgeToEdgeKt;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderItemComparator;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderPref;
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.ReminderItem;

public class ReminderSettingActivity extends BaseActivity implements ReminderDialogFragment.ReminderCallback, ReminderDialogFragment.ReminderHost, ReminderAdapter.OnReminderClickListener, ReminderAdapter.OnReminderSwitchListener {
    /**
     * The adapter holds this very list instance, so adds, sets and sorts here are what the rows
     * show after notifyDataSetChanged.
     */
    List<ReminderItem> reminderItems = null;
    private long lastSyncTime = 0;
    /**
     * Raw stored "reminders" string read in initData; onDestroy compares the current stored string
     * against it to detect that something was saved during this visit.
     */
    private String lastRemindersSnapshot;

    private FloatingActionButton addButton;
    private ListView reminderList;
    private TextView emptyView;
    private ReminderAdapter reminderAdapter;
    /**
     * The item the dialog is editing. showReminderDialog sets it, and getReminder creates a
     * default one if it is still null.
     */
    private ReminderItem editingItem;
    /**
     * Decides whether onSaveReminder appends the item. It is kept across recreation as a
     * "true"/"false" string under keyIsNewReminder.
     */
    private boolean isNewReminder;
    private ReminderDialogFragment reminderDialog;
    /**
     * Set through attachFragment; onKeyDown uses it to tell whether the reminder dialog is
     * currently showing.
     */
    private Fragment currentFragment;
    private final String keyIsNewReminder = "key_is_new_reminder";
    private boolean fromNotification = false;
    /**
     * Row index reported by the switch callback. It is applied once in the next onResume and then
     * reset to -1, which means "none".
     */
    private int pendingPosition = -1;

    @Override
    public void initViews() {
        this.addButton = (FloatingActionButton) findViewById(R.id.btn_add);
        this.reminderList = (ListView) findViewById(R.id.reminder_list);
        this.emptyView = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    protected int getThemeStyle() {
        return EdgeToEdgeKt.NAVIGATION_TYPE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reminder;
    }

    @Override
    public String getPageName() {
        return "定时设定页面";
    }

    @Override
    public void initData() {
        ActivityTracker.trackActivity(this);
        StartTracker.track(this);
        // Remembered so that the back key and the up button can open LWIndexActivity when this
        // screen was reached from a notification.
        this.fromNotification = getIntent().getBooleanExtra("from_notification", false);
        new ReminderNotifier(this).cancelNotification();
        this.reminderItems = ReminderPref.INSTANCE.getReminderItems();
        this.lastRemindersSnapshot = ReminderPref.INSTANCE.getString("reminders", "");
        // Sorting before the adapter is built keeps row positions in the same order that
        // onSaveReminder later sorts and saves.
        Collections.sort(this.reminderItems, new ReminderItemComparator());
        View footerView = LayoutInflater.from(this).inflate(R.layout.reminder_list_footer, null);
        this.reminderList.addFooterView(footerView);
        this.reminderAdapter = new ReminderAdapter(this, this.reminderItems, this);
        this.reminderAdapter.setSwitchListener(this);
        this.reminderList.setAdapter(this.reminderAdapter);
        this.reminderList.setEmptyView(this.emptyView);
        // The add button only opens the dialog when reminders are ready; otherwise it asks for
        // permissions instead.
        this.addButton.setOnClickListener(v -> onAddClicked(v));
    }

    @Override
    public void initListeners() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.remind_time_setting));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        View appbarLayout = findViewById(R.id.toolbar_layout);
        if (appbarLayout != null) {
            appbarLayout.setOutlineProvider(null);
        }
        Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            EdgeToEdgeKt.applyPadding(toolbar, EdgeToEdgeKt.TOOLBAR_PADDING_TYPE, true);
        }
    }

    @Override
    public void attachFragment(Fragment fragment) {
        this.currentFragment = fragment;
    }

    /**
     * Builds the item used for a new reminder: all seven repeat flags on, selected, and hour and
     * minute taken from two fields of a Calendar set to now.
     */
    private ReminderItem createDefaultReminder() {
        ReminderItem item = new ReminderItem();
        item.repeat[0] = true;
        item.repeat[1] = true;
        item.repeat[2] = true;
        item.repeat[3] = true;
        item.repeat[4] = true;
        item.repeat[5] = true;
        item.repeat[6] = true;
        item.isSelected = true;
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        item.hour = calendar.get(11);
        item.minute = calendar.get(12);
        return item;
    }

    @Override
    public void onReminderClick(ReminderItem item, int position) {
        this.isNewReminder = false;
        showReminderDialog(item, position);
    }

    @Override
    public ReminderItem getReminder() {
        if (this.editingItem == null) {
            this.editingItem = createDefaultReminder();
        }
        return this.editingItem;
    }

    @Override
    public void onSaveReminder(ReminderItem item, int position) {
        // The modification time is stamped before the readiness check, so it is updated even when
        // the item is forced off.
        AppPrefs.setLong(this, "reminder_last_modified_time", System.currentTimeMillis());
        // Without readiness the item is still saved, but with isSelected cleared, and a permission
        // request is started.
        if (!ReminderUtils.isReminderReady(this)) {
            ReminderUtils.ensureReminderPermissions(this);
            item.isSelected = false;
        }
        // A new item is appended. A position other than -1 overwrites that slot, so new items are
        // expected to arrive with -1, as onAddClicked passes, to avoid writing the same item
        // twice.
        if (this.isNewReminder) {
            this.reminderItems.add(item);
        }
        if (position != -1) {
            this.reminderItems.set(position, item);
        }
        // The list is re-sorted after every save, so an item's index can change. The adapter is
        // only refreshed later, in onDismiss.
        Collections.sort(this.reminderItems, new ReminderItemComparator());
        ReminderUtils.getInstance().saveReminderList(this, this.reminderItems);
    }

    private void onAddClicked(View view) {
        if (!ReminderUtils.isReminderReady(this)) {
            ReminderUtils.ensureReminderPermissions(this);
            return;
        }
        this.editingItem = createDefaultReminder();
        this.isNewReminder = true;
        showReminderDialog(this.editingItem, -1);
    }

    private void showReminderDialog(ReminderItem item, int position) {
        this.editingItem = item;
        this.reminderDialog = new ReminderDialogFragment();
        // Shown as a fragment inside android.R.id.content under the tag "SetReminderDialog". The
        // position is -1 for a new item, or the tapped row otherwise.
        this.reminderDialog.show(getSupportFragmentManager(), android.R.id.content, "SetReminderDialog", position);
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onDismiss() {
        this.reminderAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores isNewReminder only when a non-empty value was saved. parseBoolean yields false
        // for anything except "true".
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(this.keyIsNewReminder))) {
            try {
                this.isNewReminder = Boolean.parseBoolean(savedInstanceState.getString(this.keyIsNewReminder));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Reschedules every reminder first. If the stored list string no longer matches the
            // snapshot from initData, clearReminders is then called. Exceptions are only printed,
            // so super.onDestroy always runs.
            ReminderUtils.getInstance().rescheduleAll(this);
            if (!TextUtils.equals(ReminderPref.INSTANCE.getString("reminders", ""), this.lastRemindersSnapshot)) {
                ReminderUtils.getInstance().clearReminders(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes the screen unless the attached fragment is a showing ReminderDialogFragment
            // and a dialog reference exists. In that case the back key only dismisses the dialog
            // and drops the reference, so the next back press finishes.
            if (!(this.currentFragment != null && (this.currentFragment instanceof ReminderDialogFragment) && ((ReminderDialogFragment) this.currentFragment).isShowing()) || this.reminderDialog == null) {
                // When opened from a notification while LWIndexActivity is not active, that screen
                // is started before finishing so the user has something to land on.
                if (this.fromNotification && !LWIndexActivity.isActive) {
                    startActivity(new Intent(this, LWIndexActivity.class).putExtra("tag_from_desktop", false));
                }
                finish();
                handled = true;
            } else {
                this.reminderDialog.dismissWithAnimation();
                this.reminderDialog = null;
                handled = true;
            }
        }
        if (handled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        // Applies the same notification rule as the back key when the handled menu item is
        // pressed.
        if (this.fromNotification && !LWIndexActivity.isActive) {
            startActivity(new Intent(this, LWIndexActivity.class).putExtra("tag_from_desktop", false));
        }
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two blocks depend on opposite readiness results. When not ready, every item is
        // switched off and saved through the adapter. When ready and the list is non-empty, the
        // list is re-saved through ReminderUtils.
        if (!ReminderUtils.isReminderReady(this) && this.reminderItems != null && this.reminderItems.size() > 0) {
            for (ReminderItem item : this.reminderItems) {
                item.isSelected = false;
            }
            this.reminderAdapter.notifyDataSetChanged();
            this.reminderAdapter.saveReminders();
        }
        if (!(this.reminderItems == null || this.reminderItems.size() <= 0 || !ReminderUtils.isReminderReady(this))) {
            ReminderUtils.getInstance().saveReminderList(this, this.reminderItems);
        }
        // Applies the row position recorded by onSwitchChanged once. For example, a switch toggled
        // on row 2 selects row 2 here, then pendingPosition returns to -1.
        if (this.pendingPosition >= 0) {
            this.reminderAdapter.selectItem(this.pendingPosition);
        }
        this.pendingPosition = -1;
        // Forces the ListView to rebuild every row, not just rebind them.
        this.reminderAdapter.notifyDataSetInvalidated();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.isNewReminder) {
            outState.putString(this.keyIsNewReminder, "true");
        } else {
            outState.putString(this.keyIsNewReminder, "false");
        }
    }

    @Override
    public void onSwitchChanged(ReminderItem item, int position) {
        this.pendingPosition = position;
    }
}
