// The example that does the host's part: it loads the mod through the stand-in loader, runs the stand-in server and
// plays the game's side of a session from a script (or stdin), one host event per line, printing what comes back.
package example;

import com.zalletec.rangesgamble.net.Net;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * One mod and one server serve the whole session, and `me` is the player that later lines act as.
 * The restart line replaces `server`, so the helpers below read the field each time rather than
 * keeping their own copy.
 */
public final class ConsoleHost {
    private final Path gameDir;
    private final ModContainer mod;
    private MinecraftServer server;
    /**
     * This is null until a join or as line sets it, and the restart line clears it. A line that
     * needs a player before then throws a NullPointerException, which main prints as an error
     * before going on to the next line.
     */
    private ServerPlayer me;
    /**
     * This holds the screen last printed for each client, so reportScreens prints only changes. A
     * client with no entry reads as null here, so a client that has never had a screen prints
     * nothing.
     */
    private final Map<Minecraft, Screen> shown = new HashMap<>();

    private ConsoleHost(Path gameDir) {
        this.gameDir = gameDir;
        // The mod is loaded first, and then a server is created on the same game folder and
        // started, so the first script line finds it running.
        this.mod = ModLoader.load(gameDir, true);
        this.server = new MinecraftServer(gameDir);
        server.start();
    }

    /** Usage: ConsoleHost [--game DIR] [SCRIPT]; without a script the lines come from stdin. */
    public static void main(String[] args) throws Exception {
        Path game = Path.of("run");
        String script = null;
        // An argument of --game consumes the next argument as the folder, and any other argument
        // becomes the script, with the last one given winning. A trailing --game with no folder
        // after it throws an exception before the server is created.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--game")) game = Path.of(args[++i]);
            else script = args[i];
        }
        ConsoleHost host = new ConsoleHost(game);
        // The try-with-resources closes the script file, or the stdin wrapper, when input ends or
        // main returns early.
        try (BufferedReader in = new BufferedReader(script == null ? new InputStreamReader(System.in) : new FileReader(script))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                // Blank lines and lines starting with # are skipped without being echoed.
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                // A RuntimeException from one line, such as a bad number, a missing argument or no
                // current player, is printed and the session goes on. Checked exceptions thrown by
                // run, such as the IOException from shot or a reflection failure from cash, leave
                // main.
                try {
                    // When run returns false, which only the crash line does, main returns here
                    // and skips the server stop below.
                    if (!host.run(line)) return;
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
                // This runs after every echoed line, including a line that failed, so screens
                // opened before an error are still reported.
                host.reportScreens();
            }
        }
        // This stop is reached only when input runs out.
        host.server.stop();
    }

    /** Runs one line; false ends the session. */
    private boolean run(String line) throws Exception {
        // A command line goes to the server with its slash removed before any splitting, so its
        // arguments keep their own spacing, and it runs as the current player.
        if (line.startsWith("/")) {
            server.runCommand(me, line.substring(1));
            return true;
        }
        // Tokens are split on runs of whitespace. A missing argument shows up as an
        // ArrayIndexOutOfBoundsException, which main catches.
        String[] a = line.split("\\s+");
        // The client is read once, before the switch, from the player current at that moment. On a
        // join or as line it is therefore the previous player's client, and it is null when there
        // is no player yet.
        Minecraft client = me == null ? null : Minecraft.clientOf(me);
        switch (a[0]) {
            case "join" -> me = server.login(a[1]);
            case "as" -> me = server.getPlayerList().getPlayerByName(a[1]);
            // The player is logged out but `me` still refers to them, so later lines act on the
            // logged-out player until a join or as line.
            case "quit" -> server.logout(me);
            // Level 2 is what CommandsTest shows is enough for gamble status.
            case "op" -> server.getPlayerList().getPlayerByName(a[1]).permissionLevel = 2;
            case "give" -> {
                // The id is parsed exactly as written, with no default namespace, unlike the block
                // ids that place takes.
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(a[1]));
                me.getInventory().add(new ItemStack(item, Integer.parseInt(a[2])));
            }
            case "place" -> {
                // An optional sixth token names a direction: "place x 2 64 0 east" turns the
                // player east, at the same position and with pitch 0, before placing at (2, 64,
                // 0).
                if (a.length > 5) me.moveTo(me.getX(), me.getY(), me.getZ(), Direction.byName(a[5]).toYRot(), 0);
                System.out.println(me.placeBlock(block(a[1]), pos(a, 2)) ? "placed" : "not placed");
            }
            case "break" -> me.breakBlock(pos(a, 1));
            case "use" -> System.out.println(me.useBlock(pos(a, 1)));
            case "tp" -> me.moveTo(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), me.getYRot(), 0);
            // The click runs inside runAs for the current client, with the two tokens parsed as
            // screen x and y.
            case "click" -> Minecraft.runAs(client, () -> client.click(Double.parseDouble(a[1]), Double.parseDouble(a[2])));
            // Escape goes through the client, and in ClientScreensTest that is what sends leave to
            // the table.
            case "close" -> Minecraft.runAs(client, client::escape);
            case "shot" -> {
                ImageIO.write(client.render(), "png", new File(a[1]));
                System.out.println("wrote " + a[1]);
            }
            // This prints "no state" when the client's last packet was not a Net.State, as well as
            // when it received nothing.
            case "state" -> System.out.println(client.lastReceived instanceof Net.State s ? s.json() : "no state");
            // The amount defaults to 0 and the argument to an empty string, matching Host.act, so
            // "act bet 10 RED" sends bet, 10, RED.
            case "act" -> Minecraft.runAs(client, () -> PacketDistributor.sendToServer(
                    new Net.Action(a[1], a.length > 2 ? Long.parseLong(a[2]) : 0, a.length > 3 ? a[3] : "")));
            case "wait" -> {
                // A count of zero or less runs no ticks.
                for (int i = Integer.parseInt(a[1]); i > 0; i--) server.tick();
            }
            case "restart" -> {
                server.stop();
                server = new MinecraftServer(gameDir);
                server.start();
                // The old player belonged to the stopped server, so a join or as line is needed
                // afterwards. The `shown` map keeps its entries for the old clients.
                me = null;
            }
            case "crash" -> {
                // The message tells the user to start again on the same game folder, and false
                // ends the session without stop being called.
                server.crash();
                System.out.println("server crashed after its autosave; start again on the same game folder");
                return false;
            }
            case "config" -> {
                // This throws NoSuchElementException when the mod registers no config screen
                // factory. The new screen is opened over the client's current screen, and its
                // lines are printed only for a ConfigurationScreen.
                IConfigScreenFactory f = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
                Screen s = f.createScreen(mod, client.screen);
                client.setScreen(s);
                if (s instanceof ConfigurationScreen c) c.lines().forEach(System.out::println);
            }
            case "entities" -> {
                List<Entity> all = server.overworld().getAllEntities();
                // These indexes are what interact and attack take. Those lines re-read the entity
                // list, so an index holds only while that list is unchanged.
                for (int i = 0; i < all.size(); i++) System.out.println(i + " " + describe(all.get(i)));
            }
            case "interact" -> System.out.println(me.interact(entity(a[1])));
            case "attack" -> System.out.println(me.attack(entity(a[1])) ? "hit" : "cancelled");
            case "cash" -> {
                // The economy mod is reached by reflection, so this class has no compile
                // dependency on it. Without the mod, ClassNotFoundException is checked and ends
                // main rather than printing an error line.
                Class<?> data = Class.forName("com.zalletec.rangeseconomy.EconomyData");
                Object d = data.getMethod("get", MinecraftServer.class).invoke(null, server);
                data.getMethod("refundWallet", java.util.UUID.class, long.class).invoke(d, me.getUUID(), Long.parseLong(a[1]));
                System.out.println("wallet " + data.getMethod("wallet", java.util.UUID.class).invoke(d, me.getUUID()));
            }
            case "inv" -> System.out.println(me.getInventory().countItem(BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(a[1]))) + " " + a[1]);
            default -> System.out.println("unknown line: " + line);
        }
        return true;
    }

    /** Prints each client's screen when it opens or closes. */
    private void reportScreens() {
        // When the server is not running there are no players to check, so nothing is printed.
        if (server == null || !server.isRunning()) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Minecraft c = Minecraft.clientOf(p);
            // Screens are compared by identity, so a state update that reuses the open screen
            // prints nothing.
            if (c == null || shown.get(c) == c.screen) continue;
            shown.put(c, c.screen);
            System.out.println("[" + p.name() + " screen] " + (c.screen == null ? "closed" : c.screen.getClass().getSimpleName()));
        }
    }

    private static Block block(String id) {
        // A bare id gets the mod's namespace, so "foo" becomes "rangesgamble:foo". An unknown id
        // fails with IllegalArgumentException naming the id as typed.
        ResourceLocation rl = ResourceLocation.tryParse(id.contains(":") ? id : "rangesgamble:" + id);
        return BuiltInRegistries.BLOCK.getOptional(rl).orElseThrow(() -> new IllegalArgumentException("no block " + id));
    }

    private static BlockPos pos(String[] a, int i) {
        // This reads three integer tokens starting at index i: for "place x 2 64 0", pos(a, 2) is
        // (2, 64, 0).
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private Entity entity(String index) {
        // The index refers to the overworld's entity list at this moment, and an index out of
        // range throws.
        return server.overworld().getAllEntities().get(Integer.parseInt(index));
    }

    private static String describe(Entity e) {
        Component name = e.getCustomName();
        // The line holds the type key, then the custom name with each § and the character after it
        // removed. It follows with the position to one decimal, the tags, the vehicle's short id
        // if riding, and the first eight characters of the entity's own UUID.
        return BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + (name == null ? "" : " \"" + name.getString().replaceAll("§.", "") + "\"")
                + String.format(" at %.1f, %.1f, %.1f", e.getX(), e.getY(), e.getZ()) + " tags " + e.getTags()
                + (e.getVehicle() == null ? "" : " riding " + e.getVehicle().getUUID().toString().substring(0, 8))
                + " id " + e.getUUID().toString().substring(0, 8);
    }
}
