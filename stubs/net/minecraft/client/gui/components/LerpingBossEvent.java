// Stand-in for the game's client-side boss bar.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    public LerpingBossEvent(Component name) {
        super(name);
    }
}
