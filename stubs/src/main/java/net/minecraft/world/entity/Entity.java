// Stand-in for the game's net.minecraft.world.entity.Entity: only what the mod and the stand-in host call.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/** Something in a level with a UUID, a position, tags, a name and a few flags. */
public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new LinkedHashSet<>();
    private double x, y, z;
    private float yRot, xRot;
    private Component customName;
    private boolean customNameVisible, noGravity, invulnerable, silent, removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    /** The live tag set. */
    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // The game moves riders with their vehicle as it ticks; here they follow at once.
        for (Entity p : passengers) p.setPos(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        this.yRot = yaw;
        this.xRot = pitch;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public void setNoGravity(boolean b) {
        noGravity = b;
    }

    public void setInvulnerable(boolean b) {
        invulnerable = b;
    }

    public void setSilent(boolean b) {
        silent = b;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean b) {
        customNameVisible = b;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /**
     * The force flag is ignored and any earlier vehicle is not left here, unlike the game, which
     * checks and dismounts first.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == null || vehicle == this) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        setPos(vehicle.x, vehicle.y, vehicle.z);
        return true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        // Only sets the flag in this stub; the game also takes the entity out of its level.
        removed = true;
    }

    /** Writes UUID, position, rotation, tags, custom name and flags into the tag. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Values are kept as comma-joined strings here, whereas the game writes the UUID as an int
        // array and position, rotation and tags as lists.
        tag.putString("UUID", uuid.toString());
        tag.putString("Pos", x + "," + y + "," + z);
        tag.putString("Rotation", yRot + "," + xRot);
        tag.putString("Tags", String.join(",", tags));
        if (customName != null) tag.putString("CustomName", customName.getString());
        tag.putBoolean("CustomNameVisible", customNameVisible);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("Silent", silent);
        return tag;
    }

    /** Reads back what saveWithoutId wrote; missing keys leave the entity as it is. */
    public void load(CompoundTag tag) {
        if (tag.contains("UUID")) uuid = UUID.fromString(tag.getString("UUID"));
        if (tag.contains("Pos")) {
            String[] p = tag.getString("Pos").split(",");
            setPos(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]));
        }
        if (tag.contains("Rotation")) {
            String[] r = tag.getString("Rotation").split(",");
            yRot = Float.parseFloat(r[0]);
            xRot = Float.parseFloat(r[1]);
        }
        if (tag.contains("Tags")) {
            tags.clear();
            for (String t : tag.getString("Tags").split(",")) if (!t.isEmpty()) tags.add(t);
        }
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        if (tag.contains("CustomNameVisible")) customNameVisible = tag.getBoolean("CustomNameVisible");
        if (tag.contains("NoGravity")) noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("Invulnerable")) invulnerable = tag.getBoolean("Invulnerable");
        if (tag.contains("Silent")) silent = tag.getBoolean("Silent");
    }
}
