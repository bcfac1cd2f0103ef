/*
 * Declares what a WebView support bridge answers. It gives the names of the features it supports
 * and a provider for a given WebView. It also gives the statics, the service worker, tracing and
 * proxy controllers, and a converter. Each is typed as the matching Chromium support library
 * boundary interface, so callers reach WebView only through those interfaces.
 */
package bridge;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;
import org.chromium.support_lib_boundary.ServiceWorkerControllerBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.TracingControllerBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public interface Bridge {
    String[] getFeatureNames();

    WebViewProviderBoundaryInterface createWebView(WebView webView);

    StaticsBoundaryInterface getStatics();

    ServiceWorkerControllerBoundaryInterface getServiceWorkerController();

    TracingControllerBoundaryInterface getTracingController();

    ProxyControllerBoundaryInterface getProxyController();

    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();
}
