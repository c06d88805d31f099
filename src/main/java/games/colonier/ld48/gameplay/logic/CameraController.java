/*
 * Keeps the world camera centred on the player's body. It holds the camera handed to init, and
 * update copies the body's centre into it and recomputes its matrices, so update must not run
 * before init or before a level has made a player.
 */
package games.colonier.ld48.gameplay.logic;

import com.badlogic.gdx.graphics.OrthographicCamera;

import lombok.Getter;

/**
 * Keeps the world camera centred on the player.
 */
public final class CameraController {
    private static final CameraController INSTANCE = new CameraController();

    public static CameraController get() {
        return INSTANCE;
    }

    private CameraController() {
    }

    @Getter
    private OrthographicCamera camera;

    public void init(OrthographicCamera camera) {
        this.camera = camera;
    }

    public void update(float delta) {
        var position = Level.get().getPlayer().getBody().getPosition();
        camera.position.set(position.x, position.y, 0f);
        camera.update();
    }
}
