package games.colonier.ld48.gameplay.logic.level;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import games.colonier.ld48.Images;
import games.colonier.ld48.gameplay.logic.Body;
import games.colonier.ld48.gameplay.render.ImageBox;

import lombok.Getter;
import lombok.Setter;

@Getter
public final class Player {
    private final ImageBox box = new ImageBox(new Rectangle(0f, 0f, 64f, 64f), Images.get().player("player"));
    // The same proportion as the enemy's body to its box.
    private final Body body = new Body(box.getRect().width * 0.4f);
    /**
     * 1 is full health; FightSystem kills the player at 0.
     */
    @Setter
    private float hp = 1f;

    /**
     * The body's centre starts at the given position.
     */
    public Player(Vector2 position) {
        body.getPosition().set(position);
        body.update(box.getRect());
    }
}
