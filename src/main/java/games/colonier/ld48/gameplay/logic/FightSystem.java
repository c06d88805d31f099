/*
 * Checks on each update whether the player's health has reached zero, within a 0.0001 margin. If
 * it has, asks Gameplay to kill the player with a death message.
 */
package games.colonier.ld48.gameplay.logic;

import games.colonier.ld48.gameplay.Gameplay;

public final class FightSystem {

    private FightSystem() {

    }

    private static final FightSystem INSTANCE = new FightSystem();

    public static FightSystem get() {
        return INSTANCE;
    }

    public void update(final float delta) {
        if (Level.get().getPlayer().getHp() <= 0.0001f) {
            Gameplay.get().killPlayer("You died.");
        }
    }
}
