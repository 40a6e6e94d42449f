/*
 * Shows a screen that lists custom sound files and then the standard sounds, each row with a
 * select button and a play button. Selecting a row writes the choice to the shared config, saves
 * it, and rebuilds the screen so the checkmarks move. The render pass recomputes the section
 * header positions from the same layout numbers that init uses, so the two must change together.
 */
package com.vellavia.pinatatracker;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** In-game picker for the pinata notification sound. */
public class PinataSoundsScreen extends Screen {
	private final Screen parent;

	public PinataSoundsScreen(Screen parent) {
		super(Component.literal("Pinata Tracker Notification Sounds"));
		this.parent = parent;
	}

	/** Re-open this screen so it reflects new state (e.g. after a selection). */
	private void reopen() {
		Minecraft.getInstance().setScreen(new PinataSoundsScreen(parent));
	}

	@Override
	protected void init() {
		PinataConfig cfg = PinataTrackerClient.CONFIG;
		int centerX = this.width / 2;
		int y = 30;
		int rowH = 22;
		int selectW = 200, playW = 50, gap = 4;
		// Centers the 254-pixel row (200 select, 4 gap, 50 play); at width 400, centerX is 200 and
		// rowX is 200 - 127 = 73.
		int rowX = centerX - (selectW + playW + gap) / 2;

		// --- Custom sounds ---
		List<String> customSounds = PinataSounds.getAvailableSounds();
		for (String filename : customSounds) {
			boolean selected = filename.equals(cfg.notifySoundFile);
			// The §a prefix colors the label, and the checkmark marks the saved choice.
			String label = (selected ? "§a✓ " : "") + filename;

			Button selectBtn = Button.builder(Component.literal(label), btn -> {
				cfg.notifySoundFile = filename;
				cfg.save();
				// Labels are fixed when the buttons are built, so a new screen is opened to show
				// the new selection.
				reopen();
			}).bounds(rowX, y, selectW, 20).build();
			this.addRenderableWidget(selectBtn);

			Button playBtn = Button.builder(Component.literal("▶ Play"),
					btn -> PinataSounds.playCustom(filename)).bounds(rowX + selectW + gap, y, playW, 20).build();
			this.addRenderableWidget(playBtn);

			y += rowH;
		}

		// --- Standard (vanilla) sounds.
		// Only the chosen one (when no custom file is set) is marked selected. ---
		y += 8;
		for (String[] entry : PinataSounds.VANILLA_SOUNDS) {
			String soundId = entry[0];
			String displayName = entry[1];
			// A saved custom file takes precedence, so a standard sound shows as selected only
			// while notifySoundFile is blank.
			boolean selected = cfg.notifySoundFile.isBlank() && soundId.equals(cfg.notifyVanillaSoundId);
			String label = (selected ? "§a✓ " : "") + displayName;

			Button selectBtn = Button.builder(Component.literal(label), btn -> {
				cfg.notifySoundFile = ""; // a vanilla sound replaces any custom file
				cfg.notifyVanillaSoundId = soundId;
				cfg.save();
				reopen();
			}).bounds(rowX, y, selectW, 20).build();
			this.addRenderableWidget(selectBtn);

			Button playBtn = Button.builder(Component.literal("▶ Play"),
					btn -> PinataSounds.playVanillaSound(soundId)).bounds(rowX + selectW + gap, y, playW, 20).build();
			this.addRenderableWidget(playBtn);

			y += rowH;
		}

		// --- Utility buttons ---
		y += 10;
		// Two buttons and one gap fill the same 254-pixel width: (254 - 4) / 2 = 125 each.
		int smallBtnW = (selectW + playW + gap - gap) / 2;
		this.addRenderableWidget(Button.builder(Component.literal("§7Open Folder"), btn -> PinataSounds.openSoundsFolder()).bounds(rowX, y, smallBtnW, 20).build());
		this.addRenderableWidget(Button.builder(Component.literal("Refresh"), btn -> {
			PinataSounds.refresh();
			reopen();
		}).bounds(rowX + smallBtnW + gap, y, smallBtnW, 20).build());

		// --- Done button ---
		y += rowH + 10;
		this.addRenderableWidget(Button.builder(Component.literal("Done"), btn -> onClose())
				.bounds(centerX - 40, y, 80, 20).build());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
		// Draws a translucent dark overlay behind the text and buttons.
		context.fill(0, 0, this.width, this.height, 0x88_10_10_14);
		context.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);

		int centerX = this.width / 2;
		int y = 30;
		int rowH = 22;

		List<String> customSounds = PinataSounds.getAvailableSounds();
		if (!customSounds.isEmpty()) {
			context.centeredText(this.font, "§7Custom Sounds", centerX, y - 12, 0xFFFFFFFF);
		}
		// Mirrors the y advance in init; with two custom sounds, y = 30 + 44 + 8 = 82, so the
		// header sits at 70, just above the first standard row.
		y += customSounds.size() * rowH + 8;
		context.centeredText(this.font, "§7Standard Sounds", centerX, y - 12, 0xFFFFFFFF);

		// Called last so the buttons are drawn over the fill and the headers.
		super.extractRenderState(context, mouseX, mouseY, delta);
	}

	/**
	 * The game keeps running while this screen is open.
	 */
	@Override
	public boolean isPauseScreen() { return false; }

	@Override
	public void onClose() {
		if (this.minecraft != null)
			this.minecraft.setScreen(this.parent);
	}
}
