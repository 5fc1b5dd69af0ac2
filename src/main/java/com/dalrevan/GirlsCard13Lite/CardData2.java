package com.dalrevan.GirlsCard13Lite;

/**
 * Plain data holder; nothing here reads or checks these fields.
 */
final class CardData2
{
    short skillB;
    short defense;
    short attack;
    short speed;
    short skillA;
    short agility;
    short luck;
    short stamina;
    int score;
    short hitPoints;
    int goldCost;
    int gemCost;
    int cardId;
    int power;
    byte level;
    byte rarity;
    byte tier;
    byte slot;
}
