/*
 * Plays a looping strip animation inside a rectangle. Each sprite-batch pass advances a timer,
 * picks the current frame, points the animation's texture region at that frame's slice (mirrored
 * when flipX is set) and draws it stretched to the box.
 */
package games.colonier.ld48.gameplay.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

public final class AnimatedImageBox extends Box {
    private AtlasAnimation animation;

    private float timer = 0f;

    private boolean flipX = false;

    public AnimatedImageBox(Rectangle rectangle) {
        super(rectangle);
    }

    @Override
    public void useSpriteBatch(SpriteBatch spriteBatch) {
        if (animation == null) return;

        timer += Gdx.graphics.getDeltaTime();
        // Wraps the timer into one loop: frameTime 0.1 with 4 frames gives a 0.4 s cycle, so 0.45
        // becomes 0.05, which is frame 0.
        timer %= animation.getFrameTime() * animation.getFrameCount();
        // The extra modulo keeps the index within 0 to frameCount-1 if the float division rounds
        // up; frameCount must be above zero or this integer modulo throws.
        final int frame = ((int) (timer / animation.getFrameTime())) % animation.getFrameCount();

        // Frames are equal slices across the whole texture width, so 256 px and 4 frames give 64
        // px each.
        final int regionWidth = animation.getAtlas().getTexture().getWidth() / animation.getFrameCount();
        final int texWidth = animation.getAtlas().getTexture().getWidth();
        final int regionHeight = animation.getAtlas().getTexture().getHeight();

        // Flipping swaps U and U2 of the current frame
        if (flipX) {
            // These setters change the shared region in place; on a 256 px texture, frame 1 of 4
            // flips to U 0.5 and U2 0.25.
            animation.getAtlas().setU(((frame + 1) * regionWidth) / (float) texWidth);
            animation.getAtlas().setU2((frame * regionWidth) / (float) texWidth);
            animation.getAtlas().setRegionWidth(regionWidth);
            animation.getAtlas().setRegionHeight(regionHeight);
        } else {
            animation.getAtlas().setU((frame * regionWidth) / (float) texWidth);
            animation.getAtlas().setU2(((frame + 1) * regionWidth) / (float) texWidth);
            animation.getAtlas().setRegionWidth(regionWidth);
            animation.getAtlas().setRegionHeight(regionHeight);
        }

        spriteBatch.draw(animation.getAtlas(), rect.x, rect.y, rect.width, rect.height);
    }

    public AtlasAnimation getAnimation() {
        return this.animation;
    }

    public float getTimer() {
        return this.timer;
    }

    public boolean isFlipX() {
        return this.flipX;
    }

    public void setAnimation(final AtlasAnimation animation) {
        this.animation = animation;
    }

    public void setFlipX(final boolean flipX) {
        this.flipX = flipX;
    }
}
