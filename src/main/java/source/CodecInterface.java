/*
 * Media codec lifecycle and input queueing. The plain queue call takes flags before time, and the
 * secure one takes time before flags.
 */
package source;

import android.os.Bundle;

import crypto.CryptoInfo;

public interface CodecInterface {
    void start();

    void flush();

    void shutdown();

    void release();

    void queueInputBuffer(int index, int size, int flags, long timeUs);

    void queueSecureInputBuffer(int index, CryptoInfo cryptoInfo, long timeUs, int flags);

    void setParameters(Bundle parameters);
}
