/*
 * Gathers a scheduler's collaborators in final fields. Four dependencies go into an array in
 * argument order, alongside a store, a policy and a clock. All are set once, in the constructor.
 */
package work;

import clock.Clock;
import deps.Dependency;

public final class WorkScheduler {
    public final Dependency[] dependencies;
    public final WorkStore store;
    public final WorkPolicy policy;
    public final Clock clock;

    public WorkScheduler(Dependency first, Dependency second, Dependency third, Dependency fourth, WorkStore store, WorkPolicy policy, Clock clock) {
        this.dependencies = new Dependency[] { first, second, third, fourth };
        this.store = store;
        this.policy = policy;
        this.clock = clock;
    }
}
