/*
 * Handles the result of the BMI edit dialog for a BmiReportFragment. It reads weight, height and
 * their two unit codes from the result intent, then saves the units and any positive values to
 * AppPrefs. Finally it has the fragment show BMI, record today's values and rebuild its weight
 * chart; cancel and dismiss are ignored.
 */
package app.workout.report;

import android.content.Intent;

import app.common.StringDecoder;

import app.bmi.BottomSheetDialog;

import app.settings.AppPrefs;
import app.settings.MathUtils2;

class BmiEditResultListener implements BottomSheetDialog.Listener {
    final BmiReportFragment fragment;

    BmiEditResultListener(final BmiReportFragment fragment) {
        this.fragment = fragment;
    }

    public void onCancel(final Intent intent) {
    }

    public void onDismiss() {
    }

    public void onResult(final Intent intent) {
        // A detached fragment has no activity to write preferences with, so the result is dropped.
        if (intent != null && fragment.isAdded() && fragment.getActivity() != null) {
            final float rawWeight = intent.getFloatExtra(StringDecoder.decode("", ""), 0.F);
            float height = intent.getFloatExtra(StringDecoder.decode("", ""), 0.F);
            final int heightUnit = intent.getIntExtra(StringDecoder.decode("", ""), -1);
            final int weightUnit = intent.getIntExtra(StringDecoder.decode("", ""), -1);
            // -1 is the default when an extra is absent, so if either unit code is missing nothing
            // is saved at all.
            if (heightUnit != -1 && weightUnit != -1) {
                AppPrefs.setWeightUnit(fragment.getActivity(), weightUnit);
                AppPrefs.setHeightUnit(fragment.getActivity(), heightUnit);
                if (heightUnit == 3) {
                    height = (float)MathUtils2.inchToCm(height, 1);
                }
                // Weight is passed through kgToLb when the unit code is 1, and showBmi treats the
                // stored value as pounds.
                float weight = rawWeight;
                if (weightUnit == 1) {
                    weight = (float)MathUtils2.kgToLb(rawWeight, 1);
                }
                boolean hasWeight = true;
                if (Double.compare(weight, 0.D) > 0) {
                    AppPrefs.setWeight(fragment.getActivity(), weight);
                }
                else {
                    hasWeight = false;
                }
                final boolean hasHeight = Double.compare(height, 0.D) > 0;
                if (hasHeight) {
                    AppPrefs.setHeight(fragment.getActivity(), height);
                }
                // BMI is shown only when both values are positive, but today's record and the
                // chart are refreshed either way.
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
