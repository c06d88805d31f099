/*
 * Singleton that shows a centred game-over message. show() stores the text and fires Gameplay's
 * game-over-in transition. hide() fires the out transition but keeps drawing through the hiding
 * flag until hidden() clears it. render() submits the drawable to the renderer's game-over layer
 * while either flag is set.
 */
package games.colonier.ld48.gameplay.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import games.colonier.ld48.Fonts;
import games.colonier.ld48.gameplay.Gameplay;
import games.colonier.ld48.gameplay.render.Drawable;
import games.colonier.ld48.gameplay.render.Renderer;

public final class GameOver {
    private final static GameOver INSTANCE = new GameOver();

    public static GameOver get() {
        return INSTANCE;
    }

    private GameOver() {}

    private boolean activated = false;
    private boolean hiding = false;
    private String text = "Game over.";

    private final GameOverDrawable drawable = new GameOverDrawable();

    public void show(final String text) {
        this.text = text;
        this.activated = true;
        Gameplay.get().fire(Gameplay.get().getGameOverIn());
    }

    public void hide() {
        this.hiding = true;
        this.activated = false;
        Gameplay.get().fire(Gameplay.get().getGameOverOut());
    }

    /**
     * Must be called once the out transition ends, or render() keeps drawing the message
     * indefinitely.
     */
    public void hidden() {
        this.hiding = false;
    }

    public void render() {
        if (activated || hiding) {
            Renderer.get().gameOver(drawable);
        }
    }

    private class GameOverDrawable implements Drawable {
        @Override
        public void useSpriteBatch(final SpriteBatch spriteBatch) {
            Fonts.get().getMain32().setColor(1, 1, 1, 1);
            spriteBatch.setColor(1, 1, 1, 1);
            // The text is laid out first with the same wrap width to measure its height. The
            // following draw shifts it down by half that height, centring it vertically.
            GlyphLayout layout = Fonts.get().getMain32().getCache().addText(text, Gdx.graphics.getWidth() / 4f, Gdx.graphics.getHeight() / 2f, Gdx.graphics.getWidth() / 2f, Align.center, true);
            Fonts.get().getMain32().draw(spriteBatch, text, Gdx.graphics.getWidth() / 4f, Gdx.graphics.getHeight() / 2f - layout.height * 0.5f, Gdx.graphics.getWidth() / 2f, Align.center, true);
        }
    }

    public boolean isActivated() {
        return this.activated;
    }
}
