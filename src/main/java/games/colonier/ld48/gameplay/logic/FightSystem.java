package games.colonier.ld48.gameplay.logic;

import games.colonier.ld48.gameplay.Gameplay;
import games.colonier.ld48.gameplay.logic.level.Player;

public final class FightSystem {

    private FightSystem() {

    }

    private static final FightSystem INSTANCE = new FightSystem();

    public static FightSystem get() {
        return INSTANCE;
    }

    public void update(final float delta) {
        Level level = Level.get();
        Player player = level.getPlayer();

        // The small threshold also catches float remainders just above zero. This runs every
        // update, so killPlayer is called each frame while hp stays at or below it.
        if (player.getHp() <= 0.0001f) {
            Gameplay.get().killPlayer("You died.");
        }
    }
}
