package webcompat;

import java.lang.reflect.InvocationHandler;

/**
 * A MessagePort over WebView's port handler.
 */
public final class MessageWrapper implements MessagePort {
    public final InvocationHandler handler;

    public MessageWrapper(InvocationHandler handler) {
        this.handler = handler;
    }
}
