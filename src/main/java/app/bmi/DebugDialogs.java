/*
 * Builds small modal dialogs that each expose a stored setting as a set of choices. Every method
 * creates a themed AlertDialog and fills it with radio buttons, or with an inflated layout. It
 * pre-selects the option matching the value currently held in Prefs, AppPrefs or the AppState
 * singleton, then attaches listeners that write the new value back the moment a choice changes.
 * The methods share no fields and can be called in any order. Each one uses the calling Activity
 * as the context for the dialog and every view it makes. Labels and preference keys are produced
 * by StringDecoder.decode at the point of use.
 */
package app.bmi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.common.StringDecoder;

import app.settings.AppPrefs;

import app.settings.Prefs;

import app.state.AppState;

import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/**
 * Debug dialogs that switch locally stored test options.
 */
public class DebugDialogs {

    /**
     * Offers three string choices for the value behind Prefs.getSubtitle/setSubtitle. The stored
     * string is compared case-insensitively against each option in turn. If it matches none, no
     * button starts checked and nothing is written until a button is tapped.
     */
    public static void showIpaStyleDialog(Activity act) {
        AlertDialog alertDialog = new ThemedAlertDialogBuilder(act).create();
        RadioGroup radioGroup = new RadioGroup(act);
        RadioButton styleOneRb = new RadioButton(act);
        // The fixed resource id is what the change listener uses to tell the three buttons apart.
        // Each dialog builds its own RadioGroup, so the ids only need to be distinct within one
        // group.
        styleOneRb.setId(R.id.debug_ipa_style_one);
        styleOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleTwoRb = new RadioButton(act);
        styleTwoRb.setId(R.id.debug_ipa_style_two);
        styleTwoRb.setText(StringDecoder.decode("", ""));
        RadioButton styleDefRb = new RadioButton(act);
        styleDefRb.setId(R.id.debug_ipa_style_def);
        styleDefRb.setText(StringDecoder.decode("", ""));
        // Insertion order is display order: option one on top, the default option last.
        radioGroup.addView(styleOneRb);
        radioGroup.addView(styleTwoRb);
        radioGroup.addView(styleDefRb);
        // The initial selection is made before the listener is attached, so restoring the saved
        // state does not fire the listener and re-save the same value. The chain stops at the
        // first match: a stored value that differs from option one only in letter case still
        // checks option one.
        if (Prefs.getSubtitle(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleOneRb.setChecked(true);
        } else if (Prefs.getSubtitle(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleTwoRb.setChecked(true);
        } else if (Prefs.getSubtitle(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleDefRb.setChecked(true);
        }
        // Each tap stores the tapped option's string at once. An id outside the three falls
        // through every branch and stores nothing.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_ipa_style_one) {
                Prefs.setSubtitle(act, StringDecoder.decode("", ""));
            } else if (checkedId == R.id.debug_ipa_style_two) {
                Prefs.setSubtitle(act, StringDecoder.decode("", ""));
            } else if (checkedId == R.id.debug_ipa_style_def) {
                Prefs.setSubtitle(act, StringDecoder.decode("", ""));
            }
        });
        // A back press can close the dialog without losing anything, because each choice has
        // already been saved by the listener.
        alertDialog.setCancelable(true);
        alertDialog.setView(radioGroup);
        alertDialog.show();
    }

    /**
     * Maps the integer from Prefs.getVisitCount onto three buttons: 0 checks the first, 1 the
     * second and 2 the third.
     */
    public static void showMedalDialog(Activity act) {
        AlertDialog alertDialog = new ThemedAlertDialogBuilder(act).create();
        RadioGroup radioGroup = new RadioGroup(act);
        RadioButton styleOneRb = new RadioButton(act);
        styleOneRb.setId(R.id.debug_medal_def);
        styleOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleTwoRb = new RadioButton(act);
        styleTwoRb.setId(R.id.debug_medal_lock);
        styleTwoRb.setText(StringDecoder.decode("", ""));
        RadioButton styleThreeRb = new RadioButton(act);
        styleThreeRb.setId(R.id.debug_medal_unlock);
        styleThreeRb.setText(StringDecoder.decode("", ""));
        radioGroup.addView(styleOneRb);
        radioGroup.addView(styleTwoRb);
        radioGroup.addView(styleThreeRb);
        int openInst = Prefs.getVisitCount(act);
        // A count outside 0..2, such as 5, hits no case, so the group opens with nothing checked.
        // Tapping a button then overwrites the count with that button's index.
        switch (openInst) {
            case 0:
                styleOneRb.setChecked(true);
                break;
            case 1:
                styleTwoRb.setChecked(true);
                break;
            case 2:
                styleThreeRb.setChecked(true);
                break;
        }
        // Writes the tapped button's position as the count, so after any tap the stored count is
        // 0, 1 or 2.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_medal_def) {
                Prefs.setVisitCount(act, 0);
            } else if (checkedId == R.id.debug_medal_lock) {
                Prefs.setVisitCount(act, 1);
            } else if (checkedId == R.id.debug_medal_unlock) {
                Prefs.setVisitCount(act, 2);
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setView(radioGroup);
        alertDialog.show();
    }

    /**
     * Stores one of three long values, 0, 30 or 120, through Prefs.putLong2 under a decoded key.
     */
    public static void showOpenAdTimeDialog(Activity act) {
        AlertDialog alertDialog = new ThemedAlertDialogBuilder(act).create();
        RadioGroup radioGroup = new RadioGroup(act);
        RadioButton styleOneRb = new RadioButton(act);
        styleOneRb.setId(R.id.debug_open_ad_time_0);
        styleOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleTwoRb = new RadioButton(act);
        styleTwoRb.setId(R.id.debug_open_ad_time_30);
        styleTwoRb.setText(StringDecoder.decode("", ""));
        RadioButton styleThreeRb = new RadioButton(act);
        styleThreeRb.setId(R.id.debug_open_ad_time_2min);
        styleThreeRb.setText(StringDecoder.decode("", ""));
        radioGroup.addView(styleOneRb);
        radioGroup.addView(styleTwoRb);
        radioGroup.addView(styleThreeRb);
        // The read uses 0L as its fallback, so a key that was never written checks the first
        // button, exactly as if 0 had been saved. With a stored 120, the first two comparisons
        // fail and the third checks the last button. A stored 60 checks nothing.
        if (Prefs.getLong2(act, StringDecoder.decode("", ""), 0L) == 0L) {
            styleOneRb.setChecked(true);
        } else if (Prefs.getLong2(act, StringDecoder.decode("", ""), 0L) == 30L) {
            styleTwoRb.setChecked(true);
        } else if (Prefs.getLong2(act, StringDecoder.decode("", ""), 0L) == 120L) {
            styleThreeRb.setChecked(true);
        }
        // The numbers written here must stay equal to the ones tested above. Otherwise the dialog
        // would reopen with no button checked after a selection.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_open_ad_time_0) {
                Prefs.putLong2(act, StringDecoder.decode("", ""), 0L);
            } else if (checkedId == R.id.debug_open_ad_time_30) {
                Prefs.putLong2(act, StringDecoder.decode("", ""), 30L);
            } else if (checkedId == R.id.debug_open_ad_time_2min) {
                Prefs.putLong2(act, StringDecoder.decode("", ""), 120L);
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setView(radioGroup);
        alertDialog.show();
    }

    /**
     * Follows the same pattern as showOpenAdTimeDialog, but the three long values are 0, 3 and 5.
     */
    public static void showOpenAdTimeoutDialog(Activity act) {
        AlertDialog alertDialog = new ThemedAlertDialogBuilder(act).create();
        RadioGroup radioGroup = new RadioGroup(act);
        RadioButton styleOneRb = new RadioButton(act);
        styleOneRb.setId(R.id.debug_open_ad_timeout_0);
        styleOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleTwoRb = new RadioButton(act);
        styleTwoRb.setId(R.id.debug_open_ad_timeout_10);
        styleTwoRb.setText(StringDecoder.decode("", ""));
        RadioButton styleThreeRb = new RadioButton(act);
        styleThreeRb.setId(R.id.debug_open_ad_timeout_30);
        styleThreeRb.setText(StringDecoder.decode("", ""));
        radioGroup.addView(styleOneRb);
        radioGroup.addView(styleTwoRb);
        radioGroup.addView(styleThreeRb);
        // An unset key reads as 0L and checks the first button. A stored 3 checks the second and a
        // stored 5 the third.
        if (Prefs.getLong2(act, StringDecoder.decode("", ""), 0L) == 0L) {
            styleOneRb.setChecked(true);
        } else if (Prefs.getLong2(act, StringDecoder.decode("", ""), 0L) == 3L) {
            styleTwoRb.setChecked(true);
        } else if (Prefs.getLong2(act, StringDecoder.decode("", ""), 0L) == 5L) {
            styleThreeRb.setChecked(true);
        }
        // The values stored here are the same 0, 3 and 5 tested above. The read chain and this
        // listener have to be changed together.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_open_ad_timeout_0) {
                Prefs.putLong2(act, StringDecoder.decode("", ""), 0L);
            } else if (checkedId == R.id.debug_open_ad_timeout_10) {
                Prefs.putLong2(act, StringDecoder.decode("", ""), 3L);
            } else if (checkedId == R.id.debug_open_ad_timeout_30) {
                Prefs.putLong2(act, StringDecoder.decode("", ""), 5L);
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setView(radioGroup);
        alertDialog.show();
    }

    /**
     * A four-way integer setting with values -1, 1, 3 and 7. The value -1 is paired with the
     * button whose id is pay_wall_close.
     */
    public static void showPayWallDialog(Activity act) {
        AlertDialog alertDialog = new ThemedAlertDialogBuilder(act).create();
        RadioGroup radioGroup = new RadioGroup(act);
        RadioButton styleCloseRb = new RadioButton(act);
        styleCloseRb.setId(R.id.pay_wall_close);
        styleCloseRb.setText(StringDecoder.decode("", ""));
        RadioButton styleOneRb = new RadioButton(act);
        styleOneRb.setId(R.id.pay_wall_1);
        styleOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleTwoRb = new RadioButton(act);
        styleTwoRb.setId(R.id.pay_wall_3);
        styleTwoRb.setText(StringDecoder.decode("", ""));
        RadioButton styleThreeRb = new RadioButton(act);
        styleThreeRb.setId(R.id.pay_wall_7);
        styleThreeRb.setText(StringDecoder.decode("", ""));
        radioGroup.addView(styleCloseRb);
        radioGroup.addView(styleOneRb);
        radioGroup.addView(styleTwoRb);
        radioGroup.addView(styleThreeRb);
        // Read once with a fallback of 7, so a never-written key checks the last button. The local
        // is reused for all four comparisons. Any other stored value, such as 2, leaves the group
        // unchecked.
        int payWall = Prefs.getInt3(act, StringDecoder.decode("", ""), 7);
        if (payWall == -1) {
            styleCloseRb.setChecked(true);
        } else if (payWall == 1) {
            styleOneRb.setChecked(true);
        } else if (payWall == 3) {
            styleTwoRb.setChecked(true);
        } else if (payWall == 7) {
            styleThreeRb.setChecked(true);
        }
        // The last branch is a plain else, so every id other than the first three stores 7,
        // including pay_wall_7.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.pay_wall_close) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), -1);
            } else if (checkedId == R.id.pay_wall_1) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 1);
            } else if (checkedId == R.id.pay_wall_3) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 3);
            } else {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 7);
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setView(radioGroup);
        alertDialog.show();
    }

    /**
     * Three string choices over the value from Prefs.getEmailAddress, matched case-insensitively.
     */
    public static void showPlanFeedbackDialog(Activity act) {
        AlertDialog alertDialog = new ThemedAlertDialogBuilder(act).create();
        RadioGroup radioGroup = new RadioGroup(act);
        RadioButton styleOneRb = new RadioButton(act);
        styleOneRb.setId(R.id.debug_plan_feedback_a);
        styleOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleTwoRb = new RadioButton(act);
        styleTwoRb.setId(R.id.debug_plan_feedback_b);
        styleTwoRb.setText(StringDecoder.decode("", ""));
        RadioButton styleDefRb = new RadioButton(act);
        styleDefRb.setId(R.id.debug_plan_feedback_def);
        styleDefRb.setText(StringDecoder.decode("", ""));
        radioGroup.addView(styleOneRb);
        radioGroup.addView(styleTwoRb);
        radioGroup.addView(styleDefRb);
        // The read chain ends in a plain else. Any stored string that matches neither of the first
        // two options checks the third button, so this dialog always opens with one button
        // selected.
        if (Prefs.getEmailAddress(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleOneRb.setChecked(true);
        } else if (Prefs.getEmailAddress(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleTwoRb.setChecked(true);
        } else{
            styleDefRb.setChecked(true);
        }
        // Each button, the default included, stores its own decoded string when tapped.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_plan_feedback_a) {
                Prefs.setEmailAddress(act, StringDecoder.decode("", ""));
            } else if (checkedId == R.id.debug_plan_feedback_b) {
                Prefs.setEmailAddress(act, StringDecoder.decode("", ""));
            } else if (checkedId == R.id.debug_plan_feedback_def) {
                Prefs.setEmailAddress(act, StringDecoder.decode("", ""));
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setView(radioGroup);
        alertDialog.show();
    }

    /**
     * Inflates R.layout.dialog_ab_test instead of building views in code. It mixes a switch and
     * two radio buttons that are persisted through AppPrefs with three check boxes that assign
     * fields of the AppState singleton directly. This method writes nothing to preferences for the
     * check boxes.
     */
    public static void showAbTestDialog(Activity act){
        AlertDialog alertDialog = new ThemedAlertDialogBuilder(act).create();
        // Inflated with a null parent; the dialog supplies the container when setView is called
        // below.
        View view = LayoutInflater.from(act).inflate(R.layout.dialog_ab_test, null);

        // 初始化控件
        RadioButton rb_a = view.findViewById(R.id.btn_ab_test_a);
        // findViewById returns null if an id is absent from the layout, so these ids must exist
        // there for the calls below to work.
        RadioButton rb_b = view.findViewById(R.id.btn_ab_test_b);
        SwitchCompat sw_abtest = view.findViewById(R.id.switch_abtest);

        // 设置 ABTest 初始值
        boolean isShow = AppPrefs.getBoolean3(act, StringDecoder.decode("", ""), false);
       // The fallback of -1 matches neither branch below, so neither radio button is checked until
       // a choice is made.
       int isAbTest = AppPrefs.getInt4(act, StringDecoder.decode("", ""), -1);
       sw_abtest.setChecked(isShow);
       // All initial states are set before any listener is attached further down, so opening the
       // dialog triggers no writes.
       if( isAbTest == 0){
           rb_a.setChecked(true);
       }else if(isAbTest == 1){
           rb_b.setChecked(true);
       }

        // Inflated from the same layout; each box mirrors one AppState field.
        CheckBox cb_alarm = view.findViewById(R.id.cb_alarm);
        CheckBox cb_job = view.findViewById(R.id.cb_job);
        CheckBox cb_fcm = view.findViewById(R.id.cb_fcm);

        // The fields are read from the singleton each time the dialog opens, so the boxes reflect
        // any change made since the last showing.
        cb_alarm.setChecked(AppState.getInstance().showTips);
        cb_job.setChecked(AppState.getInstance().showRestTimer);
        cb_fcm.setChecked(AppState.getInstance().soundEnabled);


        // 监听 CheckBox 状态改变
        cb_alarm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A plain assignment on the shared instance. Other code reading showTips sees the new
            // value on its next read.
            AppState.getInstance().showTips = isChecked;
        });

        cb_job.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same pattern for showRestTimer: the box state is copied straight onto the shared
            // field.
            AppState.getInstance().showRestTimer = isChecked;
        });

        cb_fcm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same pattern for soundEnabled.
            AppState.getInstance().soundEnabled = isChecked;
        });

        // ABTest 开关监听
        sw_abtest.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Written on every toggle, both on and off.
            AppPrefs.setBoolean(act, StringDecoder.decode("", ""), isChecked);
        });
        // A/B 选项监听
        rb_a.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A compound button reports both checking and unchecking. This guard makes unchecking
            // write nothing, so only a button that becomes checked stores its value: 0 for A, 1
            // for B.
            if(isChecked){
                AppPrefs.setInt(act, StringDecoder.decode("", ""), 0);
            }
        });
        rb_b.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Mirrors the A handler and stores 1 only when B becomes checked.
            if(isChecked){
                AppPrefs.setInt(act, StringDecoder.decode("", ""), 1);
            }
        });

        alertDialog.setCancelable(true);
        // The inflated root becomes the whole dialog body.
        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * Stacks five independent two-option groups, each preceded by a hint TextView and each tied to
     * its own integer key. Every group uses the same encoding: the first button means 1, the
     * second means 0. Reads fall back to -1, so an unset key checks neither button.
     */
    public static void showSplashAndBannerDialog(Activity act) {
        AlertDialog alertDialog = new ThemedAlertDialogBuilder(act).create();
        LinearLayout ll = new LinearLayout(act);
        // Vertical, so each hint sits directly above its group and the groups follow one another
        // down the dialog.
        ll.setOrientation(LinearLayout.VERTICAL);
        RadioGroup radioSplashGroup = new RadioGroup(act);
        RadioButton styleSplashOneRb = new RadioButton(act);
        styleSplashOneRb.setId(R.id.debug_splash_0);
        styleSplashOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleSplashTwoRb = new RadioButton(act);
        styleSplashTwoRb.setId(R.id.debug_splash_1);
        styleSplashTwoRb.setText(StringDecoder.decode("", ""));
        radioSplashGroup.addView(styleSplashOneRb);
        radioSplashGroup.addView(styleSplashTwoRb);
        // A stored 1 checks the first button and a stored 0 the second. Any other value, including
        // the -1 fallback, leaves both unchecked.
        if (Prefs.getInt3(act, StringDecoder.decode("", ""), -1) == 1) {
            styleSplashOneRb.setChecked(true);
        } else if (Prefs.getInt3(act, StringDecoder.decode("", ""), -1) == 0) {
            styleSplashTwoRb.setChecked(true);
        }
        TextView splashHint = new TextView(act);
        splashHint.setText(StringDecoder.decode("", ""));
        // The hint is added before its group so it appears above it. The same order is repeated
        // for each of the five groups.
        ll.addView(splashHint);
        ll.addView(radioSplashGroup);

        RadioGroup radioSportGroup = new RadioGroup(act);
        RadioButton styleSportOneRb = new RadioButton(act);
        styleSportOneRb.setId(R.id.debug_sport_0);
        styleSportOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleSportTwoRb = new RadioButton(act);
        styleSportTwoRb.setId(R.id.debug_sport_1);
        styleSportTwoRb.setText(StringDecoder.decode("", ""));
        radioSportGroup.addView(styleSportOneRb);
        radioSportGroup.addView(styleSportTwoRb);
        // Same 1/0 mapping as the splash group, applied to the sport key.
        if (Prefs.getInt3(act, StringDecoder.decode("", ""), -1) == 1) {
            styleSportOneRb.setChecked(true);
        } else if (Prefs.getInt3(act, StringDecoder.decode("", ""), -1) == 0) {
            styleSportTwoRb.setChecked(true);
        }
        TextView sportHint = new TextView(act);
        sportHint.setText(StringDecoder.decode("", ""));
        ll.addView(sportHint);
        ll.addView(radioSportGroup);

        RadioGroup planDayEndGroup = new RadioGroup(act);
        RadioButton styleplanDayEndOneRb = new RadioButton(act);
        styleplanDayEndOneRb.setId(R.id.debug_plan_banner_0);
        styleplanDayEndOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleplanDayEndTwoRb = new RadioButton(act);
        styleplanDayEndTwoRb.setId(R.id.debug_plan_banner_1);
        styleplanDayEndTwoRb.setText(StringDecoder.decode("", ""));
        planDayEndGroup.addView(styleplanDayEndOneRb);
        planDayEndGroup.addView(styleplanDayEndTwoRb);
        // Same mapping again for the key behind the plan-banner buttons.
        if (Prefs.getInt3(act, StringDecoder.decode("", ""), -1) == 1) {
            styleplanDayEndOneRb.setChecked(true);
        } else if (Prefs.getInt3(act, StringDecoder.decode("", ""), -1) == 0) {
            styleplanDayEndTwoRb.setChecked(true);
        }
        TextView planDayEndHint = new TextView(act);
        planDayEndHint.setText(StringDecoder.decode("", ""));
        ll.addView(planDayEndHint);
        ll.addView(planDayEndGroup);

        RadioGroup homeBannerGroup = new RadioGroup(act);
        RadioButton styleHomeBannerOneRb = new RadioButton(act);
        styleHomeBannerOneRb.setId(R.id.debug_home_banner_0);
        styleHomeBannerOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleHomeBannerTwoRb = new RadioButton(act);
        styleHomeBannerTwoRb.setId(R.id.debug_home_banner_1);
        styleHomeBannerTwoRb.setText(StringDecoder.decode("", ""));
        homeBannerGroup.addView(styleHomeBannerOneRb);
        homeBannerGroup.addView(styleHomeBannerTwoRb);
        // Same mapping for the home-banner key.
        if (Prefs.getInt3(act, StringDecoder.decode("", ""), -1) == 1) {
            styleHomeBannerOneRb.setChecked(true);
        } else if (Prefs.getInt3(act, StringDecoder.decode("", ""), -1) == 0) {
            styleHomeBannerTwoRb.setChecked(true);
        }
        TextView homeBannerHint = new TextView(act);
        homeBannerHint.setText(StringDecoder.decode("", ""));
        ll.addView(homeBannerHint);
        ll.addView(homeBannerGroup);

        RadioGroup backgroudBannerGroup = new RadioGroup(act);
        RadioButton styleBackgroundBannerOneRb = new RadioButton(act);
        styleBackgroundBannerOneRb.setId(R.id.debug_background_ad_0);
        styleBackgroundBannerOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleBackgroundBannerTwoRb = new RadioButton(act);
        styleBackgroundBannerTwoRb.setId(R.id.debug_background_ad_1);
        styleBackgroundBannerTwoRb.setText(StringDecoder.decode("", ""));
        backgroudBannerGroup.addView(styleBackgroundBannerOneRb);
        backgroudBannerGroup.addView(styleBackgroundBannerTwoRb);
        // Same mapping for the key behind the background-ad buttons.
        if (Prefs.getInt3(act, StringDecoder.decode("", ""), -1) == 1) {
            styleBackgroundBannerOneRb.setChecked(true);
        } else if (Prefs.getInt3(act, StringDecoder.decode("", ""), -1) == 0) {
            styleBackgroundBannerTwoRb.setChecked(true);
        }
        TextView backgroundBannerHint = new TextView(act);
        backgroundBannerHint.setText(StringDecoder.decode("", ""));
        ll.addView(backgroundBannerHint);
        ll.addView(backgroudBannerGroup);

        // Listeners are attached only after all five groups have their initial state, so opening
        // the dialog writes nothing. The id suffix is not the stored number: debug_splash_0 stores
        // 1 and debug_splash_1 stores 0, which matches the read chain above.
        radioSplashGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_splash_0) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 1);
            } else if (checkedId == R.id.debug_splash_1) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 0);
            }
        });

        // Same inverted suffix-to-value pairing: debug_sport_0 stores 1.
        radioSportGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_sport_0) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 1);
            } else if (checkedId == R.id.debug_sport_1) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 0);
            }
        });

        // debug_plan_banner_0 stores 1 and debug_plan_banner_1 stores 0.
        planDayEndGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_plan_banner_0) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 1);
            } else if (checkedId == R.id.debug_plan_banner_1) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 0);
            }
        });

        // debug_home_banner_0 stores 1 and debug_home_banner_1 stores 0.
        homeBannerGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_home_banner_0) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 1);
            } else if (checkedId == R.id.debug_home_banner_1) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 0);
            }
        });

        // debug_background_ad_0 stores 1 and debug_background_ad_1 stores 0.
        backgroudBannerGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_background_ad_0) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 1);
            } else if (checkedId == R.id.debug_background_ad_1) {
                Prefs.putInt2(act, StringDecoder.decode("", ""), 0);
            }
        });

        alertDialog.setCancelable(true);
        // The LinearLayout holding all five hint-and-group pairs becomes the dialog body.
        alertDialog.setView(ll);
        alertDialog.show();
    }

    /**
     * Four choices over the string from Prefs.getUserToken. Three named options are matched
     * case-insensitively, and anything else checks the default button.
     */
    public static void showGuideJumpDialog(Activity act) {
        AlertDialog alertDialog = new ThemedAlertDialogBuilder(act).create();
        RadioGroup radioGroup = new RadioGroup(act);
        RadioButton styleOneRb = new RadioButton(act);
        styleOneRb.setId(R.id.debug_guide_jump_a);
        styleOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleTwoRb = new RadioButton(act);
        styleTwoRb.setId(R.id.debug_guide_jump_b);
        styleTwoRb.setText(StringDecoder.decode("", ""));
        RadioButton styleThreeRb = new RadioButton(act);
        styleThreeRb.setId(R.id.debug_guide_jump_c);
        styleThreeRb.setText(StringDecoder.decode("", ""));
        RadioButton styleDefRb = new RadioButton(act);
        styleDefRb.setId(R.id.debug_guide_jump_def);
        styleDefRb.setText(StringDecoder.decode("", ""));
        radioGroup.addView(styleOneRb);
        radioGroup.addView(styleTwoRb);
        radioGroup.addView(styleThreeRb);
        radioGroup.addView(styleDefRb);
        // The final else means this dialog always opens with one button selected, even when the
        // stored string matches none of the three named options.
        if (Prefs.getUserToken(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleOneRb.setChecked(true);
        } else if (Prefs.getUserToken(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleTwoRb.setChecked(true);
        } else if (Prefs.getUserToken(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleThreeRb.setChecked(true);
        } else {
            styleDefRb.setChecked(true);
        }
        // Each of the four ids stores its own decoded string through Prefs.setUserToken.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_guide_jump_a) {
                Prefs.setUserToken(act, StringDecoder.decode("", ""));
            } else if (checkedId == R.id.debug_guide_jump_b) {
                Prefs.setUserToken(act, StringDecoder.decode("", ""));
            } else if (checkedId == R.id.debug_guide_jump_c) {
                Prefs.setUserToken(act, StringDecoder.decode("", ""));
            } else if (checkedId == R.id.debug_guide_jump_def) {
                Prefs.setUserToken(act, StringDecoder.decode("", ""));
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setView(radioGroup);
        alertDialog.show();
    }

    /**
     * Three choices over the string from Prefs.getFeedbackText, matched case-insensitively.
     */
    public static void showGuideTypeDialog(Activity act) {
        AlertDialog alertDialog = new ThemedAlertDialogBuilder(act).create();
        RadioGroup radioGroup = new RadioGroup(act);
        RadioButton styleOneRb = new RadioButton(act);
        styleOneRb.setId(R.id.debug_guide_type_a);
        styleOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleTwoRb = new RadioButton(act);
        styleTwoRb.setId(R.id.debug_guide_type_b);
        styleTwoRb.setText(StringDecoder.decode("", ""));
        RadioButton styleDefRb = new RadioButton(act);
        styleDefRb.setId(R.id.debug_guide_type_def);
        styleDefRb.setText(StringDecoder.decode("", ""));
        radioGroup.addView(styleOneRb);
        radioGroup.addView(styleTwoRb);
        radioGroup.addView(styleDefRb);
        // There is no trailing else, so a stored string matching none of the three leaves the
        // group empty until a tap.
        if (Prefs.getFeedbackText(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleOneRb.setChecked(true);
        } else if (Prefs.getFeedbackText(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleTwoRb.setChecked(true);
        } else if (Prefs.getFeedbackText(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleDefRb.setChecked(true);
        }
        // Each tap stores the tapped option's string through Prefs.setFeedbackText.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_guide_type_a) {
                Prefs.setFeedbackText(act, StringDecoder.decode("", ""));
            } else if (checkedId == R.id.debug_guide_type_b) {
                Prefs.setFeedbackText(act, StringDecoder.decode("", ""));
            } else if (checkedId == R.id.debug_guide_type_def) {
                Prefs.setFeedbackText(act, StringDecoder.decode("", ""));
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setView(radioGroup);
        alertDialog.show();
    }

    /**
     * Uses the same button ids and layout as showIpaStyleDialog, but reads and writes the value
     * behind Prefs.getTitle/setTitle instead of the subtitle, so the two dialogs change separate
     * stored values.
     */
    public static void showIpaStyleSecondaryDialog(Activity act) {
        AlertDialog alertDialog = new ThemedAlertDialogBuilder(act).create();
        RadioGroup radioGroup = new RadioGroup(act);
        RadioButton styleOneRb = new RadioButton(act);
        styleOneRb.setId(R.id.debug_ipa_style_one);
        styleOneRb.setText(StringDecoder.decode("", ""));
        RadioButton styleTwoRb = new RadioButton(act);
        styleTwoRb.setId(R.id.debug_ipa_style_two);
        styleTwoRb.setText(StringDecoder.decode("", ""));
        RadioButton styleDefRb = new RadioButton(act);
        styleDefRb.setId(R.id.debug_ipa_style_def);
        styleDefRb.setText(StringDecoder.decode("", ""));
        radioGroup.addView(styleOneRb);
        radioGroup.addView(styleTwoRb);
        radioGroup.addView(styleDefRb);
        // Case-insensitive first-match chain as in the subtitle dialog. An unmatched title leaves
        // all three buttons unchecked.
        if (Prefs.getTitle(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleOneRb.setChecked(true);
        } else if (Prefs.getTitle(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleTwoRb.setChecked(true);
        } else if (Prefs.getTitle(act).equalsIgnoreCase(StringDecoder.decode("", ""))) {
            styleDefRb.setChecked(true);
        }
        // The same ids as the subtitle dialog are routed to setTitle here, so a tap changes only
        // the title value.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.debug_ipa_style_one) {
                Prefs.setTitle(act, StringDecoder.decode("", ""));
            } else if (checkedId == R.id.debug_ipa_style_two) {
                Prefs.setTitle(act, StringDecoder.decode("", ""));
            } else if (checkedId == R.id.debug_ipa_style_def) {
                Prefs.setTitle(act, StringDecoder.decode("", ""));
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setView(radioGroup);
        alertDialog.show();
    }

}
