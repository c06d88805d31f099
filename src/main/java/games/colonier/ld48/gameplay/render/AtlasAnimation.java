/*
 * Describes a strip animation as a texture region, a frame count and seconds per frame, built
 * through a Lombok builder; only frameTime can change after building.
 */
package games.colonier.ld48.gameplay.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import lombok.Builder;
import lombok.Builder.Default;
import lombok.Getter;
import lombok.Setter;

@Getter
@Builder
public final class AtlasAnimation {
    private TextureRegion atlas;
    @Default
    private int frameCount = 0;
    @Setter
    @Default
    private float frameTime = 0f;
}
