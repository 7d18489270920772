/*
 * Declares every server setting the casino reads, as a NeoForge config spec built once in the
 * static block below. One shared builder walks through the general, currency, blackjack, slots,
 * roulette, poker and horse_racing sections in turn, and each field keeps the handle for one key.
 * Game code reads current values through each handle's get(), as EconomyBridge does with
 * CURRENCY_MODE and ItemCurrency does with the item and its label. Every field must be defined
 * before SPEC is built, which is why SPEC is assigned last.
 */
package com.zalletec.rangesgamble;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Host-tunable knobs. Bet limits are denominated in whatever the casino currency is: Range's
 * Economy money in {@code ECONOMY} mode, one unit of {@link #CURRENCY_ITEM} in {@code ITEM} mode.
 * Lower the limits if your item is valuable.
 */
public final class Config {

    /**
     * Only the static block uses this builder; each push/pop pair puts the keys between them under
     * that section's path, so the repeated "minBet" key stays distinct per game, e.g.
     * blackjack.minBet versus slots.minBet.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue SEAT_REACH;
    /**
     * EconomyBridge reads this once in its cached resolve(), so a change made after the first
     * currency call does not switch currencies until that cache is rebuilt.
     */
    public static final ModConfigSpec.EnumValue<CurrencyMode> CURRENCY_MODE;
    public static final ModConfigSpec.ConfigValue<String> CURRENCY_ITEM;
    public static final ModConfigSpec.ConfigValue<String> CURRENCY_NAME;

    /**
     * The min and max of each game are validated independently, each only against its own range,
     * such as 1 to 1,000,000,000 here.
     */
    public static final ModConfigSpec.LongValue BJ_MIN;
    public static final ModConfigSpec.LongValue BJ_MAX;
    public static final ModConfigSpec.IntValue BJ_BET_SECONDS;
    public static final ModConfigSpec.IntValue BJ_TURN_SECONDS;
    public static final ModConfigSpec.IntValue BJ_DECKS;

    public static final ModConfigSpec.LongValue SLOTS_MIN;
    public static final ModConfigSpec.LongValue SLOTS_MAX;
    /** Starting (and reset) value of each machine's progressive jackpot. */
    public static final ModConfigSpec.LongValue SLOTS_JACKPOT_SEED;
    /** Percent of every bet fed into the progressive jackpot. */
    public static final ModConfigSpec.DoubleValue SLOTS_JACKPOT_PERCENT;

    public static final ModConfigSpec.LongValue ROULETTE_MIN;
    /** Per-spot cap. */
    public static final ModConfigSpec.LongValue ROULETTE_MAX_SPOT;
    public static final ModConfigSpec.LongValue ROULETTE_MAX_TOTAL;
    public static final ModConfigSpec.IntValue ROULETTE_BET_SECONDS;

    public static final ModConfigSpec.LongValue POKER_SMALL_BLIND;
    public static final ModConfigSpec.LongValue POKER_MIN_BUYIN_BB;
    public static final ModConfigSpec.LongValue POKER_MAX_BUYIN_BB;
    public static final ModConfigSpec.LongValue POKER_RAKE_CAP;
    /** Rake percent of every pot (taken only from pots that reached the flop / the draw). */
    public static final ModConfigSpec.DoubleValue POKER_RAKE_PERCENT;
    public static final ModConfigSpec.IntValue POKER_ACTION_SECONDS;
    public static final ModConfigSpec.IntValue POKER_BOT_COUNT;
    public static final ModConfigSpec.BooleanValue POKER_BOTS;

    public static final ModConfigSpec.LongValue HORSE_MIN;
    public static final ModConfigSpec.LongValue HORSE_MAX;
    public static final ModConfigSpec.IntValue HORSE_BET_SECONDS;
    /** Average horse speed in blocks per second; race time = track length / speed. */
    public static final ModConfigSpec.IntValue HORSE_SPEED;
    public static final ModConfigSpec.IntValue HORSE_SCAN_RADIUS;
    public static final ModConfigSpec.IntValue HORSE_MAX_LENGTH;
    /** House edge taken from fair odds, percent. */
    public static final ModConfigSpec.DoubleValue HORSE_HOUSE_EDGE;
    /** Entity every horse carries as the jockey NPC (any mob id). */
    public static final ModConfigSpec.ConfigValue<String> HORSE_JOCKEY;

    public static final ModConfigSpec SPEC;

    private Config() {}

    /** Which money the games use. */
    public enum CurrencyMode {
        /** Range's Economy if installed, otherwise the configured item. The default. */
        AUTO,
        /** Range's Economy only; casino stays closed without it. */
        ECONOMY,
        /** The configured item, always. */
        ITEM
    }

    static {
        // The comment is attached to the "general" section header, not to a key.
        B.comment("Games use the CARRIED money of Range's Economy (withdraw it at a Bank block first).")
                .push("general");
        // Values outside 3..32 are rejected by the range check; the default is 8 blocks.
        SEAT_REACH = B.comment("Players further than this many blocks from a table are removed from it.")
                .defineInRange("seatReach", 8, 3, 32);
        // Popping back to the root makes the next push a sibling section rather than a nested one.
        B.pop();

        B.comment("Which money the games use.").push("currency");
        // The two strings become two comment lines above the key; AUTO is the default when the key
        // is missing or invalid.
        CURRENCY_MODE = B.comment("AUTO = Range's Economy (carried money) if installed, otherwise the item below.",
                "ECONOMY = only Range's Economy (casino closed without it). ITEM = always use the item below.")
                .defineEnum("mode", CurrencyMode.AUTO);
        // The validator only checks that the string parses as a resource id, so a well-formed but
        // unknown id such as a misspelt item passes here and is handled by ItemCurrency.item(),
        // which falls back to emerald and logs once.
        CURRENCY_ITEM = B.comment("Item id used as money when Range's Economy is not used, e.g. minecraft:emerald or minecraft:gold_nugget.",
                        "1 item = 1 unit, so bet limits in this file are item counts in that mode (lower them if your item is valuable).")
                .define("item", "minecraft:emerald", o -> o instanceof String s && ResourceLocation.tryParse(s) != null);
        // ItemCurrency.label() trims this value, so a value of only spaces also falls back to the
        // item's own name.
        CURRENCY_NAME = B.comment("Optional label shown in the casino screens in item mode (e.g. \"emeralds\"). Empty = use the item's own name.")
                .define("displayName", "");
        B.pop();

        B.push("blackjack");
        // The long literals select the long overload of defineInRange, which yields a LongValue;
        // the int-valued keys below use int literals and yield IntValue.
        BJ_MIN = B.defineInRange("minBet", 10L, 1L, 1_000_000_000L);
        BJ_MAX = B.defineInRange("maxBet", 1000L, 1L, 1_000_000_000L);
        BJ_BET_SECONDS = B.comment("Betting window once the first bet is placed.")
                .defineInRange("betSeconds", 15, 3, 120);
        BJ_TURN_SECONDS = B.comment("Time a player gets per decision before auto-stand.")
                .defineInRange("turnSeconds", 20, 5, 120);
        BJ_DECKS = B.defineInRange("decks", 6, 1, 8);
        B.pop();

        B.push("slots");
        SLOTS_MIN = B.defineInRange("minBet", 5L, 1L, 1_000_000_000L);
        SLOTS_MAX = B.defineInRange("maxBet", 500L, 1L, 1_000_000_000L);
        // A floor of 0 is allowed, so a machine may start its jackpot from nothing.
        SLOTS_JACKPOT_SEED = B.comment("Jackpot value a machine starts from (and falls back to after a win). Paid by the house.")
                .defineInRange("jackpotSeed", 1000L, 0L, 1_000_000_000L);
        // A double range, so fractional percents such as 2.5 are accepted.
        SLOTS_JACKPOT_PERCENT = B.comment("Percent of every bet added to the machine's progressive jackpot.")
                .defineInRange("jackpotPercent", 3.0, 0.0, 50.0);
        B.pop();

        B.push("roulette");
        // Applies to each spot separately; the whole-spin cap is maxTotalPerSpin below.
        ROULETTE_MIN = B.comment("Minimum chip per bet spot.").defineInRange("minBet", 5L, 1L, 1_000_000_000L);
        ROULETTE_MAX_SPOT = B.defineInRange("maxBetPerSpot", 500L, 1L, 1_000_000_000L);
        ROULETTE_MAX_TOTAL = B.comment("Max total a player may have on the table per spin.")
                .defineInRange("maxTotalPerSpin", 2500L, 1L, 1_000_000_000L);
        ROULETTE_BET_SECONDS = B.defineInRange("betSeconds", 20, 5, 120);
        B.pop();

        B.push("poker");
        // If the big blind is twice this as stated, the defaults give a big blind of 10 and
        // buy-ins from 20 × 10 = 200 to 200 × 10 = 2000.
        POKER_SMALL_BLIND = B.comment("Big blind is double this.").defineInRange("smallBlind", 5L, 1L, 1_000_000L);
        POKER_MIN_BUYIN_BB = B.comment("Minimum buy-in in big blinds.")
                .defineInRange("minBuyInBigBlinds", 20L, 5L, 1000L);
        POKER_MAX_BUYIN_BB = B.comment("Maximum buy-in in big blinds.")
                .defineInRange("maxBuyInBigBlinds", 200L, 10L, 10000L);
        POKER_RAKE_PERCENT = B.comment("House rake taken from pots that saw a flop/draw (0 disables).")
                .defineInRange("rakePercent", 3.0, 0.0, 20.0);
        // A cap of 0 is within range, alongside a rake percent of 0.
        POKER_RAKE_CAP = B.defineInRange("rakeCap", 50L, 0L, 1_000_000L);
        POKER_ACTION_SECONDS = B.defineInRange("actionSeconds", 30, 5, 180);
        POKER_BOTS = B.comment("Seat house bots so a lone player can still play. Bots leave when a second human sits.")
                .define("bots", true);
        // Bounded to 2..6 total seats' worth of players; only meaningful while the bots key above
        // is true.
        POKER_BOT_COUNT = B.comment("Total players (humans + bots) bots try to reach while only one human is seated.")
                .defineInRange("botTargetPlayers", 4, 2, 6);
        B.pop();

        B.push("horse_racing");
        HORSE_MIN = B.defineInRange("minBet", 5L, 1L, 1_000_000_000L);
        HORSE_MAX = B.defineInRange("maxBetPerBet", 1000L, 1L, 1_000_000_000L);
        HORSE_BET_SECONDS = B.defineInRange("betSeconds", 40, 5, 300);
        // Worked example from the stated formula: a 120-block lane at 12 blocks per second gives a
        // 10-second race; the longest lane, 256, at the minimum speed, 4, gives 64 seconds.
        HORSE_SPEED = B.comment("Average horse speed in blocks per second. Race time = track length / speed, so short tracks give short races. Vanilla horses top out around 14.")
                .defineInRange("horseSpeed", 12, 4, 24);
        HORSE_HOUSE_EDGE = B.comment("Percent taken off fair odds.")
                .defineInRange("houseEdgePercent", 12.0, 0.0, 50.0);
        // Radius in blocks, 8 to 96, around the Race Board.
        HORSE_SCAN_RADIUS = B.comment("How far from the Race Board Start Lines are searched for.")
                .defineInRange("scanRadius", 40, 8, 96);
        HORSE_MAX_LENGTH = B.comment("Longest lane in blocks.").defineInRange("maxTrackLength", 256, 16, 512);
        HORSE_JOCKEY = B.comment("Entity ridden by horses as the jockey NPC (any mob id; armour is dyed to the lane colour).")
                .define("jockeyEntity", "minecraft:villager");
        B.pop();

        // Must come after the last pop; every handle defined above is bound to this spec.
        SPEC = B.build();
    }
}
