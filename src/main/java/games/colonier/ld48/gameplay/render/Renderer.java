/*
 * Singleton that owns the game's fixed stack of render layers. load takes the layers by name from
 * a map and fixes their draw order. The RendererClient methods queue drawables onto the named
 * layer. render draws the layers in list order each frame, so later layers appear over earlier
 * ones.
 */
package games.colonier.ld48.gameplay.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;

public final class Renderer implements RendererClient {
    private static final Renderer INSTANCE = new Renderer();
    public static Renderer get() { return INSTANCE; }

    private Renderer() {}

    @Getter
    private List<RenderLayer> layers = new ArrayList<>();

    @Getter
    private RenderLayer parallaxBackgroundLayer;
    @Getter
    private RenderLayer tileLayer;
    @Getter
    private RenderLayer objectLayer;
    @Getter
    private RenderLayer worldTopLayer;
    @Getter
    private RenderLayer gameDebugLayer;
    @Getter
    private RenderLayer dialogueBackgroundLayer;
    @Getter
    private RenderLayer dialogueLayer;
    @Getter
    private RenderLayer gameOverLayer;

    private RenderLayer addLayer(final Map<String, RenderLayer> layerMap, final String name) {
        // A name missing from the map gives null, which is still stored in the field and added to
        // the list.
        final var layer = layerMap.get(name);
        layers.add(layer);
        return layer;
    }

    /**
     * Must run before any queueing method. Calling it again without clear appends the layers a
     * second time, so they draw twice.
     */
    public void load(final Map<String, RenderLayer> layerMap) {
        parallaxBackgroundLayer = addLayer(layerMap, "parallax-background");
        tileLayer = addLayer(layerMap, "tile");
        objectLayer = addLayer(layerMap, "object");
        worldTopLayer = addLayer(layerMap, "world-top");
        dialogueBackgroundLayer = addLayer(layerMap, "dialogue-background");
        dialogueLayer = addLayer(layerMap, "dialogue");
        gameOverLayer = addLayer(layerMap, "game-over");
        gameDebugLayer = addLayer(layerMap, "game-debug");
    }

    /**
     * Empties every layer's queue and then forgets the layers, so load must run again before the
     * next render.
     */
    public void clear() {
        layers.forEach(l -> l.getDrawables().clear());
        layers.clear();
    }

    /**
     * Empties the queues only and keeps the loaded layers.
     */
    public void reset() {
        layers.forEach(l -> l.getDrawables().clear());
    }

    @Override
    public void parallaxBackground(Drawable drawable) {
        parallaxBackgroundLayer.add(drawable);
    }

    @Override
    public void tile(Drawable drawable) {
        tileLayer.add(drawable);
    }

    @Override
    public void gameDebug(Drawable drawable) {
        gameDebugLayer.add(drawable);
    }

    @Override
    public void object(Drawable drawable) {
        objectLayer.add(drawable);
    }

    @Override
    public void dialogueBackground(Drawable drawable) {
        dialogueBackgroundLayer.add(drawable);
    }

    @Override
    public void dialogue(Drawable drawable) {
        dialogueLayer.add(drawable);
    }

    @Override
    public void gameOver(Drawable drawable) {
        gameOverLayer.add(drawable);
    }

    @Override
    public void worldTop(Drawable drawable) {
        worldTopLayer.add(drawable);
    }

    public void render(final float delta) {
        // An exception in one layer is printed, and the remaining layers still draw.
        layers.forEach(l -> {
            try {
                l.drawDrawables();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        });
    }
}
