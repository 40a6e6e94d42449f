// Stand-in for the game's built-in registries: only the sound events.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(SoundEvents.BY_ID);
}
