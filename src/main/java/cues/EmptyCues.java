/*
 * One shared Cue, which the tests expect from a timeline wherever no entry covers a time.
 */
package cues;

public final class EmptyCues {
    public static final Cue EMPTY = new Cue();
}
