/*
 * Sends an error message and its throwable to Android's error log under the given tag.
 */
package util;

public final class Logger {
    public static void error(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
