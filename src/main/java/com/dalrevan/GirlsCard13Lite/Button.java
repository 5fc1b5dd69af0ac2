package com.dalrevan.GirlsCard13Lite;

/**
 * One entry of the renderer's effect list (64 entries). flags & 15 is the type; 0x100 hides the
 * entry and 0x800 draws it with tint 2. The renderer ages, sorts (by layer) and draws the list.
 */
final class Button {
    CardData2 card;
    int x;
    int y;
    short flags;
    /** Frames left; an entry whose life drops to 0 is removed. */
    int life;
    /** Step per frame for type 2; type 5 keeps its seat in dx. */
    int dx;
    int dy;
    /** Slot or row the entry belongs to; below 0 it follows the selected card. */
    short slot;
    int layer;
    /** Lowest y a falling entry reaches; 0 means no floor. */
    int floorY;
    /** Frames before a hidden type-2 entry shows. */
    byte delay;

    Button() {
    }
}
