// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/**
 * A player leaves the bed. When the night has passed and the level wakes every sleeper, both flags
 * are false; a player who gets up early (or is woken on their own) has wakeImmediately and updateLevel
 * (the level recounts its sleepers) set.
 */
public class PlayerWakeUpEvent extends PlayerEvent {
    private final boolean wakeImmediately;
    private final boolean updateLevel;

    public PlayerWakeUpEvent(Player player, boolean wakeImmediately, boolean updateLevel) {
        super(player);
        this.wakeImmediately = wakeImmediately;
        this.updateLevel = updateLevel;
    }

    public boolean wakeImmediately() {
        return wakeImmediately;
    }

    public boolean updateLevel() {
        return updateLevel;
    }
}
