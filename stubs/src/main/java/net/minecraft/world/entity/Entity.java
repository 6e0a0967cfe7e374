// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A thing in a level: position, rotation, motion, identity, tags and a removed flag. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    /** Position at the start of the current tick (xo, yo, zo). */
    public double f_19854_, f_19855_, f_19856_;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    /** noPhysics */
    public boolean f_19794_;
    /** tickCount */
    public int f_19797_;
    /** invulnerableTime */
    public int f_19802_;
    /** entityData */
    protected final SynchedEntityData f_19804_;
    protected final RandomSource random = RandomSource.m_216327_();
    private final Set<String> tags = new HashSet<>();
    private boolean noGravity, invulnerable, onGround, shiftKeyDown, sprinting, removed;
    protected Component customName;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0.0, 0.0, 0.0);
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    /** getAddEntityPacket: client and server share one JVM, so no add packet is built. */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    /** Moves the entity into another level (the levels keep their own entity lists). */
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public RandomSource m_217043_() { return random; }

    // ---- tick and removal
    public void m_8119_() {
        // Only records the old position and counts ticks here; Minecraft's tick also handles fire,
        // fluids and portals.
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        f_19797_++;
        if (f_19802_ > 0) f_19802_--;
    }
    public void m_146870_() { removed = true; }
    public boolean m_213877_() { return removed; }
    public boolean m_6084_() { return !removed; }

    // ---- position and rotation
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public int m_146903_() { return Mth.m_14107_(x); }
    public int m_146904_() { return Mth.m_14107_(y); }
    public int m_146907_() { return Mth.m_14107_(z); }
    /**
     * Always 0.85 of the type's height here, even for players, whose standing eye height in
     * Minecraft is 1.62.
     */
    public float m_20192_() { return type.height() * 0.85f; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /**
     * Clamps pitch to -90..90 in the setter here; Minecraft's setXRot stores the value unclamped.
     */
    public void m_146926_(float xRot) { this.xRot = Mth.m_14036_(xRot, -90.0f, 90.0f); }
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }
    /** The horizontal direction the entity faces (south at yaw 0, west at 90). */
    public Direction m_6350_() { return Direction.m_122407_(Mth.m_14107_(yRot / 90.0 + 0.5) & 3); }

    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        float w = type.width() / 2.0f;
        this.bb = new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
    }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    /** moveTo(Vec3) */
    public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }
    /** dismountTo: gets off any vehicle there. */
    public void m_6027_(double x, double y, double z) { m_6021_(x, y, z); }
    /** lerpTo: the server has no interpolation, so the entity goes straight there. */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double dx, double dy, double dz) { this.deltaMovement = new Vec3(dx, dy, dz); }
    public AABB m_20191_() { return bb; }
    public AABB m_6921_() { return bb; }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- flags
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }
    public boolean m_6047_() { return shiftKeyDown; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_5833_() { return false; }
    public boolean m_8077_() { return customName != null; }
    public boolean m_20310_(int level) { return false; }

    // ---- the world folder
    /** saveWithoutId: place, turn, identity and tags, then the entity's own data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes X, Y, Z, Yaw, Pitch and a string UUID here; Minecraft writes Pos and Rotation
        // lists and the UUID as an int array, so the saved tags differ.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128359_("UUID", uuid.toString());
        ListTag list = new ListTag();
        for (String t : tags) list.add(StringTag.m_129297_(t));
        tag.m_128365_("Tags", list);
        m_7380_(tag);
        return tag;
    }

    /** load: what m_20240_ wrote. */
    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        if (!tag.m_128461_("UUID").isEmpty()) uuid = UUID.fromString(tag.m_128461_("UUID"));
        tags.clear();
        for (Tag t : tag.m_128437_("Tags", Tag.TAG_STRING)) tags.add(t.m_7916_());
        m_7378_(tag);
    }

    // ---- tags
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }

    // ---- riding
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }

    // ---- damage
    public boolean m_6673_(DamageSource source) { return invulnerable || removed; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    // ---- behaviour switches (overridden by entities that differ)
    public boolean m_142391_() { return !removed; }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_6128_() { return false; }
    public boolean m_6051_() { return true; }
    public boolean m_6090_() { return false; }
    public boolean m_6459_(ServerPlayer player) { return true; }
}
