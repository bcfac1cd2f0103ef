/*
 * Parses an Input read for a Uri into a manifest object.
 */
package extractor;

import android.net.Uri;

import datasource.Input;
import java.io.IOException;

public interface Extractor {
    Object parseManifest(Uri uri, Input input) throws IOException;
}
