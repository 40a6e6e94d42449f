// Stand-in for the game's scoreboard objective: only its name.
package net.minecraft.world.scores;

public record Objective(String name) {
}
