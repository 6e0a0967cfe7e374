// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.phys.Vec3;

/** Where the view is and which way it turns. */
public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera at an eye position with a yaw and pitch in degrees. */
    public void set(Vec3 eye, float yRot, float xRot) {
        this.position = eye;
        this.rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }
}
