/*
 * Shows one text message over the game until it is closed. show stores the text, sets activated
 * and fires Gameplay's message-in transition. hide clears activated, sets hiding and fires the
 * message-out transition, and hidden ends the hiding phase. While either flag is set, render
 * queues a full-screen background and the centred text on the Renderer's dialogue passes. Controls
 * closes the message with the next key pressed while it is activated.
 */
package games.colonier.ld48.gameplay.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import games.colonier.ld48.Fonts;
import games.colonier.ld48.Images;
import games.colonier.ld48.gameplay.Gameplay;
import games.colonier.ld48.gameplay.render.Drawable;
import games.colonier.ld48.gameplay.render.Renderer;

/**
 * A message over the stopped world, shown by pickups and triggers until a key closes it.
 */
public final class PickupMessage {
    private static final PickupMessage INSTANCE = new PickupMessage();

    public static PickupMessage get() {
        return INSTANCE;
    }

    private PickupMessage() {
    }

    private boolean activated = false;
    private boolean hiding = false;
    /**
     * Starts empty and keeps the last text after hiding, so the fade-out still shows it.
     */
    private String text = "";

    private final BackgroundDrawable backgroundDrawable = new BackgroundDrawable();
    private final TextDrawable textDrawable = new TextDrawable();

    public void show(final String text) {
        // A show while a message is open replaces its text.
        this.text = text;
        this.activated = true;
        Gameplay.get().fire(Gameplay.get().getPickupMessageIn());
    }

    public void hide() {
        this.hiding = true;
        this.activated = false;
        Gameplay.get().fire(Gameplay.get().getPickupMessageOut());
    }

    /**
     * Drawing continues after hide() until this is called.
     */
    public void hidden() {
        this.hiding = false;
    }

    public boolean isActivated() {
        return this.activated;
    }

    public void render() {
        Renderer renderer = Renderer.get();
        // Drawn while hiding as well, so the message stays on screen through the out transition
        // until hidden() is called.
        if (activated || hiding) {
            renderer.dialogueBackground(backgroundDrawable);
            renderer.dialogue(textDrawable);
        }
    }

    private class BackgroundDrawable implements Drawable {
        @Override
        public void useSpriteBatch(final SpriteBatch spriteBatch) {
            spriteBatch.setColor(1, 1, 1, 1);
            // Stretched over the whole screen, as the dialogue draws it.
            spriteBatch.draw(Images.get().ui("dialog-room-prompt"), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    private class TextDrawable implements Drawable {
        @Override
        public void useSpriteBatch(final SpriteBatch spriteBatch) {
            var font = Fonts.get().getDialog22();
            font.setColor(Color.WHITE);
            spriteBatch.setColor(1, 1, 1, 1);
            // Measured first so the wrapped text is centred vertically in the middle half.
            var layout = new GlyphLayout(font, text, Color.WHITE, Gdx.graphics.getWidth() / 2f, Align.center, true);
            // The y given is the top of the text. With a 720-pixel screen and a 100-pixel layout,
            // y is 410 and the text spans 410 down to 310, centred on 360. The x of 320 and the
            // wrap width of 640 on a 1280-pixel screen keep it to the middle half.
            font.draw(spriteBatch, layout, Gdx.graphics.getWidth() / 4f, (Gdx.graphics.getHeight() + layout.height) / 2f);
        }
    }
}
