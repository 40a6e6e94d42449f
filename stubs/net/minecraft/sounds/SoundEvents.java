// Stand-in for the game's sound list: the sounds the mod plays or offers in its picker.
package net.minecraft.sounds;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Lists only these ten sounds, where the game has its full set, so the registry finds no other id.
 */
public class SoundEvents {
    public static final Map<Identifier, SoundEvent> BY_ID = new LinkedHashMap<>();

    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent NOTE_BLOCK_BELL = register("block.note_block.bell");
    public static final SoundEvent NOTE_BLOCK_CHIME = register("block.note_block.chime");
    public static final SoundEvent UI_BUTTON_CLICK = register("ui.button.click");
    public static final SoundEvent VILLAGER_YES = register("entity.villager.yes");
    public static final SoundEvent ANVIL_LAND = register("block.anvil.land");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = register("entity.firework_rocket.blast");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final SoundEvent ARROW_HIT_PLAYER = register("entity.arrow.hit_player");

    private static SoundEvent register(String path) {
        SoundEvent sound = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", path));
        BY_ID.put(sound.location(), sound);
        return sound;
    }
}
