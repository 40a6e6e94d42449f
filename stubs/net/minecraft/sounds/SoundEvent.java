// Stand-in for the game's sound event: only its id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
