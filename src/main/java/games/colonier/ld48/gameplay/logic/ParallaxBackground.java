/*
 * Draws the level's background images behind the world. Each image is repeated across the camera's
 * view and scrolls slower than the camera. init reloads the images named in Level's parallax list,
 * so it belongs after a level load. render hands the drawable to the Renderer, and the drawable
 * reads the camera from CameraController when it draws.
 */
package games.colonier.ld48.gameplay.logic;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import games.colonier.ld48.Images;
import games.colonier.ld48.gameplay.render.Drawable;
import games.colonier.ld48.gameplay.render.Renderer;

/**
 * The level's background images behind the tiles, the earlier ones farther away.
 */
public final class ParallaxBackground {
    private static final ParallaxBackground INSTANCE = new ParallaxBackground();

    public static ParallaxBackground get() {
        return INSTANCE;
    }

    private ParallaxBackground() {
    }

    private final ParallaxDrawable drawable = new ParallaxDrawable();

    public void init() {
        Images.get().reloadParallax(Level.get().getParallax());
    }

    public void render() {
        Renderer.get().parallaxBackground(drawable);
    }

    private static class ParallaxDrawable implements Drawable {
        @Override
        public void useSpriteBatch(SpriteBatch spriteBatch) {
            var camera = CameraController.get().getCamera();
            float viewWidth = camera.viewportWidth;
            float viewHeight = camera.viewportHeight;
            float left = camera.position.x - viewWidth / 2f;
            float bottom = camera.position.y - viewHeight / 2f;

            spriteBatch.setColor(1f, 1f, 1f, 1f);
            var names = Level.get().getParallax();
            for (int i = 0; i < names.size(); i++) {
                var image = Images.get().parallaxBackground(names.get(i));
                // A name whose image did not load is skipped.
                if (image == null) continue;
                // Each image fills the view height and keeps its aspect ratio. For example, an 800
                // by 400 image in a 720-high view becomes 1440 wide.
                float width = viewHeight * image.getRegionWidth() / image.getRegionHeight();
                // The first image moves at 1/(n + 1) of the tiles' speed, the last at n/(n + 1).
                float speed = (i + 1f) / (names.size() + 1f);
                // Java's % keeps the sign of the left edge, so a negative result is moved into 0
                // to width. For example, with left 1000, speed 0.5 and width 1440 the shift is
                // 500, and the image seems to move 500 while the camera moves 1000.
                float shift = (left * speed) % width;
                if (shift < 0f) shift += width;
                // Copies are placed edge to edge from just left of the view until one passes the
                // right edge.
                for (float x = left - shift; x < left + viewWidth; x += width) {
                    spriteBatch.draw(image, x, bottom, width, viewHeight);
                }
            }
        }
    }
}
