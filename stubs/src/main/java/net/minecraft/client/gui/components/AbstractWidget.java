// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A box on a screen with a label; it can be active, visible and hovered, and reacts to clicks. */
public abstract class AbstractWidget {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;
    public boolean f_93623_ = true;
    public boolean visible = true;
    protected boolean isHovered;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public int centerX() {
        return x + width / 2;
    }

    public int centerY() {
        return y + height / 2;
    }

    public boolean m_198029_() {
        return isHovered;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return f_93623_ && visible && contains(mouseX, mouseY);
    }

    private boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** Draws nothing; works out whether the mouse is over it. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            isHovered = contains(mouseX, mouseY);
        }
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // No click sound is played in this stub; Minecraft's widget plays the button press sound
        // before calling onClick.
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + message.getString() + " at " + x + "," + y + " " + width + "x" + height
                + (f_93623_ ? "" : ", inactive") + "]";
    }
}
