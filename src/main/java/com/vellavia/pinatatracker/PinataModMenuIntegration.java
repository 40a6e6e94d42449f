package com.vellavia.pinatatracker;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Mod menu integration — exposes the config screen in Mod Menu. */
public class PinataModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu passes the parent screen, so the constructor reference works as the factory.
        return PinataConfigScreen::new;
    }
}
