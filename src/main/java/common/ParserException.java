/*
 * IOException for malformed input, built only through createMalformed because the constructor is
 * private; message and cause pass straight to IOException.
 */
package common;

import java.io.IOException;

public final class ParserException extends IOException {
    private ParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public static ParserException createMalformed(String message, Throwable cause) {
        return new ParserException(message, cause);
    }
}
