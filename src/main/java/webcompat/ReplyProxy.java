/*
 * Forwards each string message unchanged to a JavaScript reply boundary object, with one
 * postMessage call per message.
 */
package webcompat;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class ReplyProxy {
    private final JsReplyProxyBoundaryInterface boundary;

    public ReplyProxy(JsReplyProxyBoundaryInterface boundary) {
        this.boundary = boundary;
    }

    public final void postMessage(String message) {
        this.boundary.postMessage(message);
    }
}
