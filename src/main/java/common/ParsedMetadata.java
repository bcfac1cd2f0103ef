package common;

import java.util.ArrayList;
import java.util.Map;

/**
 * The decoded frames of an ID3 tag in tag order, each as its id and its value.
 */
public final class ParsedMetadata {
    public final ArrayList<Map.Entry<String, Object>> frames = new ArrayList<>();
}
