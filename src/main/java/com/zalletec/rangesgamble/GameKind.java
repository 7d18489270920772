package com.zalletec.rangesgamble;

/** The games the casino offers. */
public enum GameKind {
    BLACKJACK("blackjack", "Blackjack"),
    SLOTS("slots", "Slots"),
    ROULETTE("roulette", "Roulette"),
    HOLDEM("holdem", "Texas Hold'em"),
    DRAW_POKER("draw", "5-Card Draw"),
    HORSES("horses", "Race Board");

    /** Internal key of the game. */
    public final String id;
    /**
     * Display name of the game. Unlike id, it holds spaces, capitals and punctuation, as in "Texas
     * Hold'em".
     */
    public final String title;

    GameKind(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
