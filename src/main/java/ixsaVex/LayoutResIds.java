/*
 * Holds one static int constant named for the workout plan layout.
 */
package ixsaVex;

public final class LayoutResIds {
  public static final int fragmentWorkoutPlanLayout =
      2130968947;
}
