// Stand-in for the game's local player: sounds played on it are printed.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public class LocalPlayer {
    private final Component name;

    public LocalPlayer(String name) {
        this.name = Component.literal(name);
    }

    public Component getName() {
        return name;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        System.out.println("[sound] " + sound.location());
    }
}
