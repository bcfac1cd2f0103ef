package id3;

import common.ParsedMetadata;
import frames.Extractors;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Arrays;
import util.ParsableBytes;

public final class Id3Parser {
    private static final Charset[] TEXT_ENCODINGS = {
        StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_8,
    };

    public Id3Parser(Extractors extractors) {
    }

    /**
     * Decodes the frames of the ID3v2.3 or v2.4 tag in the first length bytes of data, header
     * included. Text frames (ids starting with T) are decoded by their encoding byte, and other
     * frames keep their bytes. Frames stop at the padding or the end of the tag.
     */
    public final ParsedMetadata decode(int length, byte[] data) {
        final ParsableBytes bytes = new ParsableBytes(data);
        bytes.setPosition(3);
        final boolean synchSafeSizes = bytes.readUnsignedByte() == 4;
        bytes.skipBytes(1);
        final int flags = bytes.readUnsignedByte();
        bytes.skipBytes(4);
        if ((flags & 0x40) != 0) {
            // The v2.4 extended header size counts its own four bytes, the v2.3 one does not.
            bytes.skipBytes(synchSafeSizes ? bytes.readSynchSafeInt() - 4 : bytes.readInt());
        }
        final ParsedMetadata metadata = new ParsedMetadata();
        while (length - bytes.getPosition() >= 10 && data[bytes.getPosition()] != 0) {
            final String id = bytes.readString(4, StandardCharsets.ISO_8859_1);
            final int frameSize = synchSafeSizes ? bytes.readSynchSafeInt() : bytes.readInt();
            bytes.skipBytes(2);
            final Object value;
            if (id.charAt(0) == 'T' && frameSize > 0) {
                final Charset charset = TEXT_ENCODINGS[bytes.readUnsignedByte()];
                value = bytes.readString(frameSize - 1, charset).replaceAll("\u0000+$", "");
            }
            else {
                value = Arrays.copyOfRange(data, bytes.getPosition(), bytes.getPosition() + frameSize);
                bytes.skipBytes(frameSize);
            }
            metadata.frames.add(new AbstractMap.SimpleEntry<>(id, value));
        }
        return metadata;
    }
}
