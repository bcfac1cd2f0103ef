package input;

import datasource.Input;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Peeks ahead into an Input. Bytes read for a peek are kept, so peeks after resetPeekPosition()
 * see them again from the start.
 */
public final class ExtractorInput {
    private final Input input;
    private byte[] peekBuffer = new byte[0];
    private int peekLength;
    private int peekPosition;

    public ExtractorInput(Input input) {
        this.input = input;
    }

    public final void peekFully(byte[] target, int offset, int length) throws IOException {
        this.advancePeekPosition(length);
        System.arraycopy(this.peekBuffer, this.peekPosition - length, target, offset, length);
    }

    /**
     * Throws EOFException, and leaves the peek position where it was, when the input ends first.
     */
    public final void advancePeekPosition(int length) throws IOException {
        final int end = this.peekPosition + length;
        if (end > this.peekBuffer.length) {
            this.peekBuffer = Arrays.copyOf(this.peekBuffer, end);
        }
        while (this.peekLength < end) {
            final int read = this.input.read(this.peekBuffer, this.peekLength, end - this.peekLength);
            if (read < 0) {
                throw new EOFException();
            }
            this.peekLength += read;
        }
        this.peekPosition = end;
    }

    public final void resetPeekPosition() {
        this.peekPosition = 0;
    }
}
