package games.colonier.ld48.gameplay.logic;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import lombok.Getter;
import lombok.Setter;

/**
 * A moving square of half-side radius around its centre position; movement is in units a second.
 */
@Getter
public final class Body {
    public enum State {
        Standing, Moving, Falling
    }

    private final Vector2 position = new Vector2();
    private final Vector2 movement = new Vector2();
    private final float radius;
    @Setter
    private State state = State.Standing;

    public Body(float radius) {
        this.radius = radius;
    }

    public float distanceTo(Body other) {
        return position.dst(other.position);
    }

    /**
     * Centres the rectangle on the body, so a box follows its body.
     */
    public void update(Rectangle rectangle) {
        rectangle.setCenter(position);
    }
}
