// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/**
 * A player tries to sleep in the bed at pos. A listener that sets a problem refuses the sleep with
 * it; with none set (null) the usual checks decide.
 */
public class PlayerSleepInBedEvent extends PlayerEvent {
    private final BlockPos pos;
    private Player.BedSleepingProblem result;

    public PlayerSleepInBedEvent(Player player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public Player.BedSleepingProblem getResultStatus() {
        return result;
    }

    public void setResult(Player.BedSleepingProblem result) {
        this.result = result;
    }

    /** The bed's position, or null when there is none. */
    public BlockPos getPos() {
        return pos;
    }
}
