/*
 * Draws a fixed texture region stretched to its rectangle on the sprite-batch pass, with an opaque
 * white tint so the image keeps its own colours.
 */
package games.colonier.ld48.gameplay.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class ImageBox extends Box {
    private final TextureRegion textureRegion;

    public ImageBox(Rectangle rectangle, TextureRegion textureRegion) {
        super(rectangle);
        this.textureRegion = textureRegion;
    }

    @Override
    public void useSpriteBatch(SpriteBatch spriteBatch) {
        // Resets the tint in case an earlier drawable on the batch left it tinted.
        spriteBatch.setColor(1f, 1f, 1f, 1f);
        // The white tint set above stays on the batch after this draw, so later drawables inherit
        // it.
        spriteBatch.draw(textureRegion, rect.x, rect.y, rect.width, rect.height);
    }

    public TextureRegion getTextureRegion() {
        return textureRegion;
    }
}
