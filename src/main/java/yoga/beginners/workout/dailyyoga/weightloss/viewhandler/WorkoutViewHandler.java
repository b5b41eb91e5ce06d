/*
 * Shows one workout item. The data model is turned into a WorkoutData view model, whose days-left
 * text and progress fill the bound views and whose workout id selects the title and image. The
 * constructor binds once, and refresh rebinds from the same model, so changes to it appear only
 * after refresh. Views are bound by ButterKnife in initViews, and the back button forwards clicks
 * to an optional BackListener.
 */
package yoga.beginners.workout.dailyyoga.weightloss.viewhandler;

import base.BaseViewHandler;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.StringDecoder;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import model.WorkoutData;

import workout.WorkoutUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import util.ContextUtils;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.utils.ImageViewUtils;
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextViewUtils;

public class WorkoutViewHandler extends BaseViewHandler {

    @BindView(R.id.image_workout)
    ImageView workoutImageView;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.daysLeftTextView)
    TextView daysLeftTextView;

    private Unbinder unbinder;
    /**
     * Read on every bindData call; held by reference and never replaced after construction.
     */
    private data.WorkoutItem model;
    private BackListener backListener;

    public WorkoutViewHandler(View itemView, data.WorkoutItem model) {
        super(itemView);
        this.model = model;
        bindData();
    }

    /**
     * Formats the value with an English-symbol DecimalFormat so digits and separators don't follow
     * the device locale, and picks the days-left string from the count. Returns null on any
     * exception so bindData can skip binding.
     */
    private WorkoutData buildViewModel() {
        try {
            DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode("", ""), new DecimalFormatSymbols(Locale.ENGLISH));
            String value = decimalFormat.format(model.getValue()).replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            int count = model.getCount();
            String daysLeft;
            // Count 0 shows the used-all text, count 3 fills the plural days_left with "3", and 1
            // or any negative count falls through to the singular day_left.
            if (count == 0) {
                daysLeft = context.getString(R.string.used_all);
            } else if (count > 1) {
                daysLeft = context.getString(R.string.days_left, "" + count);
            } else {
                daysLeft = context.getString(R.string.day_left, "" + count);
            }
            return new WorkoutData(model.getValue(), value + StringDecoder.decode("", ""), daysLeft, model.getProgress(), "", model.getExtra(), 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }


    private void bindData() {
        final WorkoutData workoutData = buildViewModel();
        // A failed build leaves the views as they were rather than partly bound.
        if (workoutData == null) {
            return;
        }
        TextViewUtils.setText(daysLeftTextView, workoutData.getDaysLeftText());
        // Progress of 0 or below hides the bar with INVISIBLE, which keeps its layout space,
        // unlike GONE.
        if (workoutData.getProgress() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(workoutData.getProgress());
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }

        final String title = WorkoutUtils.getWorkoutTitle(context, workoutData.getWorkoutId());
        TextViewUtils.setText(titleTextView, title);

        final int workoutImage = WorkoutUtils.getWorkoutImageRes(ContextUtils.getResources(context), workoutData.getWorkoutId());
        workoutImageView.setImageResource(workoutImage);
    }

    @Override
    protected void initViews() {
        // Stores the Unbinder so the bound views can be released later. bindData reads these
        // fields, so it relies on this having run first.
        unbinder = ButterKnife.bind(this, itemView);
    }

    @Override
    protected void setupViews() {

        ImageView ivback = (ImageView) itemView.findViewById(R.id.back_btn);
        Drawable drawable = ImageViewUtils.getBackDrawable(context);
        ImageViewUtils.setDrawable(ivback, drawable);
    }

    public void setBackListener(BackListener listener) {
        this.backListener = listener;
    }

    public void refresh() {
        bindData();
    }

    /**
     * Clicks that arrive before a listener is set are ignored.
     */
    @OnClick(R.id.back_btn)
    public void onBack() {
        if (backListener != null) {
            backListener.onBackPressed();
        }
    }

    public interface BackListener {
        void onBackPressed();
    }

}
