// Stand-in for the game's net.minecraft.server.players.PlayerList: the online players, and the saved data of those who left.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<UUID, ServerPlayer> online = new LinkedHashMap<>();
    /** Inventory and position of every player seen, by id: kept across logins and written with the world. */
    public final Map<UUID, CompoundTag> saved = new HashMap<>();

    public ServerPlayer getPlayer(UUID id) { return online.get(id); }

    public List<ServerPlayer> getPlayers() { return new ArrayList<>(online.values()); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : online.values()) if (p.getGameProfile().getName().equals(name)) return p;
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : getPlayers()) p.displayClientMessage(message, overlay);
    }

    public void add(ServerPlayer p) {
        CompoundTag tag = saved.get(p.getUUID());
        if (tag != null) p.loadPlayer(tag);
        online.put(p.getUUID(), p);
    }

    public void remove(ServerPlayer p) {
        online.remove(p.getUUID());
        p.discard();
        save(p);
    }

    public void save(ServerPlayer p) {
        saved.put(p.getUUID(), p.savePlayer());
    }
}
