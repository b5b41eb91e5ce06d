/*
 * Holds one static int constant named for a finish label string.
 */
package ixsaVex;

public final class StringResIds {
  public static final int finishLabel =
      2132018302;
}
