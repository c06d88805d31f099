/*
 * Application entry point for libGDX. create() loads images, fonts and shaders, starts gameplay
 * and registers it for input. Each render() then clears the screen and runs one update and one
 * draw with the frame's delta.
 */
package games.colonier.ld48;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.ScreenUtils;

import games.colonier.ld48.gameplay.Gameplay;
import games.colonier.ld48.gameplay.render.Shaders;

import javax.swing.JOptionPane;

public class LD48Game extends ApplicationAdapter {
    public static final int MODE_GAME = 1;
    public static final int MODE_LEVEL_TEST = 2;

    public static int MODE = MODE_GAME;

    private final Gameplay gameplay = Gameplay.get();

    private void chooseLevelToTest() {
        // In level-test mode the level name is asked for in a Swing dialog prefilled with "proba"
        // before anything is loaded.
        Gameplay.INITIAL_LEVEL = JOptionPane.showInputDialog(null, "Which level do you want to test?", "proba");
    }

    @Override
    public void create() {
        if (MODE == MODE_LEVEL_TEST) {
            chooseLevelToTest();
        }

        Images.get().load();
        Fonts.get().load();
        Shaders.get().load();

        // init() loads the first level. resize() then creates the cameras, batches and render
        // layers that update and draw use.
        gameplay.init();
        gameplay.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        Gdx.input.setInputProcessor(gameplay);
    }

    @Override
    public void render() {
        // Unbinding makes the clear and later direct drawing target the screen rather than a frame
        // buffer left bound from the previous frame.
        FrameBuffer.unbind();
        ScreenUtils.clear(0f, 0f, 0f, 1f);
        float delta = Gdx.graphics.getDeltaTime();
        gameplay.update(delta);
        gameplay.draw(delta);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        gameplay.resize(width, height);
    }

    @Override
    public void dispose() {
        gameplay.destroy();
        Images.get().clear();
    }
}
