package common;

/**
 * Holds a sample MIME type, which stays null until assigned.
 */
public final class Metadata {
    public String sampleMimeType;
}
