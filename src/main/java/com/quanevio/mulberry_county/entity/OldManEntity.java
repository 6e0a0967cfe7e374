/*
 * Defines an ApparitionEntity subtype that adds no fields or behaviour; its constructor only
 * passes the entity type and level to the parent.
 */
package com.quanevio.mulberry_county.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class OldManEntity extends ApparitionEntity {

    public OldManEntity(EntityType<? extends OldManEntity> entityType, Level level) {
        super(entityType, level);
    }
}
