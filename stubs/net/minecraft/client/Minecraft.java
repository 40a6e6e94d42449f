// Stand-in for the game client: holds the player, world, screen and overlays; a tick runs the
// queued tasks, then the end-of-tick event.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();

    private final Window window = new Window(854, 480);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ServerData currentServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerData server) {
        currentServer = server;
    }

    public void setScreen(Screen screen) {
        // Unlike the game, the old screen is not told it is being removed, and a null screen stays
        // null rather than opening the title or death screen.
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Queues the task for the next tick on the client thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(this);
        }
    }
}
