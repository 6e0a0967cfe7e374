// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.phys.Vec3;

/** Where the view is and which way it turns. */
public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera at an eye position, turned by a yaw, pitch and roll in degrees. */
    public void set(Vec3 eye, float yRot, float xRot, float roll) {
        float rad = (float) Math.PI / 180F;
        this.position = eye;
        this.rotation.rotationYXZ(-yRot * rad, xRot * rad, roll * rad);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }
}
