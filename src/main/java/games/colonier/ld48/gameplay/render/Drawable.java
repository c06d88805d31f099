/*
 * Lets an item take part in any of the three passes a layer runs in order (sprite batch, filled
 * shapes, line shapes), overriding only the passes it needs; each default does nothing.
 */
package games.colonier.ld48.gameplay.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public interface Drawable {
    default void useSpriteBatch(final SpriteBatch spriteBatch) {}
    default void useFillShapeRenderer(final ShapeRenderer shapeRenderer) {}
    default void useLineShapeRenderer(final ShapeRenderer shapeRenderer) {}
}
