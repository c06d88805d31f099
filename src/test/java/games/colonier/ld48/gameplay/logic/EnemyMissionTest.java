/*
 * Plays the proba and proba2 maps through TestGame to check three things: the dialog's second
 * option brings an enemy that chases and hurts the player, death restarts at the checkpoint, and
 * each level's exit leads on only when its conditions hold. Each test starts a level, moves the
 * player with teleport in tile units, advances frames and presses keys. It then reads back the
 * shared singletons Level, Dialogue, GameOver, Checkpoint and MissionCriteria.
 */
package games.colonier.ld48.gameplay.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Vector2;

import games.colonier.ld48.TestGame;
import games.colonier.ld48.gameplay.logic.level.ExitPoint;
import games.colonier.ld48.gameplay.render.Renderer;

import org.junit.jupiter.api.Test;

class EnemyMissionTest {
    /**
     * Held as the singleton instance, so it reflects whichever level TestGame has loaded or
     * reloaded.
     */
    private final Level level = Level.get();

    /**
     * Stands the player on the dialog spot and waits for the dialog to open, failing the test at
     * once if it did not. It then picks an option by key and gives its effect 30 frames to play
     * out.
     */
    private void talkAndChoose(float tileX, float tileY, int key) {
        TestGame.teleport(tileX, tileY);
        TestGame.frames(30);
        assertTrue(Dialogue.get().isActivated());
        TestGame.press(key);
        TestGame.frames(30);
    }

    @Test
    void theSockdollOfOptionTwoHurtsThePlayerToDeathAndAKeyRestartsAtTheCheckpoint() {
        TestGame.start("proba", false);
        talkAndChoose(23.9f, 4f, Input.Keys.NUM_2);
        var enemy = level.getEnemies().get(0);
        assertTrue(enemy.isAttacking());

        float hp = level.getPlayer().getHp();
        TestGame.frames(60);
        // Expects one DAMAGE_PER_SECOND worth of hp lost over these 60 frames, within 0.02.
        assertEquals(hp - AIController.DAMAGE_PER_SECOND, level.getPlayer().getHp(), 0.02f);
        // Steps one frame at a time so the loop stops on the frame GameOver opens, giving up after
        // 300.
        for (int i = 0; i < 300 && !GameOver.get().isActivated(); i++) TestGame.frames(1);
        assertTrue(GameOver.get().isActivated());
        assertEquals(0f, level.getPlayer().getHp());

        TestGame.press(Input.Keys.SPACE);
        TestGame.frames(40);
        assertFalse(GameOver.get().isActivated());
        assertEquals("proba", level.getName());
        // After the restart hp is back to 1 and the enemy from the dialog is gone.
        assertEquals(1f, level.getPlayer().getHp());
        assertTrue(level.getEnemies().isEmpty());
        assertEquals(Checkpoint.get().getPosition().x, level.getPlayer().getBody().getPosition().x, 1e-3f);
    }

    @Test
    void anEnemyOutOfReachChasesWithoutHarmAndADeadOneNeitherMovesNorShows() {
        TestGame.start("proba", false);
        talkAndChoose(23.9f, 4f, Input.Keys.NUM_2);
        var enemy = level.getEnemies().get(0);
        // Seven tiles away: within the 2 to 8 tiles where SIMPLE chases.
        TestGame.teleport(17f, 1f);
        // Measured before any frame runs, so the later check can show the enemy closed in.
        float distance = enemy.getBody().distanceTo(level.getPlayer().getBody());
        TestGame.frames(5);
        assertFalse(enemy.isAttacking());
        float hp = level.getPlayer().getHp();
        TestGame.frames(5);
        // Hp unchanged across these frames shows a chasing enemy does no harm out of reach.
        assertEquals(hp, level.getPlayer().getHp());
        assertTrue(enemy.getBody().distanceTo(level.getPlayer().getBody()) < distance);

        enemy.setAlive(false);
        // With its speed cleared, the x check below fails only if the game keeps driving the dead
        // enemy.
        enemy.getBody().getMovement().setZero();
        float x = enemy.getBody().getPosition().x;
        TestGame.frames(5);
        assertEquals(x, enemy.getBody().getPosition().x, 1e-3f);
        // Clearing the renderer first means any drawable found afterwards came from this render
        // call.
        Renderer.get().reset();
        AIController.get().render();
        assertTrue(Renderer.get().getObjectLayer().getDrawables().isEmpty());
    }

    @Test
    void theExitLeadsToProba2OnlyOnceTheNoteAndTheDialogAreDone() {
        TestGame.start("proba", false);
        // The exit at tile 46.5 stays shut at first: after 80 frames the level is still proba.
        TestGame.teleport(46.5f, 1f);
        TestGame.frames(80);
        assertEquals("proba", level.getName());

        TestGame.teleport(8.9f, 1f);
        TestGame.frames(30);
        // The note at tile 8.9 is taken and X closes its message; option 1 of the dialog then
        // finishes what the exit waits for.
        TestGame.press(Input.Keys.X);
        TestGame.frames(30);
        talkAndChoose(23.9f, 4f, Input.Keys.NUM_1);
        TestGame.teleport(46.5f, 1f);
        TestGame.frames(80);
        assertEquals("proba2", level.getName());
        // The next level puts the player at proba2's default spawn, x 96.
        assertEquals(96f, level.getPlayer().getBody().getPosition().x, 1e-3f);
    }

    @Test
    void anExitWithoutNextSpawnLeadsToTheDefaultSpawnEvenWhereTheCheckpointIs() {
        TestGame.start("proba", false);
        // In tiles, as the loader hands map objects over.
        var object = new RectangleMapObject(40f, 1f, 2f, 3f);
        object.getProperties().put("nextLevel", "proba");
        // Replaces proba's own exit; it names proba as the next level but sets no nextSpawn
        // property.
        level.getExitPoints().set(0, ExitPoint.exitPoint(level, object));
        Checkpoint.get().set(level, new Vector2(300f, 100f));
        // Two completions meet proba's requirement of two, so the exit opens without playing the
        // note and dialog.
        MissionCriteria.get().requiredPickupCompleted();
        MissionCriteria.get().requiredPickupCompleted();
        TestGame.teleport(41f, 1f);
        TestGame.frames(80);
        // Although the checkpoint sits at x 300 in this same level, the player comes out at the
        // default spawn's x 96.
        assertEquals(96f, level.getPlayer().getBody().getPosition().x, 1e-3f);
    }

    @Test
    void proba2ShowsTheMissionMessageAtItsExitAndItsDialogLeadsBackToProba() {
        TestGame.start("proba2", false);
        TestGame.teleport(36.5f, 1f);
        TestGame.frames(10);
        // At proba2's exit the mission message is shown through GameOver, and X closes it.
        assertTrue(GameOver.get().isActivated());
        TestGame.press(Input.Keys.X);
        TestGame.frames(40);

        // Option 1 of proba2's dialog at tile 25.9 sends the player back to proba.
        talkAndChoose(25.9f, 1f, Input.Keys.NUM_1);
        TestGame.frames(80);
        assertEquals("proba", level.getName());
    }
}
