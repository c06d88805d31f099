/*
 * Checks walking and jumping from keys, the tile collisions of PlatformerPhysics, enemies falling
 * under it, taking pickups, and how the camera and parallax backgrounds follow the view. Some
 * tests drive whole frames through TestGame and Gameplay key events. Others call Controls.update
 * or physics.update directly with a chosen step so that positions can be checked exactly. All of
 * them read the player's Body, taken from the level after each start.
 */
package games.colonier.ld48.gameplay.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import games.colonier.ld48.Images;
import games.colonier.ld48.TestGame;
import games.colonier.ld48.gameplay.Gameplay;
import games.colonier.ld48.gameplay.logic.level.Enemy;
import games.colonier.ld48.gameplay.logic.level.Pickup;
import games.colonier.ld48.gameplay.render.Renderer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class MovementTest {
    private final Level level = Level.get();
    private final PlatformerPhysics physics = PlatformerPhysics.get();
    /**
     * Set in start() from the freshly started level.
     */
    private Body body;

    @BeforeEach
    void start() {
        TestGame.start("proba", false);
        body = level.getPlayer().getBody();
    }

    @Test
    void arrowKeysWalkAndSpaceJumpsOntoThePlatformWithTheViewFollowing() {
        Gameplay.get().keyDown(Input.Keys.RIGHT);
        TestGame.frames(30);
        assertEquals(Body.State.Moving, body.getState());
        // Within 10 pixels of 96 + WALK_SPEED / 2, which counts these 30 frames as half a second
        // of walking.
        assertEquals(96f + Controls.WALK_SPEED / 2f, body.getPosition().x, 10f);
        // The camera moves before the physics of a frame, so it trails by one step.
        assertEquals(body.getPosition().x, CameraController.get().getCamera().position.x, 5f);

        // From tile 17, jumping while walking right lands on the platform of tiles 20 to 27.
        TestGame.teleport(17f, 1f);
        // SPACE is held for 40 frames with RIGHT still down, carrying the player up and onto the
        // platform. Both keys are then released and 30 frames let it settle.
        Gameplay.get().keyDown(Input.Keys.SPACE);
        TestGame.frames(40);
        Gameplay.get().keyUp(Input.Keys.SPACE);
        Gameplay.get().keyUp(Input.Keys.RIGHT);
        TestGame.frames(30);
        assertEquals(Body.State.Standing, body.getState());
        // The platform top is 4 × 32 = 128, so the body rests at 128 plus its radius.
        assertEquals(4f * 32f + body.getRadius(), body.getPosition().y, 1e-3f);
        // Once the player stands still, the camera's y matches exactly.
        assertEquals(body.getPosition().y, CameraController.get().getCamera().position.y, 1e-3f);
    }

    @Test
    void controlsHandleOnlyTheirKeysAndJumpOnlyFromTheGround() {
        var controls = Controls.get();
        assertTrue(controls.keyDown(Input.Keys.A));
        // One update turns the held A key into a leftward walk at full speed.
        controls.update(TestGame.DELTA);
        assertEquals(-Controls.WALK_SPEED, body.getMovement().x);
        assertTrue(controls.keyUp(Input.Keys.A));
        // Q is not a control key, so keyDown reports it unhandled with false.
        assertFalse(controls.keyDown(Input.Keys.Q));

        assertTrue(controls.keyDown(Input.Keys.W));
        body.setState(Body.State.Falling);
        body.getMovement().y = -10f;
        // A falling body gets no jump: with W held its vertical speed stays at -10 after the
        // update.
        controls.update(TestGame.DELTA);
        assertEquals(-10f, body.getMovement().y);
        body.setState(Body.State.Standing);
        controls.update(TestGame.DELTA);
        assertEquals(Controls.JUMP_SPEED, body.getMovement().y);
        // W is released so the Controls singleton is not left holding it.
        controls.keyUp(Input.Keys.W);
    }

    @Test
    void wallsCeilingsAndFloorsStopABodyAtTheTileEdge() {
        TestGame.teleport(3f, 1f);
        body.getMovement().set(-Controls.WALK_SPEED, 0f);
        // From tile 3 a 0.2 s step at walking speed reaches the wall. The body stops with its edge
        // on the wall, its horizontal speed cleared and its state still Standing.
        physics.update(0.2f);
        // The left wall is tile 0, whose right edge is at 32.
        assertEquals(32f + body.getRadius(), body.getPosition().x, 1e-3f);
        assertEquals(0f, body.getMovement().x);
        assertEquals(Body.State.Standing, body.getState());

        // Under the platform, whose bottom is at 96, a jump hits it and falls again.
        TestGame.teleport(22f, 1f);
        body.getMovement().set(0f, Controls.JUMP_SPEED);
        // A 0.1 s step at jump speed reaches the platform's underside.
        physics.update(0.1f);
        assertEquals(96f - body.getRadius(), body.getPosition().y, 1e-3f);
        assertEquals(0f, body.getMovement().y);
        // Hitting a ceiling zeroes vertical speed and sets Falling, so the body drops rather than
        // sticking.
        assertEquals(Body.State.Falling, body.getState());
    }

    @Test
    void aLongFrameDoesNotCarryABodyThroughTheFloor() {
        TestGame.teleport(5f, 6f);
        body.getMovement().set(0f, -3000f);
        // Over 0.5 s at -3000 the step is 1500 pixels, far past the floor at 32 from around tile
        // 6, yet the body must still stop on the floor top.
        physics.update(0.5f);
        assertEquals(32f + body.getRadius(), body.getPosition().y, 1e-3f);
        assertEquals(Body.State.Standing, body.getState());
    }

    @Test
    void enemiesFallOntoTheFloorAndTheirBoxesFollow() {
        var enemy = new Enemy();
        enemy.setBox(Enemy.SIMPLE_BOX(enemy));
        // 25.6 is the body's radius, so resting on the floor puts its centre at 32 + 25.6 = 57.6.
        enemy.setBody(new Body(25.6f));
        enemy.getBody().getPosition().set(400f, 300f);
        level.addEnemies(enemy);
        // Sixty direct physics steps give the enemy time to fall from y 300 and land.
        for (int i = 0; i < 60; i++) physics.update(TestGame.DELTA);
        assertEquals(32f + 25.6f, enemy.getBody().getPosition().y, 1e-3f);
        // The box centre matching the body position shows the box moves with the body.
        assertEquals(enemy.getBody().getPosition(), enemy.getBox().getRect().getCenter(new Vector2()));
    }

    @Test
    void thePlayerPicksUpOneLivePickupAFrameWithinItsRadius() {
        // A one-element array lets the lambdas count their calls.
        int[] runs = new int[1];
        var here = body.getPosition();
        for (int i = 0; i < 2; i++) {
            // The two pickups 20 px to the right add 1 each and the one 40 px away adds 10, so the
            // tens digit would show if the far one were ever taken.
            level.getPickups().add(Pickup.builder().position(new Vector2(here.x + 20f, here.y)).radius(30f).onPickup(() -> runs[0]++).build());
        }
        level.getPickups().add(Pickup.builder().position(new Vector2(here.x + 40f, here.y)).radius(30f).onPickup(() -> runs[0] += 10).build());
        physics.update(TestGame.DELTA);
        // Totals of 1 and then 2 show one pickup taken per update. The third update adds nothing,
        // so no pickup is taken twice and the one 40 px away never runs.
        assertEquals(1, runs[0]);
        physics.update(TestGame.DELTA);
        assertEquals(2, runs[0]);
        physics.update(TestGame.DELTA);
        assertEquals(2, runs[0]);
    }

    @Test
    void backgroundsFillTheViewAndTheFartherOneMovesLess() {
        var camera = CameraController.get().getCamera();
        float[] farStart = new float[2];
        float[] nearStart = new float[2];
        for (int i = 0; i < 2; i++) {
            // The view is tried at two positions 100 apart, each time with a reset renderer and a
            // fresh mock batch that records only that render's draws.
            camera.position.x = 1000f + 100f * i;
            SpriteBatch batch = mock(SpriteBatch.class);
            Renderer.get().reset();
            ParallaxBackground.get().render();
            Renderer.get().getParallaxBackgroundLayer().getDrawables().forEach(d -> d.useSpriteBatch(batch));
            farStart[i] = firstX(batch, "far");
            nearStart[i] = firstX(batch, "near");
        }
        // Against the view, tiles move 100, the near background 2/3 of that and the far one 1/3.
        assertEquals(-100f / 3f, farStart[1] - farStart[0], 1e-2f);
        assertEquals(-200f / 3f, nearStart[1] - nearStart[0], 1e-2f);
    }

    /** The leftmost x at which the image was drawn, after checking its copies cover the view. */
    private static float firstX(SpriteBatch batch, String name) {
        var image = Images.get().parallaxBackground(name);
        var x = ArgumentCaptor.forClass(Float.class);
        var width = ArgumentCaptor.forClass(Float.class);
        // Every draw of this image is matched at the view's full height of 720, capturing each x
        // and width.
        verify(batch, atLeastOnce()).draw(eq(image), x.capture(), anyFloat(), width.capture(), eq(720f));
        var camera = CameraController.get().getCamera();
        // The view is 1280 wide and centred on the camera, so its left edge is 640 left of the
        // camera x.
        float left = camera.position.x - 640f;
        float first = x.getAllValues().get(0);
        float last = x.getAllValues().get(x.getAllValues().size() - 1);
        // The first and last draws must start at or before the left edge and end at or past the
        // right edge, which takes the copies as drawn from left to right.
        assertTrue(first <= left && last + width.getValue() >= left + 1280f);
        return first - left;
    }

}
