// Stand-in for brigadier's CommandSyntaxException: a message and, once the dispatcher knows it,
// where in the input it happened.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;
    private final int end;

    /** Without a position, as an ArgumentType throws it. */
    public CommandSyntaxException(String message) {
        this(message, null, -1, -1);
    }

    /** At the word input[cursor, end). */
    public CommandSyntaxException(String message, String input, int cursor, int end) {
        super(message);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
        this.end = end;
    }

    /** One line, e.g. "Unknown or incomplete command at position 14: recruitsskins nonsense<--[HERE]". */
    @Override
    public String getMessage() {
        return input == null ? message
                : message + " at position " + cursor + ": " + input.substring(0, end) + "<--[HERE]";
    }

    /** The message without the position. */
    public String getRawMessage() {
        return message;
    }
}
