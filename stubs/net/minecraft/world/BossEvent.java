// Stand-in for the game's boss bar: only its title.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final Component name;

    protected BossEvent(Component name) {
        this.name = name;
    }

    public Component getName() {
        return name;
    }
}
