/*
 * A singleton that, on each update, tests the player body's position against every trigger
 * rectangle of the current level. It calls the run action of each trigger containing that
 * position, passing the trigger itself, unless the trigger is already marked as triggered.
 */
package games.colonier.ld48.gameplay.logic;

/**
 * Runs the triggers whose area contains the player.
 */
public final class TriggerCheck {
    private static final TriggerCheck INSTANCE = new TriggerCheck();

    public static TriggerCheck get() {
        return INSTANCE;
    }

    private TriggerCheck() {
    }

    public void update(float dt) {
        var level = Level.get();
        for (var trigger : level.getTriggers()) {
            if (trigger.getRectangle().contains(level.getPlayer().getBody().getPosition())) {
                // Nothing here sets the triggered flag. If a trigger's action leaves it unset, the
                // action runs again on each update while the player stays inside.
                if (trigger.getRun() != null && !trigger.isTriggered()) {
                    trigger.getRun().accept(trigger);
                }
            }
        }
    }
}
