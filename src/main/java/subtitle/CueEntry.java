package subtitle;

import cues.Cue;

/**
 * An end of -9223372036854775807 means the entry has no end time.
 */
public final class CueEntry {
    public final Cue cues;
    public final long startTimeUs;
    public final long endTimeUs;

    public CueEntry(Cue cues, long startTimeUs, long endTimeUs) {
        this.cues = cues;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
