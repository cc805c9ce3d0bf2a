// Stand-in for brigadier's CommandDispatcher: a tree of literal and argument nodes; parses a
// command line word by word (split on single spaces), runs it and suggests its last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the literal's tree under the root and returns its node (a redirect target). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Matches each word of the input (no leading '/') against the children of the node before it. */
    public ParseResults<S> parse(String input, S source) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<CommandNode<S>> nodes = new ArrayList<>();
        CommandNode<S> node = root;
        CommandSyntaxException error = null;
        int start = 0;
        for (String word : input.split(" ", -1)) {
            CommandNode<S> match = null;
            Object value = null;
            String failure = UNKNOWN;
            for (CommandNode<S> child : word.isEmpty() ? List.<CommandNode<S>>of() : children(node)) {
                // A matching literal wins over any argument.
                if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().equals(word)) {
                    match = child;
                    break;
                }
                if (child instanceof ArgumentCommandNode<S, ?> argument && match == null) {
                    try {
                        value = argument.getType().parse(word);
                        match = child;
                    } catch (CommandSyntaxException e) {
                        failure = e.getRawMessage();
                    }
                }
            }
            if (match == null) {
                error = new CommandSyntaxException(failure, input, start, start + word.length());
                break;
            }
            if (match instanceof ArgumentCommandNode) {
                arguments.put(match.getName(), value);
            }
            nodes.add(match);
            node = match;
            start += word.length() + 1;
        }
        CommandContext<S> context = new CommandContext<>(source, arguments, node.getCommand());
        return new ParseResults<>(input, context, nodes, error);
    }

    /** Parses the input and runs the command of the node it ends at. */
    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        if (parse.error != null) {
            throw parse.error;
        }
        if (parse.context.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN, input, input.length(), input.length());
        }
        return parse.context.getCommand().run(parse.context);
    }

    /**
     * Suggests the last (possibly empty) word of the parsed input: the matching literal children of
     * the node before it and what its argument children's suggestion providers offer.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        int wordsBefore = parse.input.split(" ", -1).length - 1;
        if (parse.nodes.size() < wordsBefore) {
            return CompletableFuture.completedFuture(new Suggestions(List.of()));
        }
        CommandNode<S> parent = wordsBefore == 0 ? root : parse.nodes.get(wordsBefore - 1);
        int start = parse.input.lastIndexOf(' ') + 1;
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : children(parent)) {
            try {
                futures.add(child.listSuggestions(parse.context, new SuggestionsBuilder(parse.input, start)));
            } catch (CommandSyntaxException ignored) {
                // A provider that fails offers nothing.
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            List<Suggestion> all = new ArrayList<>();
            futures.forEach(future -> all.addAll(future.join().getList()));
            return new Suggestions(all);
        });
    }

    /** A redirecting node takes its children from its target. */
    private static <S> Iterable<CommandNode<S>> children(CommandNode<S> node) {
        return node.getRedirect() != null ? node.getRedirect().getChildren() : node.getChildren();
    }
}
