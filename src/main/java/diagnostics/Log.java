/*
 * Exposes one shared Callback that writes each result code and its data to Android's debug log
 * under the ProfileInstaller tag; after stopLogging, later results are dropped.
 */
package diagnostics;

import callback.Callback;

public final class Log {
    /**
     * Writes each result to android.util.Log until stopLogging() is called.
     */
    public static final Callback callback = new Callback() {
        // Volatile, so a stop set on one thread is seen by setResult running on another.
        private volatile boolean logging = true;

        @Override
        public final void setResult(int code, Object data) {
            if (this.logging) {
                android.util.Log.d("ProfileInstaller", "Result " + code + ": " + data);
            }
        }

        @Override
        public final void stopLogging() {
            this.logging = false;
        }
    };
}
