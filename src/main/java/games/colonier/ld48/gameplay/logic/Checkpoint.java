package games.colonier.ld48.gameplay.logic;

import com.badlogic.gdx.math.Vector2;

import lombok.Getter;

/**
 * The last place the player reached safely, where a restart puts it back.
 */
@Getter
public final class Checkpoint {
    private static final Checkpoint INSTANCE = new Checkpoint();

    public static Checkpoint get() {
        return INSTANCE;
    }

    private Checkpoint() {
    }

    /**
     * The level's name as LevelLoader.load(String) takes it; null before any checkpoint.
     */
    private String level = null;
    private final Vector2 position = new Vector2();

    public void set(Level level, Vector2 position) {
        this.level = level.getName();
        // A copy, since the body's own vector keeps moving.
        this.position.set(position);
    }
}
