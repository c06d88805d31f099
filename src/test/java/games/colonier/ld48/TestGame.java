package games.colonier.ld48;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxNativesLoader;

import games.colonier.ld48.gameplay.Gameplay;
import games.colonier.ld48.gameplay.logic.Checkpoint;
import games.colonier.ld48.gameplay.logic.Dialogue;
import games.colonier.ld48.gameplay.logic.GameOver;
import games.colonier.ld48.gameplay.logic.Level;
import games.colonier.ld48.gameplay.logic.PickupMessage;

import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the game without a screen: real files and textures, a mocked GL20 whose shaders compile
 * and whose frame buffers are complete, and frames of 1/60 s driven by the test.
 */
public final class TestGame {
    public static final float DELTA = 1f / 60f;
    public static final String HOME;
    private static final List<Runnable> posted = new ArrayList<>();

    static {
        try {
            // External files are relative to the home folder, which becomes a temporary one.
            HOME = Files.createTempDirectory("ld48-home").toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("user.home", HOME);
        GdxNativesLoader.load();
        Gdx.files = new HeadlessFiles();

        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glCheckFramebufferStatus(anyInt())).thenReturn(GL20.GL_FRAMEBUFFER_COMPLETE);
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
        Gdx.gl = Gdx.gl20 = gl;

        Graphics graphics = mock(Graphics.class);
        when(graphics.getDeltaTime()).thenReturn(DELTA);
        when(graphics.getWidth()).thenReturn(1280);
        when(graphics.getHeight()).thenReturn(720);
        Gdx.graphics = graphics;
        Gdx.input = mock(Input.class);

        Application app = mock(Application.class);
        // Posted runnables run at the start of the next frame, as an application loop runs them.
        doAnswer(i -> posted.add(i.getArgument(0))).when(app).postRunnable(any());
        Gdx.app = app;
    }

    private static LD48Game game;

    private TestGame() {
    }

    /**
     * Starts the game on a level with nothing left of an earlier test, and plays until the level
     * has faded in.
     */
    public static void start(String level, boolean external) {
        posted.clear();
        GameOver.get().hide();
        GameOver.get().hidden();
        PickupMessage.get().hide();
        PickupMessage.get().hidden();
        Dialogue.get().hide();
        Dialogue.get().setHiding(false);
        for (int key : new int[]{Input.Keys.LEFT, Input.Keys.RIGHT, Input.Keys.SPACE}) {
            Gameplay.get().keyUp(key);
        }
        // No checkpoint, as before any pickup.
        Level.get().setName(null);
        Checkpoint.get().set(Level.get(), Vector2.Zero);
        Level.get().setUseSpawn(null);
        Gameplay.get().setNextLevel(null);
        Gameplay.INITIAL_LEVEL = level;
        Gameplay.INITIAL_EXTERNAL = external;

        game = new LD48Game();
        game.create();
        frames(70);
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            var run = new ArrayList<>(posted);
            posted.clear();
            run.forEach(Runnable::run);
            game.render();
        }
    }

    public static void press(int key) {
        Gameplay.get().keyDown(key);
        Gameplay.get().keyUp(key);
    }

    /**
     * Puts the player's body standing on a point given in tiles.
     */
    public static void teleport(float tileX, float tileY) {
        var level = Level.get();
        level.getPlayer().getBody().getPosition().set(tileX * level.getTileWidth(), tileY * level.getTileHeight() + level.getPlayer().getBody().getRadius());
    }
}
