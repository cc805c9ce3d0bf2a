// Stand-in for brigadier's ArgumentType. Unlike brigadier's, which reads from a StringReader, it
// parses one whole space-free word (the dispatcher splits the input on spaces).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses the word, or throws a CommandSyntaxException with just a message (no position). */
    T parse(String word) throws CommandSyntaxException;
}
