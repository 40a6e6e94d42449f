// Stand-in for the game's command registry access; the mod does not use it.
package net.minecraft.commands;

public class CommandBuildContext {
}
