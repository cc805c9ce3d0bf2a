// Stand-in for Minecraft's CommandSourceStack as a client command's source: feedback goes to the
// chat sink the stand-in client prints as "[chat] ..." and errors as "[chat error] ...".
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final Consumer<Component> feedback;
    private final Consumer<Component> errors;

    public CommandSourceStack(Consumer<Component> feedback, Consumer<Component> errors) {
        this.feedback = feedback;
        this.errors = errors;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        feedback.accept(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        errors.accept(message);
    }
}
