// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.ChannelHooks;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * An in-process loopback channel: each message is encoded (id byte, then its encoder) into a
 * FriendlyByteBuf, decoded back into a new message and handled on the receiving side. Messages to
 * clients reach only this JVM's client (ChannelHooks.localPlayer) and only when running as the client.
 */
public class SimpleChannel {
    private record Message<M>(Class<M> type, int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, AtomicInteger> handledByType = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** To clients: each target player's client, if it is this JVM's client. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> m = lookup(message, NetworkDirection.PLAY_TO_CLIENT);
        for (ServerPlayer player : target.players()) {
            if (FMLEnvironment.dist == Dist.CLIENT && player != null && player == ChannelHooks.localPlayer.get()) {
                deliver(m, message, null);
            }
        }
    }

    /** To the server, from this JVM's client; dropped when no server player stands behind the client. */
    public <M> void sendToServer(M message) {
        Message<M> m = lookup(message, NetworkDirection.PLAY_TO_SERVER);
        ServerPlayer sender = ChannelHooks.clientSender.get();
        if (sender != null) {
            deliver(m, message, sender);
        }
    }

    /** Registered message kinds. */
    public synchronized int messageCount() {
        return byType.size();
    }

    /** Messages of the type whose handler ran on the receiving side. */
    public int handledCount(Class<?> type) {
        AtomicInteger n = handledByType.get(type);
        return n == null ? 0 : n.get();
    }

    @SuppressWarnings("unchecked")
    private synchronized <M> Message<M> lookup(M message, NetworkDirection direction) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name);
        // Forge does not refuse a wrong direction at send time; its receiver logs the packet and
        // drops it. Here the send throws.
        if (m.direction() != direction) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " is " + m.direction() + ", not " + direction);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(Message<M> m, M message, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            buf.writeByte(m.id());
            m.encoder().accept(message, buf);
            int id = buf.readUnsignedByte();
            Message<M> received;
            synchronized (this) {
                received = (Message<M>) byId.get(id);
            }
            // Forge logs an unknown discriminator and drops the packet; here the exception reaches
            // whoever called send or sendToServer.
            if (received == null) throw new IllegalStateException("Received an unknown message id " + id + " on " + name);
            M copy = received.decoder().apply(buf);
            NetworkEvent.Context context = new NetworkEvent.Context(received.direction(), sender);
            // The consumer runs on the sender's thread, inside the send call; Forge calls it on
            // the receiving side's network thread.
            received.consumer().accept(copy, () -> context);
        } finally {
            buf.release();
        }
    }

    private synchronized <M> void add(Message<M> m) {
        // Forge keeps only the low byte of the id, so 256 would wrap to 0; here any id outside 0
        // to 255 is refused.
        if (m.id() < 0 || m.id() > 255) throw new IllegalArgumentException("Message id out of range: " + m.id());
        if (byId.containsKey(m.id())) throw new IllegalStateException("Duplicate message id " + m.id() + " on " + name);
        if (byType.containsKey(m.type())) throw new IllegalStateException("Duplicate message " + m.type().getName() + " on " + name);
        // Forge treats the encoder and the decoder as optional; here a message that lacks either
        // is refused when it is added.
        if (m.encoder() == null || m.decoder() == null || m.consumer() == null) {
            throw new IllegalStateException("Message " + m.type().getName() + " needs an encoder, a decoder and a consumer");
        }
        byId.put(m.id(), m);
        byType.put(m.type(), m);
    }

    private void countHandled(Class<?> type) {
        handledByType.computeIfAbsent(type, k -> new AtomicInteger()).incrementAndGet();
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs as enqueued work on the receiving side's main thread; the packet counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, context) -> {
                NetworkEvent.Context ctx = context.get();
                ctx.enqueueWork(() -> {
                    channel.countHandled(type);
                    handler.accept(msg, context);
                });
                ctx.setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.add(new Message<>(type, id, direction, encoder, decoder, consumer));
        }
    }
}
