/*
 * A client-to-server report of a finished story step. It is written as the Action ordinal in one
 * byte followed by the value, then decoded in that same order and handed with the sender to
 * StoryManager.onStoryAction.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.story.StoryManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S - a client-side story step is done, with one number that goes with it. */
public record C2SStoryActionPacket(Action action, int value) {

    public enum Action {
        HOMEWORK_DONE,
        NIGHTMARE_DONE,
        FAKE_CRASH_CLOSED,
        CREDITS_DONE
    }

    public static void encode(C2SStoryActionPacket msg, FriendlyByteBuf buf) {
        // The action travels as its ordinal in one byte, so the constant order is the wire format.
        buf.writeByte(msg.action.ordinal());
        // The value follows the action byte, and decode reads it after that byte, so the two
        // orders must stay matched.
        buf.m_130130_(msg.value);
    }

    public static C2SStoryActionPacket decode(FriendlyByteBuf buf) {
        return new C2SStoryActionPacket(Action.values()[buf.readByte()], buf.m_130242_());
    }

    public static void handle(C2SStoryActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // With no sender there is no player to credit, so the step is dropped.
        if (player != null) {
            StoryManager.onStoryAction(player, msg.action, msg.value);
        }
    }
}
