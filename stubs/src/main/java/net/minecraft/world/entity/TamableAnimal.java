// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** An animal that a player can tame. */
public abstract class TamableAnimal extends Animal {
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Nothing sets tame, so this stub always answers false; Minecraft changes it through setTame.
     */
    public boolean m_21824_() { return tame; }
}
