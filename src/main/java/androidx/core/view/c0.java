package androidx.core.view;

/**
 * Language/region switch of the assets. I == 1 selects the default set (pak/, image2.bin,
 * msg1.bin), I == 0 the alternative set (pak1/, image12.bin, msg11.bin). The renderer's init sets
 * it before anything is loaded.
 */
public final class c0 {
    public static int I;
}
