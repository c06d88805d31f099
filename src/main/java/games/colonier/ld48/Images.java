/*
 * Loads textures into six name-keyed maps held by one shared instance and serves them by category.
 * load() reads images/load.json, where each top-level entry names a folder under images/ and lists
 * its files. Parallax backgrounds are not part of that pass and are filled only by
 * reloadParallax(), which can be called again to swap them. Lookups return null for unknown names
 * or before loading.
 */
package games.colonier.ld48;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class Images {
    private static final Images INSTANCE = new Images();

    private Map<String, TextureRegion> characterTextures = new HashMap<>();
    private Map<String, TextureRegion> pickupTextures = new HashMap<>();
    private Map<String, TextureRegion> parallaxBackgroundTextures = new HashMap<>();
    private Map<String, TextureRegion> playerTextures = new HashMap<>();
    private Map<String, TextureRegion> uiTextures = new HashMap<>();
    private Map<String, TextureRegion> npcTextures = new HashMap<>();

    private JsonValue loadingData;

    public static Images get() {
        return INSTANCE;
    }

    /**
     * Only removes map entries; textures are not disposed here. Every lookup returns null until
     * load() runs again.
     */
    public void clear() {
        characterTextures.clear();
        pickupTextures.clear();
        parallaxBackgroundTextures.clear();
        playerTextures.clear();
        uiTextures.clear();
        npcTextures.clear();
    }

    /**
     * Keys each texture by its file name without extension, so "rock.png" is found as "rock". A
     * second file with the same base name replaces the earlier entry.
     */
    private void loadDirectory(String name, String[] files, Map<String, TextureRegion> dest) {
        for (String file : files) {
            FileHandle imageFile = Gdx.files.internal("images/" + name + "/" + file);
            dest.put(imageFile.nameWithoutExtension(), new TextureRegion(new Texture(imageFile)));
        }
    }

    /**
     * Uses the JSON entry's key as the folder name and its string array as the file list.
     */
    private void loadDirectory(JsonValue directory, Map<String, TextureRegion> dest) {
        loadDirectory(directory.name(), directory.asStringArray(), dest);
    }

    public void load() {
        loadingData = new JsonReader().parse(Gdx.files.internal("images/load.json"));

        loadDirectory(loadingData.get("character"), characterTextures);
        loadDirectory(loadingData.get("pickups"), pickupTextures);
        loadDirectory(loadingData.get("player"), playerTextures);
        loadDirectory(loadingData.get("ui"), uiTextures);
        loadDirectory(loadingData.get("npc"), npcTextures);
    }

    public void reloadParallax(List<String> files) {
        // Names without a .png or .jpg ending get .png appended, so "sky" becomes "sky.png" while
        // "sky.jpg" stays as it is.
        List<String> fileNames = files.stream().map(f -> (!f.endsWith(".png") && !f.endsWith(".jpg")) ? f + ".png" : f).collect(Collectors.toList());

        // Disposes the previous backgrounds' textures before the map is emptied and refilled from
        // images/backgrounds.
        parallaxBackgroundTextures.forEach((k, v) -> v.getTexture().dispose());
        parallaxBackgroundTextures.clear();

        loadDirectory("backgrounds", fileNames.toArray(new String[0]), parallaxBackgroundTextures);
    }

    public TextureRegion character(String name) {
        return characterTextures.get(name);
    }

    public TextureRegion pickup(String name) {
        return pickupTextures.get(name);
    }

    public TextureRegion parallaxBackground(String name) {
        return parallaxBackgroundTextures.get(name);
    }

    public TextureRegion player(String name) {
        return playerTextures.get(name);
    }

    public TextureRegion ui(String name) {
        return uiTextures.get(name);
    }

    public TextureRegion npc(String name) {
        return npcTextures.get(name);
    }
}
