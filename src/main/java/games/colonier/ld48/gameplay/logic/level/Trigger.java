package games.colonier.ld48.gameplay.logic.level;

import com.badlogic.gdx.math.Rectangle;

import lombok.Getter;
import lombok.Setter;

import java.util.function.Consumer;

/**
 * An area that runs its callback when the player's body enters it, until it is marked triggered.
 */
@Getter
public final class Trigger {
    private final Rectangle rectangle;
    private final Consumer<Trigger> run;
    @Setter
    private boolean triggered = false;

    public Trigger(Rectangle rectangle, Consumer<Trigger> run) {
        this.rectangle = rectangle;
        this.run = run;
    }
}
