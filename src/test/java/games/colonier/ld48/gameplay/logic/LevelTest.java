/*
 * Checks how levels load and show: the contents and draw calls of proba, where the player is
 * placed on load, a translucent image box's effect on a SpriteBatch, and an external map that is
 * loaded and then restarted after death. Tests start a level through TestGame. They then reload
 * with the LevelLoader singleton or read back state from Level, Checkpoint, GameOver and Renderer.
 */
package games.colonier.ld48.gameplay.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import games.colonier.ld48.Images;
import games.colonier.ld48.TestGame;
import games.colonier.ld48.gameplay.render.Renderer;
import games.colonier.ld48.gameplay.render.TranslucentImageBox;

import java.util.List;

import org.junit.jupiter.api.Test;

class LevelTest {
    private final Level level = Level.get();

    @Test
    void startsOnProbaWithPlayerStandingAtDefaultSpawnAndDrawsItsTiles() {
        TestGame.start("proba", false);

        assertEquals("proba", level.getName());
        var body = level.getPlayer().getBody();
        // Spawn "default" is 64×64 on the floor at x 64; the body stands on the floor's top at 32.
        assertEquals(96f, body.getPosition().x, 1e-3f);
        // The expected x of 96 is the spawn's centre, 64 + 64 / 2, and y puts the centre one
        // radius above the floor top.
        assertEquals(32f + body.getRadius(), body.getPosition().y, 1e-3f);
        assertEquals(Body.State.Standing, body.getState());
        assertEquals(2, level.getPickups().size());
        assertEquals(1, level.getTriggers().size());
        assertEquals("proba2", level.getExitPoints().get(0).getNextLevel());
        assertEquals(2, level.getRequiredPickups());
        assertEquals(List.of("far", "near"), level.getParallax());

        Renderer renderer = Renderer.get();
        // The renderer is cleared first so its layers hold only what level.render() adds.
        renderer.reset();
        level.render();
        // Three drawables end up on the object layer, one of them the player's box.
        assertEquals(3, renderer.getObjectLayer().getDrawables().size());
        assertTrue(renderer.getObjectLayer().getDrawables().contains(level.getPlayer().getBox()));
        SpriteBatch batch = mock(SpriteBatch.class);
        // Each tile drawable draws onto the mock so calls can be counted: the border is 2 × 50 + 2
        // × 18 = 136 tiles, plus 8 gives 144.
        renderer.getTileLayer().getDrawables().forEach(d -> d.useSpriteBatch(batch));
        // A 50×20 border of 136 tiles and an 8-tile platform.
        verify(batch, times(144)).draw(any(TextureRegion.class), anyFloat(), anyFloat(), anyFloat(), anyFloat());
    }

    @Test
    void aTranslucentBoxLeavesLaterDrawablesOnTheBatchOpaque() {
        TestGame.start("proba", false);
        var box = new TranslucentImageBox(new Rectangle(0f, 0f, 60f, 60f), Images.get().pickup("note"));
        box.setAlpha(0.5f);
        var batch = new SpriteBatch();
        batch.begin();
        box.useSpriteBatch(batch);
        // After drawing at alpha 0.5 the batch colour's alpha is back at 1, so whatever is drawn
        // next is opaque.
        assertEquals(1f, batch.getColor().a);
        batch.end();
        // A real SpriteBatch is used here, so it is ended and disposed like any libGDX Disposable.
        batch.dispose();
    }

    @Test
    void placesThePlayerAtTheChosenSpawnElseAtTheCheckpointOfThisLevelElseAtDefault() {
        TestGame.start("proba", false);
        var loader = LevelLoader.get();

        Checkpoint.get().set(level, new Vector2(300f, 100f));
        loader.clear();
        loader.load("proba");
        // With a checkpoint set in proba, reloading proba puts the player exactly on the
        // checkpoint, not at a spawn.
        assertEquals(new Vector2(300f, 100f), level.getPlayer().getBody().getPosition());

        // A chosen spawn wins over the checkpoint, and the load consumes it: getUseSpawn is null
        // afterwards, so it applies to one load only.
        level.setUseSpawn("default");
        loader.clear();
        assertEquals("default", level.getUseSpawn());
        loader.load("proba");
        assertEquals(96f, level.getPlayer().getBody().getPosition().x, 1e-3f);
        assertNull(level.getUseSpawn());

        // The checkpoint belongs to proba, so proba2 starts at its own default spawn.
        loader.clear();
        loader.load("proba2");
        assertEquals(96f, level.getPlayer().getBody().getPosition().x, 1e-3f);
        // Unlike proba's two, proba2 has no required pickups.
        assertEquals(0, level.getRequiredPickups());
    }

    @Test
    void anExternalLevelLoadsWithItsTilesetAndRestartsAfterDeath() {
        // The map and its tileset image are copied side by side into an external copy folder.
        // start is passed true for this path, where the other tests pass false.
        Gdx.files.external("copy").mkdirs();
        Gdx.files.internal("levels/proba.tmx").copyTo(Gdx.files.external("copy/"));
        Gdx.files.internal("levels/tiles.png").copyTo(Gdx.files.external("copy/"));
        TestGame.start("copy/proba.tmx", true);
        assertEquals("copy/proba.tmx", level.getName());
        var map = level.getMap();

        // Setting hp to 0 directly is enough to reach GameOver within 40 frames.
        level.getPlayer().setHp(0f);
        TestGame.frames(40);
        assertTrue(GameOver.get().isActivated());
        TestGame.press(Input.Keys.X);
        TestGame.frames(40);

        assertEquals("copy/proba.tmx", level.getName());
        // The map is a new object after the restart, so the level was loaded again from the
        // external file under the same name.
        assertNotSame(map, level.getMap());
        assertEquals(1f, level.getPlayer().getHp());
    }
}
