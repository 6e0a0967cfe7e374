// Stand-in for the host (brigadier): holds only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builders.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;

/** The command tree: registers literal trees, parses a typed line against it and runs the command reached. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw parse.getError();
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            throw new CommandSyntaxException("Incorrect argument for command", reader.getString(), reader.getCursor());
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
        }
        return context.getCommand().run(context);
    }

    /**
     * Walks the tree node by node: a literal child must match the text at the cursor exactly and be
     * followed by a space or the end; otherwise the argument children are tried in order. Children
     * whose requirement the source fails are invisible. Stops at the first token that matches nothing.
     */
    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        CommandNode<S> node = root;
        LinkedHashMap<String, Object> arguments = new LinkedHashMap<>();
        CommandSyntaxException error = null;
        while (reader.canRead()) {
            int start = reader.getCursor();
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                                input, reader.getCursor());
                    }
                    if (child instanceof ArgumentCommandNode<S, ?> argument) arguments.put(argument.getName(), value);
                    // Takes the first child that parses and never returns to try the others, while
                    // brigadier tries every relevant child and keeps the best parse.
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    // Of several failing children, the error that read furthest is kept and later
                    // thrown. Brigadier throws a child's own error only when exactly one failed,
                    // and otherwise a generic unknown-command or incorrect-argument one.
                    if (error == null || e.getCursor() > error.getCursor()) error = e;
                }
            }
            if (next == null) {
                reader.setCursor(start);
                if (error == null) {
                    error = new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                            input, start);
                }
                break;
            }
            error = null;
            node = next;
            if (reader.canRead()) {
                reader.skip();
                if (!reader.canRead()) {
                    error = new CommandSyntaxException("Expected an argument after the space", input, reader.getCursor());
                }
            }
        }
        CommandContext<S> context = new CommandContext<>(source, arguments, node == root ? null : node.getCommand());
        return new ParseResults<>(context, reader, error);
    }

}
