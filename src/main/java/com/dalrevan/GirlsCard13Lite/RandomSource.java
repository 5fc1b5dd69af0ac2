package com.dalrevan.GirlsCard13Lite;

/**
 * The statics hold the logo screen's fade and its 8-step sequence; the renderer drives them.
 */
final class RandomSource
{
    static int timer;
    static int state;
    static int flags;
    static int alpha;
    static int sequenceIndex;
    static int sequenceTimer;
    static int[] sequence;

    static {
        sequence = new int[8];
    }
}
