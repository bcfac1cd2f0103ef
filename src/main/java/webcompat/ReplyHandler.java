package webcompat;

import java.util.concurrent.Callable;
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

/**
 * Makes the peer of a boundary object; code 0 makes a ReplyProxy, other codes make none.
 */
public final class ReplyHandler implements Callable<Object> {
    private final int code;
    private final IsomorphicObjectBoundaryInterface boundary;

    public ReplyHandler(int code, IsomorphicObjectBoundaryInterface boundary) {
        this.code = code;
        this.boundary = boundary;
    }

    @Override
    public final Object call() {
        return this.code == 0 ? new ReplyProxy((JsReplyProxyBoundaryInterface) this.boundary) : null;
    }
}
