// Stand-in for the game's team: only the prefix and suffix put around its members' names.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final Component prefix;
    private final Component suffix;

    public PlayerTeam(Component prefix, Component suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public Component getPlayerPrefix() {
        return prefix;
    }

    public Component getPlayerSuffix() {
        return suffix;
    }
}
