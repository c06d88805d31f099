/*
 * Describes a level exit area and its destination: next level, spawn name, mission message and a
 * last-level flag. exitPoint builds one from a rectangle map object. It treats the rectangle as
 * tile units, scales it to world units and reads the destination from the object's properties.
 */
package games.colonier.ld48.gameplay.logic.level;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import games.colonier.ld48.gameplay.logic.Level;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Builder
public class ExitPoint {
    private final Rectangle rect;
    private final String name;
    private final String missionMessage;
    private final String nextLevel;
    @Builder.Default
    private final String nextSpawn = "default";
    @Setter
    @Builder.Default
    private boolean lastLevel = false;

    public static ExitPoint exitPoint(Level level, MapObject object) {
        if (object instanceof RectangleMapObject) {
            var rect = ((RectangleMapObject) object).getRectangle();
            // The map object's own rectangle is scaled in place, so converting the same object
            // twice scales it twice. For example, x 3 with 32-wide tiles becomes 96.
            rect.x *= level.getTileWidth();
            rect.y *= level.getTileHeight();
            rect.width *= level.getTileWidth();
            rect.height *= level.getTileHeight();
            // name is never set here, so it stays null. nextSpawn falls back to "default" when the
            // property is absent.
            return builder()
                    .nextLevel(object.getProperties().get("nextLevel", String.class))
                    .nextSpawn(object.getProperties().get("nextSpawn", "default", String.class))
                    .missionMessage(object.getProperties().get("missionMessage", String.class))
                    .rect(rect)
                    .lastLevel(
                            object.getProperties().containsKey("lastLevel") &&
                            object.getProperties().get("lastLevel", Boolean.class))
                    .build();
        } else {
            throw new IllegalArgumentException("No way to convert " + object + " to exit point!");
        }
    }
}
