// Stand-in for Minecraft's window: 640x360 GUI pixels.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed here; Minecraft computes it from the window size and GUI scale.
     */
    public int getGuiScaledWidth() {
        return 640;
    }

    public int getGuiScaledHeight() {
        return 360;
    }
}
