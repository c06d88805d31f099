/*
 * Holds four bitmap fonts in one shared instance. load() reads them from internal .fnt files and
 * must run before the getters, which return null until then.
 */
package games.colonier.ld48;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public final class Fonts {
    private static final Fonts INSTANCE = new Fonts();

    private BitmapFont main16 = null;
    private BitmapFont main32 = null;
    private BitmapFont dialog22 = null;
    private BitmapFont dialogBold22 = null;

    private Fonts() {
    }

    public static Fonts get() {
        return INSTANCE;
    }

    public void load() {
        main16 = new BitmapFont(Gdx.files.internal("fonts/vanilla-whale-16/font.fnt"));
        main32 = new BitmapFont(Gdx.files.internal("fonts/vanilla-whale-32/font.fnt"));

        dialog22 = new BitmapFont(Gdx.files.internal("fonts/dialog-22/font.fnt"));
        // Markup lets text drawn with the dialog fonts switch colour through inline colour tags.
        // Both dialog fonts enable it; the two main fonts do not.
        dialog22.getData().markupEnabled = true;

        dialogBold22 = new BitmapFont(Gdx.files.internal("fonts/dialog-bold-22/font.fnt"));
        dialogBold22.getData().markupEnabled = true;
    }

    public BitmapFont getMain16() {
        return main16;
    }

    public BitmapFont getMain32() {
        return main32;
    }

    public BitmapFont getDialog22() {
        return dialog22;
    }

    public BitmapFont getDialogBold22() {
        return dialogBold22;
    }
}
