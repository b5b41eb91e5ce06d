/*
 * Declares an empty final class with no fields or methods.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

public final class EmptyHolderOne {
}
