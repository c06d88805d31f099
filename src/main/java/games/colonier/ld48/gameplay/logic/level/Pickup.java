/*
 * Builds pickups from rectangle map objects and holds each one's position, reach radius, drawable,
 * pickup action and dead flag. A message pickup saves a checkpoint, shows a text and may count
 * toward the mission. A dialog pickup parses speaker lines and keyed options from map properties
 * and opens a dialogue. Its options either advance the mission, exit to another level or spawn a
 * chasing enemy. Both kinds use a 60 by 60 icon and the same radius.
 */
package games.colonier.ld48.gameplay.logic.level;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Vector2;

import games.colonier.ld48.Images;
import games.colonier.ld48.gameplay.Gameplay;
import games.colonier.ld48.gameplay.logic.Body;
import games.colonier.ld48.gameplay.logic.Checkpoint;
import games.colonier.ld48.gameplay.logic.Dialogue;
import games.colonier.ld48.gameplay.logic.Level;
import games.colonier.ld48.gameplay.logic.MissionCriteria;
import games.colonier.ld48.gameplay.logic.PickupMessage;
import games.colonier.ld48.gameplay.render.Drawable;
import games.colonier.ld48.gameplay.render.ImageBox;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Pickup {
    /**
     * The reach radius used by both factories, independent of the 60-unit icon size.
     */
    public static final float PICKUP_RADIUS = 30f;

    @Getter
    private final Vector2 position;
    @Getter
    private final float radius;
    @Getter
    private final Runnable onPickup;
    @Getter
    private final Drawable drawable;

    @Getter
    @Setter
    private boolean dead;

    public static Pickup pickupMessage(Level level, MapObject object) {
        if (object instanceof RectangleMapObject) {
            var rect = ((RectangleMapObject) object).getRectangle();
            // Only the position is scaled from tiles; width and height are forced to 60. The map
            // object's rectangle is changed in place.
            rect.x *= level.getTileWidth();
            rect.y *= level.getTileHeight();
            rect.width = 60f;
            rect.height = 60f;
            // The position is the icon's centre. For example, a corner at (64, 128) gives (94,
            // 158).
            return Pickup.builder()
                    .onPickup(() -> {
                        // The checkpoint is the player's position at the moment of pickup, not the
                        // pickup's own position.
                        Checkpoint.get().set(Level.get(), Level.get().getPlayer().getBody().getPosition());
                        PickupMessage.get().show(object.getProperties().get("message", String.class));
                        // A missing required property counts as false, so only flagged messages
                        // advance the mission.
                        if (object.getProperties().containsKey("required") && object.getProperties().get("required", Boolean.class)) {
                            MissionCriteria.get().requiredPickupCompleted();
                        }
                    })
                    .radius(PICKUP_RADIUS)
                    .position(new Vector2(rect.x + 0.5f * rect.width, rect.y + 0.5f * rect.height))
                    .drawable(new ImageBox(rect, Images.get().pickup(level.getMessagePickupImage())))
                    .build();
        } else {
            throw new IllegalArgumentException("No way to convert " + object + " to pickup message!");
        }
    }

    public static Pickup pickupDialog(Level level, MapObject object) {
        if (object instanceof RectangleMapObject) {
            var rect = ((RectangleMapObject) object).getRectangle();
            rect.x *= level.getTileWidth();
            rect.y *= level.getTileHeight();
            rect.width = 60f;
            rect.height = 60f;

            // Both properties must be present, since split on a missing one throws.
            var sentencesText = object.getProperties().get("sentences", String.class);
            var optionsText = object.getProperties().get("options", String.class);
            // Each line is "speaker: text", split at its first colon only, so the text may hold
            // colons. A line without a colon throws.
            var sentences = Arrays.stream(sentencesText.split("\n"))
                    .map(s -> s.split(":", 2))
                    .map(arr -> Dialogue.DialogueSentence.builder()
                            .speaker(arr[0].strip())
                            .text(arr[1].strip())
                            .build())
                    .collect(Collectors.toList());
            // outcome decides the positive branch below. If absent, a required pickup is counted
            // and the dialogue closes. NEXT_LEVEL exits to nextLevel. Any other value only sets
            // the checkpoint.
            var outcome = object.getProperties().get("outcome", String.class);
            var nextLevel = object.getProperties().get("nextLevel", String.class);

            var mission = MissionCriteria.get();

            // The lambdas capture the MissionCriteria instance obtained when the pickup is built,
            // not when an option is chosen.
            Runnable onPositive = () -> {
                Checkpoint.get().set(Level.get(), Level.get().getPlayer().getBody().getPosition());
                if (outcome != null) {
                    switch (outcome) {
                        case "NEXT_LEVEL":
                            Dialogue.get().hide();
                            Dialogue.get().setHiding(false);
                            Gameplay.get().exitLevelTo(nextLevel);
                            break;
                    }
                } else {
                    mission.requiredPickupCompleted();
                    Dialogue.get().hide();
                }
            };
            Runnable onNegative = () -> {
                Checkpoint.get().set(Level.get(), Level.get().getPlayer().getBody().getPosition());
                // The negative choice spawns a chasing enemy at the player and still counts the
                // required pickup, so either answer advances the mission.
                var enemy = new Enemy();
                var enemyBox = Enemy.SIMPLE_BOX(enemy);
                // Copies the player box's corner, so the enemy appears right over the player.
                enemyBox.getRect().x = Level.get().getPlayer().getBox().getRect().x;
                enemyBox.getRect().y = Level.get().getPlayer().getBox().getRect().y;
                enemy.setBox(enemyBox);
                // The body radius is 40% of the box width: 64 × 0.4 = 25.6.
                enemy.setBody(new Body(enemyBox.getRect().width * 0.4f));
                // The body's position is set to the box centre before the body is updated from the
                // rectangle.
                enemyBox.getRect().getCenter(enemy.getBody().getPosition());
                enemy.getBody().update(enemyBox.getRect());
                enemy.setAi(Enemy.SIMPLE());
                Level.get().addEnemies(enemy);
                mission.requiredPickupCompleted();
                Dialogue.get().hide();
            };
            // Lines that don't match the pattern are dropped without error, and find lets a match
            // start anywhere in the line. For example, "(Y:+) Sure" yields key Y, the positive
            // action and the text "Sure".
            var options = Arrays.stream(optionsText.split("\n"))
                    .map(OPTION_PATTERN::matcher)
                    .filter(Matcher::find)
                    .map(m -> Dialogue.DialogueOption.builder()
                            .keyCode(m.group(1))
                            .action("+".equals(m.group(2)) ? onPositive : onNegative)
                            .key(Input.Keys.valueOf(m.group(1)))
                            .text(m.group(3))
                            .build()
                    )
                    .collect(Collectors.toList());

            return Pickup.builder()
                    .onPickup(() -> {
                        // The dialogue opens on every pickup, and nothing here sets the dead flag.
                        Dialogue.get().show(sentences, options);
                    })
                    .radius(PICKUP_RADIUS)
                    .position(new Vector2(rect.x + 0.5f * rect.width, rect.y + 0.5f * rect.height))
                    .drawable(new ImageBox(rect, Images.get().pickup(level.getMessagePickupImage())))
                    .build();
        } else {
            throw new IllegalArgumentException("No way to convert " + object + " to pickup dialog!");
        }
    }

    // Option lines look like "(k:+) text": key, positive or negative outcome, then the shown text.
    private static final Pattern OPTION_PATTERN = Pattern.compile("\\(([a-zA-Z0-9]):([+-])\\) (.*)");

    /**
     * The builder goes through this constructor, so an unset dead defaults to false and an unset
     * radius to 0.
     */
    @Builder
    Pickup(Vector2 position, float radius, Runnable onPickup, Drawable drawable, boolean dead) {
        this.position = position;
        this.radius = radius;
        this.onPickup = onPickup;
        this.drawable = drawable;
        this.dead = dead;
    }
}
