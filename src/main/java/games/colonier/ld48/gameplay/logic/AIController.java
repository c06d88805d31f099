package games.colonier.ld48.gameplay.logic;

import games.colonier.ld48.gameplay.logic.level.Enemy;
import games.colonier.ld48.gameplay.render.Renderer;

/**
 * Runs each live enemy's AI and lets the enemies near the player hurt it.
 */
public final class AIController {
    private static final AIController INSTANCE = new AIController();

    public static AIController get() {
        return INSTANCE;
    }

    private AIController() {
    }

    /**
     * Player hp lost each second while one enemy attacks.
     */
    public static final float DAMAGE_PER_SECOND = 0.25f;
    /**
     * Within this many tiles an enemy attacks; it is where Enemy.SIMPLE stops chasing.
     */
    public static final float ATTACK_RANGE_TILES = 2f;

    public void update(float delta) {
        var level = Level.get();
        var player = level.getPlayer();
        for (var enemy : level.getEnemies()) {
            if (!enemy.isAlive()) continue;
            enemy.getAi().update(enemy, delta);
            enemy.setAttacking(enemy.getBody().distanceTo(player.getBody()) < ATTACK_RANGE_TILES * level.getTileWidth());
            if (enemy.isAttacking()) {
                // Kept at 0 or above, since the tone-map shader reads hp as a fraction.
                player.setHp(Math.max(0f, player.getHp() - DAMAGE_PER_SECOND * delta));
            }
        }
    }

    public void render() {
        var renderer = Renderer.get();
        Level.get().getEnemies().stream().filter(Enemy::isAlive).forEach(e -> renderer.object(e.getBox()));
    }
}
