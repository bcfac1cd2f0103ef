/*
 * Wraps a platform MediaCodec.CryptoInfo made with each instance and held in a final field.
 */
package crypto;

import android.media.MediaCodec;

public final class CryptoInfo {
    public final MediaCodec.CryptoInfo platformInfo = new MediaCodec.CryptoInfo();
}
