// Stand-in for the host (brigadier): holds only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/** A parsed line: the context built so far, the node reached, where the reader stopped, and the error if any. */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandNode<S> node;
    private final StringReader reader;
    private final CommandSyntaxException error;

    public ParseResults(CommandContext<S> context, CommandNode<S> node, StringReader reader, CommandSyntaxException error) {
        this.context = context;
        this.node = node;
        this.reader = reader;
        this.error = error;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    public CommandNode<S> getNode() {
        return node;
    }

    public StringReader getReader() {
        return reader;
    }

    public CommandSyntaxException getError() {
        return error;
    }
}
