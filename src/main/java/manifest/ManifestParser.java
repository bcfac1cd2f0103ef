package manifest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The manifest in its plainest form: the base URI and every element of the document, in document
 * order, with its attributes.
 */
public final class ManifestParser {
    public final String baseUri;
    public final ArrayList<Element> elements = new ArrayList<>();

    public ManifestParser(String baseUri) {
        this.baseUri = baseUri;
    }

    /**
     * Reads the whole document into this manifest and returns it. XML errors propagate.
     */
    public final ManifestParser parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                final Element element = new Element(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); ++i) {
                    element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                this.elements.add(element);
            }
        }
        return this;
    }

    public static final class Element {
        public final String name;
        public final Map<String, String> attributes = new LinkedHashMap<>();

        public Element(String name) {
            this.name = name;
        }
    }
}
