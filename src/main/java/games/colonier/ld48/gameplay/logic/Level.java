/*
 * Holds the loaded level as one shared instance: its map, tile size, player, map-property images,
 * parallax names, and the pickups, exits, triggers and enemies that LevelLoader adds. clear()
 * disposes the map and empties nearly all of it. render draws the tile layers, then the live
 * pickups, then the player, through the Renderer.
 */
package games.colonier.ld48.gameplay.logic;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

import games.colonier.ld48.gameplay.logic.level.Enemy;
import games.colonier.ld48.gameplay.logic.level.ExitPoint;
import games.colonier.ld48.gameplay.logic.level.Pickup;
import games.colonier.ld48.gameplay.logic.level.Player;
import games.colonier.ld48.gameplay.logic.level.Trigger;
import games.colonier.ld48.gameplay.render.Drawable;
import games.colonier.ld48.gameplay.render.Renderer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The loaded level. Map pixels are world units, so tile (x, y) covers x * tileWidth to
 * (x + 1) * tileWidth.
 */
@Getter
@Setter
public final class Level {
    private static final Level INSTANCE = new Level();

    public static Level get() {
        return INSTANCE;
    }

    private Level() {
    }

    /**
     * What LevelLoader.load(String) takes to load this level again.
     */
    private String name;
    private TiledMap map;
    private int tileWidth;
    private int tileHeight;
    private Player player;
    private String messagePickupImage;
    private String dialogueCharacterImage;
    private int requiredPickups;
    /**
     * The spawn the next load places the player at; it survives clear() so it reaches that load.
     */
    private String useSpawn;
    private final List<String> parallax = new ArrayList<>();
    private final List<Pickup> pickups = new ArrayList<>();
    private final List<ExitPoint> exitPoints = new ArrayList<>();
    private final List<Trigger> triggers = new ArrayList<>();
    private final List<Enemy> enemies = new ArrayList<>();

    @Getter(AccessLevel.NONE)
    private final TilesDrawable tilesDrawable = new TilesDrawable();

    public void addEnemies(Enemy... enemies) {
        this.enemies.addAll(Arrays.asList(enemies));
    }

    /**
     * Disposes the old map before dropping it, since a TiledMap owns the textures its tilesets
     * loaded. The final lists are emptied in place. tileWidth, tileHeight and useSpawn keep their
     * values until the next load sets them.
     */
    public void clear() {
        if (map != null) map.dispose();
        map = null;
        name = null;
        player = null;
        messagePickupImage = null;
        dialogueCharacterImage = null;
        requiredPickups = 0;
        parallax.clear();
        pickups.clear();
        exitPoints.clear();
        triggers.clear();
        enemies.clear();
    }

    /**
     * Pickups marked dead are skipped. The player must be set, so this runs only after a load.
     */
    public void render() {
        Renderer renderer = Renderer.get();
        renderer.tile(tilesDrawable);
        pickups.stream().filter(p -> !p.isDead()).forEach(p -> renderer.object(p.getDrawable()));
        renderer.object(player.getBox());
    }

    /**
     * An inner class, so every draw reads the current map and tile size rather than the values
     * from when it was made. It draws the tile layers in map order and skips other layers and
     * empty cells. With 32-pixel tiles, for example, cell (3, 2) is drawn at 96, 64 with size 32
     * by 32.
     */
    private class TilesDrawable implements Drawable {
        @Override
        public void useSpriteBatch(SpriteBatch spriteBatch) {
            // Resets the batch tint to opaque white, so a colour left by earlier drawing does not
            // tint the tiles.
            spriteBatch.setColor(1f, 1f, 1f, 1f);
            for (MapLayer layer : map.getLayers()) {
                if (!(layer instanceof TiledMapTileLayer)) continue;
                var tiles = (TiledMapTileLayer) layer;
                for (int x = 0; x < tiles.getWidth(); x++) {
                    for (int y = 0; y < tiles.getHeight(); y++) {
                        var cell = tiles.getCell(x, y);
                        if (cell != null && cell.getTile() != null) {
                            spriteBatch.draw(cell.getTile().getTextureRegion(), x * tileWidth, y * tileHeight, tileWidth, tileHeight);
                        }
                    }
                }
            }
        }
    }
}
