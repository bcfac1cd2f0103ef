/*
 * Checks TypedAdapter under Robolectric, building each adapter with the int code or object a role
 * needs. The roles feed a MediaCodec, relay loading and preparation to a Player and post audio
 * sink errors. Others keep a cue timeline, rate image MIME types, read ID3 tags from an
 * ExtractorInput, release listener entries and parse a manifest. Outcomes are read from the heard
 * list, codec output, Robolectric's log shadow or returned objects. The SecureCodec shadow lets
 * encrypted input reach the fake codec as plain bytes, so both queue paths are checked the same
 * way.
 */
package app.media.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.*;
import common.Format;
import common.Metadata;
import common.ParserException;
import crypto.CryptoInfo;
import cues.Cue;
import cues.EmptyCues;
import datasource.Input;
import events.EventDispatcher;
import frames.Extractors;
import input.ExtractorInput;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import listeners.EventListener;
import manifest.ManifestParser;
import observe.ListenerEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import playback.Player;
import playback.Renderer;
import source.SampleSource;
import source.TrackGroupArray;
import subtitle.CueEntry;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaRolesTest.SecureCodec.class)
public final class MediaRolesTest {
    /**
     * Long.MIN_VALUE plus one, which CueEntry treats as no end time; the timeline tests also
     * expect it back when no earlier boundary exists.
     */
    private static final long UNSET = -9223372036854775807L;

    /**
     * Every callback and listener in these tests appends here, so checking the list also checks
     * the order of arrival.
     */
    private final List<Object> heard = new ArrayList<>();
    /**
     * Records each call as a two-item list of the event name and its argument.
     */
    private final Player.Callback callback = new Player.Callback() {
        @Override
        public void onContinueLoadingRequested(SampleSource source) {
            heard.add(List.of("loading", source));
        }

        @Override
        public void onPrepared(Player player) {
            heard.add(List.of("prepared", player));
        }
    };

    /** Queues the clear bytes of secure input, which Robolectric's codec leaves alone. */
    @Implements(MediaCodec.class)
    public static final class SecureCodec extends ShadowMediaCodec {
        @Implementation
        protected void native_queueSecureInputBuffer(int index, int offset, MediaCodec.CryptoInfo info, long timeUs, int flags) {
            // Queues only the first clear subsample's byte count from offset, so the codec echoes
            // those bytes as if they were plain input.
            native_queueInputBuffer(index, offset, info.numBytesOfClearData[0], timeUs, flags);
        }
    }

    @Test
    public void codecGetsInputAtOffsetZeroWithTimeAndFlags() throws Exception {
        // The copying lambda makes output equal input, so assertOutput can compare bytes directly.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8, 8, (in, out) -> out.put(in)));
        MediaCodec codec = MediaCodec.createDecoderByType("audio/raw");
        codec.configure(MediaFormat.createAudioFormat("audio/raw", 8000, 1), null, null, 0);
        codec.start();
        TypedAdapter adapter = new TypedAdapter(1, codec);
        adapter.setParameters(new Bundle());
        int index = codec.dequeueInputBuffer(0);
        codec.getInputBuffer(index).put(new byte[] {1, 2, 3});
        // Flags come before time on the plain path; output timed 42 carrying the key frame flag
        // shows both pass straight through.
        adapter.queueInputBuffer(index, 3, MediaCodec.BUFFER_FLAG_KEY_FRAME, 42);
        assertOutput(codec, new byte[] {1, 2, 3}, 42, MediaCodec.BUFFER_FLAG_KEY_FRAME);

        index = codec.dequeueInputBuffer(0);
        codec.getInputBuffer(index).put(new byte[] {4, 5});
        CryptoInfo cryptoInfo = new CryptoInfo();
        // Two clear bytes make the shadow queue exactly the bytes 4 and 5.
        cryptoInfo.platformInfo.numBytesOfClearData = new int[] {2};
        adapter.queueSecureInputBuffer(index, cryptoInfo, 43, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        assertOutput(codec, new byte[] {4, 5}, 43, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    private static void assertOutput(MediaCodec codec, byte[] data, long timeUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index = codec.dequeueOutputBuffer(info, 0);
        // The first dequeue can report a format change instead of a buffer, so it is retried once.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            index = codec.dequeueOutputBuffer(info, 0);
        }
        // info.size is the number of bytes produced, so the copy holds exactly the output.
        byte[] output = new byte[info.size];
        codec.getOutputBuffer(index).get(output);
        assertArrayEquals(data, output);
        assertEquals(timeUs, info.presentationTimeUs);
        assertEquals(flags, info.flags);
        // Releasing the buffer lets the next dequeue in the same test find output.
        codec.releaseOutputBuffer(index, false);
    }

    @Test
    public void loadingContinuationReachesThePlayersCallback() {
        Player player = new Player(this.callback);
        // The player serves as both the adapter's target and the source passed through, so the
        // recorded pair checks both.
        new TypedAdapter(player).onContinueLoadingRequested(player);
        assertEquals(List.of(List.of("loading", player)), this.heard);
    }

    @Test
    public void onlyTheLastRendererFinishesPreparation() {
        Renderer first = new Renderer();
        Renderer second = new Renderer();
        Player player = new Player(this.callback, first, second);
        TypedAdapter adapter = new TypedAdapter(player);
        Format a = new Format();
        Format b = new Format();
        Format c = new Format();
        // Only the first renderer is ready, so nothing is merged and no prepared call is made.
        first.trackGroups = new TrackGroupArray(a, b);
        adapter.finishPreparing();
        assertNull(player.trackGroups);
        assertTrue(this.heard.isEmpty());

        second.trackGroups = new TrackGroupArray(c);
        adapter.finishPreparing();
        // Once every renderer has groups, the player gets their formats joined in renderer order:
        // a and b from the first renderer, then c.
        assertEquals(3, player.trackGroups.length);
        assertEquals(List.of(a, b, c), List.of(player.trackGroups.get(0), player.trackGroups.get(1), player.trackGroups.get(2)));
        assertEquals(List.of(List.of("prepared", player)), this.heard);
    }

    @Test
    public void audioSinkErrorIsLoggedAndPostedToTheListener() {
        Exception error = new Exception("sink");
        // The listener is the heard list's add method, so a posted call shows up only after the
        // looper runs.
        new TypedAdapter(new Renderers(new EventDispatcher(new Handler(Looper.getMainLooper()), this.heard::add))).onAudioSinkError(error);
        // Nothing yet, because the error is posted to the handler rather than delivered inline.
        assertTrue(this.heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(error), this.heard);
        // The same throwable is also logged under the MediaCodecAudioRenderer tag.
        assertSame(error, ShadowLog.getLogsForTag("MediaCodecAudioRenderer").get(0).throwable);
    }

    @Test
    public void audioSinkErrorWithoutHandlerIsOnlyLogged() {
        // With a null handler nothing is posted, so only the log entry remains after idling.
        new TypedAdapter(new Renderers(new EventDispatcher(null, this.heard::add))).onAudioSinkError(new Exception());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(this.heard.isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("MediaCodecAudioRenderer").size());
    }

    @Test
    public void cueTimelineAnswersAsItsExamplesSay() throws Exception {
        TypedAdapter timeline = new TypedAdapter(9);
        Cue first = new Cue();
        Cue second = new Cue();
        // After both inserts, first covers 0 to 5, then there is a gap to 10, then second runs
        // from 10 with no end.
        assertTrue(timeline.insertCue(new CueEntry(first, 0, 5), 3));
        assertFalse(timeline.insertCue(new CueEntry(second, 10, UNSET), 3));
        // Previous sync is the latest boundary reached: the start 0 at time 3, the end 5 at time 7
        // and the start 10 at time 12.
        assertEquals(0, timeline.getPreviousSyncTime(3));
        assertEquals(5, timeline.getPreviousSyncTime(7));
        assertEquals(10, timeline.getPreviousSyncTime(12));
        // Next sync is the following boundary, 5 then 10; past the open-ended entry it is
        // Long.MIN_VALUE.
        assertEquals(5, timeline.getNextSyncTime(3));
        assertEquals(10, timeline.getNextSyncTime(7));
        assertEquals(Long.MIN_VALUE, timeline.getNextSyncTime(12));
        // The covering entry's cue is returned, EMPTY in the gap, and the open-ended cue at any
        // later time.
        assertSame(first, timeline.getCueAt(3));
        assertSame(EmptyCues.EMPTY, timeline.getCueAt(7));
        assertSame(second, timeline.getCueAt(99));

        // Discarding older than 0 removes first even though it starts at 0: time 3 then has no
        // cue, no earlier boundary, and 10 as its next boundary.
        timeline.discardOlderThan(0);
        assertSame(EmptyCues.EMPTY, timeline.getCueAt(3));
        assertEquals(UNSET, timeline.getPreviousSyncTime(3));
        assertEquals(10, timeline.getNextSyncTime(3));
        // An empty timeline reports UNSET backwards and Long.MIN_VALUE forwards.
        timeline.clear();
        assertEquals(UNSET, timeline.getPreviousSyncTime(12));
        assertEquals(Long.MIN_VALUE, timeline.getNextSyncTime(0));
    }

    @Test
    public void insertCueKeepsStartOrderAndRefusesNoStart() throws Exception {
        TypedAdapter timeline = new TypedAdapter(9);
        CueEntry zero = new CueEntry(new Cue(), 0, UNSET);
        CueEntry four = new CueEntry(new Cue(), 4, UNSET);
        CueEntry two = new CueEntry(new Cue(), 2, UNSET);
        CueEntry twoAgain = new CueEntry(new Cue(), 2, 3);
        // Entries land in start order, with an equal start 2 placed after the existing one: zero,
        // two, twoAgain, four.
        timeline.insertCue(zero, 0);
        timeline.insertCue(four, 0);
        assertFalse(timeline.insertCue(two, 5));
        assertTrue(timeline.insertCue(twoAgain, 2));
        // delegate exposes the backing list, so the order is compared directly.
        assertEquals(List.of(zero, two, twoAgain, four), timeline.delegate);
        // An entry whose start is UNSET is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> timeline.insertCue(new CueEntry(new Cue(), UNSET, 1), 0));
    }

    @Test
    public void imageFormatSupportFollowsTheMimeType() {
        TypedAdapter adapter = new TypedAdapter(0, null);
        Metadata metadata = new Metadata();
        metadata.sampleMimeType = "image/avif";
        // avif rates 4 and gif rates 1; non-image types and a null type rate 0 rather than
        // throwing.
        assertEquals(4, adapter.getImageFormatSupport(metadata));
        metadata.sampleMimeType = "image/gif";
        assertEquals(1, adapter.getImageFormatSupport(metadata));
        metadata.sampleMimeType = "video/mp4";
        assertEquals(0, adapter.getImageFormatSupport(metadata));
        metadata.sampleMimeType = null;
        assertEquals(0, adapter.getImageFormatSupport(metadata));
    }

    /**
     * Joins strings as UTF-8 and byte arrays as they are, in argument order.
     */
    private static byte[] bytes(Object... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            out.write(part instanceof String ? ((String) part).getBytes(StandardCharsets.UTF_8) : (byte[]) part);
        }
        return out.toByteArray();
    }

    /** An ID3v2.4 tag whose size, under 128, is its own synchsafe form. */
    private static byte[] tag(Object... frames) throws Exception {
        byte[] body = bytes(frames);
        // After the ID3 marker come version 4, revision 0, flags 0 and three zero size bytes, then
        // the body length.
        return bytes("ID3", new byte[] {4, 0, 0, 0, 0, 0, (byte) body.length}, body);
    }

    private static byte[] frame(String id, byte[] body) throws Exception {
        // The frame header is the id, three zero size bytes then the body length, and two zero
        // flag bytes.
        return bytes(id, new byte[] {0, 0, 0, (byte) body.length, 0, 0}, body);
    }

    private static ExtractorInput input(byte[] data) {
        // Each call wraps fresh bytes, so every input starts with an empty peek buffer.
        return new ExtractorInput(new Input(new ByteArrayInputStream(data)));
    }

    private static String peek(ExtractorInput input, int length) throws Exception {
        byte[] peeked = new byte[length];
        // The peek position is not reset here, so successive peeks continue from where the last
        // ended.
        input.peekFully(peeked, 0, length);
        return new String(peeked, StandardCharsets.UTF_8);
    }

    @Test
    public void id3MetadataDecodesTheFirstTagAndSkipsTheRest() throws Exception {
        // Encoding byte 3 selects UTF-8; the decoder strips the trailing NUL.
        byte[] title = bytes(new byte[] {3}, "Title\0");
        // Encoding byte 1 selects UTF-16, and the big-endian byte-order mark tells the decoder the
        // byte order.
        byte[] artist = bytes(new byte[] {1}, "\uFEFFArtist".getBytes(StandardCharsets.UTF_16BE));
        byte[] priv = {7, 8};
        byte[] first = tag(frame("TIT2", title), frame("TPE1", artist), frame("PRIV", priv));
        // A second tag and trailing text follow the first; only the first tag's frames are
        // expected.
        ExtractorInput input = input(bytes(first, tag(frame("TIT2", bytes(new byte[] {3}, "B"))), "rest"));
        List<Map.Entry<String, Object>> frames = new TypedAdapter(13).readId3Metadata(input, new Extractors(0)).frames;
        // The title loses its NUL and the artist loses its byte-order mark.
        assertEquals(List.of(Map.entry("TIT2", "Title"), Map.entry("TPE1", "Artist")), frames.subList(0, 2));
        // The PRIV frame is not text, so it keeps its raw bytes.
        assertArrayEquals(priv, (byte[]) frames.get(2).getValue());
        assertEquals(3, frames.size());
        // Peeking resumes right after both tags, so the second tag was passed over.
        assertEquals("rest", peek(input, 4));
    }

    @Test
    public void id3InputWithoutATagGivesNullAndACutTagEnds() throws Exception {
        ExtractorInput input = input(bytes("not an ID3 tag"));
        // Without the ID3 marker the result is null, and peeking starts again from the first byte.
        assertNull(new TypedAdapter(13).readId3Metadata(input, new Extractors(0)));
        assertEquals("not", peek(input, 3));
        // Input holding only the three marker bytes also gives null rather than an exception.
        assertNull(new TypedAdapter(13).readId3Metadata(input(bytes("ID3")), new Extractors(0)));
        byte[] tag = tag(frame("TIT2", bytes(new byte[] {3}, "T")));
        // Dropping the last byte leaves a header promising more than the input holds, so reading
        // ends in EOFException.
        ExtractorInput cut = input(Arrays.copyOf(tag, tag.length - 1));
        assertThrows(EOFException.class, () -> new TypedAdapter(13).readId3Metadata(cut, new Extractors(0)));
    }

    @Test
    public void listenerRemovalReleasesOnlyThatListenersEntries() throws Exception {
        TypedAdapter adapter = new TypedAdapter(11);
        // One listener object goes into two entries with a different listener between them, so
        // removal must find both.
        EventListener removed = this.heard::add;
        ListenerEntry first = new ListenerEntry(removed);
        ListenerEntry kept = new ListenerEntry(this.heard::add);
        ListenerEntry second = new ListenerEntry(removed);
        ((List<ListenerEntry>) adapter.delegate).addAll(List.of(first, kept, second));
        // Every entry for that listener is dropped and marked released, while the other entry
        // stays untouched.
        adapter.removeListener(removed);
        assertEquals(List.of(kept), adapter.delegate);
        assertTrue(first.released && second.released);
        assertFalse(kept.released);
    }

    @Test
    public void manifestIsReadFromTheXml() throws Exception {
        Uri uri = Uri.parse("https://example.com/a.mpd");
        String xml = "<MPD type=\"static\"><Period id=\"1\"/></MPD>";
        // Code 6 parses the stream as XML; the base URI is the Uri's string, and elements keep
        // document order, so index 1 is Period.
        ManifestParser manifest = (ManifestParser) new TypedAdapter(6).parseManifest(uri, new Input(new ByteArrayInputStream(bytes(xml))));
        assertEquals(uri.toString(), manifest.baseUri);
        assertEquals("Period", manifest.elements.get(1).name);
        assertEquals(Map.of("id", "1"), manifest.elements.get(1).attributes);
    }

    @Test
    public void malformedManifestIsAParserException() throws Exception {
        Input input = new Input(new ByteArrayInputStream(bytes("<MPD><Period></MPD>")));
        // The mismatched end tag makes XML parsing fail, which the adapter surfaces as a
        // ParserException.
        assertThrows(ParserException.class, () -> new TypedAdapter(6).parseManifest(Uri.EMPTY, input));
    }
}
