// Stand-in for the game's start. It does the host's part and no more: creates the mod's "client"
// entrypoints as Fabric Loader does, hands the command dispatcher to the registration callbacks,
// sets up a player and a world, then reads one host event a line from standard input and prints
// what the game would show. See README.md for the line forms.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.PlayerTeam;

public class Main {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource();
    private static double mouseX, mouseY;

    public static void main(String[] args) throws IOException, InterruptedException {
        start(args.length > 0 ? args[0] : "Steve");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            try {
                handle(line.strip());
            } catch (RuntimeException e) {
                System.out.println("[host] cannot do '" + line + "': " + e);
            }
        }
    }

    public static void start(String playerName) {
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            // Each callback gets a fresh, empty build context, where the game hands over one
            // carrying its registries.
            callback.register(DISPATCHER, new CommandBuildContext());
        }
        MC.player = new LocalPlayer(playerName);
        MC.level = new ClientLevel();
    }

    public static void handle(String line) throws InterruptedException {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        String[] parts = arg.split("\\|", -1);
        switch (words[0]) {
            case "server" -> MC.setCurrentServer(new ServerData(arg));
            case "join" -> {
                for (ClientPlayConnectionEvents.Join listener : ClientPlayConnectionEvents.JOIN.listeners()) {
                    // The packet sender is null here, where Fabric passes a working one.
                    listener.onPlayReady(new ClientPacketListener(), null, MC);
                }
            }
            case "score" -> MC.level.getScoreboard().setScore(parts[0], parts[1],
                    parts[2].isEmpty() ? null : Component.literal(parts[2]));
            case "team" -> MC.level.getScoreboard().setPlayersTeam(parts[0],
                    new PlayerTeam(Component.literal(parts[1]), Component.literal(parts[2])));
            case "bossbar" -> {
                if (arg.isEmpty()) MC.gui.getBossOverlay().reset();
                else MC.gui.getBossOverlay().add(new LerpingBossEvent(Component.literal(arg)));
            }
            case "tick" -> {
                for (int i = Integer.parseInt(arg); i > 0; i--) {
                    MC.tick();
                    // Sleeping 50 ms a tick keeps the game's pace of 20 ticks a second.
                    Thread.sleep(50);
                }
            }
            case "hud" -> {
                GuiGraphicsExtractor ctx = new GuiGraphicsExtractor();
                // The frame timer is null here, where the game passes its own.
                for (HudElement element : HudElementRegistry.elements()) element.render(ctx, null);
                printDraws(ctx);
            }
            case "screen" -> printScreen();
            case "click" -> ((Button) widget(arg)).press();
            case "type" -> {
                String[] numberAndText = arg.split(" ", 2);
                ((EditBox) widget(numberAndText[0])).setValue(numberAndText.length > 1 ? numberAndText[1] : "");
            }
            case "mouse" -> MC.screen.mouseClicked(mouse(arg), false);
            case "drag" -> {
                double fromX = mouseX, fromY = mouseY;
                MouseButtonEvent event = mouse(arg);
                MC.screen.mouseDragged(event, mouseX - fromX, mouseY - fromY);
            }
            case "release" -> MC.screen.mouseReleased(mouse(arg));
            case "esc" -> MC.screen.onClose();
            case "modmenu" -> {
                for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                    // Each Mod Menu entrypoint opens its screen over the current one, so with
                    // several the last one stays, unlike Mod Menu, which opens only the chosen
                    // mod's screen.
                    MC.setScreen(api.getModConfigScreenFactory().create(MC.screen));
                }
            }
            default -> {
                // A leading slash runs a client command as typing it in chat would, but errors are
                // printed rather than shown in chat.
                if (line.startsWith("/")) command(line.substring(1));
                else if (!line.isEmpty()) System.out.println("[host] unknown line: " + line);
            }
        }
    }

    private static void command(String command) {
        try {
            DISPATCHER.execute(command, SOURCE);
        } catch (CommandSyntaxException e) {
            System.out.println("[chat error] " + e.getMessage());
        }
    }

    private static AbstractWidget widget(String number) {
        return MC.screen.children().get(Integer.parseInt(number));
    }

    private static MouseButtonEvent mouse(String xy) {
        String[] p = xy.split(" ");
        mouseX = Double.parseDouble(p[0]);
        mouseY = Double.parseDouble(p[1]);
        return new MouseButtonEvent(mouseX, mouseY, 0);
    }

    private static void printScreen() {
        Screen screen = MC.screen;
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + screen.getTitle().getString());
        List<AbstractWidget> widgets = screen.children();
        for (int i = 0; i < widgets.size(); i++) {
            String shown = widgets.get(i) instanceof EditBox box
                    ? "edit box \"" + box.getValue() + "\""
                    : "button \"" + ((Button) widgets.get(i)).getMessage().getString() + "\""
                            + (widgets.get(i).active ? "" : " (inactive)");
            System.out.println("[widget " + i + "] " + shown);
        }
        GuiGraphicsExtractor ctx = new GuiGraphicsExtractor();
        screen.extractRenderState(ctx, (int) mouseX, (int) mouseY, 0);
        printDraws(ctx);
    }

    private static void printDraws(GuiGraphicsExtractor ctx) {
        for (String draw : ctx.draws()) System.out.println("[draw] " + draw);
    }
}
