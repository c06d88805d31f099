/*
 * Singleton that holds the current conversation's sentences and answer options and draws them
 * through three Drawables passed to the Renderer each frame. load() must run before the first
 * render, because it supplies the room panels, furniture and player portrait. show() copies in the
 * lists, takes the other speaker's portrait from Level, and fires Gameplay's dialogue-in
 * transition. hide() fires dialogue-out. render() keeps drawing while activated or hiding, so the
 * scene stays visible during the out transition. Most layout values are given for a
 * 1080-pixel-high screen and multiplied by height / 1080.
 */
package games.colonier.ld48.gameplay.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import games.colonier.ld48.Fonts;
import games.colonier.ld48.Images;
import games.colonier.ld48.gameplay.Gameplay;
import games.colonier.ld48.gameplay.render.Drawable;
import games.colonier.ld48.gameplay.render.Renderer;
import games.colonier.ld48.gameplay.render.RendererClient;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

public final class Dialogue {
    private final static Dialogue INSTANCE = new Dialogue();
    public static Dialogue get() { return INSTANCE; }

    private Dialogue() {}

    private final DialogueBackgroundDrawable dialogueBackgroundDrawable = new DialogueBackgroundDrawable();
    private final DialogueCharactersDrawable dialogueCharactersDrawable = new DialogueCharactersDrawable();
    private final DialogueTextDrawable dialogueTextDrawable = new DialogueTextDrawable();

    @Builder
    @Getter
    public static class DialogueSentence {
        private String speaker;
        private String text;
    }

    @Builder
    @Getter
    public static class DialogueOption {
        private String text;
        private int key;
        private String keyCode;
        private Runnable action;
        private boolean isCorrect;
    }

    /**
     * The *1080 offsets are pixels on a 1080-high reference screen and are multiplied by scale1080
     * when used. CHARACTER_SIZE is an absolute pixel width and is not scaled.
     */
    public final static float SENTENCE_OFFSETX_1080 = 120;
    public final static float TEXT_OFFSETX1080 = 100;
    public final static float TEXT_OFFSETY1080 = 100;

    public final static float OPTION_OFFSETX1080 = 130;
    public final static float OPTION_OFFSETY1080 = 760;
    public final static float OPTION_BOTTOM1080 = 1000;

    public final static float CHARACTER_SIZE = 210;

    @Getter
    private boolean activated = false;
    @Setter
    private boolean hiding = false;
    /**
     * Both lists are filled only through show(), which copies the caller's elements, so later
     * changes to the caller's lists do not reach the drawn dialogue.
     */
    private List<DialogueSentence> sentences = new ArrayList<>();
    @Getter
    private List<DialogueOption> options = new ArrayList<>();



    /**
     * Furniture offsets are fractions of the screen size, and pixelOffset is then added in
     * unscaled pixels.
     */
    public void load() {
        dialogueCharactersDrawable.playerCharacterImage = Images.get().character("character-2-color");
        dialogueCharactersDrawable.bgFurnitures.add(Furniture.builder().tex(Images.get().ui("furniture-plant")).offset(new Vector2(.5f, -.05f)).pixelOffset(new Vector2(0, 0)).size(600).build());
        dialogueCharactersDrawable.bgFurnitures.add(Furniture.builder().tex(Images.get().ui("furniture-sofa")).offset(new Vector2(0.5f, 0)).pixelOffset(new Vector2(-200, -100)).size(600).build());
        // The table sits at -0.1 of the height, so on a 1080-high screen its bottom edge is 108
        // pixels below the screen and it is partly cut off.
        dialogueCharactersDrawable.fgFurnitures.add(Furniture.builder().tex(Images.get().ui("furniture-table")).offset(new Vector2(0.55f, -.1f)).pixelOffset(new Vector2(0, 0)).size(400).build());
        dialogueBackgroundDrawable.room = Images.get().ui("dialog-room");
        dialogueBackgroundDrawable.roomPrompt = Images.get().ui("dialog-room-prompt");
        dialogueBackgroundDrawable.dialogOptions = Images.get().ui("dialog-options");
    }

    public void show(List<DialogueSentence> sentences, List<DialogueOption> options) {
        this.sentences.clear();
        this.options.clear();
        this.sentences.addAll(sentences);
        this.options.addAll(options);
        // The other speaker's portrait is looked up again on every show(), so it follows whatever
        // Level currently reports.
        dialogueCharactersDrawable.characterImage = Images.get().character(Level.get().getDialogueCharacterImage());
        activated = true;
        Gameplay.get().fire(Gameplay.get().getDialogueIn());
    }

    public void hide() {
        // hiding stays true until set false through the setter; until then render() keeps drawing
        // after deactivation.
        hiding = true;
        activated = false;
        Gameplay.get().fire(Gameplay.get().getDialogueOut());
    }

    public void render() {
        RendererClient renderer = Renderer.get();
        // Background goes to its own renderer layer first; text and characters share the dialogue
        // layer.
        if(activated || hiding) {
            renderer.dialogueBackground(dialogueBackgroundDrawable);
            renderer.dialogue(dialogueTextDrawable);
            renderer.dialogue(dialogueCharactersDrawable);
        }
    }

    private class DialogueTextDrawable implements Drawable {
        @Override
        public void useSpriteBatch(SpriteBatch spriteBatch) {
            Fonts.get().getDialog22().setColor(Color.WHITE);
            Fonts.get().getDialogBold22().setColor(Color.WHITE);
            spriteBatch.setColor(Color.WHITE);
            // At 720 pixels high, scale1080 is 0.667, so speaker names start at x 66.7 and
            // sentence text at 66.7 + 80 = 146.7.
            float scale1080 = Gdx.graphics.getHeight() / 1080f;

            float sentenceY = Gdx.graphics.getHeight() - TEXT_OFFSETY1080 * scale1080;
            for(DialogueSentence sentence : sentences) {
                Fonts.get().getDialogBold22().draw(spriteBatch, sentence.speaker, TEXT_OFFSETX1080 * scale1080, sentenceY, Gdx.graphics.getWidth() / 8f, Align.left, true);
                GlyphLayout textBounds = Fonts.get().getDialog22().draw(spriteBatch, sentence.text, TEXT_OFFSETX1080 * scale1080 + SENTENCE_OFFSETX_1080 * scale1080, sentenceY, Gdx.graphics.getWidth() / 2f, Align.left, true);
                // Each entry moves down by the wrapped height of its text plus 12 unscaled pixels,
                // so long wrapped sentences push later ones lower.
                sentenceY -= textBounds.height + 12;
            }

            // Options start below the options panel's top. At 720 high the first row is at 720 -
            // 506.7 - 40 = 173.3.
            sentenceY = Gdx.graphics.getHeight() - OPTION_OFFSETY1080 * scale1080 - 40;
            for(DialogueOption option : options) {
                Fonts.get().getDialogBold22().draw(spriteBatch, "(" + option.getKeyCode() + ")", OPTION_OFFSETX1080 * scale1080 + 30, sentenceY, Gdx.graphics.getWidth() / 8f, Align.left, true);
                // Wrap width is half the screen minus the text's start x, so option text ends at
                // the screen's horizontal midpoint.
                GlyphLayout textBounds = Fonts.get().getDialog22().draw(spriteBatch, option.getText(), OPTION_OFFSETX1080 * scale1080 + SENTENCE_OFFSETX_1080 * scale1080, sentenceY, Gdx.graphics.getWidth() / 2f - (OPTION_OFFSETX1080 * scale1080 + SENTENCE_OFFSETX_1080 * scale1080), Align.left, true);
                sentenceY -= textBounds.height + 12;
            }
        }
    }

    /**
     * size is the target drawn width in pixels. Height follows the aspect ratio of the backing
     * texture, not of the region.
     */
    @Builder
    static class Furniture {
        private final TextureRegion tex;
        private final Vector2 offset;
        @Builder.Default
        private Vector2 pixelOffset = new Vector2(0, 0);
        private final float size;
    }

    private class DialogueCharactersDrawable implements Drawable {
        private TextureRegion characterImage = null;
        private TextureRegion playerCharacterImage = null;
        private List<Furniture> bgFurnitures = new ArrayList<>();
        private List<Furniture> fgFurnitures = new ArrayList<>();

        @Override
        public void useSpriteBatch(SpriteBatch spriteBatch) {

            // fScale is size / texture width, so the drawn width always equals size. A 600-wide
            // sofa stays 600 pixels at any resolution.
            bgFurnitures.forEach(f -> {
                float fScale = f.size / f.tex.getTexture().getWidth();
                spriteBatch.draw(
                        f.tex,
                        Gdx.graphics.getWidth() * f.offset.x + f.pixelOffset.x,
                        Gdx.graphics.getHeight() * f.offset.y + f.pixelOffset.y,
                        fScale * f.tex.getTexture().getWidth(),
                        fScale * f.tex.getTexture().getHeight()
                );
            });

            // Characters are drawn after the background furniture and before the foreground
            // furniture, so the table can overlap their lower bodies.
            if(characterImage != null) {
                float charScale = CHARACTER_SIZE / characterImage.getTexture().getWidth();
                // 2/4 × 1.024 puts the other speaker at 51.2% of the width, for example x 983 on a
                // 1920-wide screen, standing on the bottom edge.
                spriteBatch.draw(
                        characterImage,
                        2f * Gdx.graphics.getWidth() / 4f * 1.024f,
                        0,
                        characterImage.getTexture().getWidth() * charScale,
                        characterImage.getTexture().getHeight() * charScale
                );
            }

            if(playerCharacterImage != null) {
                float charScale = CHARACTER_SIZE / playerCharacterImage.getTexture().getWidth();
                // The player sits at three quarters of the width and is drawn 1.15 times larger,
                // for example 210 × 1.15 = 241.5 pixels wide.
                spriteBatch.draw(
                        playerCharacterImage,
                        3f * Gdx.graphics.getWidth() / 4f,
                        0,
                        playerCharacterImage.getTexture().getWidth() * charScale * 1.15f,
                        playerCharacterImage.getTexture().getHeight() * charScale * 1.15f
                );
            }

            fgFurnitures.forEach(f -> {
                float fScale = f.size / f.tex.getTexture().getWidth();
                spriteBatch.draw(
                        f.tex,
                        Gdx.graphics.getWidth() * f.offset.x + f.pixelOffset.x,
                        Gdx.graphics.getHeight() * f.offset.y + f.pixelOffset.y,
                        fScale * f.tex.getTexture().getWidth(),
                        fScale * f.tex.getTexture().getHeight()
                );
            });
        }
    }

    private class DialogueBackgroundDrawable implements Drawable {
        private TextureRegion room = null;
        private TextureRegion roomPrompt = null;
        private TextureRegion dialogOptions = null;

        @Override
        public void useSpriteBatch(SpriteBatch spriteBatch) {
            // The prompt room image is stretched over the whole screen without keeping its aspect
            // ratio.
            if(roomPrompt != null) {
                spriteBatch.draw(
                        roomPrompt, 0, 0,
                        Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
            if(dialogOptions != null) {
                float scale1080 = Gdx.graphics.getHeight() / 1080f;
                // The options panel is 240 reference pixels high and keeps its aspect ratio. Its x
                // scales with the screen, but its y is a fixed 60 pixels.
                float dialogOptionsHeight = 240 * scale1080;
                float dialogOptionsScale = dialogOptionsHeight / dialogOptions.getTexture().getHeight();

                spriteBatch.draw(dialogOptions, OPTION_OFFSETX1080 * scale1080, 60, dialogOptionsScale * dialogOptions.getTexture().getWidth(), dialogOptionsScale * dialogOptions.getTexture().getHeight());
            }
        }

    }




}
