package com.vellavia.pinatatracker;

/**
 * A HUD panel that {@link PinataHudEditScreen} can move and rescale. Position is kept as a
 * fraction of the free screen space, size as a scale of the unscaled base size.
 */
public interface DraggableHud {
    String id();

    int baseW();
    int baseH();
    int w();
    int h();
    int x();
    int y();

    float posX();
    float posY();
    void setPos(float posX, float posY);

    boolean enabled();

    float scale();
    void setScale(float scale);
    float minScale();
    float maxScale();

    /** Panels are resizable by their corner handle unless they say otherwise. */
    default boolean resizable() { return true; }
    /** The smallest on-screen size the resize handle can drag to. */
    default int minPixelWidth() { return Math.round(baseW() * minScale()); }
    default int minPixelHeight() { return Math.round(baseH() * minScale()); }
}
