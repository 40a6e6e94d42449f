// Stand-in for the game's frame timer; the mod does not read it.
package net.minecraft.client;

public interface DeltaTracker {
}
