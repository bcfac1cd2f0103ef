package chunk;

import cues.Cue;
import subtitle.CueEntry;

/**
 * A timeline of cue entries sorted by start time.
 */
public interface Chunk {
    boolean insertCue(CueEntry entry, long timeUs);

    Cue getCueAt(long timeUs);

    long getPreviousSyncTime(long timeUs);

    long getNextSyncTime(long timeUs);

    void discardOlderThan(long timeUs);

    void clear();
}
