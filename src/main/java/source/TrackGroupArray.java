/*
 * Fixed sequence of Formats taken from varargs, with its length cached; get throws
 * ArrayIndexOutOfBoundsException outside 0 to length minus 1.
 */
package source;

import common.Format;

public final class TrackGroupArray {
    public final int length;
    private final Format[] formats;

    public TrackGroupArray(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public final Format get(int index) {
        return this.formats[index];
    }
}
