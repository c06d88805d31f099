/*
 * Holds an enemy's physics body, drawable box, AI and alive/attacking flags, and supplies a stock
 * chasing AI with a matching animated box. The AI rewrites the body's movement and state on each
 * update. EnemyBox then picks an animation from the attacking flag and that state when drawing.
 * Pickup's negative dialogue choice assembles an enemy from exactly these pieces.
 */
package games.colonier.ld48.gameplay.logic.level;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import games.colonier.ld48.Images;
import games.colonier.ld48.gameplay.logic.AIController;
import games.colonier.ld48.gameplay.logic.Body;
import games.colonier.ld48.gameplay.logic.Level;
import games.colonier.ld48.gameplay.render.AnimatedImageBox;
import games.colonier.ld48.gameplay.render.AtlasAnimation;
import games.colonier.ld48.gameplay.render.Box;
import lombok.Getter;
import lombok.Setter;

/**
 * Enemy definition.
 */
@Getter
@Setter
public final class Enemy {

    public interface AI {
        void update(Enemy self, float dt);
    }

    private Body body;
    private Box box;
    private AI ai;
    private boolean alive = true;
    private boolean attacking = false;

    /**
     * Scratch vectors shared by every SIMPLE lambda. Each call overwrites them before use, so
     * nothing carries over between calls.
     */
    private static Vector2 targetVel = new Vector2();
    private static Vector2 rnd = new Vector2();

    /**
     * Each call returns a new lambda, but all of them share the static scratch vectors above.
     */
    public static AI SIMPLE() {
        return (enemy, dt) -> {
            var level = Level.get();
            var player = level.getPlayer();
            var distance = player.getBody().distanceTo(enemy.getBody());
            // The enemy chases only inside a band from the attack range out to 8 tiles. With
            // 32-unit tiles, the outer bound is 256. Enemies closer or farther away brake instead.
            if (distance >= AIController.ATTACK_RANGE_TILES * level.getTileWidth() && distance <= 8f * level.getTileWidth()){

                // A random offset of length 0.5 is added to the unit direction toward the player,
                // so the chase wobbles. After scaling by 300, the target speed lies between 150
                // and 450.
                rnd.setToRandomDirection().scl(0.5f);
                targetVel.set(player.getBody().getPosition())
                        .sub(enemy.getBody().getPosition())
                        .nor()
                        .add(rnd)
                        .scl(300f);
                // Each update closes 80% of the gap to the target velocity, which smooths turns.
                // Vertical speed is then zeroed, so this AI steers only horizontally.
                enemy.getBody().getMovement().lerp(
                        targetVel,
                        0.8f);
                enemy.getBody().getMovement().y = 0f;
            } else {
                targetVel.set(0f, 0f);
                enemy.getBody().getMovement().lerp(
                        targetVel,
                        0.8f);
                enemy.getBody().getMovement().y = 0f;
                // Outside the band the state becomes Falling, and the check below keeps it. Inside
                // the band, any state other than Falling becomes Moving.
                enemy.getBody().setState(Body.State.Falling);
            }
            if (enemy.getBody().getState() != Body.State.Falling) {
                enemy.getBody().setState(Body.State.Moving);
            }
        };
    }

    /**
     * The box is 64 by 64 at the origin, so callers must move its rectangle to place the enemy.
     */
    public static EnemyBox SIMPLE_BOX(final Enemy enemy) {
        return new EnemyBox(enemy, new Rectangle(0f, 0f, 64f, 64f));
    }


    public static class EnemyBox extends Box {
        @Getter
        private final Enemy enemy;
        @Getter
        private final AnimatedImageBox walking;
        @Getter
        private final AnimatedImageBox standing;
        @Getter
        private final AnimatedImageBox damaging;

        public EnemyBox(final Enemy enemy, final Rectangle rectangle) {
            super(rectangle);
            this.enemy = enemy;
            walking = new AnimatedImageBox(rectangle);
            walking.setAnimation(AtlasAnimation.builder()
                    .frameTime(0.1f)
                    .atlas(Images.get().npc("sockdoll2-walk"))
                    .frameCount(4)
                    .build());
            standing = new AnimatedImageBox(rectangle);
            standing.setAnimation(AtlasAnimation.builder()
                    .frameTime(0.4f)
                    .atlas(Images.get().npc("sockdoll2-stand"))
                    .frameCount(5)
                    .build());
            damaging = new AnimatedImageBox(rectangle);
            damaging.setAnimation(AtlasAnimation.builder()
                    .frameTime(0.05f)
                    .atlas(Images.get().npc("sockdoll2-damaging"))
                    .frameCount(6)
                    .build());
        }

        @Override
        public void useSpriteBatch(final SpriteBatch spriteBatch) {
            // flipx is true whenever horizontal movement is below 0.01, which includes standing
            // still, not only moving left.
            boolean flipx = enemy.getBody().getMovement().x < 1e-2f;
            // The attacking flag overrides the state-based choice of animation.
            if (enemy.attacking) {
                damaging.useSpriteBatch(spriteBatch);
            } else {
                switch (enemy.getBody().getState()) {
                    case Standing:
                        standing.useSpriteBatch(spriteBatch);
                        break;
                    case Moving:
                        // Flip flags change only in the Moving case. Standing and Falling draw
                        // with whatever flip was set last.
                        damaging.setFlipX(flipx);
                        standing.setFlipX(flipx);
                        walking.setFlipX(flipx);
                        walking.useSpriteBatch(spriteBatch);
                        break;
                    case Falling:
                        damaging.useSpriteBatch(spriteBatch);
                        break;
                }
            }
        }
    }

    public Enemy() {
    }
}
