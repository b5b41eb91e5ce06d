/*
 * Derives and caches a birth year in app preferences, then turns it back into an age and an
 * age-group id. ensureBirthYearStored fills the stored year only while it is still 0, working from
 * a stored group value. getAge reads that year, writing 1990 when it is missing, and getAgeGroup
 * buckets the result. Group ids come from AgeGroup, and the year offsets used here (15, 25, 40,
 * 55) match getBirthYearForGroup.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import java.util.Calendar;

import analytics.AppContextHolder;
import app.common.StringDecoder;
import app.settings.AppPrefs;
import spacing.AgeGroup;

public final class AgeHelper {
    public static final AgeHelper INSTANCE = new AgeHelper();

    private AgeHelper() {
    }

    public final void ensureBirthYearStored() {
        // A non-zero stored year means the method changes nothing.
        if (AppPrefs.getAgeYear(AppContextHolder.getContext()) == 0) {
            int birthYearGroup = AppPrefs.getBirthdayYear(AppContextHolder.getContext());
            // Read with the current time as the default and written back under a decoded key in
            // both branches below.
            Long birthYearExtra =
                    AppPrefs.getLong3(AppContextHolder.getContext(), StringDecoder.decode("", ""), System.currentTimeMillis());
            AgeGroup ageGroup = AgeGroup.INSTANCE;
            // A positive value below teen() is stored as the year itself rather than treated as a
            // group id.
            if (birthYearGroup < ageGroup.teen() && birthYearGroup > 0) {
                AppPrefs.setAgeYear(AppContextHolder.getContext(), birthYearGroup);
                AppPrefs.setLong(AppContextHolder.getContext(), StringDecoder.decode("", ""), birthYearExtra);
                return;
            }
            // Any id other than teen, young or middle, senior included, gets 55; for example young
            // stores the current year minus 25.
            int yearSub = 0;
            if (birthYearGroup == ageGroup.teen()) {
                yearSub = 15;
            } else if (birthYearGroup == ageGroup.young()) {
                yearSub = 25;
            } else if (birthYearGroup == ageGroup.middle()) {
                yearSub = 40;
            } else {
                yearSub = 55;
            }
            Calendar calendar = Calendar.getInstance();
            // Calendar field 1 is Calendar.YEAR.
            AppPrefs.setAgeYear(AppContextHolder.getContext(), calendar.get(1) - yearSub);
            AppPrefs.setLong(AppContextHolder.getContext(), StringDecoder.decode("", ""), birthYearExtra);
        }
    }

    public final int getAgeGroup() {
        int age = getAge();
        AgeGroup ageGroup = AgeGroup.INSTANCE;
        // Bands: under 18 is teen, 18 to 29 young, 30 to 50 middle, 51 and over senior; for
        // example 30 gives middle.
        if (age < 18) {
            return ageGroup.teen();
        }
        if (age < 30) {
            return ageGroup.young();
        }
        if (age < 51) {
            return ageGroup.middle();
        }
        return ageGroup.senior();
    }

    public final int getAge() {
        Calendar.getInstance().setTimeInMillis(System.currentTimeMillis());
        int currentYear = Calendar.getInstance().get(1);
        int cachedYear = AppPrefs.getAgeYear(AppContextHolder.getContext());
        int birthYear = 0;
        // A missing year is replaced by 1990 and persisted, so ensureBirthYearStored will then see
        // it as already set.
        if (cachedYear == 0) {
            AppPrefs.setAgeYear(AppContextHolder.getContext(), 1990);
            birthYear = 1990;
        } else {
            birthYear = cachedYear;
        }
        int age = currentYear - birthYear;
        // Ages over 100 are clamped to 100; there is no lower bound.
        if (age > 100) {
            return 100;
        }
        return age;
    }

    public final int getBirthYearForGroup(int grouId) {
        int yearSub = 0;
        AgeGroup ageGroup = AgeGroup.INSTANCE;
        if (grouId == ageGroup.teen()) {
            yearSub = 15;
        } else if (grouId == ageGroup.young()) {
            yearSub = 25;
        } else if (grouId == ageGroup.middle()) {
            yearSub = 40;
        } else {
            yearSub = 55;
        }
        return Calendar.getInstance().get(1) - yearSub;
    }
}
