/*
 * Asked to continue loading on behalf of a given SampleSource.
 */
package listener;

import source.SampleSource;

public interface Listener {
    void onContinueLoadingRequested(SampleSource source);
}
