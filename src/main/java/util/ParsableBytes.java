/*
 * Cursor over a byte array. Each read consumes bytes at position and moves it forward. Multi-byte
 * ints are built big-endian from unsigned bytes, and bounds are checked only by the array itself.
 */
package util;

import java.nio.charset.Charset;

/**
 * Reads big-endian values from data, from the current position onwards.
 */
public final class ParsableBytes {
    public final byte[] data;
    private int position;

    public ParsableBytes(int length) {
        this(new byte[length]);
    }

    public ParsableBytes(byte[] data) {
        this.data = data;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    /**
     * Moves without checking, so a later read past the end throws ArrayIndexOutOfBoundsException.
     */
    public final void skipBytes(int count) {
        this.position += count;
    }

    public final int readUnsignedByte() {
        return this.data[this.position++] & 0xFF;
    }

    /**
     * Java evaluates the reads left to right, so bytes 01 02 03 give 0x010203, which is 66051.
     */
    public final int readUnsignedInt24() {
        return this.readUnsignedByte() << 16 | this.readUnsignedByte() << 8 | this.readUnsignedByte();
    }

    /**
     * Bytes 00 00 01 2C give 300; a first byte of 0x80 or more makes the result negative.
     */
    public final int readInt() {
        return this.readUnsignedInt24() << 8 | this.readUnsignedByte();
    }

    /**
     * Reads four bytes of which only the low seven bits of each count.
     */
    public final int readSynchSafeInt() {
        // Bytes 00 00 02 01 give 2 times 128 plus 1, which is 257; results fit in 28 bits and are
        // never negative.
        return (this.readUnsignedByte() & 0x7F) << 21 | (this.readUnsignedByte() & 0x7F) << 14
                | (this.readUnsignedByte() & 0x7F) << 7 | (this.readUnsignedByte() & 0x7F);
    }

    public final String readString(int length, Charset charset) {
        // A range past the end of data throws IndexOutOfBoundsException before position moves.
        final String value = new String(this.data, this.position, length, charset);
        this.position += length;
        return value;
    }
}
