// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * The client's own player. Where it stands and looks, its game mode and what its hands hold come
 * from the server player (the server's updates of the one JVM); its movement input (set by the
 * host, like a keyboard), sprinting and sneaking are its own; a jump is the server player's.
 */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public Input input = new Input();
    private ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_20183_(), server.m_146908_(), server.m_36316_());
        mirror(server);
    }

    /** Takes the server player's position, look and state. */
    public void mirror(ServerPlayer player) {
        this.server = player;
        m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
    }

    /**
     * One tick: the living-tick event, then the input update event, then sprinting and sneaking follow the
     * keys; the jump key reaches the server player (as the movement packets would carry the jump).
     */
    public void standInTick(Options options) {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        boolean forward = input.f_108567_ >= 0.8F;
        if (!m_20142_() && forward && options.f_92091_.m_90857_()) m_6858_(true);
        // Sprinting ends here once forward input drops below 0.8; Minecraft ends it only when
        // there is no forward input, too little food, or a wall is hit.
        if (m_20142_() && !forward) m_6858_(false);
        m_20260_(input.f_108573_);
        server.m_6862_(input.f_108572_);
    }

    @Override
    public boolean m_5833_() {
        return server.m_5833_();
    }

    @Override
    public boolean m_7500_() {
        return server.m_7500_();
    }

    @Override
    public ItemStack m_21205_() {
        return server.m_21205_();
    }

    @Override
    public ItemStack m_21206_() {
        return server.m_21206_();
    }
}
