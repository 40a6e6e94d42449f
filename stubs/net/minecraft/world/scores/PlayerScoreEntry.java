// Stand-in for the game's scoreboard line; display is null when the owner's name is shown.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public record PlayerScoreEntry(String owner, int value, Component display) {
}
