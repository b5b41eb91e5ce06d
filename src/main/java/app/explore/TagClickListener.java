/*
 * Handles taps on a set of tag labels. Each label maps to a numeric list type, chosen by whether
 * WorkoutProgressUtils.isMale is true. onClick clears that type's new flag, passes the type to the
 * listener and opens ExploreMoreWorkoutsActivity for it. setupViews makes this object the click
 * listener on each label and hides the get-fit label for male users.
 */
package app.explore;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.common.StringDecoder;

import app.settings.AppPrefs;
import app.settings.WorkoutProgressUtils;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.activity.ExploreMoreWorkoutsActivity;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2;
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper;

public class TagClickListener implements View.OnClickListener {
    private final View bindViews;
    private final Context context;

    /**
     * Compared with 2 in onClick; only that value adds the two extra logged events.
     */
    private int type;

    public interface OnTagSelectedListener {
        void onTagSelected(int type);
    }

    private TagClickListener.OnTagSelectedListener listener;

    /**
     * Wires the views at once, so the view must contain all eight tag ids or setupViews throws on
     * the first missing one.
     */
    public TagClickListener(View view, TagClickListener.OnTagSelectedListener listener, int type) {
        this.bindViews = view;
        this.context = view.getContext();
        this.type = type;
        this.listener = listener;
        setupViews();
    }

    private void setupViews() {
        TextView tvTagsBeginner = bindViews.findViewById(R.id.tv_tags_beginner);
        TextView tvTagsPilate = bindViews.findViewById(R.id.tv_tags_pilate);
        TextView tvTagsChair = bindViews.findViewById(R.id.tv_tags_chair);
        TextView tvTagsGetFit = bindViews.findViewById(R.id.tv_tags_get_fit);
        TextView tvTagsRelax = bindViews.findViewById(R.id.tv_tags_relax);
        TextView tagsHealthCare = bindViews.findViewById(R.id.tags_health_care);
        TextView tagsFatBurning = bindViews.findViewById(R.id.tags_fat_burning);
        TextView tvTagsFlexibility = bindViews.findViewById(R.id.tv_tags_flexibility);


        tvTagsBeginner.setOnClickListener(this);
        tvTagsPilate.setOnClickListener(this);
        tvTagsChair.setOnClickListener(this);
        tvTagsGetFit.setOnClickListener(this);
        tvTagsRelax.setOnClickListener(this);
        tagsHealthCare.setOnClickListener(this);
        tvTagsFlexibility.setOnClickListener(this);
        tagsHealthCare.setOnClickListener(this);
        tagsFatBurning.setOnClickListener(this);
        tvTagsPilate.setOnClickListener(this);

        // Visibility is decided once here; a later change to the stored gender does not update it
        // until a new listener is built.
        boolean isMale = WorkoutProgressUtils.isMale(context);

        if (isMale) {
            tvTagsGetFit.setVisibility(View.GONE);
        } else {
            tvTagsGetFit.setVisibility(View.VISIBLE);
        }
    }

    private void logEvent(String ev) {
        EventLogger2.INSTANCE.logGroupEleven(ev);
        EventLogger2.INSTANCE.logGroupTwelve(ev);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every tap vibrates before the mapping, even for a view id that has no case.
        final boolean isMale = WorkoutProgressUtils.isMale(context);
        // Stays 0 when the clicked view's id matches no case, and 0 is then passed on as the type.
        int tag = 0;
        VibrateHelper.vibrate(context);
        switch (id) {
            case R.id.tv_tags_beginner:
                tag = isMale ? 820 : 813;
                break;
            case R.id.tv_tags_pilate:
                tag = WorkoutProgressUtils.isMale(context) ? 978 : 970;
                break;
            case R.id.tv_tags_chair:
                tag = WorkoutProgressUtils.isMale(context) ? 977 : 971;
                break;
            case R.id.tv_tags_get_fit:
                tag = isMale ? 814 : 814;
                break;
            case R.id.tv_tags_relax:
                tag = isMale ? 822 : 816;
                break;
            case R.id.tv_tags_flexibility:
                tag = isMale ? 821 : 815;
                break;
            case R.id.tags_health_care:
                tag = isMale ? 823 : 818;
                break;
            case R.id.tags_fat_burning:
                tag = isMale ? 824 : 819;
                break;


        }
        // With a non-Activity context the tap only vibrates: no flag change, callback or
        // navigation happens.
        if (context instanceof Activity) {
            // The new flag is cleared before the listener runs, so the listener sees it already
            // removed.
            if (AppPrefs.isNewModel(context, tag)) {
                AppPrefs.removeNewModel(context, tag);
            }
            if (listener != null) {
                listener.onTagSelected(tag);

            }
            if (type == 2) {
                logEvent(StringDecoder.decode("", ""));
                logEvent(StringDecoder.decode("", ""));
            }
            // The same mapped tag is the type given to the listener and to the started screen.
            ExploreMoreWorkoutsActivity.start((Activity) context, tag, StringDecoder.decode("", ""), 2);
        }
    }
}
