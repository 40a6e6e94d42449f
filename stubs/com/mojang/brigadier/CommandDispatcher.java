// Replacement for Brigadier's CommandDispatcher (com.mojang:brigadier is not served here): keeps
// the registered literal trees and runs the command that a line of words leads to.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Walks one literal node a word and runs the command of the node the input ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = root;
        for (String word : input.trim().split("\\s+")) {
            node = node.getChild(word);
            if (node == null) throw new CommandSyntaxException("Unknown command: " + input);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source));
    }
}
