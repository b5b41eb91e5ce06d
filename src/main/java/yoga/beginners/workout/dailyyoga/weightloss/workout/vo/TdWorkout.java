/*
 * Holds one workout session record and converts it to and from a JSONObject. The @FieldName
 * annotations attach the names category, _id and uid to three fields. The exercise and rest times
 * give the duration, and endTime minus that duration gives the start time. id is -1 unless a
 * constructor, setter or JSON supplies one. progress is set only through constructors and
 * setProgress; neither JSON method reads or writes it.
 */
package yoga.beginners.workout.dailyyoga.weightloss.workout.vo;

import android.content.Context;

import app.common.StringDecoder;

import annotation.FieldName;

import base.ListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class TdWorkout extends ListItem {
  private long date;
  private long endTime;
  private long exerciseTime;
  private long restTime;
  private long startTime;
  private int state;
  private int currExercise;

  /**
   * Stored as a long, though setWorkoutId and the first full constructor accept an int that widens
   * to it.
   */
  @FieldName(value = "category")
  private long workoutId;
  private int level;
  private int day;
  private int exerciseType;
  private int troubleZoneType;
  private double calories;
  private double progress;
  private int totalExercise;
  private int totalExerciseCount;

  @FieldName(value = "_id")
  private int id;

  @FieldName(value = "uid")
  private int uId;

  public TdWorkout() {
    this.id = -1;
  }

  public double getCalories() {
    return this.calories;
  }

  public int getCurrExercise() {
    return this.currExercise;
  }

  public long getDate() {
    return this.date;
  }

  public int getDay() {
    return this.day;
  }

  /**
   * Duration is the sum of exercise and rest time: 600000 plus 120000 gives 720000, in whatever
   * unit the two fields share.
   */
  public long getDuring() {
    return this.exerciseTime + this.restTime;
  }

  public long getEndTime() {
    return this.endTime;
  }

  public long getExerciseTime() {
    return this.exerciseTime;
  }

  public int getExerciseType() {
    return this.exerciseType;
  }

  public int getId() {
    return this.id;
  }

  public int getLevel() {
    return this.level;
  }

  public double getProgress() {
    return this.progress;
  }

  public long getRestTime() {
    return this.restTime;
  }

  /**
   * Derived rather than read from the startTime field. With endTime 1000000, exerciseTime 600000
   * and restTime 120000, this returns 280000.
   */
  public long getStartTime() {
    return this.endTime - getDuring();
  }

  public int getState() {
    return this.state;
  }

  public int getTotalExercise() {
    return this.totalExercise;
  }

  public int getTotalExerciseCount() {
    return this.totalExerciseCount;
  }

  /**
   * Returns the same value as getTotalExerciseCount.
   */
  public int getTotalExerciseCountInt() {
    return this.totalExerciseCount;
  }

  public int getTroubleZoneType() {
    return this.troubleZoneType;
  }

  public long getWorkoutId() {
    return this.workoutId;
  }

  public int getuId() {
    return this.uId;
  }

  public void setCalories(double calories) {
    this.calories = calories;
  }

  public void setCurrExercise(int currExercise) {
    this.currExercise = currExercise;
  }

  /**
   * A null object leaves every field unchanged. Fields are assigned in order, and a missing or
   * non-numeric key makes getInt, getLong or getDouble throw. The catch then prints the trace, so
   * fields before the failing key keep their new values and later ones keep their old ones.
   */
  public void setDataByJson(JSONObject object) {
    if (object != null) {
      try {
        this.id = object.getInt(StringDecoder.decode("",""));
        this.uId = object.getInt(StringDecoder.decode("",""));
        this.date = object.getLong(StringDecoder.decode("",""));
        this.exerciseTime = object.getLong(StringDecoder.decode("",""));
        this.restTime = object.getLong(StringDecoder.decode("",""));
        this.workoutId = object.getLong(StringDecoder.decode("",""));
        this.level = object.getInt(StringDecoder.decode("",""));
        this.day = object.getInt(StringDecoder.decode("",""));
        this.endTime = object.getLong(StringDecoder.decode("",""));
        this.currExercise = object.getInt(StringDecoder.decode("",""));
        this.totalExercise = object.getInt(StringDecoder.decode("",""));
        this.totalExerciseCount = object.getInt(StringDecoder.decode("",""));
        this.exerciseType = object.getInt(StringDecoder.decode("",""));
        this.troubleZoneType = object.getInt(StringDecoder.decode("",""));
        this.calories = object.getDouble(StringDecoder.decode("",""));
        // Only state is optional: optInt falls back to 0 when the key is absent, so an object
        // without it still loads fully.
        this.state = object.optInt(StringDecoder.decode("",""), 0);
        return;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void setDate(long date) {
    this.date = date;
  }

  public void setDay(int day) {
    this.day = day;
  }

  public void setExerciseTime(long exerciseTime) {
    this.exerciseTime = exerciseTime;
  }

  public void setExerciseType(int exerciseType) {
    this.exerciseType = exerciseType;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setProgress(double progress) {
    this.progress = progress;
  }

  public void setRestTime(long restTime) {
    this.restTime = restTime;
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setTotalExercise(int totalExercise) {
    this.totalExercise = totalExercise;
  }

  public void setTotalExerciseCount(int totalExerciseCount) {
    this.totalExerciseCount = totalExerciseCount;
  }

  public void setTroubleZoneType(int troubleZoneType) {
    this.troubleZoneType = troubleZoneType;
  }

  public void setWorkoutId(int workoutId) {
    this.workoutId = workoutId;
  }

  public void setuId(int uId) {
    this.uId = uId;
  }

  /**
   * Writes the same sixteen fields that setDataByJson reads, leaving out progress and startTime.
   */
  public JSONObject toJson() {
    JSONObject object = new JSONObject();
    try {
      object.put(StringDecoder.decode("",""), this.id);
      object.put(StringDecoder.decode("",""), this.uId);
      object.put(StringDecoder.decode("",""), this.date);
      object.put(StringDecoder.decode("",""), this.exerciseTime);
      object.put(StringDecoder.decode("",""), this.restTime);
      object.put(StringDecoder.decode("",""), this.workoutId);
      object.put(StringDecoder.decode("",""), this.level);
      object.put(StringDecoder.decode("",""), this.day);
      object.put(StringDecoder.decode("",""), this.endTime);
      object.put(StringDecoder.decode("",""), this.currExercise);
      object.put(StringDecoder.decode("",""), this.totalExercise);
      object.put(StringDecoder.decode("",""), this.totalExerciseCount);
      // JSONObject.put with a double throws JSONException for NaN or infinite values. The catch
      // then returns the object holding only the fields put before calories.
      object.put(StringDecoder.decode("",""), this.calories);
      object.put(StringDecoder.decode("",""), this.exerciseType);
      object.put(StringDecoder.decode("",""), this.troubleZoneType);
      object.put(StringDecoder.decode("",""), this.state);
      return object;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object;
  }

  @Override
  public String toString() {
    // Prints the stored startTime field, not the value getStartTime derives.
    return StringDecoder.decode("","") + this.date + StringDecoder.decode("","")

            + this.workoutId + StringDecoder.decode("","") + this.level + StringDecoder.decode("","") + this.day + StringDecoder.decode("","")

            + this.endTime + StringDecoder.decode("","") + this.startTime + StringDecoder.decode("","") + this.currExercise + StringDecoder.decode("","")

            + this.totalExercise + "}";
  }


  /**
   * The context is ignored; this returns the same value as getCalories().
   */
  public double getCalories(Context context) {
    return this.calories;
  }

  /**
   * A string that Long.parseLong rejects, including null, prints the trace and sets date to 0. For
   * example, "42" gives 42 and "abc" gives 0.
   */
  public void setDate(String value) {
    long parsed;
    try {
      parsed = Long.parseLong(value);
    } catch (Exception e) {
      e.printStackTrace();
      parsed = 0L;
    }
    this.date = parsed;
  }

  /**
   * This constructor takes an explicit id and uId. state is left at 0, and setDate(date) resolves
   * to the long overload, not the parsing one.
   */
  public TdWorkout(int id, int uId, long date, long endTime, long exerciseTime,

                   long restTime, int workoutId, int level, int day, int exerciseType,

                   int troubleZoneType, int currExercise, int totalExercise, int totalExerciseCount, double calories,

                   double progress) {
    this.id = id;
    this.uId = uId;
    this.endTime = endTime;
    setDate(date);
    this.workoutId = workoutId;
    this.level = level;
    this.day = day;
    this.currExercise = currExercise;
    this.totalExercise = totalExercise;
    this.totalExerciseCount = totalExerciseCount;
    this.exerciseType = exerciseType;
    this.troubleZoneType = troubleZoneType;
    this.calories = calories;
    this.exerciseTime = exerciseTime;
    this.restTime = restTime;
    this.progress = progress;
  }

  /**
   * This constructor sets id to -1 and leaves uId and state at 0; unlike the other full
   * constructor, it takes workoutId as a long.
   */
  public TdWorkout(long date, long endTime, long exerciseTime,
                   long restTime, long workoutId, int level,
                   int day, int exerciseType, int troubleZoneType, int currExercise, int totalExercise,

                   int totalExerciseCount, double calories, double progress) {
    this.id = -1;
    setDate(date);
    this.endTime = endTime;
    this.workoutId = workoutId;

    this.level = level;
    this.day = day;
    this.currExercise = currExercise;
    this.totalExercise = totalExercise;
    this.totalExerciseCount = totalExerciseCount;
    this.exerciseType = exerciseType;
    this.troubleZoneType = troubleZoneType;
    this.calories = calories;
    this.exerciseTime = exerciseTime;
    this.restTime = restTime;
    this.progress = progress;
  }
}
