/*
 * A debug screen with four setting rows, each showing which named options are currently present in
 * one string stored in AppSettings. On every resume populateItems reads the four stored strings,
 * marks each option whose value occurs in its string in a shared Constants flag array, and labels
 * the row with the names of the marked options. Tapping a row opens a multi-choice dialog over the
 * same flag array; each tick rebuilds and saves that row's string from the checked values and
 * repopulates the rows. populateItems needs settingsAdapter, which setupAdapter creates.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.base2.BaseActivity;
import app.calendar.GuideItem;
import app.common.StringDecoder;
import app.settings.Constants;
import app.ui.SettingAdapter;

import java.util.ArrayList;

import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity;
import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppSettings;

public class DebugAdActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Each key serves as a row's hint, which onItemClick matches to choose the label, flag and
     * value arrays the dialog edits.
     */
    public static final String FIRST_SETTING_KEY =
            StringDecoder.decode("", "");

    public static final String SECOND_SETTING_KEY =
            StringDecoder.decode("", "");

    public static final String THIRD_SETTING_KEY =
            StringDecoder.decode("", "");

    public static final String FOURTH_SETTING_KEY =
            StringDecoder.decode("", "");

    private ListView settingList;
    private SettingAdapter settingsAdapter;

    /**
     * Owned by this activity and handed to SettingAdapter once; populateItems clears and refills
     * this same list so the adapter keeps seeing it.
     */
    private ArrayList<GuideItem> items =
            new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_debug;
    }

    @Override
    public String getPageName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initViews() {
        findSettingList();
    }

    @Override
    public void initData() {
        setupAdapter();
    }

    @Override
    public void initListeners() {

        getSupportActionBar().setTitle(StringDecoder.decode("", ""));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        populateItems();
    }

    private void closeScreen() {
        finish();
    }

    private void findSettingList() {
        settingList = findViewById(R.id.setting_list);
    }

    /**
     * Concatenates the labels whose flags are set, in array order, each followed by a decoded
     * separator; for labels A, B, C with flags true, false, true, only A and C appear. A last
     * character that is a comma is then dropped. checked must be at least as long as labels, and
     * no set flags gives an empty string.
     */
    private String joinCheckedNames(String[] labels,
                                    boolean[] checked) {

        StringBuilder builder =
                new StringBuilder();

        for (int i = 0; i < labels.length; i++) {
            if (checked[i]) {
                builder.append(labels[i]);
                builder.append(StringDecoder.decode("", ""));
            }
        }

        if (builder.length() >= 1 &&
                builder.charAt(builder.length() - 1)
                        == ',') {

            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * The four rows follow one pattern: read a stored string, set the flag of every value it
     * contains, then label the row with the matching names.
     */
    private void populateItems() {

        items.clear();

        GuideItem group =
                new GuideItem();

        group.setGravity(0);
        group.setHint(FIRST_SETTING_KEY);

        AppSettings settings =
                AppSettings.INSTANCE;

        String userEmail =
                settings.getUserEmail();

        // descriptions and titles are parallel arrays: a value found at index i in the stored
        // string marks titles[i] for the label.
        selectMatching(
                userEmail,
                Constants.descriptions,
                Constants.titleSeen
        );

        group.setLabel(
                joinCheckedNames(
                        Constants.titles,
                        Constants.titleSeen
                )
        );

        items.add(group);

        GuideItem userName =
                new GuideItem();

        userName.setGravity(0);
        userName.setHint(SECOND_SETTING_KEY);

        String userUrl =
                settings.getUserName();

        selectMatching(
                userUrl,
                Constants.urlLabels,
                Constants.urlSeen
        );

        userName.setLabel(
                joinCheckedNames(
                        Constants.urls,
                        Constants.urlSeen
                )
        );

        items.add(userName);

        GuideItem userType =
                new GuideItem();

        userType.setGravity(0);
        userType.setHint(THIRD_SETTING_KEY);

        String userId =
                settings.getAvatarUrl();

        selectMatching(
                userId,
                Constants.keywordValues,
                Constants.keywordSeen
        );

        userType.setLabel(
                joinCheckedNames(
                        Constants.keywords,
                        Constants.keywordSeen
                )
        );

        items.add(userType);

        GuideItem firebaseToken =
                new GuideItem();

        firebaseToken.setGravity(0);
        firebaseToken.setHint(FOURTH_SETTING_KEY);

        String token =
                settings.getLanguageCode();

        selectMatching(
                token,
                Constants.hintValues,
                Constants.hintSeen
        );

        firebaseToken.setLabel(
                joinCheckedNames(
                        Constants.hints,
                        Constants.hintSeen
                )
        );

        items.add(firebaseToken);

        // Requires setupAdapter to have run; settingsAdapter is null before that.
        settingsAdapter.notifyDataSetChanged();
    }

    private void setupAdapter() {

        settingsAdapter =
                new SettingAdapter(
                        this,
                        items
                );

        settingList.setAdapter(settingsAdapter);

        // Clicks come back to onItemClick in this activity.
        settingList.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar Up arrow closes the screen instead of navigating to a parent.
        if (item.getItemId() ==
                android.R.id.home) {

            closeScreen();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {

        // Rows are told apart by hint rather than position, so reordering rows in populateItems
        // keeps the click mapping.
        String hint =
                items.get(position).getHint();

        if (FIRST_SETTING_KEY.equals(hint)) {

            showMultiChoiceDialog(
                    FIRST_SETTING_KEY,
                    Constants.titles,
                    Constants.titleSeen,
                    Constants.descriptions
            );

        } else if (SECOND_SETTING_KEY.equals(hint)) {

            showMultiChoiceDialog(
                    SECOND_SETTING_KEY,
                    Constants.urls,
                    Constants.urlSeen,
                    Constants.urlLabels
            );

        } else if (THIRD_SETTING_KEY.equals(hint)) {

            showMultiChoiceDialog(
                    THIRD_SETTING_KEY,
                    Constants.keywords,
                    Constants.keywordSeen,
                    Constants.keywordValues
            );

        } else if (FOURTH_SETTING_KEY.equals(hint)) {

            showMultiChoiceDialog(
                    FOURTH_SETTING_KEY,
                    Constants.hints,
                    Constants.hintSeen,
                    Constants.hintValues
            );
        }
    }

    /**
     * Builds the dialog over labels with checked as both its starting state and the array its
     * listener updates; values is parallel to labels and supplies the text that gets saved.
     */
    private void showMultiChoiceDialog(String key,
                                       String[] labels,
                                       boolean[] checked,
                                       String[] values) {

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMultiChoiceItems(
                        labels,
                        checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which,
                                    boolean isChecked) {

                                // Writing into the shared array makes the choice persist after the
                                // dialog closes and feeds the next populateItems call.
                                checked[which] = isChecked;

                                String selected =
                                        StringDecoder.decode("", "");

                                // The saved string is a decoded prefix, the values of all checked
                                // entries each followed by a separator, and a decoded suffix.
                                StringBuilder builder =
                                        new StringBuilder(selected);

                                for (int i = 0; i < values.length; i++) {
                                    if (checked[i]) {
                                        builder.append(values[i]);
                                        builder.append(StringDecoder.decode("", ""));
                                    }
                                }

                                // Only a trailing comma is removed, and only before the suffix is
                                // added.
                                if (builder.length() >= 1 &&
                                        builder.charAt(builder.length() - 1)
                                                == ',') {

                                    builder.deleteCharAt(builder.length() - 1);
                                }

                                builder.append(StringDecoder.decode("", ""));

                                // key is compared with four decoded strings to pick which
                                // AppSettings setter receives the result; if none match, nothing
                                // is saved but the rows still refresh.
                                if (key.equals(
                                        StringDecoder.decode("", ""))) {

                                    AppSettings.INSTANCE
                                            .setUserEmail(builder.toString());

                                } else if (key.equals(
                                        StringDecoder.decode("", ""))) {

                                    AppSettings.INSTANCE
                                            .setUserName(builder.toString());

                                } else if (key.equals(
                                        StringDecoder.decode("", ""))) {

                                    AppSettings.INSTANCE
                                            .setAvatarUrl(builder.toString());

                                } else if (key.equals(
                                        StringDecoder.decode("", ""))) {

                                    AppSettings.INSTANCE
                                            .setLanguageCode(builder.toString());
                                }

                                // Relabels the rows behind the open dialog after every tick.
                                populateItems();

                                Intent intent =
                                        new Intent(
                                                getApplicationContext(),
                                                LWIndexActivity.class
                                        );

                                intent.putExtra(
                                        StringDecoder.decode("", ""),
                                        3
                                );
                            }
                        }
                ).show();
    }

    /**
     * Marks index i when source contains values[i] as a substring, so one value that is part of
     * another can match both. Flags are only set here, never cleared; source must be non-null or
     * contains throws.
     */
    private void selectMatching(String source,
                                String[] values,
                                boolean[] checked) {

        for (int i = 0; i < values.length; i++) {
            if (source.contains(values[i])) {
                checked[i] = true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {

        // finish runs for the back key, and the event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeScreen();
        }

        return super.onKeyDown(keyCode, event);
    }
}
