// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/** A screen: a title, a size, widgets, and the hooks the game calls on it. Nothing is drawn. */
public abstract class Screen {
    protected final Component f_96539_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Sets the screen up for a game and a size, then builds its widgets afresh. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        m_7856_();
        // Only the Post event is posted here; Forge's Screen first posts a cancelable Init.Pre
        // before clearing the widgets and calling m_7856_.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::m_142416_, this::m_169411_));
    }

    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_169411_(AbstractWidget widget) {
        widgets.remove(widget);
    }

    public List<? extends AbstractWidget> m_6702_() {
        return Collections.unmodifiableList(widgets);
    }

    public void m_86600_() {
    }

    public boolean m_7043_() {
        return true;
    }

    public boolean m_6913_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** Called when another screen takes this one's place. */
    public void removed() {
    }

    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        return false;
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A widget that takes the click is not given focus here, unlike Minecraft, which focuses
        // it and starts dragging on the left button.
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.m_6375_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            widget.m_88315_(g, mouseX, mouseY, partialTick);
        }
    }

    /** In a world a dark gradient over it, otherwise the dirt backdrop. */
    public void m_280273_(GuiGraphics g) {
        if (f_96541_ != null && f_96541_.f_91073_ != null) {
            g.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
        } else {
            m_280039_(g);
        }
    }

    /** The dirt backdrop: a texture, so nothing is drawn. */
    public void m_280039_(GuiGraphics g) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + f_96539_.getString() + "]";
    }
}
