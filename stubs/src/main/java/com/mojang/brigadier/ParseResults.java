// Stand-in for the host (brigadier): holds only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A parsed line: the context built so far, where the reader stopped, and the error if any. */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    /**
     * Holds a single error, while brigadier's ParseResults keeps a map of exceptions per node and
     * a context builder instead.
     */
    private final CommandSyntaxException error;

    public ParseResults(CommandContext<S> context, StringReader reader, CommandSyntaxException error) {
        this.context = context;
        this.reader = reader;
        this.error = error;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    public StringReader getReader() {
        return reader;
    }

    public CommandSyntaxException getError() {
        return error;
    }
}
