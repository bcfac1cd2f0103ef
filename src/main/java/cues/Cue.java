/*
 * Empty class, so cues are told apart by identity alone.
 */
package cues;

public final class Cue {
}
