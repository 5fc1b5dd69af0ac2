/*
 * Plain holder of sprite and animation-script fields with no methods or initializers, so every
 * field starts at zero.
 */
package com.dalrevan.GirlsCard13Lite;

final class CardData2
{
    short scriptPos;
    short srcY;
    short srcX;
    short width;
    short scriptStart;
    short height;
    short offsetX;
    short offsetY;
    int script;
    short image;
    int lastSet;
    int lastScript;
    int scriptSet;
    int drawFlags;
    byte flags;
    byte frame;
    byte delay;
    byte frameDelay;
}
