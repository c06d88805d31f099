package games.colonier.ld48.gameplay.logic;

import com.badlogic.gdx.Input;

/**
 * Keyboard input: closes the game-over screen and messages, picks dialogue options, and moves
 * the player with the held keys.
 */
public final class Controls {
    private static final Controls INSTANCE = new Controls();

    public static Controls get() {
        return INSTANCE;
    }

    private Controls() {
    }

    public static final float WALK_SPEED = 250f;
    public static final float JUMP_SPEED = 700f;

    private boolean left = false;
    private boolean right = false;
    private boolean jump = false;

    public boolean keyDown(int keycode) {
        // An open screen takes the key before movement does.
        if (GameOver.get().isActivated()) {
            GameOver.get().hide();
            return true;
        }
        if (PickupMessage.get().isActivated()) {
            PickupMessage.get().hide();
            return true;
        }
        if (Dialogue.get().isActivated()) {
            for (var option : Dialogue.get().getOptions()) {
                if (option.getKey() == keycode) {
                    option.getAction().run();
                    return true;
                }
            }
        }
        return setHeld(keycode, true);
    }

    public boolean keyUp(int keycode) {
        return setHeld(keycode, false);
    }

    private boolean setHeld(int keycode, boolean held) {
        switch (keycode) {
            case Input.Keys.LEFT:
            case Input.Keys.A:
                left = held;
                return true;
            case Input.Keys.RIGHT:
            case Input.Keys.D:
                right = held;
                return true;
            case Input.Keys.SPACE:
            case Input.Keys.UP:
            case Input.Keys.W:
                jump = held;
                return true;
            default:
                return false;
        }
    }

    public void update(float delta) {
        var body = Level.get().getPlayer().getBody();
        body.getMovement().x = ((right ? 1f : 0f) - (left ? 1f : 0f)) * WALK_SPEED;
        // A jump starts only from the ground, so holding the key does not fly.
        if (jump && body.getState() != Body.State.Falling) {
            body.getMovement().y = JUMP_SPEED;
        }
    }
}
