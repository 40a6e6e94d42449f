// Stand-in for Fabric API's VanillaHudElements.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    /**
     * Holds only this id, unlike Fabric's full list of vanilla HUD layers.
     */
    public static final Identifier SUBTITLES = Identifier.fromNamespaceAndPath("minecraft", "subtitles");
}
