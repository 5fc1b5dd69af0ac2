/*
 * Each instance is one of 104 cards on the table, with a screen position that steps toward a
 * target and draw flags. drawBoard orders the tiles by sortKey into a shared buffer and paints
 * them back to front from a sprite sheet of 66x90 frames. The columns are found by rank through
 * rankX and the rows by suit through suitRowY. stepX and stepY move a tile by speed/100 px per
 * call, and snapToTarget ends a move once it is close. The first constructor call builds the
 * lookup tables.
 */
package com.dalrevan.GirlsCard13Lite;

import app.engine.ImageAsset;
import app.engine.Canvas;

final class BoardTile
{
    /**
     * Y offset of each suit's row in the sprite sheet, spaced 90 px to match the frame height.
     */
    static final int[] suitRowY;
    static int[] stepTable13;
    /**
     * Built by the constructor as rank * 66, for example rank 3 gives x 198.
     */
    static int[] rankX;
    static int cursor;
    static int counter;
    static int[][][] seatRows;
    /**
     * Row 0 holds tile indices and row 1 their sortKey copies; it is static scratch reused by
     * every drawBoard call.
     */
    static int[][] sortBuffer;

    /**
     * tiles needs at least 104 non-null entries, because the first loop reads every sortKey before
     * any null check.
     */
    static void drawBoard(final Canvas canvas, final AssetBank assets, final BoardTile[] tiles) {
        final ImageAsset sprites = assets.loadImage(4);
        final ImageAsset backImage = assets.loadImage(22);
        final ImageAsset kindIcons = assets.loadImage(56);
        for (int i = 0; i < 104; ++i) {
            BoardTile.sortBuffer[0][i] = i;
            BoardTile.sortBuffer[1][i] = tiles[i].sortKey;
        }
        // order tile indices by their sort key
        CardHelper.quickSortPaired(BoardTile.sortBuffer[1], BoardTile.sortBuffer[0], 0, 103);
        for (int i = 0; i < 104; ++i) {
            int index = BoardTile.sortBuffer[0][i];
            if (tiles[index] == null) {
                continue;
            }
            // Bit 0x8 leaves the tile out of both passes.
            if ((tiles[index].flags & 0x8) != 0x0) {
                continue;
            }
            // suitRowY has only four entries, so a larger suit would index past its end.
            if (tiles[index].suit > 3) {
                continue;
            }
            final int suit = tiles[index].suit;
            final int flags = tiles[index].flags;
            final int rank = tiles[index].rank;
            final int x = tiles[index].posX;
            int y = tiles[index].posY;
            final int type = tiles[index].kind;
            // Checked in order 0x2, 0x10, 0x20, 0x1, then plain back, so the first bit that is set
            // wins. Bit 0x4 lifts the tile 12 px in the back-style branches and 16 px in the face
            // branches; flags 0x5 draws the face 16 px higher.
            if ((flags & 0x2) != 0x0) {
                if ((flags & 0x4) != 0x0) {
                    y -= 12;
                }
                canvas.drawImage(backImage, x, y);
            }
            else if ((flags & 0x10) != 0x0) {
                if ((flags & 0x4) != 0x0) {
                    y -= 12;
                }
                // Kind 0 draws the back; kinds 1 to 3 draw frame 0 of a 40x54 icon sheet with
                // different draw flags; any other kind draws nothing.
                if (type == 0) {
                    canvas.drawImage(backImage, x, y);
                }
                else if (type == 1) {
                    canvas.drawFrame(kindIcons, 0, 40, 54, x, y, 2097152);
                }
                else if (type == 2) {
                    canvas.drawFrame(kindIcons, 0, 40, 54, x, y, 4194304);
                }
                else if (type == 3) {
                    canvas.drawFrame(kindIcons, 0, 40, 54, x, y, 8388608);
                }
            }
            else if ((flags & 0x20) != 0x0) {
                if ((flags & 0x4) != 0x0) {
                    y -= 16;
                }
                // rankX gives the x offset of 66-px-wide frames, so rank must be
                // 0..54. Bit 0x20 draws the face at 90% scale.
                canvas.drawRegionScaled(sprites, BoardTile.rankX[rank], BoardTile.suitRowY[suit], 66, 90, x, y, 0.9f, 0.9f);
            }
            else if ((flags & 0x1) != 0x0) {
                if ((flags & 0x4) != 0x0) {
                    y -= 16;
                }
                canvas.drawRegion(sprites, BoardTile.rankX[rank], BoardTile.suitRowY[suit], 66, 90, x, y);
            }
            else {
                if ((flags & 0x4) != 0x0) {
                    y -= 16;
                }
                canvas.drawImage(backImage, x, y);
            }
        }
        // This second pass repaints plain face-up tiles whose owner is 0 above all others,
        // lifted 15 px when bit 0x4 is set.
        for (int i = 0; i < 104; ++i) {
            int index = BoardTile.sortBuffer[0][i];
            if (tiles[index] == null) {
                continue;
            }
            if ((tiles[index].flags & 0x8) != 0x0) {
                continue;
            }
            if (tiles[index].suit > 3) {
                continue;
            }
            final int suit = tiles[index].suit;
            final int flags = tiles[index].flags;
            final int rank = tiles[index].rank;
            final int x = tiles[index].posX;
            int y = tiles[index].posY;
            final int type = tiles[index].kind;
            if ((flags & 0x2) == 0x0) {
                if ((flags & 0x10) == 0x0) {
                    if ((flags & 0x20) == 0x0) {
                        if ((flags & 0x1) != 0x0) {
                            // Only tiles with owner 0 are repainted.
                            if (tiles[index].owner == 0) {
                                if ((flags & 0x4) != 0x0) {
                                    y -= 15;
                                }
                                canvas.drawRegion(sprites, BoardTile.rankX[rank], BoardTile.suitRowY[suit], 66, 90, x, y);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * accumX holds the position in hundredths of a pixel and has to match posX * 100 when a move
     * starts. Example: posX 100, accumX 10000, speedX 250, targetX 105 gives 102, then 105, then a
     * clamp to 105 once the next step would reach the target.
     */
    final int stepX() {
        if (this.speedX == 0) {
            return this.posX;
        }
        int i = 0;
        if (this.speedX > 0) {
            i = this.posX + this.speedX / 100;
        }
        else {
            i = this.targetX;
        }
        // Moving right, it keeps stepping while the next position is short of the target; moving
        // left, while the target is still below the next position. Otherwise it lands exactly on
        // the target.
        if (i < ((this.speedX > 0) ? this.targetX : (this.posX + this.speedX / 100))) {
            return this.posX = (short)((this.accumX += this.speedX) / 100);
        }
        return this.posX = this.targetX;
    }
    
    /**
     * Same stepping as stepX on the vertical axis, using accumY and speedY.
     */
    final int stepY() {
        if (this.speedY == 0) {
            return this.posY;
        }
        int i = 0;
        if (this.speedY > 0) {
            i = this.posY + this.speedY / 100;
        }
        else {
            i = this.targetY;
        }
        if (i < ((this.speedY > 0) ? this.targetY : (this.posY + this.speedY / 100))) {
            return this.posY = (short)((this.accumY += this.speedY) / 100);
        }
        return this.posY = this.targetY;
    }
    
    /**
     * Snaps only when both axes are within 5 px, for example pos (100, 50) and target (104, 55);
     * the speeds are left unchanged.
     */
    final boolean snapToTarget() {
        if (Math.abs(this.posX - this.targetX) > 5 || Math.abs(this.posY - this.targetY) > 5) {
            return false;
        }
        this.posX = this.targetX;
        this.posY = this.targetY;
        return true;
    }
    
    static {
        suitRowY = new int[] { 0, 90, 180, 270 };
        BoardTile.seatRows = new int[4][3][5];
        BoardTile.sortBuffer = new int[2][104];
    }
    
    /**
     * The tables are built once, by the first construction; drawBoard depends on rankX
     * existing.
     */
    BoardTile() {
        if (BoardTile.stepTable13 == null) {
            BoardTile.stepTable13 = new int[16];
            for (int i = 0; i < 16; ++i) {
                BoardTile.stepTable13[i] = i * 13;
            }
        }
        if (BoardTile.rankX == null) {
            BoardTile.rankX = new int[55];
            for (int i = 0; i < 55; ++i) {
                BoardTile.rankX[i] = i * 66;
            }
        }
    }
    
    /**
     * Hundredths of a pixel per step; 0 keeps the axis still.
     */
    int speedX;
    int speedY;
    int targetX;
    int targetY;
    int accumX;
    int accumY;
    int posX;
    int posY;
    int sortKey;
    int rank;
    int suit;
    /**
     * drawBoard's second pass repaints tiles whose owner is 0.
     */
    int owner;
    int flags;
    /**
     * Picks the back or icon drawn when flag 0x10 is set.
     */
    int kind;
}
