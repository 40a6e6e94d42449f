// Stand-in for the game's client world: only its scoreboard.
package net.minecraft.client.multiplayer;

import net.minecraft.world.scores.Scoreboard;

public class ClientLevel {
    private final Scoreboard scoreboard = new Scoreboard();

    public Scoreboard getScoreboard() {
        return scoreboard;
    }
}
