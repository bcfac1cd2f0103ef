/*
 * Adapts one shared delegate object to many unrelated interfaces: media codec buffers, player
 * preparation, a time-sorted cue list, WebView support-library boundaries, dependency providers,
 * manifest parsing, image format support, ID3 tag peeking and listener removal. Each method casts
 * the delegate to the one type it needs and forwards to it or works on it directly. The type code
 * is read only by getSupportedFeatures and get. Every other method relies on the caller having
 * built the instance with a matching delegate, since a mismatched cast throws ClassCastException.
 */
package app.media.bridge;

import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.profileinstaller.ProfileInstallReceiver;

import source.CodecInterface;
import source.SampleSource;
import source.TrackGroupArray;

import common.Format;
import common.Metadata;
import common.MimeTypes;
import common.ParsedMetadata;
import common.ParserException;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;
import org.chromium.support_lib_boundary.ServiceWorkerClientBoundaryInterface;
import org.chromium.support_lib_boundary.ServiceWorkerControllerBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.TracingControllerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageCallbackBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import cues.Cue;
import cues.EmptyCues;

import listener.Listener;
import callback.Callback;
import observe.ListenerEntry;
import observe.Observer;
import provide.InstanceProvider;
import chunk.Chunk;
import chunk.ChunkSource;
import extractor.Extractor;
import webcompat.MessageConverter;
import webcompat.MessagePort;
import webcompat.MessageWrapper;
import webcompat.ReplyHandler;
import webcompat.ReplyProxy;
import bridge.Bridge;

import backend.Backend;
import capability.Capabilities;
import clock.Clock;
import collection.Lists;
import config.Config;
import crypto.CryptoInfo;
import datasource.Input;
import deps.Dependency;
import diagnostics.Log;
import events.EventDispatcher;
import frames.Extractors;
import id3.Id3Parser;
import input.ExtractorInput;
import listeners.EventListener;
import manifest.ManifestParser;
import pairs.DependencyPair;
import playback.Player;
import playback.Pool;
import playback.Renderer;
import reflect.Reflection;
import sets.DependencySet;
import subtitle.CueEntry;
import util.Logger;
import util.ParsableBytes;
import util.Util;
import web.Message;
import web.MessageListener;
import web.PostMessageListener;
import web.ServiceWorkerClient;
import work.WorkPolicy;
import work.WorkScheduler;
import work.WorkStore;
import work.WorkTask;

public final class TypedAdapter
        implements CodecInterface, Listener, Callback, Observer, InstanceProvider, Chunk, ChunkSource, Extractor, ServiceWorkerClientBoundaryInterface, WebMessageCallbackBoundaryInterface, WebMessageListenerBoundaryInterface, MessagePort, Bridge {
    /**
     * Selects a branch in getSupportedFeatures and get, and in the int-only constructor it decides
     * which delegate gets built.
     */
    public int type;
    /**
     * Target of every forwarded call; its runtime class must match the cast used by whichever
     * method is called.
     */
    public Object delegate;

    public TypedAdapter(int type, Object delegate) {
        this.type = type;
        this.delegate = delegate;
    }

    public TypedAdapter(Player player) {
        this(2, player);
    }

    /**
     * Wraps the group's overlay rather than the group itself, so any cast of the delegate sees a
     * ViewGroupOverlay.
     */
    public TypedAdapter(ViewGroup viewGroup) {
        this.type = 16;
        this.delegate = viewGroup.getOverlay();
    }

    /**
     * Starts with a fresh Pool built with 5, paired with type 1.
     */
    public TypedAdapter() {
        this.type = 1;
        this.delegate = new Pool(5);
    }

    @Override
    public final void shutdown() {
    }

    @Override
    public final void start() {
    }

    @Override
    public final void release() {
    }

    /**
     * Reorders the interface's (index, size, flags, timeUs) into MediaCodec's (index, offset,
     * size, presentationTimeUs, flags) order, and the offset is always 0, so data must begin at
     * the start of the buffer.
     */
    @Override
    public final void queueInputBuffer(int index, int size, int flags, long timeUs) {
        ((MediaCodec) this.delegate).queueInputBuffer(index, 0, size, timeUs, flags);
    }

    /**
     * Hands the platform MediaCodec.CryptoInfo held in cryptoInfo.platformInfo to the codec, again
     * with offset 0.
     */
    @Override
    public final void queueSecureInputBuffer(int index, CryptoInfo cryptoInfo, long timeUs, int flags) {
        ((MediaCodec) this.delegate).queueSecureInputBuffer(index, 0, cryptoInfo.platformInfo, timeUs, flags);
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void setParameters(Bundle parameters) {
        ((MediaCodec)this.delegate).setParameters(parameters);
    }

    @Override
    public final void onContinueLoadingRequested(SampleSource source) {
        // Reports back to the player's own callback, passing the player rather than the source
        // that asked to continue.
        Player player = (Player) this.delegate;
        player.callback.onContinueLoadingRequested(player);
    }

    /**
     * Logs the error first, then notifies listeners only if the dispatcher has a handler; with a
     * null handler the error is only logged.
     */
    public final void onAudioSinkError(Exception exception) {
        Logger.error("MediaCodecAudioRenderer", "Audio sink error", exception);
        EventDispatcher eventDispatcher = ((Renderers)this.delegate).eventDispatcher;
        Handler eventHandler = eventDispatcher.handler;
        if (eventHandler != null) {
            // Posting keeps the listener call on the handler's thread, and 1 selects which event
            // DispatchTask delivers.
            eventHandler.post(new DispatchTask(eventDispatcher, exception, 1));
        }
    }

    public final void finishPreparing() {
        // Each finished child lowers the shared pending count, so only the call that brings it to
        // zero or below goes on to build the track groups.
        if (--((Player)this.delegate).pendingCount > 0) {
            return;
        }
        final Renderer[] renderers = ((Player)this.delegate).renderers;
        // A first pass counts groups so the formats array can be sized exactly before filling.
        int trackGroupCount = 0;
        for (final Renderer renderer : renderers) {
            renderer.assertPrepared();
            trackGroupCount += renderer.trackGroups.length;
        }
        final Format[] formats = new Format[trackGroupCount];
        int n = 0;
        // The second pass copies formats in renderer order, then group order. For example,
        // renderers with 2 and 1 groups fill indices 0 and 1 from the first and index 2 from the
        // second.
        for (final Renderer renderer : renderers) {
            renderer.assertPrepared();
            final int groupCount = renderer.trackGroups.length;
            int groupIndex = 0;
            while (groupIndex < groupCount) {
                renderer.assertPrepared();
                formats[n] = renderer.trackGroups.get(groupIndex);
                ++groupIndex;
                ++n;
            }
        }
        ((Player)this.delegate).trackGroups = new TrackGroupArray(formats);
        final Player player = (Player)this.delegate;
        player.callback.onPrepared(player);
    }

    public TypedAdapter(Renderers renderers) {
        this(0, renderers);
    }

    /**
     * Works on the delegate as a list of CueEntry sorted by start time, as insertCue keeps it. An
     * end equal to -9223372036854775807L is treated as open-ended. With A(start 0, end 5) and
     * B(start 10, open), time 7 gives 5, time 3 gives 0 and time 12 gives 10.
     */
    @Override
    public final long getPreviousSyncTime(long timeUs) {
        if (!((ArrayList)this.delegate).isEmpty()) {
            if (timeUs >= ((CueEntry)((ArrayList)this.delegate).get(0)).startTimeUs) {
                for (int i = 1; i < ((ArrayList)this.delegate).size(); ++i) {
                    final long startTimeUs = ((CueEntry)((ArrayList)this.delegate).get(i)).startTimeUs;
                    if (timeUs == startTimeUs) {
                        return startTimeUs;
                    }
                    if (timeUs < startTimeUs) {
                        final CueEntry cueEntry = (CueEntry)((ArrayList)this.delegate).get(i - 1);
                        final long endTimeUs = cueEntry.endTimeUs;
                        // Once the earlier cue has already ended by timeUs, the gap starts at its
                        // end, and that end is the latest change point.
                        if (endTimeUs != -9223372036854775807L && endTimeUs <= timeUs) {
                            return endTimeUs;
                        }
                        return cueEntry.startTimeUs;
                    }
                }
                final CueEntry lastEntry = (CueEntry)Lists.last((ArrayList)this.delegate);
                final long lastEndTimeUs = lastEntry.endTimeUs;
                if (lastEndTimeUs == -9223372036854775807L || timeUs < lastEndTimeUs) {
                    return lastEntry.startTimeUs;
                }
                return lastEndTimeUs;
            }
        }
        // The same sentinel is returned for an empty list or a time before the first cue.
        return -9223372036854775807L;
    }

    /**
     * Finds the next time the shown cues change. With A(start 0, end 5) and B(start 10, open),
     * time 3 gives 5 and time 7 gives 10. Time 12 gives Long.MIN_VALUE because B never ends.
     */
    @Override
    public final long getNextSyncTime(long timeUs) {
        if (((ArrayList)this.delegate).isEmpty()) {
            return Long.MIN_VALUE;
        }
        if (timeUs < ((CueEntry)((ArrayList)this.delegate).get(0)).startTimeUs) {
            return ((CueEntry)((ArrayList)this.delegate).get(0)).startTimeUs;
        }
        for (int i = 1; i < ((ArrayList)this.delegate).size(); ++i) {
            final CueEntry cueEntry = (CueEntry)((ArrayList)this.delegate).get(i);
            if (timeUs < cueEntry.startTimeUs) {
                final long previousEndTimeUs = ((CueEntry)((ArrayList)this.delegate).get(i - 1)).endTimeUs;
                final long startTimeUs = cueEntry.startTimeUs;
                // The earlier cue's end is used only if it lies strictly between timeUs and the
                // next start; otherwise the next start comes first.
                if (previousEndTimeUs == -9223372036854775807L || previousEndTimeUs <= timeUs || previousEndTimeUs >= startTimeUs) {
                    return startTimeUs;
                }
                return previousEndTimeUs;
            }
        }
        final CueEntry lastEntry = (CueEntry)Lists.last((ArrayList)this.delegate);
        final long lastEndTimeUs = lastEntry.endTimeUs;
        long nextTimeUs = Long.MIN_VALUE;
        if (lastEndTimeUs != -9223372036854775807L) {
            if (timeUs < lastEndTimeUs) {
                nextTimeUs = lastEndTimeUs;
            }
        }
        return nextTimeUs;
    }

    /**
     * Keeps the list sorted by start, placing the entry after any with an equal start, and returns
     * whether it is the cue shown at timeUs. With starts [0, 8], inserting start 5 at time 9
     * returns false, because the cue starting at 8 has already begun.
     */
    @Override
    public final boolean insertCue(CueEntry entry, long timeUs) {
        final long startTimeUs = entry.startTimeUs;
        // A new entry must have a real start time; the sentinel is rejected.
        com.bumptech.glide.util.Preconditions.checkArgument(startTimeUs != -9223372036854775807L);
        // Active only if the entry has begun by timeUs and has not yet ended.
        boolean active = startTimeUs <= timeUs && (entry.endTimeUs == -9223372036854775807L || timeUs < entry.endTimeUs);
        for (int i = ((ArrayList)this.delegate).size() - 1; i >= 0; --i) {
            if (startTimeUs >= ((CueEntry)((ArrayList)this.delegate).get(i)).startTimeUs) {
                ((ArrayList)this.delegate).add(i + 1, entry);
                return active;
            }
            // A later-starting entry that has already begun at timeUs takes over from the new
            // entry.
            if (((CueEntry)((ArrayList)this.delegate).get(i)).startTimeUs <= timeUs) {
                active = false;
            }
        }
        ((ArrayList)this.delegate).add(0, entry);
        return active;
    }

    @Override
    public final void clear() {
        ((ArrayList)this.delegate).clear();
    }

    /**
     * Removes every entry whose start is at or before timeUs; entries starting later are kept.
     */
    @Override
    public final void discardOlderThan(long timeUs) {
        final int indexOfFirstAfter = this.indexOfFirstAfter(timeUs);
        if (indexOfFirstAfter > 0) {
            ((ArrayList)this.delegate).subList(0, indexOfFirstAfter).clear();
        }
    }

    /**
     * The candidate is the last entry starting at or before timeUs, and its cues are returned only
     * while it has not ended.
     */
    @Override
    public final Cue getCueAt(long timeUs) {
        final int indexOfFirstAfter = this.indexOfFirstAfter(timeUs);
        if (indexOfFirstAfter == 0) {
            return EmptyCues.EMPTY;
        }
        final CueEntry cueEntry = (CueEntry)((ArrayList)this.delegate).get(indexOfFirstAfter - 1);
        final long endTimeUs = cueEntry.endTimeUs;
        return (endTimeUs == -9223372036854775807L || timeUs < endTimeUs) ? cueEntry.cues : EmptyCues.EMPTY;
    }

    /**
     * Linear scan that returns the first index whose start is strictly after timeUs, or the list
     * size when no entry starts later. It returns 0 when the list is empty or timeUs is before
     * every start.
     */
    public final int indexOfFirstAfter(long timeUs) {
        for (int i = 0; i < ((ArrayList)this.delegate).size(); ++i) {
            if (timeUs < ((CueEntry)((ArrayList)this.delegate).get(i)).startTimeUs) {
                return i;
            }
        }
        return ((ArrayList)this.delegate).size();
    }

    @Override
    public final String[] getFeatureNames() {
        return ((WebViewProviderFactoryBoundaryInterface)this.delegate).getSupportedFeatures();
    }

    /**
     * The feature list depends only on the type code: 20 and 19 each report one name, and every
     * other type reports the two message-listener names.
     */
    @Override
    public final String[] getSupportedFeatures() {
        switch (type) {
            case 20:
                return new String[] { "WEB_MESSAGE_CALLBACK_ON_MESSAGE", };
            case 19:
                return new String[] { "SERVICE_WORKER_SHOULD_INTERCEPT_REQUEST", };
            default:
                return new String[] { "WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER", };
        }
    }

    @Override
    public final Object get() {
        // Builds a new object on each call from dependencies held in the delegate: type 28 expects
        // a pair, and any other type expects a seven-element set.
        switch (this.type) {
            case 28: {
                final DependencyPair pair = (DependencyPair)this.delegate;
                return new WorkTask((Backend)pair.first, (Clock)pair.second);
            }
            default: {
                final DependencySet set = (DependencySet)this.delegate;
                return new WorkScheduler((Dependency)set.first, (Dependency)set.second, (Dependency)set.third, (Dependency)set.fourth,
                        (WorkStore)set.fifth, (WorkPolicy)set.sixth, (Clock)set.seventh);
            }
        }
    }

    @Override
    public final void setResult(int code, final Object data) {
        // Forwards to the shared Log callback before setting the receiver's result code.
        Log.callback.setResult(code, data);
        ((ProfileInstallReceiver)this.delegate).setResultCode(code);
    }

    @Override
    public final void onSuccess(final Object result) {
        // Always fails with a NullPointerException.
        throw null;
    }

    @Override
    public final void onFailure(final Throwable t) {
        // Always fails with a NullPointerException.
        throw null;
    }

    @Override
    public final void stopLogging() {
        Log.callback.stopLogging();
    }

    @Override
    public final Object parseManifest(final Uri uri, final Input input) throws IOException {
        // Takes a new pull parser from the factory on each call. The null encoding lets the parser
        // work out the encoding from the input.
        try {
            final XmlPullParser pullParser = ((XmlPullParserFactory)this.delegate).newPullParser();
            pullParser.setInput(input, null);
            return new ManifestParser(uri.toString()).parse(pullParser);
        }
        catch (final XmlPullParserException ex) {
            // XML syntax failures are rethrown as a malformed ParserException so callers deal with
            // one exception type.
            throw ParserException.createMalformed(null, ex);
        }
    }

    @Override
    public final void onMessage(final InvocationHandler portHandler, final InvocationHandler messageHandler) {
        // The boundary message is turned into a Message; if that yields null, the message is
        // dropped and the listener is not called.
        final Message message = MessageConverter.toMessage(Reflection.castTo(WebMessageBoundaryInterface.class, messageHandler));
        if (message != null) {
            ((MessageListener)this.delegate).onMessage(new MessageWrapper(portHandler), message);
        }
    }

    @Override
    public final void onPostMessage(final WebView webView, final InvocationHandler messageHandler, final Uri sourceOrigin, final boolean isMainFrame, final InvocationHandler replyProxyHandler) {
        final Message message = MessageConverter.toMessage(Reflection.castTo(WebMessageBoundaryInterface.class, messageHandler));
        if (message != null) {
            // The reply proxy is reached through the boundary's getOrCreatePeer, which is given a
            // ReplyHandler of type 0 wrapping that same boundary.
            final IsomorphicObjectBoundaryInterface replyProxyBoundary = Reflection.castTo(JsReplyProxyBoundaryInterface.class, replyProxyHandler);
            final ReplyProxy replyProxy = (ReplyProxy)replyProxyBoundary.getOrCreatePeer(new ReplyHandler(0, replyProxyBoundary));
            ((PostMessageListener)this.delegate).onPostMessage(webView, message, sourceOrigin, isMainFrame, replyProxy);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        return ((ServiceWorkerClient)this.delegate).shouldInterceptRequest(request);
    }

    /**
     * Each factory getter below casts the InvocationHandler returned by the delegate to the
     * matching boundary interface.
     */
    @Override
    public final TracingControllerBoundaryInterface getTracingController() {
        return Reflection.castTo(TracingControllerBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface)this.delegate).getTracingController());
    }

    @Override
    public final ServiceWorkerControllerBoundaryInterface getServiceWorkerController() {
        return Reflection.castTo(ServiceWorkerControllerBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface)this.delegate).getServiceWorkerController());
    }

    public TypedAdapter(Config config) {
        this(14, config);
    }

    @Override
    public final StaticsBoundaryInterface getStatics() {
        return Reflection.castTo(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface)this.delegate).getStatics());
    }

    @Override
    public final WebViewProviderBoundaryInterface createWebView(final WebView webView) {
        return Reflection.castTo(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface)this.delegate).createWebView(webView));
    }

    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return Reflection.castTo(WebkitToCompatConverterBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface)this.delegate).getWebkitToCompatConverter());
    }

    @Override
    public final ProxyControllerBoundaryInterface getProxyController() {
        return Reflection.castTo(ProxyControllerBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface)this.delegate).getProxyController());
    }

    /**
     * Builds a delegate that fits the type code. Type 4 gets Extractors, 6 an
     * XmlPullParserFactory, 13 a 10-byte ParsableBytes, 9 an ArrayList, 10 an h_2, 11 a
     * CopyOnWriteArrayList, and any other code a SparseArray.
     */
    public TypedAdapter(int type) throws XmlPullParserException {
        this.type = type;
        if (type != 4) {
            if (type == 6) {
                try {
                    this.delegate = XmlPullParserFactory.newInstance();
                    return;
                }
                catch (final XmlPullParserException ex) {
                    // A factory failure is wrapped as an unchecked RuntimeException, so callers of
                    // this branch never see XmlPullParserException.
                    throw new RuntimeException("Couldn't create XmlPullParserFactory instance", ex);
                }
            }
            if (type == 13) {
                // Ten bytes is exactly one ID3 header, the amount readId3Metadata peeks per step.
                this.delegate = new ParsableBytes(10);
            }
            else if (type == 9) {
                this.delegate = new ArrayList<>();
            }
            else if (type == 10) {
                this.delegate = new androidx.datastore.preferences.protobuf.h_2(0);
            }
            else if (type == 11) {
                this.delegate = new CopyOnWriteArrayList<>();
            }
            else {
                this.delegate = new SparseArray<>();
            }
        }
        else {
           this.delegate = new Extractors(11);
        }
    }

    /**
     * Returns all zeros for a null or non-image MIME type. Otherwise a known image type is mapped
     * to an index and checked against the SDK level.
     */
    public final int getImageFormatSupport(final Metadata format) {
        final String mimeType = format.sampleMimeType;
        if (mimeType == null || !MimeTypes.isImage(mimeType)) {
            return Capabilities.create(0, 0, 0, 0);
        }
        int imageType;
        switch (mimeType) {
            case "image/avif": {
                imageType = 0;
                break;
            }
            case "image/jpeg": {
                imageType = 3;
                break;
            }
            case "image/webp": {
                imageType = 4;
                break;
            }
            case "image/heif": {
                imageType = 2;
                break;
            }
            case "image/heic": {
                imageType = 1;
                break;
            }
            case "image/bmp": {
                imageType = 5;
                break;
            }
            case "image/png": {
                imageType = 6;
                break;
            }
            default: {
                imageType = -1;
                break;
            }
        }
        // AVIF needs SDK 34 and HEIC or HEIF need SDK 26, while JPEG, WebP, BMP and PNG are
        // accepted at any level. Unknown image types are not supported.
        final int sdkInt = Util.SDK_INT;
        int supported;
        switch (imageType) {
            case 0: {
                supported = sdkInt >= 34 ? 1 : 0;
                break;
            }
            case 1:
            case 2: {
                supported = sdkInt >= 26 ? 1 : 0;
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                supported = 1;
                break;
            }
            default: {
                supported = 0;
                break;
            }
        }
        int formatSupport;
        // Supported types report 4 and others report 1. For example, image/heic on SDK 25 maps to
        // index 1, fails the SDK 26 check and reports 1.
        if (supported != 0) {
            formatSupport = 4;
        }
        else {
            formatSupport = 1;
        }
        return Capabilities.create(formatSupport, 0, 0, 0);
    }

    /**
     * Peeks over back-to-back ID3 tags at the current position and decodes only the first one. The
     * peek position ends just after the last tag, and nothing is consumed.
     */
    public final ParsedMetadata readId3Metadata(final ExtractorInput extractorInput, final Extractors extractors) throws IOException {
        ParsedMetadata metadata = null;
        int peekedBytes = 0;
        while (true) {
            try {
                // End of input while peeking a header ends the scan normally; an EOFException
                // while peeking a tag body still reaches the caller.
                extractorInput.peekFully(((ParsableBytes)this.delegate).data, 0, 10);
            }
            catch (final EOFException ex) {
                break;
            }
            ((ParsableBytes)this.delegate).setPosition(0);
            // 4801587 is the "ID3" tag header.
            if (((ParsableBytes)this.delegate).readUnsignedInt24() != 4801587) {
                break;
            }
            ((ParsableBytes)this.delegate).skipBytes(3);
            final int tagSize = ((ParsableBytes)this.delegate).readSynchSafeInt();
            // The total tag length adds the 10-byte header, so a tag size of 100 covers 110 bytes.
            final int tagLength = tagSize + 10;
            if (metadata == null) {
                final byte[] tagData = new byte[tagLength];
                System.arraycopy(((ParsableBytes)this.delegate).data, 0, tagData, 0, 10);
                extractorInput.peekFully(tagData, 10, tagSize);
                metadata = new Id3Parser(extractors).decode(tagLength, tagData);
            }
            else {
                // Tags after the first are skipped without decoding; only their length is added.
                extractorInput.advancePeekPosition(tagSize);
            }
            peekedBytes += tagLength;
        }
        // Resetting and then advancing by the summed length leaves the peek position just past
        // every tag. For example, tags of size 100 and 50 advance it by 170.
        extractorInput.resetPeekPosition();
        extractorInput.advancePeekPosition(peekedBytes);
        return metadata;
    }

    /**
     * Iterates over a copy-on-write snapshot, so removing entries during the loop is allowed.
     * Every entry holding the same listener instance is marked released and then removed.
     */
    public final void removeListener(final EventListener listener) {
        for (ListenerEntry entry : (CopyOnWriteArrayList<ListenerEntry>)this.delegate) {
            if (entry.listener == listener) {
                entry.released = true;
                ((CopyOnWriteArrayList)this.delegate).remove(entry);
            }
        }
    }
}
