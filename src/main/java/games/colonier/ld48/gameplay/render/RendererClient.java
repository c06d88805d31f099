/*
 * Names the eight layers a caller can queue a drawable on for the current frame; Renderer adds
 * each drawable to the matching RenderLayer.
 */
package games.colonier.ld48.gameplay.render;

public interface RendererClient {
    void parallaxBackground(final Drawable drawable);
    void tile(final Drawable drawable);
    void gameDebug(final Drawable drawable);
    void object(final Drawable drawable);
    void worldTop(final Drawable drawable);
    void dialogueBackground(final Drawable drawable);
    void dialogue(final Drawable drawable);
    void gameOver(final Drawable drawable);
}
