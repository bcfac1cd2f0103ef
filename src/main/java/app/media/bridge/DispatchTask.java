package app.media.bridge;

import events.EventDispatcher;

/**
 * Runs one event on the dispatcher's handler; code 1 hands the exception to onAudioSinkError.
 */
public final class DispatchTask implements Runnable {
    private final EventDispatcher eventDispatcher;
    private final Exception exception;
    private final int code;

    public DispatchTask(EventDispatcher eventDispatcher, Exception exception, int code) {
        this.eventDispatcher = eventDispatcher;
        this.exception = exception;
        this.code = code;
    }

    @Override
    public final void run() {
        if (this.code == 1) {
            this.eventDispatcher.listener.onAudioSinkError(this.exception);
        }
    }
}
