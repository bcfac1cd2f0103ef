/*
 * Converts a WebView boundary message into a Message. The payload handler is cast to the payload
 * interface, and each port handler is wrapped in a MessageWrapper. The payload type then decides
 * which of text or bytes gets filled.
 */
package webcompat;

import java.lang.reflect.InvocationHandler;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface.WebMessagePayloadType;
import reflect.Reflection;
import web.Message;

public final class MessageConverter {
    /**
     * Returns the message's string or array buffer payload with its ports as MessageWrappers, or
     * null for any other payload type.
     */
    public static Message toMessage(WebMessageBoundaryInterface boundary) {
        final WebMessagePayloadBoundaryInterface payload = Reflection.castTo(WebMessagePayloadBoundaryInterface.class, boundary.getMessagePayload());
        final InvocationHandler[] handlers = boundary.getPorts();
        // Wrapping keeps the original order, so port i of the Message stands for handler i.
        final MessagePort[] ports = new MessagePort[handlers.length];
        for (int i = 0; i < handlers.length; ++i) {
            ports[i] = new MessageWrapper(handlers[i]);
        }
        // Exactly one payload field is set: a string leaves bytes null, and an array buffer leaves
        // text null.
        switch (payload.getType()) {
            case WebMessagePayloadType.TYPE_STRING:
                return new Message(payload.getAsString(), null, ports);
            case WebMessagePayloadType.TYPE_ARRAY_BUFFER:
                return new Message(null, payload.getAsArrayBuffer(), ports);
            default:
                return null;
        }
    }
}
