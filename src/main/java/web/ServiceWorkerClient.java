/*
 * Offered each service worker request so it can return a response.
 */
package web;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public interface ServiceWorkerClient {
    WebResourceResponse shouldInterceptRequest(WebResourceRequest request);
}
