package com.dalrevan.GirlsCard13Lite;

import java.util.Random;

/**
 * Loading this class constructs one Random, which nothing keeps.
 */
final class RandomSource
{
    static {
        new Random();
    }
}
