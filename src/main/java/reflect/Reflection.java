/*
 * Casts a WebView InvocationHandler to the requested boundary interface through
 * BoundaryInterfaceReflectionUtil.castToSuppLibClass.
 */
package reflect;

import java.lang.reflect.InvocationHandler;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public final class Reflection {
    public static <T> T castTo(Class<T> type, InvocationHandler handler) {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler);
    }
}
