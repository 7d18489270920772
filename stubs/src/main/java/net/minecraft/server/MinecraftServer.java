// Stand-in for the game's net.minecraft.server.MinecraftServer: one overworld, its players, ticks, commands and the
// saved data under <gameDir>/world. It posts the game events on NeoForge.EVENT_BUS as the game does.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    /** Where players' messages are printed. */
    public static PrintStream out = System.out;

    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private ServerLevel overworld;
    private CommandDispatcher<CommandSourceStack> commands;
    private boolean running;
    /** The threads that were there before this server; see tick(). */
    private final Set<Thread> hostThreads = Set.of(threads());

    public MinecraftServer(Path gameDir) {
        this.worldDir = gameDir.resolve("world");
    }

    public PlayerList getPlayerList() { return playerList; }

    public ServerLevel overworld() { return overworld; }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld != null && overworld.dimension().equals(dimension) ? overworld : null;
    }

    public boolean isRunning() { return running; }

    /** Builds the world and the command tree, loads the saved players and entities, then posts ServerStartedEvent. */
    public void start() {
        overworld = new ServerLevel(this, Level.OVERWORLD, new DimensionDataStorage(worldDir.resolve("data")));
        commands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        CompoundTag saved = read("players.json");
        for (String id : saved.getAllKeys()) playerList.saved.put(UUID.fromString(id), saved.getCompound(id));
        overworld.loadBlocks(read("blocks.json").getList("blocks", Tag.TAG_COMPOUND));
        ListTag entities = read("entities.json").getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag c = entities.getCompound(i);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse(c.getString("id")));
            Entity e = type == null ? null : type.create(overworld);
            if (e == null) continue;
            e.load(c.getCompound("data"));
            overworld.addFreshEntity(e);
        }
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * One tick. The real server leaves the rest of each 50 ms to other threads; here ticks follow each other at once,
     * so each tick first lets work handed off since the last one (CompletableFuture.supplyAsync) finish.
     */
    public void tick() {
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        for (Thread t : threads()) {
            if (t == Thread.currentThread() || t.isDaemon() || hostThreads.contains(t)) continue;
            try {
                t.join(10_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    private static Thread[] threads() {
        Thread[] all = new Thread[Thread.activeCount() + 8];
        return Arrays.copyOf(all, Thread.enumerate(all));
    }

    /** Posts ServerStoppingEvent, logs every player out, then writes the saved data, players and entities. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : playerList.getPlayers()) logout(p);
        save();
        running = false;
    }

    /** Writes the saved data as an autosave does, then drops the server without stopping. */
    public void crash() {
        for (ServerPlayer p : playerList.getPlayers()) playerList.save(p);
        save();
        for (ServerPlayer p : playerList.getPlayers()) {
            Minecraft c = Minecraft.clientOf(p);
            if (c != null) c.disconnect();
        }
        running = false;
    }

    private void save() {
        overworld.getDataStorage().save();
        CompoundTag players = new CompoundTag();
        playerList.saved.forEach((id, tag) -> players.put(id.toString(), tag));
        write("players.json", players);
        ListTag list = new ListTag();
        for (Entity e : overworld.getAllEntities()) {
            CompoundTag c = new CompoundTag();
            c.putString("id", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())));
            c.put("data", e.saveWithoutId(new CompoundTag()));
            list.add(c);
        }
        CompoundTag blocks = new CompoundTag();
        blocks.put("blocks", overworld.saveBlocks());
        write("blocks.json", blocks);
        CompoundTag entities = new CompoundTag();
        entities.put("entities", list);
        write("entities.json", entities);
    }

    /** A player joins at the world spawn (or where they left); its client connects; PlayerLoggedInEvent is posted. */
    public ServerPlayer login(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(overworld, new GameProfile(id, name));
        p.moveTo(0.5, ServerLevel.FLOOR_Y + 1, 0.5, 0, 0);
        playerList.add(p);
        Minecraft.connect(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    public void logout(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        Minecraft c = Minecraft.clientOf(p);
        if (c != null) c.disconnect();
        playerList.remove(p);
    }

    /** Runs a chat command (without the slash) as the player; an unknown or refused command is said so in chat. */
    public int runCommand(ServerPlayer p, String command) {
        try {
            return commands.execute(command, p.createCommandSourceStack());
        } catch (IllegalArgumentException e) {
            p.show("chat", e.getMessage());
            return 0;
        }
    }

    private CompoundTag read(String file) {
        Path f = worldDir.resolve(file);
        try {
            return Files.exists(f) ? CompoundTag.fromJson(Files.readString(f)) : new CompoundTag();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(String file, CompoundTag tag) {
        try {
            Files.createDirectories(worldDir);
            Files.writeString(worldDir.resolve(file), tag.toJson());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
