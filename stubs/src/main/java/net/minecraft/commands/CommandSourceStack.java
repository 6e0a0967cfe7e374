// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Who runs a command: the entity (a player, or null for the console), its permission level (0 to 4;
 * ops have 4) and where replies go.
 */
public class CommandSourceStack {
    private final Entity entity;
    private final int permission;
    private final Consumer<Component> output;

    public CommandSourceStack(Entity entity, int permission, Consumer<Component> output) {
        this.entity = entity;
        this.permission = permission;
        this.output = output;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permission >= level;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** sendSuccess: the message goes to the source; allowLogging (telling other ops) has no one else to reach here. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        output.accept(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // The message goes out unstyled here, unlike Minecraft, which colours failures red.
        output.accept(message);
    }
}
