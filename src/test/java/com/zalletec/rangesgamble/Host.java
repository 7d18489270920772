package com.zalletec.rangesgamble;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalletec.rangesgamble.net.Net;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;

/** Test helper: the mod loaded by the stand-in loader (once per JVM) and a running stand-in server. */
final class Host {
    /** Everything written to stderr (where the mod's log goes) since the class loaded; still shown too. */
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    static {
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override public void write(int b) {
                err.write(b);
                LOG.write(b);
            }
        }, true));
    }
    static ModContainer mod;
    final Path dir;
    MinecraftServer server;

    /** Loads the mod (first call only; a config text, if given, is written first) and starts a server on dir. */
    static Host start(Path dir, String configToml) {
        if (mod == null) {
            try {
                if (configToml != null) {
                    Files.createDirectories(dir.resolve("config"));
                    Files.writeString(dir.resolve("config/rangesgamble-common.toml"), configToml);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            mod = ModLoader.load(dir, true);
        }
        Host h = new Host(dir);
        h.server.start();
        return h;
    }

    static Host start(Path dir) { return start(dir, null); }

    private Host(Path dir) {
        this.dir = dir;
        this.server = new MinecraftServer(dir);
    }

    void restart() {
        server.stop();
        server = new MinecraftServer(dir);
        server.start();
    }

    ServerPlayer join(String name, int emeralds) {
        ServerPlayer p = server.login(name);
        if (emeralds > 0) p.getInventory().add(new ItemStack(Items.EMERALD, emeralds));
        return p;
    }

    static long emeralds(ServerPlayer p) { return p.getInventory().countItem(Items.EMERALD); }

    /** Places the block as p would, looking toward facing. */
    void place(ServerPlayer p, Block b, BlockPos pos, Direction facing) {
        p.moveTo(p.getX(), p.getY(), p.getZ(), facing.toYRot(), 0);
        p.placeBlock(b, pos);
    }

    static final BlockPos TABLE = new BlockPos(2, 64, 0);

    /** Places the block at TABLE as p would, looking east, and right-clicks it. */
    BlockPos openTable(ServerPlayer p, Block b) {
        place(p, b, TABLE, Direction.EAST);
        p.useBlock(TABLE);
        return TABLE;
    }

    /** p walks back to the spawn and right-clicks the block at pos. */
    static void useFromSpawn(ServerPlayer p, BlockPos pos) {
        p.moveTo(0.5, 64, 0.5, 0, 0);
        p.useBlock(pos);
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    static Minecraft client(ServerPlayer p) { return Minecraft.clientOf(p); }

    /** Sends an Action from p's client, as its screen buttons do. */
    static void act(ServerPlayer p, String act, long amount, String arg) {
        Minecraft.runAs(client(p), () -> PacketDistributor.sendToServer(new Net.Action(act, amount, arg)));
    }

    /** The last state p's client received. */
    static JsonObject state(ServerPlayer p) {
        return client(p).lastReceived instanceof Net.State s ? JsonParser.parseString(s.json()).getAsJsonObject() : new JsonObject();
    }
}
