// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** The game mode of one server player. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** changeGameModeForPlayer: false when the mode is already set. */
    public boolean m_143473_(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        boolean creative = mode == GameType.CREATIVE;
        player.m_150110_().f_35937_ = creative;
        player.m_150110_().f_35934_ = creative || mode == GameType.SPECTATOR;
        return true;
    }

    public GameType m_9290_() { return gameModeForPlayer; }
}
