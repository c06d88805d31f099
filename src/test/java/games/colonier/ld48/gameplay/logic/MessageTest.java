/*
 * Checks the messages and dialog that proba shows: a pickup note, a trigger that fires once and a
 * dialog with numbered options. Input goes in through Gameplay.keyDown and keyUp or
 * TestGame.press. Results are read from the PickupMessage and Dialogue singletons, the Level and
 * the Renderer's dialogue layer, with every test starting from a freshly started proba.
 */
package games.colonier.ld48.gameplay.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import games.colonier.ld48.TestGame;
import games.colonier.ld48.gameplay.Gameplay;
import games.colonier.ld48.gameplay.render.Renderer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MessageTest {
    private final Level level = Level.get();
    private final PickupMessage message = PickupMessage.get();
    private final Dialogue dialogue = Dialogue.get();

    @BeforeEach
    void start() {
        TestGame.start("proba", false);
    }

    @Test
    void walkingOntoTheNoteShowsItsMessageAndStopsTheWorldUntilAKeyClosesIt() {
        Gameplay.get().keyDown(Input.Keys.RIGHT);
        // Walks right from the spawn one frame at a time for at most 120 frames, stopping on the
        // frame the message opens.
        for (int i = 0; i < 120 && !message.isActivated(); i++) TestGame.frames(1);
        assertTrue(message.isActivated());
        // Taking the note also sets the checkpoint to the player's position at that moment.
        assertEquals(new Vector2(level.getPlayer().getBody().getPosition()), Checkpoint.get().getPosition());
        TestGame.frames(30);
        Renderer.get().reset();
        message.render();
        assertEquals(1, Renderer.get().getDialogueLayer().getDrawables().size());
        float stoppedAt = level.getPlayer().getBody().getPosition().x;
        TestGame.frames(30);
        // While the message is open the world is paused, so 30 more frames leave x unchanged.
        assertEquals(stoppedAt, level.getPlayer().getBody().getPosition().x);

        // The held arrow key still walks once the message is closed.
        assertTrue(Gameplay.get().keyDown(Input.Keys.ENTER));
        // keyDown returns true because the open message takes Enter and closes on it.
        assertFalse(message.isActivated());
        TestGame.frames(30);
        Renderer.get().reset();
        message.render();
        assertTrue(Renderer.get().getDialogueLayer().getDrawables().isEmpty());
        // More than 30 pixels in 30 frames shows RIGHT is still held after the pause.
        assertTrue(level.getPlayer().getBody().getPosition().x > stoppedAt + 30f);
        // Released at the end so the key is not left down.
        Gameplay.get().keyUp(Input.Keys.RIGHT);
    }

    @Test
    void aTriggerShowsItsMessageOnce() {
        // The trigger covers tiles 14 and 15 from the floor up.
        TestGame.teleport(14.5f, 1f);
        TestGame.frames(2);
        assertTrue(message.isActivated());
        TestGame.press(Input.Keys.X);
        // Sixty frames pass with the player still inside the trigger area and the message stays
        // closed, so it fires only once.
        TestGame.frames(60);
        assertFalse(message.isActivated());
        assertTrue(level.getTriggers().get(0).isTriggered());
    }

    @Test
    void theDialogShowsItsOptionsAndTheirKeysRunThem() {
        TestGame.teleport(23.9f, 4f);
        TestGame.frames(30);
        assertTrue(dialogue.isActivated());
        // Option keys are kept as the text "1", not as a libGDX key code.
        assertEquals("1", dialogue.getOptions().get(0).getKeyCode());
        assertEquals("Listen calmly.", dialogue.getOptions().get(0).getText());

        // A key that is no option's leaves it open.
        TestGame.press(Input.Keys.NUM_3);
        assertTrue(dialogue.isActivated());
        TestGame.press(Input.Keys.NUM_2);
        assertFalse(dialogue.isActivated());
        // Option 2 spawns exactly one enemy, placed at the player's x.
        assertEquals(1, level.getEnemies().size());
        var enemyAt = level.getEnemies().get(0).getBody().getPosition();
        assertEquals(level.getPlayer().getBody().getPosition().x, enemyAt.x, 1e-3f);
        TestGame.frames(30);

        // On another try, 1 closes it and brings no enemy.
        level.getEnemies().clear();
        level.getPickups().forEach(p -> p.setDead(false));
        TestGame.frames(2);
        assertTrue(dialogue.isActivated());
        TestGame.press(Input.Keys.NUM_1);
        assertFalse(dialogue.isActivated());
        assertTrue(level.getEnemies().isEmpty());
    }
}
