/*
 * A server-to-client sound order. It says which StorySound to play, where, how loud and at what
 * pitch, plus three flags: positional, tracked and loop. The eight-argument constructor fixes loop
 * to false. When the message arrives, the whole record is handed to
 * ClientPacketHandler.storySound, and that work runs only on a client dist.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.client.ClientPacketHandler;
import com.quanevio.mulberry_county.registry.StorySound;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C - play a story sound, at a position or without one. A tracked sound reports its end back
 * with {@link C2SSoundFinishedPacket}; a looping one plays until stopped.
 */
public record S2CStorySoundPacket(StorySound sound, double x, double y, double z, float volume, float pitch,
                                  boolean positional, boolean tracked, boolean loop) {
    /** A sound that does not loop. */
    public S2CStorySoundPacket(StorySound sound, double x, double y, double z, float volume, float pitch,
                               boolean positional, boolean tracked) {
        // Callers that never loop use this form and get loop set to false.
        this(sound, x, y, z, volume, pitch, positional, tracked, false);
    }

    /**
     * The sound travels as its ordinal in one byte, so StorySound's constant order is part of the
     * wire format. decode reads the fields in this same order.
     */
    public static void encode(S2CStorySoundPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.sound.ordinal());
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.volume);
        buf.writeFloat(msg.pitch);
        buf.writeBoolean(msg.positional);
        buf.writeBoolean(msg.tracked);
        buf.writeBoolean(msg.loop);
    }

    public static S2CStorySoundPacket decode(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the reads follow the record's component
        // order, which is the order encode wrote them in. StorySound.byId turns the first byte
        // back into a sound.
        return new S2CStorySoundPacket(StorySound.byId(buf.readByte()), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean(),
                buf.readBoolean());
    }

    public static void handle(S2CStorySoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier keeps ClientPacketHandler from loading unless the dist is the
        // client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.storySound(msg));
    }
}
