package session

/**
 * The answers of the "newguide" onboarding while it runs (held by
 * `activity.newguide.WelcomeActivity.sharedInstance`): -1 or empty means not answered yet.
 * [start] begins a new run with no answers.
 */
class SessionManager {

    private var age = -1
    private var level = -1
    private var selectedLevel = -1
    private var balanceLevel = -1
    private var flexibilityLevel = -1

    /**
     * Gender (1 = male), main goal and height (cm, or feet where the unit is not 0): the guide A
     * pages that this flow opens for them keep their answers in the app's settings, so here they
     * stay unanswered.
     */
    private val gender = -1
    private val goal = ""
    private val height = 0.0
    private val heightUnit = 0

    /** Weights in kg where [getWeightUnit] is 1, else in lb. */
    private var currentWeight = 0.0
    private var targetWeight = 0.0
    private var weightUnit = 1

    /** Workouts a week, as the index of the chosen point (0 = twice a week). */
    var savedTimes = -1

    val selectedGoals = ArrayList<String>()
    val selectedReasons = ArrayList<String>()

    /** The preferred yoga level's key. */
    var selection: String? = ""
        private set

    fun start() {
        age = -1
        level = -1
        selectedLevel = -1
        balanceLevel = -1
        flexibilityLevel = -1
        currentWeight = 0.0
        targetWeight = 0.0
        weightUnit = 1
        savedTimes = -1
        selectedGoals.clear()
        selectedReasons.clear()
        selection = ""
    }

    fun getAge() = age
    fun setAge(age: Int) { this.age = age }

    fun getGender() = gender

    fun getLevel() = level
    fun setLevel(level: Int) { this.level = level }

    fun getSelectedLevel() = selectedLevel
    fun setSelectedLevel(level: Int) { selectedLevel = level }

    fun getBalanceLevel() = balanceLevel
    fun setBalanceLevel(level: Int) { balanceLevel = level }

    fun getFlexibilityLevel() = flexibilityLevel
    fun setFlexibilityLevel(level: Int) { flexibilityLevel = level }

    fun getGoal() = goal

    fun getHeight() = height
    fun getHeightUnit() = heightUnit

    fun getCurrentWeight() = currentWeight
    fun setCurrentWeight(weight: Double) { currentWeight = weight }

    fun getTargetWeight() = targetWeight
    fun setTargetWeight(weight: Double) { targetWeight = weight }

    fun getWeightUnit() = weightUnit
    fun setWeightUnit(unit: Int) { weightUnit = unit }

    fun saveSelection(key: String) { selection = key }
}
