/*
 * Declares an ApparitionEntity subclass with no behaviour of its own; all state and logic come
 * from the parent, which receives the type and level.
 */
package com.quanevio.mulberry_county.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class UnknownEntity extends ApparitionEntity {

    public UnknownEntity(EntityType<? extends UnknownEntity> entityType, Level level) {
        super(entityType, level);
    }
}
