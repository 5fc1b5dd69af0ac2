package com.dalrevan.GirlsCard13Lite;

/**
 * Hands out the indices 0..max in turn, wrapping after max. Used to vary speech lines and to pass
 * the deal's start seat round the table.
 */
final class CardData {
    int max;
    int current;

    CardData() {
    }

    // Sets the range; the next call to next returns 0
    void setup(int max) {
        this.max = max;
        current = max;
    }

    int next() {
        if (++current > max) current = 0;
        return current;
    }
}
