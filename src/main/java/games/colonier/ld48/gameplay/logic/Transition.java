/*
 * Counts time toward a fixed duration. While active, each update first reports progress as a
 * fraction to the optional in callback, then adds dt, and runs done once the timer has reached
 * inTime.
 */
package games.colonier.ld48.gameplay.logic;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Timed transition that reports its progress and runs a callback when done.
 */
@Builder
@Getter
public final class Transition {
    @FunctionalInterface
    public interface TransitionCallback {
        void transition(float elapsedFraction);
    }
    private final TransitionCallback in;
    private final Runnable done;
    private final TransitionCallback draw;
    @Builder.Default
    private final float inTime = 10f;
    @Setter
    @Builder.Default
    private float inTimer = 0f;

    public boolean isActive() {
        // A duration of 0.01 or less is never active, so the in callback never fires. With the
        // default of 10, the transition stays active until the timer reaches 10.
        return inTime > 1e-2f && inTimer < inTime;
    }

    public void update(float dt) {
        if (isActive() && in != null) {
            // Progress is taken before dt is added, so the first call reports 0. For example,
            // inTimer 2.5 with inTime 10 gives 0.25.
            in.transition(Math.min(inTime, inTimer) / inTime);
        }
        inTimer += dt;
        // No flag stops this from repeating, so done runs on every update once the timer has
        // passed inTime.
        if (inTimer >= inTime && done != null) {
            done.run();
        }
    }
}
