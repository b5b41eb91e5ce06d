package app.workout.report;

import android.content.Intent;

import app.common.StringDecoder;

import app.bmi.BaseBottomDialog;

import app.settings.AppPrefs;
import app.settings.MathUtils2;

class BmiEditResultListener implements BaseBottomDialog.Listener {
    final BmiReportFragment fragment;

    BmiEditResultListener(final BmiReportFragment fragment) {
        this.fragment = fragment;
    }

    public void onCancelled(final Intent intent) {
    }

    public void onDismiss() {
    }

    public void onResult(final Intent intent) {
        if (intent != null && fragment.s0() && fragment.B() != null) {
            final float rawWeight = intent.getFloatExtra(StringDecoder.decode("", ""), 0.F);
            float height = intent.getFloatExtra(StringDecoder.decode("", ""), 0.F);
            final int heightUnit = intent.getIntExtra(StringDecoder.decode("", ""), -1);
            final int weightUnit = intent.getIntExtra(StringDecoder.decode("", ""), -1);
            if (heightUnit != -1 && weightUnit != -1) {
                AppPrefs.setWeightUnit(fragment.B(), weightUnit);
                AppPrefs.setHeightUnit(fragment.B(), heightUnit);
                if (heightUnit == 3) {
                    height = (float)MathUtils2.adjustHeightUnit(height, 3);
                }
                float weight = rawWeight;
                if (weightUnit == 1) {
                    weight = (float)MathUtils2.adjustWeightUnit(rawWeight, 1);
                }
                boolean hasWeight = true;
                if (Double.compare(weight, 0.D) > 0) {
                    AppPrefs.setWeight(fragment.B(), weight);
                }
                else {
                    hasWeight = false;
                }
                final boolean hasHeight = Double.compare(height, 0.D) > 0;
                if (hasHeight) {
                    AppPrefs.setHeight(fragment.B(), height);
                }
                if (hasWeight && hasHeight) {
                    fragment.showBmi(weight, height);
                }
                fragment.hasProfileData();
                if (fragment.weightChart != null) {
                    fragment.weightChart.setupChart();
                }
            }
        }
    }
}
