/*
 * Abstract particle source: reports whether it is active and emits particles for each time step.
 */
package confetti;

import android.graphics.Rect;

import java.util.List;

public abstract class ConfettiGenerator {
    public abstract boolean isActive();

    public abstract List generateParticles(
            float deltaTime,
            nl.dionsegijn.konfetti.core.Party config,
            Rect drawArea
    );
}
