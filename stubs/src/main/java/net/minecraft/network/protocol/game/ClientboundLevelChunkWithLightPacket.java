// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** A whole chunk resent to a client; in process it carries the chunk itself. */
public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final LevelChunk chunk;

    /** The light masks may be null. */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine lightEngine, BitSet skyLight, BitSet blockLight) {
        // Ignores light engine and masks; Minecraft builds light data from them.
        this.chunk = chunk;
    }

    public LevelChunk chunk() { return chunk; }
}
