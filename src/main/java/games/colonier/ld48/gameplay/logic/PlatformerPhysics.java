package games.colonier.ld48.gameplay.logic;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

/**
 * Gravity and collisions against the map's solid cells, the non-empty cells of its tile layers;
 * then the player picks up what it touches.
 */
public final class PlatformerPhysics {
    private static final PlatformerPhysics INSTANCE = new PlatformerPhysics();

    public static PlatformerPhysics get() {
        return INSTANCE;
    }

    private PlatformerPhysics() {
    }

    public static final float GRAVITY = 1500f;
    /**
     * Keeps a body resting against a tile's edge from counting as inside that tile.
     */
    private static final float EPSILON = 1e-2f;

    public void update(float delta) {
        var level = Level.get();
        var player = level.getPlayer();
        move(level, player.getBody(), delta);
        player.getBody().update(player.getBox().getRect());
        for (var enemy : level.getEnemies()) {
            move(level, enemy.getBody(), delta);
            enemy.getBody().update(enemy.getBox().getRect());
        }

        for (var pickup : level.getPickups()) {
            if (!pickup.isDead() && pickup.getPosition().dst(player.getBody().getPosition()) <= pickup.getRadius()) {
                pickup.setDead(true);
                pickup.getOnPickup().run();
                // One a frame, so two messages never open at once.
                break;
            }
        }
    }

    private void move(Level level, Body body, float delta) {
        var movement = body.getMovement();
        movement.y -= GRAVITY * delta;

        // Steps of at most half a tile, so a long frame does not carry the body through a tile.
        float dx = movement.x * delta;
        float dy = movement.y * delta;
        int steps = (int) Math.ceil(Math.max(Math.abs(dx) / level.getTileWidth(), Math.abs(dy) / level.getTileHeight()) * 2f);
        // A frame that moves nothing (a transition at its start) keeps the state.
        if (steps == 0) return;
        boolean grounded = false;
        for (int i = 0; i < steps; i++) {
            if (movement.x != 0f && moveAxis(level, body, dx / steps, true)) {
                movement.x = 0f;
            }
            if (movement.y != 0f && moveAxis(level, body, dy / steps, false)) {
                grounded = movement.y < 0f;
                movement.y = 0f;
            }
        }

        if (!grounded) {
            body.setState(Body.State.Falling);
        } else {
            body.setState(Math.abs(movement.x) > EPSILON ? Body.State.Moving : Body.State.Standing);
        }
    }

    /**
     * Moves the body along one axis; when that runs into a solid cell it stops at the cell's edge
     * and returns true.
     */
    private boolean moveAxis(Level level, Body body, float distance, boolean horizontal) {
        var position = body.getPosition();
        float r = body.getRadius();
        float tile = horizontal ? level.getTileWidth() : level.getTileHeight();
        float otherTile = horizontal ? level.getTileHeight() : level.getTileWidth();
        float along = (horizontal ? position.x : position.y) + distance;
        float across = horizontal ? position.y : position.x;

        int from = (int) Math.floor((along - r + EPSILON) / tile);
        int to = (int) Math.floor((along + r - EPSILON) / tile);
        int acrossFrom = (int) Math.floor((across - r + EPSILON) / otherTile);
        int acrossTo = (int) Math.floor((across + r - EPSILON) / otherTile);
        // The nearest blocking line of cells in the direction of travel.
        int start = distance > 0f ? from : to;
        int end = distance > 0f ? to : from;
        int step = distance > 0f ? 1 : -1;
        for (int cell = start; cell != end + step; cell += step) {
            for (int other = acrossFrom; other <= acrossTo; other++) {
                if (horizontal ? isSolid(level, cell, other) : isSolid(level, other, cell)) {
                    along = distance > 0f ? cell * tile - r : (cell + 1) * tile + r;
                    setAxis(body, horizontal, along);
                    return true;
                }
            }
        }
        setAxis(body, horizontal, along);
        return false;
    }

    private static void setAxis(Body body, boolean horizontal, float value) {
        if (horizontal) {
            body.getPosition().x = value;
        } else {
            body.getPosition().y = value;
        }
    }

    private static boolean isSolid(Level level, int x, int y) {
        for (MapLayer layer : level.getMap().getLayers()) {
            if (layer instanceof TiledMapTileLayer && ((TiledMapTileLayer) layer).getCell(x, y) != null) {
                return true;
            }
        }
        return false;
    }
}
