/*
 * Checks the roles TypedAdapter plays once it is built from a number and a delegate: WebView
 * support-library provider, service worker client, message listener, posted-message listener,
 * source of new work objects, and profile install receiver. WebViewMessage and WebViewReplyProxy
 * play WebView's side. Each is wrapped with createInvocationHandlerFor before the adapter receives
 * it. The factory method builds proxies whose controllers record each method name they get.
 * Listeners, controllers and the broadcast's final receiver all append to the shared heard list,
 * and each test then checks its order, size and identity.
 */
package app.media.bridge;

import static org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil.createInvocationHandlerFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import androidx.profileinstaller.ProfileInstallReceiver;
import backend.Backend;
import clock.Clock;
import deps.Dependency;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.chromium.support_lib_boundary.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import pairs.DependencyPair;
import sets.DependencySet;
import web.*;
import webcompat.MessageWrapper;
import work.*;

@RunWith(RobolectricTestRunner.class)
public final class WebRolesTest {
    /**
     * Filled in call order; JUnit 4 makes a new test object for each test method, so each test
     * starts with an empty list.
     */
    private final List<Object> heard = new ArrayList<>();

    /** WebView's side of a message and its payload. */
    private static final class WebViewMessage implements WebMessageBoundaryInterface, WebMessagePayloadBoundaryInterface {
        private final int type;
        private final Object value;
        /**
         * Returned unchanged by getPorts; the web message test checks that the first one reaches
         * the listener inside a MessageWrapper.
         */
        private final InvocationHandler[] ports;

        WebViewMessage(int type, Object value, InvocationHandler... ports) {
            this.type = type;
            this.value = value;
            this.ports = ports;
        }

        @Override
        public String[] getSupportedFeatures() {
            return new String[0];
        }

        @Override
        public String getData() {
            return null;
        }

        @Override
        public InvocationHandler getMessagePayload() {
            // Wraps this same object, so the message is also its own payload, and getType,
            // getAsString and getAsArrayBuffer are reached through this handler.
            return createInvocationHandlerFor(this);
        }

        @Override
        public InvocationHandler[] getPorts() {
            return this.ports;
        }

        @Override
        public int getType() {
            return this.type;
        }

        @Override
        public String getAsString() {
            // A plain cast, so each message must be built with a value of the kind it will be read
            // as: the tests pair strings with type 0 and bytes with type 1.
            return (String) this.value;
        }

        @Override
        public byte[] getAsArrayBuffer() {
            return (byte[]) this.value;
        }
    }

    /** WebView's side of a reply proxy, which keeps the peer it is given. */
    private static final class WebViewReplyProxy implements JsReplyProxyBoundaryInterface {
        private final List<String> posted = new ArrayList<>();
        /**
         * Created on the first getOrCreatePeer call and kept for every later call.
         */
        private Object peer;

        @Override
        public Object getOrCreatePeer(Callable<Object> create) {
            try {
                // Only the first call runs create, so every later call returns that same object.
                // This is what lets the posted-messages test see one reply proxy across two calls.
                if (this.peer == null) {
                    this.peer = create.call();
                }
                return this.peer;
            } catch (Exception e) {
                // Callable.call may throw checked exceptions, which this interface method cannot
                // declare, so they are rethrown unchecked.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void postMessage(String message) {
            this.posted.add(message);
        }

        @Override
        public void postMessageWithPayload(InvocationHandler payload) {
        }
    }

    /** A provider factory whose controllers all record the calls they get. */
    private WebViewProviderFactoryBoundaryInterface factory(String... features) {
        // One proxy implements all six controller interfaces, so any controller getter on the
        // adapter yields something that answers their methods. Each call adds its method name to
        // heard and returns null.
        Object controllers = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
            WebViewProviderBoundaryInterface.class, StaticsBoundaryInterface.class, ServiceWorkerControllerBoundaryInterface.class,
            TracingControllerBoundaryInterface.class, ProxyControllerBoundaryInterface.class, WebkitToCompatConverterBoundaryInterface.class,
        }, (proxy, method, args) -> {
            this.heard.add(method.getName());
            return null;
        });
        // Answers getSupportedFeatures with the given names, for example factory("A", "B") gives
        // {A, B}. Every other factory method gets a handler around the shared controllers proxy.
        return (WebViewProviderFactoryBoundaryInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebViewProviderFactoryBoundaryInterface.class},
                (proxy, method, args) -> method.getName().equals("getSupportedFeatures") ? features : createInvocationHandlerFor(controllers));
    }

    @Test
    public void featureListsFollowTheTypeOrTheFactory() {
        // With a null delegate, the list follows the type alone: 19 and 20 each give one name, and
        // 0 gives two.
        assertArrayEquals(new String[] {"SERVICE_WORKER_SHOULD_INTERCEPT_REQUEST"}, new TypedAdapter(19, null).getSupportedFeatures());
        assertArrayEquals(new String[] {"WEB_MESSAGE_CALLBACK_ON_MESSAGE"}, new TypedAdapter(20, null).getSupportedFeatures());
        assertArrayEquals(new String[] {"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"}, new TypedAdapter(0, null).getSupportedFeatures());
        // getFeatureNames instead returns what the factory's getSupportedFeatures reports.
        assertArrayEquals(new String[] {"A", "B"}, new TypedAdapter(0, factory("A", "B")).getFeatureNames());
    }

    @Test
    public void providerBridgeCallsReachTheFactorysHandlers() {
        TypedAdapter bridge = new TypedAdapter(0, factory());
        // The null and zero arguments are enough, because the recording handler ignores them.
        bridge.createWebView(null).removeWebMessageListener("name");
        bridge.getStatics().getVariationsHeader();
        bridge.getServiceWorkerController().setServiceWorkerClient(null);
        bridge.getTracingController().start(0, null, 0);
        bridge.getProxyController().clearProxyOverride(null, null);
        bridge.getWebkitToCompatConverter().convertSettings(null);
        // The list holds names only, in call order, one for each bridged controller.
        assertEquals(List.of("removeWebMessageListener", "getVariationsHeader", "setServiceWorkerClient", "start", "clearProxyOverride", "convertSettings"), this.heard);
    }

    @Test
    public void serviceWorkerRequestGetsTheClientsResponse() {
        WebResourceResponse response = new WebResourceResponse("text/plain", "UTF-8", null);
        // assertSame shows the client's response is passed through as the same object, not copied.
        assertSame(response, new TypedAdapter(19, (ServiceWorkerClient) request -> response).shouldInterceptRequest(null));
    }

    @Test
    public void webMessageReachesTheListenerWithItsPorts() {
        InvocationHandler port = createInvocationHandlerFor(new Object());
        InvocationHandler sentPort = createInvocationHandlerFor(new Object());
        // The listener records the receiving port and the message together as one entry.
        new TypedAdapter(20, (MessageListener) (to, message) -> this.heard.add(List.of(to, message)))
                .onMessage(port, createInvocationHandlerFor(new WebViewMessage(0, "hi", sentPort)));
        List<?> call = (List<?>) this.heard.get(0);
        // The receiving port reaches the listener inside a MessageWrapper that holds the exact
        // handler given to onMessage.
        assertSame(port, ((MessageWrapper) call.get(0)).handler);
        Message message = (Message) call.get(1);
        assertEquals("hi", message.text);
        assertSame(sentPort, ((MessageWrapper) message.ports[0]).handler);
    }

    @Test
    public void bytePayloadsArriveAndOthersAreDropped() {
        TypedAdapter adapter = new TypedAdapter(20, (MessageListener) (to, message) -> this.heard.add(message.bytes));
        adapter.onMessage(null, createInvocationHandlerFor(new WebViewMessage(1, new byte[] {1, 2})));
        // This type-7 message, with a null value, must never reach the listener.
        adapter.onMessage(null, createInvocationHandlerFor(new WebViewMessage(7, null)));
        // A single entry shows the type-7 message was dropped, not delivered with empty bytes.
        assertEquals(1, this.heard.size());
        assertArrayEquals(new byte[] {1, 2}, (byte[]) this.heard.get(0));
    }

    @Test
    public void postedMessagesShareOneReplyProxyThatPostsBack() {
        // Records the reply proxy it receives and answers each message through it, so the test can
        // check both identity and round trip.
        PostMessageListener listener = (view, message, origin, mainFrame, reply) -> {
            this.heard.add(reply);
            reply.postMessage("re: " + message.text);
        };
        TypedAdapter adapter = new TypedAdapter(0, listener);
        WebViewReplyProxy webViewReply = new WebViewReplyProxy();
        InvocationHandler reply = createInvocationHandlerFor(webViewReply);
        adapter.onPostMessage(null, createInvocationHandlerFor(new WebViewMessage(0, "a")), Uri.EMPTY, true, reply);
        adapter.onPostMessage(null, createInvocationHandlerFor(new WebViewMessage(0, "b")), Uri.EMPTY, true, reply);
        // Both calls handed over the same WebViewReplyProxy, whose cached peer makes the adapter
        // give the listener one reply object.
        assertSame(this.heard.get(0), this.heard.get(1));
        // "re: a" then "re: b" shows that each reply reached WebView's postMessage in order.
        assertEquals(List.of("re: a", "re: b"), webViewReply.posted);
    }

    /**
     * Has an empty body, which compiles only because these interfaces declare no abstract methods.
     * One instance can fill any dependency slot, and identity checks tell the slots apart.
     */
    private static final class Given implements Backend, Clock, Dependency, WorkStore, WorkPolicy {
    }

    @Test
    public void instanceProviderBuildsANewInstanceOnEachCall() {
        // Seven distinct instances let each field be matched to the position it came from.
        Given[] given = {new Given(), new Given(), new Given(), new Given(), new Given(), new Given(), new Given()};
        TypedAdapter tasks = new TypedAdapter(28, new DependencyPair(given[0], given[1]));
        WorkTask task = (WorkTask) tasks.get();
        // The pair's first and second members become the task's backend and clock.
        assertEquals(List.of(given[0], given[1]), List.of(task.backend, task.clock));
        // A second get builds a new task rather than returning the first one.
        assertNotSame(task, tasks.get());
        TypedAdapter schedulers = new TypedAdapter(0, new DependencySet(given[0], given[1], given[2], given[3], given[4], given[5], given[6]));
        WorkScheduler scheduler = (WorkScheduler) schedulers.get();
        // From the seven-member set, the first four go into dependencies, and the last three fill
        // store, policy and clock in that order.
        assertArrayEquals(Arrays.copyOf(given, 4), scheduler.dependencies);
        assertEquals(List.of(given[4], given[5], given[6]), List.of(scheduler.store, scheduler.policy, scheduler.clock));
        assertNotSame(scheduler, schedulers.get());
    }

    /** Reports two results, the second after logging stops. */
    public static final class Receiver extends ProfileInstallReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter wraps this receiver, so its result calls act on the broadcast being
            // received.
            TypedAdapter result = new TypedAdapter(0, this);
            result.setResult(1, "first");
            // Only the first result is logged; the test expects exactly the line "Result 1:
            // first".
            result.stopLogging();
            result.setResult(2, "second");
        }
    }

    @Test
    public void profileInstallResultIsLoggedUntilLoggingStopsAndSetsTheResultCode() {
        Application application = RuntimeEnvironment.getApplication();
        application.registerReceiver(new Receiver(), new IntentFilter("install"), Context.RECEIVER_EXPORTED);
        // An ordered broadcast, so the final receiver runs after Receiver and reads the result
        // code that Receiver left.
        application.sendOrderedBroadcast(new Intent("install"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(getResultCode());
            }
        }, null, 0, null, null);
        // Robolectric queues the delivery on the main looper; idling it runs both receivers before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Code 2 shows that setResult still sets the result code after logging has stopped.
        assertEquals(List.of(2), this.heard);
        assertEquals(1, ShadowLog.getLogsForTag("ProfileInstaller").size());
        assertEquals("Result 1: first", ShadowLog.getLogsForTag("ProfileInstaller").get(0).msg);
    }
}
