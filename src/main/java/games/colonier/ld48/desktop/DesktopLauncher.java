/*
 * Starts the game in a desktop LWJGL window. Command-line flags are read first. The window then
 * either takes the desktop's full resolution or, with --windowed, becomes a fixed 1280×720 window
 * that cannot be resized.
 */
package games.colonier.ld48.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import games.colonier.ld48.LD48Game;
import games.colonier.ld48.gameplay.Gameplay;

public class DesktopLauncher {
    private static int width = 1280;
    private static int height = 720;
    private static boolean fullscreen = true;

    private static void processArgs(String[] args, LwjglApplicationConfiguration config) {
        for (int i = 0; i < args.length; i++) {
            // --level must be followed by a level file path, which Gameplay.init() loads as an
            // external file instead of a built-in level name. The extra increment skips past that
            // path.
            if ("--level".equals(args[i])) {
                Gameplay.INITIAL_EXTERNAL = true;
                Gameplay.INITIAL_LEVEL = args[i + 1];
                i++;
            } else if ("--windowed".equals(args[i])) {
                fullscreen = false;
            }
        }
    }

    public static void main(String[] args) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        processArgs(args, config);

        config.addIcon("icon.png", Files.FileType.Internal);
        if (fullscreen) {
            config.fullscreen = fullscreen;
            // Fullscreen takes its width and height from the desktop's current display mode, so
            // the game renders at the monitor's native size.
            config.width = LwjglApplicationConfiguration.getDesktopDisplayMode().width;
            config.height = LwjglApplicationConfiguration.getDesktopDisplayMode().height;
        } else {
            config.width = width;
            config.height = height;
            config.title = "Dr. Deeper";
            config.resizable = false;
        }

        new LwjglApplication(new LD48Game(), config);
    }
}
