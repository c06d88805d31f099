/*
 * Drives the game each frame as one shared input processor: update() advances the world systems
 * and draw() hands their output to a layered renderer. At most one Transition plays at a time.
 * While it plays, the regular world update stops, and the transition's callbacks fade render
 * layers and feed updateMain() a scaled delta. A level change runs exitLevelTo() → levelOut, which
 * reloads and then fires levelIn. A death runs killPlayer() → game over → gameOverOut, which
 * reloads the checkpoint level. resize() must run before draw(), since it creates the sprite
 * batch, cameras and layers.
 */
package games.colonier.ld48.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import games.colonier.ld48.gameplay.logic.AIController;
import games.colonier.ld48.gameplay.logic.CameraController;
import games.colonier.ld48.gameplay.logic.Checkpoint;
import games.colonier.ld48.gameplay.logic.Controls;
import games.colonier.ld48.gameplay.logic.Dialogue;
import games.colonier.ld48.gameplay.logic.FightSystem;
import games.colonier.ld48.gameplay.logic.GameOver;
import games.colonier.ld48.gameplay.logic.Level;
import games.colonier.ld48.gameplay.logic.LevelLoader;
import games.colonier.ld48.gameplay.logic.MissionCriteria;
import games.colonier.ld48.gameplay.logic.ParallaxBackground;
import games.colonier.ld48.gameplay.logic.PickupMessage;
import games.colonier.ld48.gameplay.logic.PlatformerPhysics;
import games.colonier.ld48.gameplay.logic.Transition;
import games.colonier.ld48.gameplay.logic.TriggerCheck;
import games.colonier.ld48.gameplay.render.RenderLayer;
import games.colonier.ld48.gameplay.render.Renderer;
import games.colonier.ld48.gameplay.render.Shaders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Gameplay implements InputProcessor {
    private static final Gameplay INSTANCE = new Gameplay();

    private final Controls controls = Controls.get();
    private final Renderer renderer = Renderer.get();
    private final Level level = Level.get();
    private final PlatformerPhysics collisionDetection = PlatformerPhysics.get();
    private final CameraController cameraController = CameraController.get();
    private final PickupMessage pickupMessage = PickupMessage.get();
    private final Dialogue dialogue = Dialogue.get();
    private final ParallaxBackground parallaxBackground = ParallaxBackground.get();
    private final LevelLoader levelLoader = LevelLoader.get();
    private final MissionCriteria missionCriteria = MissionCriteria.get();
    private final GameOver gameOver = GameOver.get();
    private final TriggerCheck triggerCheck = TriggerCheck.get();
    private final AIController aiController = AIController.get();
    private final FightSystem fightSystem = FightSystem.get();

    private SpriteBatch spriteBatch;
    private ShapeRenderer shapeRenderer;

    private OrthographicCamera gameCamera;
    private OrthographicCamera guiCamera;

    private Transition playingTransition = null;
    private FrameBuffer postProcessFb = null;

    /**
     * Frame counter shared by update() and draw(), which both increment it. After it is set to 1,
     * the next update and draw both return early (1 → 2 → 3), and the frame after that runs
     * normally because 3 is not below SKIPCOUNT.
     */
    private int skip = 0;
    /**
     * INSTANCE is created before INITIAL_LEVEL is assigned in static initialization order, so this
     * starts out null. exitLevelTo() treats null as "no exit pending".
     */
    private String nextLevel = INITIAL_LEVEL;

    /**
     * Level loaded at start, and after game over when nextLevel is null; with INITIAL_EXTERNAL it
     * is a file path instead of a level name.
     */
    public static String INITIAL_LEVEL = "proba";
    public static final int SKIPCOUNT = 3;
    public static boolean INITIAL_EXTERNAL = false;

    /**
     * Runnables run once, in order, when the playing transition stops being active, then the list
     * is emptied.
     */
    private final List<Runnable> afterTransition = new ArrayList<>();

    /**
     * Fades the world in after a load. Its done callback sets every layer from getLayers() to full
     * opacity so the fade ends fully visible.
     */
    private final Transition levelIn = Transition.builder()
            .inTime(1f)
            .in(this::levelTransitionIn)
            .done(() -> {
                renderer.getLayers().forEach(l -> l.setOpacity(1f));
            })
            .build();

    private final Transition levelOut = Transition.builder()
            .inTime(1f)
            .in(this::levelTransitionOut)
            .done(() -> {
                // Loads nextLevel, then clears it to null so exitLevelTo() accepts the next exit.
                // levelIn is fired through postRunnable so it is not set while update() is still
                // finishing levelOut, which update() nulls once it ends.
                levelLoader.clear();
                levelLoader.load(nextLevel);
                parallaxBackground.init();
                Gdx.app.postRunnable(() -> fire(levelIn));

                nextLevel = null;
            })
            .build();

    /**
     * The pickup message and dialogue transitions use an in-time of 0.4, and both fade-outs share
     * dialogDone().
     */
    private final Transition pickupMessageIn = Transition.builder()
            .inTime(.4f)
            .in(this::pickupMessageTransitionIn)
            .build();

    private final Transition pickupMessageOut = Transition.builder()
            .inTime(.4f)
            .in(this::pickupMessageTransitionOut)
            .done(this::dialogDone)
            .build();

    private final Transition dialogueIn = Transition.builder()
            .inTime(.4f)
            .in(this::dialogueTransitionIn)
            .build();

    private final Transition dialogueOut = Transition.builder()
            .inTime(.4f)
            .in(this::dialogueTransitionOut)
            .done(this::dialogDone)
            .build();

    /**
     * Neither game-over callback calls updateMain(), so the world stays frozen while the game-over
     * layer fades.
     */
    private final Transition gameOverIn = Transition.builder()
            .inTime(.5f)
            .in(this::gameOverTransitionIn)
            .build();

    private final Transition gameOverOut = Transition.builder()
            .inTime(.5f)
            .in(this::gameOverTransitionOut)
            .done(() -> {
                // Resets the dialogue, pickup message and game-over state and restores layer
                // opacity before reloading, so the new level starts without leftover overlays.
                Dialogue.get().hide();
                PickupMessage.get().hide();
                Dialogue.get().setHiding(false);
                PickupMessage.get().hidden();
                GameOver.get().hidden();
                renderer.getLayers().forEach(l -> l.setOpacity(1f));

                levelLoader.clear();
                // Reloads the level stored by killPlayer(), or INITIAL_LEVEL when that is null.
                // nextLevel is then cleared so exits work again.
                levelLoader.load(nextLevel != null ? nextLevel : INITIAL_LEVEL);
                nextLevel = null;
                parallaxBackground.init();
                Gdx.app.postRunnable(() -> fire(levelIn));
            })
            .build();

    private Gameplay() {
    }

    public static Gameplay get() {
        return INSTANCE;
    }

    /**
     * Shared end of both message fade-outs. It restores every layer from getLayers() to full
     * opacity, then sets the two dialogue layers to 0 afterwards so they end hidden whatever the
     * loop set.
     */
    private void dialogDone() {
        Dialogue.get().setHiding(false);
        PickupMessage.get().hidden();
        renderer.getLayers().forEach(l -> l.setOpacity(1f));
        Renderer.get().getDialogueLayer().setOpacity(0f);
        Renderer.get().getDialogueBackgroundLayer().setOpacity(0f);
    }

    /**
     * t is the transition's progress, and the world runs at delta × t, so it speeds up as layers
     * fade in. For example, a 0.016 s frame at t = 0.5 advances the world by 0.008 s.
     */
    private void levelTransitionIn(float t) {
        updateMain(Gdx.graphics.getDeltaTime() * t);
        renderer.getLayers().forEach(l -> l.setOpacity(t));
    }

    /**
     * Layers go from 1 toward 0 as t rises, while the world keeps running at delta × t.
     */
    private void levelTransitionOut(float t) {
        updateMain(Gdx.graphics.getDeltaTime() * t);
        renderer.getLayers().forEach(l -> l.setOpacity(1f - t));
    }

    /**
     * Slows the world to a stop (delta × (1 − t)) while the world layers fade out and the dialogue
     * layers fade in by the same t.
     */
    private void pickupMessageTransitionIn(float t) {
        updateMain(Gdx.graphics.getDeltaTime() * (1f - t));
        renderer.getLayers().forEach(l -> l.setOpacity(1f - t));
        renderer.getDialogueBackgroundLayer().setOpacity(t);
        renderer.getDialogueLayer().setOpacity(t);
    }

    /**
     * Reverses the fade-in: world speed and world-layer opacity grow with t while the dialogue
     * layers fade to 1 − t.
     */
    private void pickupMessageTransitionOut(float t) {
        updateMain(Gdx.graphics.getDeltaTime() * t);
        renderer.getLayers().forEach(l -> l.setOpacity(t));
        renderer.getDialogueBackgroundLayer().setOpacity(1f - t);
        renderer.getDialogueLayer().setOpacity(1f - t);
    }

    /**
     * Uses the same blend as the pickup message, so both overlays appear and hide the same way.
     */
    private void dialogueTransitionIn(float t) {
        updateMain(Gdx.graphics.getDeltaTime() * (1f - t));
        renderer.getLayers().forEach(l -> l.setOpacity(1f - t));
        renderer.getDialogueBackgroundLayer().setOpacity(t);
        renderer.getDialogueLayer().setOpacity(t);
    }

    private void dialogueTransitionOut(float t) {
        updateMain(Gdx.graphics.getDeltaTime() * t);
        renderer.getLayers().forEach(l -> l.setOpacity(t));
        renderer.getDialogueBackgroundLayer().setOpacity(1f - t);
        renderer.getDialogueLayer().setOpacity(1f - t);
    }

    /**
     * Forces the world layers to 0 on every step, fades the dialogue layers out and fades the
     * game-over layer in by t.
     */
    private void gameOverTransitionIn(float t) {
        renderer.getLayers().forEach(l -> l.setOpacity(0f));
        renderer.getDialogueBackgroundLayer().setOpacity(1f - t);
        renderer.getDialogueLayer().setOpacity(1f - t);
        renderer.getGameOverLayer().setOpacity(t);
    }

    /**
     * Only the game-over layer fades here. The world layers stay at 0 until the done callback sets
     * them back to 1.
     */
    private void gameOverTransitionOut(float t) {
        renderer.getGameOverLayer().setOpacity(1f - t);
    }

    public void resize(int w, int h) {
        // Closes any batch or shape renderer still between begin and end, so no open drawing pass
        // spans the rebuild of cameras and frame buffers.
        if (spriteBatch != null && spriteBatch.isDrawing()) {
            spriteBatch.end();
        }

        if (shapeRenderer != null && shapeRenderer.isDrawing()) {
            shapeRenderer.end();
        }

        // The game camera is created once and only resized afterwards, so the reference handed to
        // cameraController stays valid across resizes.
        if (gameCamera == null) {
            gameCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            cameraController.init(gameCamera);
        }

        gameCamera.viewportWidth = w;
        gameCamera.viewportHeight = h;
        gameCamera.update();

        // The GUI camera is rebuilt each time with y pointing up and its origin at the
        // bottom-left, covering exactly w × h pixels.
        guiCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        guiCamera.setToOrtho(false, w, h);

        if (spriteBatch == null) {
            spriteBatch = new SpriteBatch();
            spriteBatch.enableBlending();
        }

        if (shapeRenderer == null) {
            shapeRenderer = new ShapeRenderer();
        }

        renderer.clear();

        // One post-process frame buffer sized to the window is shared by every layer and recreated
        // on each resize.
        postProcessFb = new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false);

        // Map.of rejects duplicate keys and keeps no iteration order, so this map does not set the
        // order in which layers are drawn. The four world layers use the game camera and the
        // tone-map shader. Dialogue-background, dialogue and game-over use the GUI camera without
        // post-processing, and game-debug uses the game camera without it.
        renderer.load(Map.of(
                "parallax-background", RenderLayer.builder()
                        .spriteBatch(spriteBatch)
                        .shapeRenderer(shapeRenderer)
                        .camera(gameCamera)
                        .postProcessFb(postProcessFb)
                        .postProcess(Shaders.get().getToneMap())
                        .frameBuffer(new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false))
                        .build(),
                "tile", RenderLayer.builder()
                        .spriteBatch(spriteBatch)
                        .shapeRenderer(shapeRenderer)
                        .camera(gameCamera)
                        .postProcessFb(postProcessFb)
                        .postProcess(Shaders.get().getToneMap())
                        .frameBuffer(new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false))
                        .build(),
                "object", RenderLayer.builder()
                        .spriteBatch(spriteBatch)
                        .shapeRenderer(shapeRenderer)
                        .camera(gameCamera)
                        .postProcessFb(postProcessFb)
                        .postProcess(Shaders.get().getToneMap())
                        .frameBuffer(new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false))
                        .build(),
                "world-top", RenderLayer.builder()
                        .spriteBatch(spriteBatch)
                        .shapeRenderer(shapeRenderer)
                        .camera(gameCamera)
                        .postProcessFb(postProcessFb)
                        .postProcess(Shaders.get().getToneMap())
                        .frameBuffer(new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false))
                        .build(),
                "dialogue-background", RenderLayer.builder()
                        .spriteBatch(spriteBatch)
                        .shapeRenderer(shapeRenderer)
                        .camera(guiCamera)
                        .postProcessFb(postProcessFb)
                        .frameBuffer(new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false))
                        .build(),
                "dialogue", RenderLayer.builder()
                        .spriteBatch(spriteBatch)
                        .shapeRenderer(shapeRenderer)
                        .camera(guiCamera)
                        .postProcessFb(postProcessFb)
                        .frameBuffer(new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false))
                        .build(),
                "game-over", RenderLayer.builder()
                        .spriteBatch(spriteBatch)
                        .shapeRenderer(shapeRenderer)
                        .camera(guiCamera)
                        .postProcessFb(postProcessFb)
                        .frameBuffer(new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false))
                        .build(),
                "game-debug", RenderLayer.builder()
                        .spriteBatch(spriteBatch)
                        .shapeRenderer(shapeRenderer)
                        .camera(gameCamera)
                        .postProcessFb(postProcessFb)
                        .frameBuffer(new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false))
                        .build()
        ));

        // Makes the next full frame skip its update and draw after the rebuild.
        skip = 1;
    }

    /**
     * An external level is loaded using INITIAL_LEVEL as a file path; otherwise the level is
     * looked up by name. The parallax background is set up after the level, and the first levelIn
     * fade is fired here, before resize() has built any layers.
     */
    public void init() {
        levelLoader.clear();
        if (INITIAL_EXTERNAL) {
            levelLoader.load(Gdx.files.external(INITIAL_LEVEL));
        } else {
            levelLoader.load(INITIAL_LEVEL);
        }
        parallaxBackground.init();
        dialogue.load();
        fire(levelIn);
    }

    /**
     * Requires resize() to have created the sprite batch and shape renderer.
     */
    public void destroy() {
        spriteBatch.dispose();
        shapeRenderer.dispose();
        level.clear();
        renderer.clear();
    }

    /**
     * Physics stops while a pickup message or dialogue is active, but AI, missions, camera,
     * triggers and fights keep updating.
     */
    private boolean isWorldUpdating() {
        return !pickupMessage.isActivated() && !dialogue.isActivated();
    }

    /**
     * Systems update in a fixed order on each call, with physics last, after AI, triggers and
     * fights have run for the frame.
     */
    private void updateMain(float delta) {
        aiController.update(delta);
        missionCriteria.update(delta);
        cameraController.update(delta);
        triggerCheck.update(delta);
        fightSystem.update(delta);

        if (isWorldUpdating()) {
            collisionDetection.update(delta);
        }
    }

    /**
     * Calls are made in submission order: background, level, aiController, then the pickup
     * message, dialogue and game-over overlays.
     */
    private void renderMain() {
        parallaxBackground.render();
        level.render();
        aiController.render();
        pickupMessage.render();
        dialogue.render();
        gameOver.render();
    }

    /**
     * Controls are read every frame, even while a transition plays. During a transition, the
     * regular updateMain() call is replaced by the transition's own update.
     */
    public void update(float delta) {
        if (skip++ < SKIPCOUNT) { //skip the first frames after a resize or a new transition
            return;
        }

        controls.update(delta);

        if (playingTransition != null) {
            playingTransition.update(delta);

            // When the transition ends, queued runnables run once and the slot is freed, so the
            // next frame returns to updateMain().
            if (!playingTransition.isActive()) {
                afterTransition.forEach(Runnable::run);
                afterTransition.clear();
                playingTransition = null;
            }
        } else {
            updateMain(delta);
        }
    }

    public void draw(float delta) {
        if (skip++ < SKIPCOUNT) { //skip the first frames after a resize or a new transition
            return;
        }

        // When the playing transition has a draw callback, that callback receives the transition's
        // in-timer in place of renderMain(). Otherwise the batch tint is reset to opaque white
        // first, so a colour left from earlier drawing does not tint the frame.
        renderer.reset();

        if (playingTransition != null && playingTransition.getDraw() != null) {
            playingTransition.getDraw().transition(playingTransition.getInTimer());
        } else {
            spriteBatch.setColor(1f, 1f, 1f, 1f);
            renderMain();
        }

        renderer.render(delta);
    }

    /**
     * Resets the in-timer so the same Transition object can play again, replaces any transition
     * still playing, and skips the next frame.
     */
    public void fire(Transition transition) {
        transition.setInTimer(0f);
        playingTransition = transition;
        skip = 1;
    }

    public void gameOver(String message) {
        GameOver.get().show(message);
    }

    /**
     * killPlayer() also fills nextLevel, so a level exit after a death is ignored until
     * gameOverOut's done callback clears it.
     */
    public void exitLevelTo(String level) {
        if (nextLevel == null) { //Just check if it was not exited already
            nextLevel = level;
            fire(levelOut);
        }
    }

    /**
     * Stores the checkpoint level as the reload target and shows the game over only if it is not
     * already active, so repeated calls show a single message.
     */
    public void killPlayer(String message) {
        setNextLevel(Checkpoint.get().getLevel());
        Level.get().setUseSpawn(null);
        if (!GameOver.get().isActivated()) {
            gameOver(message);
        }
    }

    /**
     * Only key presses and releases are handled, by forwarding them to Controls. Every other input
     * method returns false, leaving that input unhandled.
     */
    @Override
    public boolean keyDown(int keycode) {
        return controls.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        return controls.keyUp(keycode);
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public void setNextLevel(String nextLevel) {
        this.nextLevel = nextLevel;
    }

    /**
     * These getters expose the transitions so callers can pass them to fire().
     */
    public Transition getLevelIn() {
        return levelIn;
    }

    public Transition getPickupMessageIn() {
        return pickupMessageIn;
    }

    public Transition getPickupMessageOut() {
        return pickupMessageOut;
    }

    public Transition getDialogueIn() {
        return dialogueIn;
    }

    public Transition getDialogueOut() {
        return dialogueOut;
    }

    public Transition getGameOverIn() {
        return gameOverIn;
    }

    public Transition getGameOverOut() {
        return gameOverOut;
    }
}
