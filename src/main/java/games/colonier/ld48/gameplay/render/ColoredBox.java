/*
 * Fills its rectangle with a solid colour on the filled-shape pass. The colour starts opaque red;
 * the field is final but the object is mutable, so callers change it in place through getColor.
 */
package games.colonier.ld48.gameplay.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

public class ColoredBox extends Box {
    private final Color color = new Color(1f, 0f, 0f, 1f);

    public ColoredBox(Rectangle rectangle) {
        super(rectangle);
    }

    @Override
    public void useFillShapeRenderer(ShapeRenderer shapeRenderer) {
        shapeRenderer.setColor(color);
        shapeRenderer.rect(rect.x, rect.y, rect.width, rect.height);
    }

    public Color getColor() {
        return color;
    }
}
