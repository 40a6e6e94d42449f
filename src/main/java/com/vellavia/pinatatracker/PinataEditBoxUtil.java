package com.vellavia.pinatatracker;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.components.EditBox;

/** Shared helpers for config EditBox fields. */
public final class PinataEditBoxUtil {

    private PinataEditBoxUtil() {}

    /**
     * Filters {@link EditBox} input by reverting disallowed text and notifying only on valid changes.
     */
    public static void bindFiltered(EditBox box, Predicate<String> allowed, Consumer<String> onValid) {
        // Single-element array so the responder lambda can update the last accepted text. The
        // starting value is taken as valid without being tested.
        final String[] lastValid = {box.getValue()};
        box.setResponder(text -> {
            if (allowed.test(text)) {
                lastValid[0] = text;
                onValid.accept(text);
            } else {
                // Rejected input is replaced by the last accepted text, so onValid only ever sees
                // values that passed the predicate.
                box.setValue(lastValid[0]);
            }
        });
    }
}
