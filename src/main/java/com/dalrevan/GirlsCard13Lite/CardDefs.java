package com.dalrevan.GirlsCard13Lite;

/**
 * The game's text and data tables. All tables are static and are filled once by the renderer's
 * init from misc.dat, color.dat and the msg*.bin messages; until then they are null. The single
 * instance only carries the Scene that reads the messages.
 */
final class CardDefs {
    /** misc.dat table 0: four shorts. */
    static int[] header;
    /** header[0]. */
    static int bonusDealChance;
    /** misc.dat table 1: one short per story level. */
    static int[] bonusRoundInterval;
    /** misc.dat table 4 (tag 20 records): three shorts per character, indexed by id - 2. */
    static int[][] pointTable;
    /** misc.dat table 5 (tag 70 records): the three opponents of each story level. */
    static int[][] levelOpponents;
    /** misc.dat table 5, fourth short: the first value of each level (starting points). */
    static int[] firstScores;
    /** misc.dat table 5, fifth short: the second value of each level. */
    static int[] secondScores;
    /** misc.dat table 2: 14 signed bytes, the label set of each character id 2..15. */
    static int[] labelSets;
    /** Message 1. */
    static String mainMessages;
    /** Message 2. */
    static String subMessages;
    /** Message 6. */
    static String rulesText;
    /** Messages 5 and 6. */
    static String[] menuItems;
    /** Entries 2..19 hold messages 30..47; 0 and 1 stay null. */
    static String[] introMessages;
    /** Messages 9-12: [label set][situation 0..13][line variant]. */
    static String[][][] labels;
    /** Messages 13-21: three lines for each of three badges. */
    static String[][] badgeLines;
    /** color.dat: 20 rows of {0xRRGGBB, 0xRRGGBB} pairs; a row may be null. */
    static int[][][] colorTable;

    /** Reads the messages for init. */
    Scene renderer;
    /** Step of the current match round; a new round starts it at 0. */
    int step;
}
