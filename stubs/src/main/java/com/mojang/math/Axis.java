// Stand-in for the host (Minecraft): holds only what the mod calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: rotation(angle in radians) gives the quaternion turning about it. */
@FunctionalInterface
public interface Axis {
    Axis f_252436_ = angle -> new Quaternionf().rotationY(angle);
    Axis f_252403_ = angle -> new Quaternionf().rotationZ(angle);

    Quaternionf m_252961_(float radians);
}
