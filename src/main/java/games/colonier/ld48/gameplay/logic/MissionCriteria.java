package games.colonier.ld48.gameplay.logic;

import games.colonier.ld48.gameplay.Gameplay;

/**
 * Opens the level's exits once the player has completed its required pickups.
 */
public final class MissionCriteria {
    private static final MissionCriteria INSTANCE = new MissionCriteria();

    public static MissionCriteria get() {
        return INSTANCE;
    }

    private MissionCriteria() {
    }

    private int completed = 0;

    /**
     * Called by each level load; the count of the level to reach is its requiredPickups.
     */
    public void reset() {
        completed = 0;
    }

    public void requiredPickupCompleted() {
        completed++;
    }

    public void update(float delta) {
        var level = Level.get();
        if (completed < level.getRequiredPickups()) return;

        var position = level.getPlayer().getBody().getPosition();
        for (var exit : level.getExitPoints()) {
            if (!exit.getRect().contains(position)) continue;
            if (exit.isLastLevel()) {
                if (!GameOver.get().isActivated()) {
                    Gameplay.get().gameOver(exit.getMissionMessage());
                }
            } else {
                level.setUseSpawn(exit.getNextSpawn());
                Gameplay.get().exitLevelTo(exit.getNextLevel());
            }
            return;
        }
    }
}
