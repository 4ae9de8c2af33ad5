// Stand-in for Brigadier's CommandDispatcher: parses and runs input against the registered tree, and gathers suggestions.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Keeps the builder in a list; Brigadier's register builds the node, merges it with any root
     * child of the same name and returns it, whereas here a second register of one literal only
     * adds another root.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = null;
        while (reader.canRead()) {
            if (node != null) {
                reader.skip();
            }
            node = parseChild(node == null ? roots : node.getArguments(), reader, context);
        }
        if (node == null || node.getCommand() == null) {
            throw CommandSyntaxException.of("Unknown or incomplete command");
        }
        return node.getCommand().run(context);
    }

    private ArgumentBuilder<S, ?> parseChild(List<ArgumentBuilder<S, ?>> children, StringReader reader,
            CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // The first child, in registration order, that parses wins; Brigadier instead tries a
        // literal named by the input on its own, otherwise all argument children, and keeps the
        // best parse.
        for (ArgumentBuilder<S, ?> child : children) {
            reader.setCursor(start);
            try {
                if (matches(child, reader, context)) {
                    return child;
                }
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error != null ? error : CommandSyntaxException.of("Unknown or incomplete command");
    }

    private boolean matches(ArgumentBuilder<S, ?> child, StringReader reader, CommandContext<S> context)
            throws CommandSyntaxException {
        if (child instanceof LiteralArgumentBuilder<?> literal) {
            return reader.readUnquotedString().equals(literal.getLiteral());
        }
        RequiredArgumentBuilder<?, ?> argument = (RequiredArgumentBuilder<?, ?>) child;
        Object value = argument.getType().parse(reader);
        if (reader.canRead() && reader.peek() != ' ') {
            throw CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data");
        }
        context.putArgument(argument.getName(), value);
        return true;
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> children = roots;
        int start = 0;
        try {
            for (;;) {
                ArgumentBuilder<S, ?> node = parseChild(children, reader, context);
                if (!reader.canRead()) {
                    break;
                }
                reader.skip();
                start = reader.getCursor();
                children = node.getArguments();
            }
        } catch (CommandSyntaxException ignored) {
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                argument.getType().listSuggestions(context, builder);
            } else if (((LiteralArgumentBuilder<?>) child).getLiteral().startsWith(builder.getRemaining())) {
                builder.suggest(((LiteralArgumentBuilder<?>) child).getLiteral());
            }
        }
        return builder.buildFuture();
    }
}
