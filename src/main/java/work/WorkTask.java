/*
 * Holds the Backend and Clock a task works with, both set once in the constructor.
 */
package work;

import backend.Backend;
import clock.Clock;

public final class WorkTask {
    public final Backend backend;
    public final Clock clock;

    public WorkTask(Backend backend, Clock clock) {
        this.backend = backend;
        this.clock = clock;
    }
}
