/*
 * Turns a Tiled map file into the contents of the shared Level. load(String) picks the file, and
 * load(FileHandle) parses it, copies the map properties, resets the MissionCriteria count, sorts
 * every object of every layer by its "type" property into spawns, exits, pickups and triggers, and
 * then creates the player. It only adds to Level's lists, so Level must be cleared before each
 * load or the old objects stay.
 */
package games.colonier.ld48.gameplay.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import games.colonier.ld48.gameplay.Gameplay;
import games.colonier.ld48.gameplay.logic.level.ExitPoint;
import games.colonier.ld48.gameplay.logic.level.Pickup;
import games.colonier.ld48.gameplay.logic.level.Player;
import games.colonier.ld48.gameplay.logic.level.Trigger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a Tiled map into the Level: its properties, its objects by their Tiled type, and a new
 * player.
 */
public final class LevelLoader {
    private static final LevelLoader INSTANCE = new LevelLoader();

    public static LevelLoader get() {
        return INSTANCE;
    }

    private LevelLoader() {
    }

    public void clear() {
        Level.get().clear();
    }

    /**
     * A level name, or in a --level game the external file's path, so restarts and exits stay on
     * external files.
     */
    public void load(String name) {
        // For example, in a normal game the name "cave" reads the internal file levels/cave.tmx.
        load(Gameplay.INITIAL_EXTERNAL ? Gdx.files.external(name) : Gdx.files.internal("levels/" + name + ".tmx"));
    }

    public void load(FileHandle file) {
        var parameters = new TmxMapLoader.Parameters();
        // ExitPoint and Pickup scale object rectangles by the tile size themselves.
        parameters.convertObjectToTileSpace = true;
        // Tileset images are looked up beside the file, with its file type.
        var map = new TmxMapLoader(path -> file).load(file.path(), parameters);

        var level = Level.get();
        // The name is stored in the form load(String) takes back, the full path for external files
        // and the bare file name otherwise, so the checkpoint comparison below and later reloads
        // resolve the same file.
        level.setName(Gameplay.INITIAL_EXTERNAL ? file.path() : file.nameWithoutExtension());
        level.setMap(map);
        MapProperties properties = map.getProperties();
        level.setTileWidth(properties.get("tilewidth", Integer.class));
        level.setTileHeight(properties.get("tileheight", Integer.class));
        level.setMessagePickupImage(properties.get("messagePickupImage", String.class));
        level.setDialogueCharacterImage(properties.get("dialogueCharacterImage", String.class));
        // Defaults to 0 when the map lacks the property, and then the exits are open from the
        // start.
        level.setRequiredPickups(properties.get("requiredPickups", 0, Integer.class));
        String parallax = properties.get("parallax", String.class);
        // A comma-separated list kept in order, the first image farthest away. For example "sky,
        // hills" becomes the two names sky and hills.
        if (parallax != null) {
            Arrays.stream(parallax.split(",")).map(String::strip).forEach(level.getParallax()::add);
        }
        // Reset on every load, including a reload of the same level, so completed pickups never
        // carry over.
        MissionCriteria.get().reset();

        // Spawns are keyed by object name. A later object with the same name replaces an earlier
        // one.
        Map<String, Vector2> spawns = new HashMap<>();
        for (MapLayer layer : map.getLayers()) {
            for (MapObject object : layer.getObjects()) {
                String type = object.getProperties().get("type", String.class);
                // Objects with no type are ignored, and so are types the switch does not list.
                if (type == null) continue;
                switch (type) {
                    case "spawn":
                        // The player's body starts at the centre of the spawn's rectangle.
                        spawns.put(object.getName(), units(level, ((RectangleMapObject) object).getRectangle()).getCenter(new Vector2()));
                        break;
                    case "exit":
                        level.getExitPoints().add(ExitPoint.exitPoint(level, object));
                        break;
                    case "message":
                        level.getPickups().add(Pickup.pickupMessage(level, object));
                        break;
                    case "dialog":
                        level.getPickups().add(Pickup.pickupDialog(level, object));
                        break;
                    case "trigger":
                        String message = object.getProperties().get("message", String.class);
                        // Each trigger captures its own message, and its rectangle is scaled from
                        // tile space to world units like the spawns.
                        level.getTriggers().add(new Trigger(units(level, ((RectangleMapObject) object).getRectangle()), trigger -> {
                            // Marked first, so each trigger shows its message once.
                            trigger.setTriggered(true);
                            PickupMessage.get().show(message);
                        }));
                        break;
                }
            }
        }

        Checkpoint checkpoint = Checkpoint.get();
        Vector2 position;
        // A spawn set by an exit comes first, and an unknown spawn name falls back to "default".
        // It is cleared after use, so a later reload of this level goes by the checkpoint instead.
        if (level.getUseSpawn() != null) {
            position = spawns.getOrDefault(level.getUseSpawn(), spawns.get("default"));
            level.setUseSpawn(null);
        } else if (level.getName().equals(checkpoint.getLevel())) {
            // The checkpoint is used only when this is the level it was saved in. Player copies
            // the vector into its own body, so the checkpoint does not move with the player.
            position = checkpoint.getPosition();
        } else {
            position = spawns.get("default");
        }
        level.setPlayer(new Player(position));
    }

    /**
     * Scales a rectangle from tile space back to world pixels. With 32 by 32 tiles, for example,
     * (2, 3, 1, 1) becomes (64, 96, 32, 32).
     */
    private static Rectangle units(Level level, Rectangle tiles) {
        return new Rectangle(tiles.x * level.getTileWidth(), tiles.y * level.getTileHeight(),
                tiles.width * level.getTileWidth(), tiles.height * level.getTileHeight());
    }
}
