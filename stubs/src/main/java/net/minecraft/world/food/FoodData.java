// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.food;

/** The player's hunger: food level 0-20 and saturation up to the food level. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    /** eat: adds the food and saturation = food * modifier * 2. */
    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(foodLevel + food, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0f, foodLevel);
    }
}
