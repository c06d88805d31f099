/*
 * Singleton that holds the tone-map shader, compiled from internal vertex and fragment files.
 */
package games.colonier.ld48.gameplay.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import lombok.Getter;

public final class Shaders {
    private static final Shaders INSTANCE = new Shaders();
    public static Shaders get() { return INSTANCE; }

    @Getter
    private ShaderProgram toneMap;

    private Shaders() {}

    /**
     * Needs the graphics context, so call it once that context exists; getToneMap returns null
     * before then.
     */
    public void load() {
        toneMap = new ShaderProgram(
                Gdx.files.internal("shaders/spritebatch.vertex.glsl"),
                Gdx.files.internal("shaders/tonemap.fragment.glsl")
        );
    }
}
