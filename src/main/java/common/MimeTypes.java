/*
 * Checks for the image/ prefix; a null type throws NullPointerException.
 */
package common;

public final class MimeTypes {
    public static boolean isImage(String mimeType) {
        return mimeType.startsWith("image/");
    }
}
