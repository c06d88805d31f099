/*
 * Collects the drawables queued for one frame and renders them off-screen into a frame buffer in
 * three passes. It then composites that image onto the screen at the layer's opacity. When both a
 * post-process shader and a second buffer are set, the image first goes through the shader into
 * that buffer, and the second buffer is composited instead. The list is emptied afterwards, so
 * callers must queue their drawables again each frame.
 */
package games.colonier.ld48.gameplay.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;

import games.colonier.ld48.gameplay.logic.Level;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Builder.Default;
import lombok.Getter;
import lombok.Setter;

@Getter
@Builder
public class RenderLayer implements Disposable {
    /**
     * Screen-sized, y-flipped camera used only for compositing the buffer textures.
     */
    private final OrthographicCamera fboCamera = new OrthographicCamera();
    private final SpriteBatch spriteBatch;
    private final ShapeRenderer shapeRenderer;
    private final Camera camera;
    private final FrameBuffer frameBuffer;
    private final FrameBuffer postProcessFb;
    private ShaderProgram postProcess;
    @Default
    private final boolean needsTransparency = false;
    @Setter
    @Default
    private float opacity = 0f;
    private final List<Drawable> drawables = new ArrayList<>();
    
    /**
     * Seconds accumulated only while post-processing runs; passed to the shader's time uniform.
     */
    float postProcessTime = 0f;

    public void add(final Drawable drawable) {
        drawables.add(drawable);
    }

    public void drawDrawables() {
        frameBuffer.begin();
        // Clearing to transparent black drops last frame's pixels and lets lower layers show
        // through empty areas.
        ScreenUtils.clear(0, 0, 0, 0);
        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();
        drawables.forEach(d -> d.useSpriteBatch(spriteBatch));
        spriteBatch.end();

        shapeRenderer.setProjectionMatrix(camera.combined);
        // Filled shapes and then line shapes draw after the sprites, so shapes land on top.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        drawables.forEach(d -> d.useFillShapeRenderer(shapeRenderer));
        shapeRenderer.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        drawables.forEach(d -> d.useLineShapeRenderer(shapeRenderer));
        shapeRenderer.end();
        frameBuffer.end();

        final float w = Gdx.graphics.getWidth();
        final float h = Gdx.graphics.getHeight();

        // Frame buffer textures are upside down, hence the flipped camera
        fboCamera.setToOrtho(true, w, h);
        spriteBatch.setProjectionMatrix(fboCamera.combined);

        if (postProcess != null && postProcessFb != null) {
            postProcessTime += Gdx.graphics.getDeltaTime();
            postProcess.bind();

            postProcessFb.begin();
            ScreenUtils.clear(0, 0, 0, 0);
            // Saved so that the compositing draw below uses the batch's normal shader again.
            final ShaderProgram beforeShader = spriteBatch.getShader();

            spriteBatch.setShader(postProcess);
            spriteBatch.begin();
            spriteBatch.setColor(1f, 1f, 1f, 1f);
            // Each uniform is set only if the shader declares it; hp comes from the current
            // level's player.
            if (postProcess.hasUniform("time")) postProcess.setUniformf("time", postProcessTime);
            if (postProcess.hasUniform("hp")) postProcess.setUniformf("hp", Level.get().getPlayer().getHp());
            spriteBatch.draw(frameBuffer.getColorBufferTexture(), 0, 0, w, h);
            spriteBatch.end();
            postProcessFb.end();
            spriteBatch.setShader(beforeShader);
            spriteBatch.begin();
            // Opacity tints the whole composite, so 0.5 draws the layer half transparent; the tint
            // goes back to opaque white for later users of the batch.
            spriteBatch.setColor(1f, 1f, 1f, opacity);
            spriteBatch.draw(postProcessFb.getColorBufferTexture(), 0, 0, w, h);
            spriteBatch.setColor(1f, 1f, 1f, 1f);
            spriteBatch.end();
        } else {
            spriteBatch.begin();
            spriteBatch.setColor(1f, 1f, 1f, opacity);
            spriteBatch.draw(frameBuffer.getColorBufferTexture(), 0, 0, w, h);
            spriteBatch.setColor(1f, 1f, 1f, 1f);
            spriteBatch.end();
        }

        drawables.clear();
    }

    @Override
    public void dispose() {
        if (frameBuffer != null) frameBuffer.dispose();
    }
}
