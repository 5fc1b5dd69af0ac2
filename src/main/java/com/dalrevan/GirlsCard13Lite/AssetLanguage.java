package com.dalrevan.GirlsCard13Lite;

/**
 * Language/region switch of the assets. selected == 1 selects the default set (pak/, image2.bin,
 * msg1.bin), selected == 0 the alternative set (pak1/, image12.bin, msg11.bin). The renderer's
 * init sets it before anything is loaded.
 */
public final class AssetLanguage {
    public static int selected;
}
