package pk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import spacing.AgeGroup;

/**
 * The answers of the older onboarding flow (activity.guide), kept in memory from the welcome page
 * (which resets it) to the plan result page. The pages name the same answer in several ways; each
 * group of methods below reads or writes one field. Units: height unit 0 = cm, 3 = ft/in (the
 * height then in feet); weight unit 1 = kg, 0 = lb (weights in that unit).
 */
public class GuideStateStore {

    /**
     * One single-choice answer: -1 while unanswered, else its level 1, 2, 3 (or 4). The pages read the
     * level values through the names below rather than as numbers.
     */
    public static class Choice {
        public static final int NONE = -1;

        private int value = NONE;

        public int get() {
            return value;
        }

        public void set(int value) {
            this.value = value;
        }

        public int getIndex() {
            return value;
        }

        public void setIndex(int index) {
            value = index;
        }

        public int getLevel() {
            return value;
        }

        public void setLevel(int level) {
            value = level;
        }

        public int getValue() {
            return value;
        }

        public int value() {
            return value;
        }

        public int selected() {
            return value;
        }

        public int savedLevel() {
            return value;
        }

        public void select(int level) {
            value = level;
        }

        public int getSelectedLevel() {
            return value;
        }

        public void setSelectedLevel(int level) {
            value = level;
        }

        // the unanswered value
        public int defaultLevel() {
            return NONE;
        }

        public int getStartPosition() {
            return NONE;
        }

        // level 1
        public int beginnerLevel() {
            return 1;
        }

        public int levelP() {
            return 1;
        }

        public int firstLevel() {
            return 1;
        }

        public int getFirstPosition() {
            return 1;
        }

        public int levelOne() {
            return 1;
        }

        // level 2
        public int skilledLevel() {
            return 2;
        }

        public int levelQ() {
            return 2;
        }

        public int secondLevel() {
            return 2;
        }

        public int getSecondPosition() {
            return 2;
        }

        public int levelTwo() {
            return 2;
        }

        // level 3
        public int proLevel() {
            return 3;
        }

        public int levelR() {
            return 3;
        }

        public int thirdLevel() {
            return 3;
        }

        public int getThirdPosition() {
            return 3;
        }

        public int levelThree() {
            return 3;
        }

        // level 4
        public int levelFour() {
            return 4;
        }
    }

    // gender: 0 = not chosen, 1 = male, 2 = female
    private int step;
    private final Choice currentShape = new Choice();
    private final Choice desiredShape = new Choice();
    private final Choice yogaLevel = new Choice();
    private final Choice balance = new Choice();
    private final Choice flexibility = new Choice();
    private final Choice activityLevel = new Choice();
    private final Choice ageRange = new Choice();
    private final Choice questionAnswer = new Choice();
    private final List<Integer> focusAreas = new ArrayList<>();
    private final List<String> painSites = new ArrayList<>();
    private int heightUnit;
    private double height;
    private int weightUnit = 1;
    private double currentWeight;
    private double targetWeight;
    private int age;

    /** Forgets every answer (the height unit goes back to cm, the weight unit to kg). */
    public void reset() {
        step = 0;
        currentShape.set(Choice.NONE);
        desiredShape.set(Choice.NONE);
        yogaLevel.set(Choice.NONE);
        balance.set(Choice.NONE);
        flexibility.set(Choice.NONE);
        activityLevel.set(Choice.NONE);
        ageRange.set(Choice.NONE);
        questionAnswer.set(Choice.NONE);
        focusAreas.clear();
        painSites.clear();
        heightUnit = 0;
        height = 0;
        weightUnit = 1;
        currentWeight = 0;
        targetWeight = 0;
        age = 0;
    }

    // gender
    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int gender() {
        return step;
    }

    public int getGender() {
        return step;
    }

    // body shapes
    public Choice currentBodyShape() {
        return currentShape;
    }

    public Choice currentShape() {
        return currentShape;
    }

    public Choice desiredShape() {
        return desiredShape;
    }

    // yoga level (1 beginner, 2 skilled, 3 pro)
    public Choice yogaLevel() {
        return yogaLevel;
    }

    public Choice level() {
        return yogaLevel;
    }

    public Choice getLevel() {
        return yogaLevel;
    }

    // balance
    public Choice balance() {
        return balance;
    }

    public Choice getBalance() {
        return balance;
    }

    // flexibility
    public Choice flexibility() {
        return flexibility;
    }

    public Choice getFlexibility() {
        return flexibility;
    }

    // daily activity level, the plan's strength
    public Choice getGuideState() {
        return activityLevel;
    }

    public Choice getStrength() {
        return activityLevel;
    }

    // age range (levels one to four)
    public int getYogaFamiliarity() {
        return ageRange.get();
    }

    public void setYogaFamiliarity(int range) {
        ageRange.set(range);
    }

    public Choice getFamiliarityLevels() {
        return ageRange;
    }

    // the typed age
    public void saveValue(int age) {
        this.age = age;
    }

    public int getWeight() {
        return age;
    }

    /**
     * The age as the profile keeps it in place of a birth year: the year of birth for a typed age,
     * else the {@link AgeGroup} of the chosen range, else 0 (not answered).
     */
    public int age() {
        if (age > 0) {
            return Calendar.getInstance().get(Calendar.YEAR) - age;
        }
        AgeGroup group = AgeGroup.INSTANCE;
        switch (ageRange.get()) {
            case 1:
                return group.teen();
            case 2:
                return group.young();
            case 3:
                return group.middle();
            case 4:
                return group.senior();
            default:
                return 0;
        }
    }

    // the last question's answer
    public Choice questionAnswer() {
        return questionAnswer;
    }

    // focus areas (their string ids)
    public List<Integer> selectedItems() {
        return focusAreas;
    }

    public List<Integer> getFocusAreaResIds() {
        return focusAreas;
    }

    // pain sites, the plan's action filters
    public List<String> painSites() {
        return painSites;
    }

    public List<String> getActionFilters() {
        return painSites;
    }

    // height
    public int heightUnit() {
        return heightUnit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void saveHeightUnit(int unit) {
        heightUnit = unit;
    }

    /** The height unit the region uses (3 in the listed countries, else 0). */
    public void setLanguageType(int unit) {
        heightUnit = unit;
    }

    public double height() {
        return height;
    }

    public double getHeight() {
        return height;
    }

    public void saveHeight(double height) {
        this.height = height;
    }

    // weight
    public int weightUnit() {
        return weightUnit;
    }

    public int getUnitSystem() {
        return weightUnit;
    }

    public void saveWeightUnit(int unit) {
        weightUnit = unit;
    }

    public void setUnitSystem(int unit) {
        weightUnit = unit;
    }

    public double currentWeight() {
        return currentWeight;
    }

    public double getCurrentWeight() {
        return currentWeight;
    }

    public void setInitialWeight(double weight) {
        currentWeight = weight;
    }

    public double targetWeight() {
        return targetWeight;
    }

    public double getSavedWeight() {
        return targetWeight;
    }

    public void setWeight(double weight) {
        targetWeight = weight;
    }
}
