package datasource;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An InputStream over the data that source reads.
 */
public final class Input extends FilterInputStream {
    public Input(InputStream source) {
        super(source);
    }
}
