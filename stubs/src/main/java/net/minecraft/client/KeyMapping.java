// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client;

/** A named key binding and whether it is held down. */
public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final String category;
    private boolean isDown;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    public boolean m_90857_() {
        // Forge also checks the key's conflict context and modifier here, which this stub does
        // not.
        return isDown;
    }

    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    @Override
    public String toString() {
        return name + "(" + category + ", key " + defaultKey + (isDown ? ", down" : "") + ")";
    }
}
