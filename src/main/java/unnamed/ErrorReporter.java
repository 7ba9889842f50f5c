/*
 * Sends an exception and its text to logcat at error level.
 */
package unnamed;

import android.util.Log;

public class ErrorReporter {

  public static void report(Exception e, String text) {
    Log.e("ErrorReporter", text, e);
  }
}
