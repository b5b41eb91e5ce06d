/*
 * Forwards null-or-empty string checks to TextSupport and returns its result unchanged.
 */
package text;

import textsupport.TextSupport;

public class TextUtil {
  public static boolean isNullOrEmpty(String str) {
    return TextSupport.isNullOrEmpty(str);
  }
}
