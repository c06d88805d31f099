package games.colonier.ld48.gameplay.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import lombok.Getter;

@Getter
public class TranslucentImageBox extends Box {
    private final TextureRegion textureRegion;
    private float alpha = 1f;

    public TranslucentImageBox(Rectangle rectangle, TextureRegion textureRegion) {
        super(rectangle);
        this.textureRegion = textureRegion;
    }

    @Override
    public void useSpriteBatch(SpriteBatch spriteBatch) {
        // Alpha of 0.999 or more leaves the current tint untouched. Lower values set it for this
        // draw only; the tint before is restored for later drawables.
        final float tintBefore = spriteBatch.getPackedColor();
        if (alpha < 0.999f) spriteBatch.setColor(1f, 1f, 1f, alpha);
        spriteBatch.draw(textureRegion, rect.x, rect.y, rect.width, rect.height);
        spriteBatch.setPackedColor(tintBefore);
    }

    public void setAlpha(final float alpha) {
        this.alpha = alpha;
    }
}
