// Stand-in for the game's boss bar overlay. In the game the mixin gives it BossBarHudAccessor;
// here it implements the accessor itself.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.vellavia.pinatatracker.mixin.BossBarHudAccessor;

public class BossHealthOverlay implements BossBarHudAccessor {
    final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    @Override
    public Map<UUID, LerpingBossEvent> pinataTracker$getBossBars() {
        return events;
    }

    public void add(LerpingBossEvent event) {
        events.put(UUID.randomUUID(), event);
    }

    public void reset() {
        events.clear();
    }
}
