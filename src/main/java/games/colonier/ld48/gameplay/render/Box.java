/*
 * Base for drawables placed in a rectangle; Lombok derives equality and hash code from that
 * rectangle.
 */
package games.colonier.ld48.gameplay.render;

import com.badlogic.gdx.math.Rectangle;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public abstract class Box implements Drawable {
    protected final Rectangle rect;

    public Box(final Rectangle rect) {
        this.rect = rect;
    }
}
