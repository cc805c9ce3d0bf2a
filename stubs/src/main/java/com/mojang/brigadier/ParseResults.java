// Stand-in for brigadier's ParseResults: how far a command line got through the tree.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

public class ParseResults<S> {
    final String input;
    final CommandContext<S> context;
    /** The node each word matched, in order; shorter than the words when parsing stopped early. */
    final List<CommandNode<S>> nodes;
    /** Why parsing stopped before the end of the input, or null if every word matched. */
    final CommandSyntaxException error;

    ParseResults(String input, CommandContext<S> context, List<CommandNode<S>> nodes, CommandSyntaxException error) {
        this.input = input;
        this.context = context;
        this.nodes = nodes;
        this.error = error;
    }
}
