// Stand-in for the game's connection handler; the mod does not use it.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
