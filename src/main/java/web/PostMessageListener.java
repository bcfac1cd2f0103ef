/*
 * Receives a Message posted from a WebView, with its origin, a main-frame flag and a reply proxy.
 */
package web;

import android.net.Uri;
import android.webkit.WebView;

import webcompat.ReplyProxy;

public interface PostMessageListener {
    void onPostMessage(WebView webView, Message message, Uri sourceOrigin, boolean isMainFrame, ReplyProxy replyProxy);
}
