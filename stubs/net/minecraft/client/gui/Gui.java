// Stand-in for the game's in-game overlay: boss bars, and titles, which are printed.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;

public class Gui {
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    public void setTitle(Component title) {
        System.out.println("[title] " + title.getString());
    }

    public void setSubtitle(Component subtitle) {
        System.out.println("[subtitle] " + subtitle.getString());
    }

    /** Titles are printed at once, so the fade times are not used. */
    public void setTimes(int fadeIn, int stay, int fadeOut) {
    }
}
