/*
 * Shows the user's BMI on a report screen together with a child weight chart and a hint text
 * containing a clickable link. initView computes BMI from the latest weight and height in
 * WeightRepository, linkifies the hint, then attaches the chart in the weight_chart container. BMI
 * is recomputed when the chart reports a weight change, when the edit dialog returns, or when
 * EventBus delivers logout, user-data or sync data-changed events while the fragment is attached.
 * Tapping the edit view opens a BmiSelectDialog, whose result BmiEditResultListener feeds back
 * here.
 */
package app.workout.report;

import analytics.EventLogger;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.bmi.BmiSelectDialog;
import app.common.StringDecoder;
import app.feedback.WeightChartFragment;
import app.settings.AppPrefs;
import app.settings.DateUtils;
import app.weight.WeightRepository;

import events.LogoutEvent;
import events.TabEvent;
import events.UserDataEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sync.SyncEvent;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.activity.WebActivity;
import yoga.beginners.workout.dailyyoga.weightloss.fragment.reports.view.MyBMIView;

public class BmiReportFragment extends BaseFragment implements WeightChartFragment.WeightUpdateListener {
    private TextView editBmiView;
    private TextView hintView;
    private MyBMIView bmiView;
    private FragmentManager fragmentManager;
    /**
     * Package-private so BmiEditResultListener can rebuild it; it stays null until setupChart runs
     * in initView.
     */
    WeightChartFragment weightChart;
    /**
     * Marker that surrounds the linked words in the hint text; removeMarker strips it before the
     * text is displayed.
     */
    private String linkText;
    /**
     * Last computed BMI; set to 0 when weight or height is missing, not positive, or gives a
     * non-finite result.
     */
    private double bmi;
    private BmiSelectDialog bmiDialog;

    public BmiReportFragment() {
        this.linkText = StringDecoder.decode("", "");

    }

    private void updateBmi() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        final double weight = WeightRepository.INSTANCE.getLatestWeight(getActivity());
        final double height = WeightRepository.INSTANCE.getLatestHeight(getActivity());
        showBmi(weight, height);
    }

    /**
     * Example: 154.32 lb / 2.2046226218488 ≈ 70 kg and 175 cm becomes 1.75 m, so BMI = 70 / 3.0625
     * ≈ 22.86. When either input is not positive the value is zeroed, but the view's visibility is
     * left as it was.
     */
    void showBmi(final double weight, final double height) {
        if (weight <= 0.D || height <= 0.D) {
            bmi = 0.D;
            bmiView.setBMIValue((float)bmi);
        } else {
            // weight in pounds, height in centimetres
            final double weightKg = weight / 2.2046226218488D;
            final double heightM = height / 100.D;
            if (heightM != 0.D) {
                bmi = (weightKg / (heightM * heightM));
                // A non-finite quotient is shown as 0 rather than being passed to the view.
                if (Double.isInfinite(bmi) || Double.isNaN(bmi)) {
                    bmi = 0.F;
                }
                bmiView.setBMIValue((float)bmi);
            }
            showBmiView();
        }
    }

    /**
     * The hint must contain the marker at both ends of the link words and nowhere else. start and
     * end are measured on the marked text: with marker "##" and text "See ##BMI##", start = 4,
     * lastIndexOf = 9 and end = 9 − 2 = 7, which spans "BMI" in the stripped "See BMI".
     */
    private void linkifyHint() {
        final String text = hintView.getText().toString();
        if (text != null) {
            final String marketUrl = this.removeMarker(text);
            final SpannableStringBuilder builder = new SpannableStringBuilder(marketUrl);
            final int start = text.indexOf(this.linkText);
            final int end = text.lastIndexOf(this.linkText) - this.linkText.length();
            builder.setSpan(new ClickableSpan() {
                public void onClick(final View view) {
                    final Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    BmiReportFragment.this.startActivity(intent);
                }

                public void updateDrawState(final TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(true);
                }
            }, start, end, 33);
            hintView.setText((CharSequence)builder);
            // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
            hintView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void showBmiView() {
        bmiView.setVisibility(View.VISIBLE);
    }

    private void refreshViews() {
        updateBmi();
        linkifyHint();
    }

    /**
     * Each call builds a new chart fragment, registers this fragment for weight-change callbacks,
     * and replaces whatever sits in the weight_chart container.
     */
    private void setupChart() {
        fragmentManager = getChildFragmentManager();
        (weightChart = WeightChartFragment.newInstance()).setWeightUpdateListener((WeightChartFragment.WeightUpdateListener)this);
        weightChart.setMode(0);
        fragmentManager.beginTransaction().replace(R.id.weight_chart, weightChart, StringDecoder.decode("", "")).commit();
    }

    /**
     * Only logs an analytics event; it starts no activity.
     */
    private void openLink() {
        EventLogger.logEvent(getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Dereferences weightChart without a null check, so it must not run before setupChart has run.
     */
    public void onDataChanged() {
        if (isAdded()) {
            weightChart.refreshChart();
            updateBmi();
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so the @Subscribe handlers below receive
        // events only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Closes any dialog opened by showEditDialog before the fragment is destroyed.
        if (bmiDialog != null) {
            bmiDialog.finishDismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void bindViews() {
        bmiView = (MyBMIView) findView(R.id.bmiView);
        editBmiView = (TextView) findView(R.id.tvEditBmi);
        hintView = (TextView) findView(R.id.tvHintBmi);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_weight;
    }

    @Override
    public void onLayoutReady() {

    }

    @Override
    public void onWeightChanged() {
        updateBmi();
    }

    @Override
    public void setListeners() {
        editBmiView.setOnClickListener((v)->this.showEditDialog(v));
    }

    private void showEditDialog(final View view) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        bmiDialog = new BmiSelectDialog(requireContext(), 2);
        bmiDialog.setListener(new BmiEditResultListener(this));
        bmiDialog.show();
    }

    private String removeMarker(final String s) {
        if (s.indexOf(StringDecoder.decode("", "")) >= 0 && !TextUtils.isEmpty((CharSequence)s)) {
            return s.replace(StringDecoder.decode("", ""), "");
        }
        return s;
    }

    /**
     * Writes a record: it stores the last input weight and height from AppPrefs under today's
     * start-of-day time via WeightRepository.updateRecord. It returns that call's result, or false
     * when the fragment is detached.
     */
    boolean hasProfileData() {
        if (!isAdded() || getActivity() == null) {
            return false;
        }
        final double lastInputWeight = AppPrefs.getLastInputWeight(getActivity());
        final double lastInputHeight = AppPrefs.getLastInputHeight(getActivity());
        return WeightRepository.INSTANCE.updateRecord(getActivity(), DateUtils.startOfDayMillis(System.currentTimeMillis()), lastInputWeight, lastInputHeight, System.currentTimeMillis());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final LogoutEvent logoutEvent) {
        onDataChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UserDataEvent userDataEvent) {
        onDataChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncEvent(final SyncEvent event) {
        if (event instanceof SyncEvent.DataChanged) {
            onDataChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChangeEvent(final TabEvent tabChangeEvent) {
        // Logs only when tab 2 is selected while this fragment is attached and visible to the
        // user.
        if (tabChangeEvent.getTab() == 2 && isAdded() && getUserVisibleHint()) {
            openLink();
        }
    }

    @Override
    public void initView() {
        // BMI and hint are filled from the repository before the chart exists; onDataChanged needs
        // the chart afterwards.
        refreshViews();
        setupChart();
    }
}
