/*
 * Registers the casino blocks, their block items and one creative tab through deferred registers
 * that the constructor attaches to the mod bus, alongside network registration and a common
 * config. The instance is then put on the game bus so its handlers run server-side game flow. On
 * start it recovers escrowed stakes once the economy link is confirmed, each tick drives
 * TableManager, and stopping and logout hand off to it too. Entities tagged "rangesgamble_racer"
 * may only join while RaceTrack reports them active and cannot be used or attacked. A /gamble
 * command prints help, with an operator-only status line.
 */
package com.zalletec.rangesgamble;

import com.mojang.logging.LogUtils;
import com.zalletec.rangesgamble.block.GameBlocks;
import com.zalletec.rangesgamble.game.TableManager;
import com.zalletec.rangesgamble.horse.RaceTrack;
import com.zalletec.rangesgamble.net.Net;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(RangesGamble.MODID)
public class RangesGamble {

    public static final String MODID = "rangesgamble";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Hardness 2 and blast resistance 6; noOcclusion keeps the block from hiding neighbouring
     * faces, since the table models are not full cubes.
     */
    private static BlockBehaviour.Properties wood(MapColor c) {
        return BlockBehaviour.Properties.of()
                .mapColor(c).strength(2.0f, 6.0f).sound(SoundType.WOOD).noOcclusion();
    }
    private static BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL).strength(3.0f, 8.0f).sound(SoundType.METAL).noOcclusion();
    }
    /**
     * strength(0.5f) sets hardness and resistance alike; noCollission lets entities pass over the
     * start and finish lines instead of being blocked by them.
     */
    private static BlockBehaviour.Properties flat() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GRAY).strength(0.5f)
                .sound(SoundType.WOOL).noCollission().noOcclusion();
    }

    // --- Table games ---
    // registerBlock passes the Properties built here into the block constructors.
    public static final DeferredBlock<Block> BLACKJACK = BLOCKS.registerBlock("blackjack",
            GameBlocks.Blackjack::new, wood(MapColor.COLOR_GREEN));

    public static final DeferredBlock<Block> ROULETTE = BLOCKS.registerBlock("roulette",
            GameBlocks.Roulette::new, wood(MapColor.COLOR_RED));

    public static final DeferredBlock<Block> TEXAS_HOLDEM = BLOCKS.registerBlock("texas_holdem",
            GameBlocks.Holdem::new, wood(MapColor.COLOR_GREEN));

    public static final DeferredBlock<Block> FIVE_CARD_POKER = BLOCKS.registerBlock("five_card_poker",
            GameBlocks.FiveCard::new, wood(MapColor.COLOR_BLUE));

    // --- Slot machine ---
    public static final DeferredBlock<Block> SLOTS = BLOCKS.registerBlock("slots",
            GameBlocks.Slots::new, metal());

    // --- Horse racing: the race board and the track's start/finish lines ---
    public static final DeferredBlock<Block> RACE_BOARD = BLOCKS.registerBlock("race_board",
            GameBlocks.RaceBoard::new, wood(MapColor.COLOR_BROWN));

    public static final DeferredBlock<Block> START_LINE = BLOCKS.registerBlock("start_line",
            GameBlocks.StartLine::new, flat());

    public static final DeferredBlock<Block> FINISH_LINE = BLOCKS.registerBlock("finish_line",
            GameBlocks.FinishLine::new, flat());

    // --- Matching items ---
    public static final DeferredItem<BlockItem> BLACKJACK_ITEM = ITEMS.registerSimpleBlockItem("blackjack", BLACKJACK);
    /**
     * Each item reuses its block's registry id, so item and block share one name under MODID.
     */
    public static final DeferredItem<BlockItem> ROULETTE_ITEM = ITEMS.registerSimpleBlockItem("roulette", ROULETTE);
    public static final DeferredItem<BlockItem> TEXAS_HOLDEM_ITEM = ITEMS.registerSimpleBlockItem("texas_holdem", TEXAS_HOLDEM);
    public static final DeferredItem<BlockItem> FIVE_CARD_POKER_ITEM = ITEMS.registerSimpleBlockItem("five_card_poker", FIVE_CARD_POKER);
    public static final DeferredItem<BlockItem> SLOTS_ITEM = ITEMS.registerSimpleBlockItem("slots", SLOTS);
    public static final DeferredItem<BlockItem> RACE_BOARD_ITEM = ITEMS.registerSimpleBlockItem("race_board", RACE_BOARD);
    public static final DeferredItem<BlockItem> START_LINE_ITEM = ITEMS.registerSimpleBlockItem("start_line", START_LINE);
    public static final DeferredItem<BlockItem> FINISH_LINE_ITEM = ITEMS.registerSimpleBlockItem("finish_line", FINISH_LINE);

    // --- One creative tab holding the whole casino ---
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CASINO_TAB =
            TABS.register("casino", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.rangesgamble"))
                    .icon(() -> ROULETTE_ITEM.get().getDefaultInstance())
                    .displayItems((params, out) -> {
                        // Tab order comes from these calls, not declaration order: card tables
                        // first, then roulette, slots and the race pieces.
                        out.accept(BLACKJACK_ITEM.get());
                        out.accept(TEXAS_HOLDEM_ITEM.get());
                        out.accept(FIVE_CARD_POKER_ITEM.get());
                        out.accept(ROULETTE_ITEM.get());
                        out.accept(SLOTS_ITEM.get());
                        out.accept(RACE_BOARD_ITEM.get());
                        out.accept(START_LINE_ITEM.get());
                        out.accept(FINISH_LINE_ITEM.get());
                    }).build());

    /** The casino block a table of this kind is built on. */
    public static Block blockFor(GameKind kind) {
        // A switch expression over an enum must be exhaustive, so a new GameKind constant fails to
        // compile until a case is added here.
        return switch (kind) {
            case BLACKJACK -> BLACKJACK.get();
            case SLOTS -> SLOTS.get();
            case ROULETTE -> ROULETTE.get();
            case HOLDEM -> TEXAS_HOLDEM.get();
            case DRAW_POKER -> FIVE_CARD_POKER.get();
            case HORSES -> RACE_BOARD.get();
        };
    }

    /**
     * NeoForge supplies the mod bus and container; registers must be attached here, before the
     * registration events fire, or the deferred entries are never created.
     */
    public RangesGamble(IEventBus modEventBus, ModContainer modContainer) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        TABS.register(modEventBus);
        // Net::register is added as a mod-bus listener and receives whichever event its parameter
        // type names.
        modEventBus.addListener(Net::register);

        // Registering the instance makes the @SubscribeEvent instance methods below receive
        // game-bus events.
        NeoForge.EVENT_BUS.register(this);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // On a failed link this returns before recovery, so escrow left from the last run stays
        // stored until a start where the economy is available.
        if (!EconomyBridge.available()) {
            LOGGER.error("Range's Economy could not be found/linked ({}). The casino will refuse all bets.",
                    EconomyBridge.problem());
            return;
        }
        // Item mode logs the currency item's registry id so the operator can see which item counts
        // as money.
        if (EconomyBridge.usingItems()) {
            LOGGER.info("Range's Economy not in use - casino money is the item {}. Casino is open.",
                    ItemCurrency.item().builtInRegistryHolder().key().location());
        } else {
            LOGGER.info("Linked to Range's Economy. Casino is open.");
        }
        // Refunds every stake still in escrow from the previous run, then clears it, before any
        // new hand can stake.
        Wallets.recover(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Runs on the stopping event, while the server and its players are still reachable.
        TableManager.shutdownAll();
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // The Post phase fires after the server's own tick work, so tables advance once per tick
        // against the updated world.
        TableManager.tick(event.getServer());
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Pending item deliveries only exist in item mode, and need a server player to receive
        // them.
        if (event.getEntity() instanceof ServerPlayer sp && EconomyBridge.usingItems()) {
            ItemCurrency.deliverPending(sp);           // hand over any pending casino items
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        TableManager.playerLoggedOut(event.getEntity().getUUID());
    }

    // Racer entities may only exist while the race track owns them; any other
    // tagged racer joining the level (e.g. reloaded with a chunk) is refused.
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Only the logical server enforces racer ownership; client levels are left alone.
        if (event.getLevel().isClientSide()) return;
        Entity e = event.getEntity();
        // Untagged entities return here, so ordinary mobs are never affected.
        if (!e.getTags().contains("rangesgamble_racer")) return;
        // Cancelling the join keeps the entity out of the level, so a racer saved with a chunk
        // vanishes on reload unless the track still tracks its UUID.
        if (!RaceTrack.isActiveEntity(e.getUUID())) event.setCanceled(true);
    }

    /** Players cannot interact with racers. */
    @SubscribeEvent
    public void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget().getTags().contains("rangesgamble_racer")) {
            event.setCanceled(true);
            // FAIL is the result reported for the cancelled interaction, so the use attempt ends
            // as failed rather than passing on.
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        // Cancelling stops the attack before damage or knockback is applied.
        if (event.getTarget().getTags().contains("rangesgamble_racer")) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent event) {
        // The bare command always succeeds with result 1 and only sends help text.
        event.getDispatcher().register(Commands.literal("gamble")
                .executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "§6Range's Gamble§r - right-click a casino block. Games use the money you CARRY"
                            + " (withdraw at a bank first) - or the casino item if Range's Economy isn't in use."), false);
                    return 1;
                })
                .then(Commands.literal("status").requires(s -> s.hasPermission(2)).executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal("Economy linked: "
                            + EconomyBridge.available()
                            + (EconomyBridge.usingItems()
                            ? " (item mode: " + ItemCurrency.item().builtInRegistryHolder().key().location() + ")" : "")
                            + ", live tables: " + TableManager.tableCount()), false);
                    return 1;
                }))
        );
    }
}
