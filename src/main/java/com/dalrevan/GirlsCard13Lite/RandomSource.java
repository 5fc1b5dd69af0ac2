package com.dalrevan.GirlsCard13Lite;

import java.util.Random;

/**
 * Loading this class constructs one Random, which nothing keeps.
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
        new Random();
        sequence = new int[8];
    }
}
