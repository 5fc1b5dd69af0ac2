package com.dalrevan.GirlsCard13Lite;

import app.engine.Canvas;
import app.engine.ImageAsset;
import app.engine.InputController;
import java.util.Random;

/**
 * Static helpers for dealing, hand ordering, number drawing and the per-card script decoder; all
 * state is shared static fields.
 */
final class CardHelper {

    public static int frameTimer = 0;

    /**
     * 99 marks a free slot, as selectFreeSlot reads it.
     */
    static int[] slotState = {99, 99, 99};

    static byte[] scriptBytes;

    static int[] rankOf;
    static int[] suitOf;

    static int freeSlot;
    static int placedCount;
    static int currentSeat;
    static int bottomX;
    static int frameCount;
    static int moveFlags;
    static int effectImage;
    static int topX;
    static int effectY;

    public CardHelper() {
    }

    // Counts the entries of a column in the first frame table that are not 99
    static int countPlacedCards(int col) {
        int n = 0;
        // Column 0 has 3 rows and columns 1 and 2 have 5, so col must be 0..2.
        int[] rowCounts = {3, 5, 5};
        for (int r = 0; r < rowCounts[col]; r++) {
            if (BoardTile.seatRows[0][col][r] != 99) n++;
        }
        return n;
    }

    // When the given slot is 0, picks the first slot still marked 99 (99 when there is none)
    static void selectFreeSlot(int slot) {
        if (slotState[slot] == 0) {
            for (int i = 0; i < 3; i++) {
                if (slotState[i] == 99) { freeSlot = i; return; }
            }
            freeSlot = 99;
        }
    }

    // Draws the card frame (image 72 + z)
    static void drawCardFrame(int tx, int ty, int z, Canvas canvas, AssetBank res) {
        ImageAsset img = res.loadImage(0x48 + z);
        // Example: z = 0 gives tx + 16; any other z gives tx + 18.
        int dx = (z == 0 ? 6 : 8) + tx + 10;
        int dy = ty + 14;
        canvas.drawImage(img, dx, dy);
    }

    // Fills a[0..51] with 0..51 and shuffles it
    static void shuffleDeck(int[] a) {
        int[] arr = a;
        Random rnd = new Random();
        int i = 51;
        for (int j = 51; j >= 0; j--) arr[j] = j;
        while (i > 0) {
            // Masking the sign bit keeps the remainder non-negative. idx is 0..i, so the element
            // at i may also stay where it is.
            int idx = (rnd.nextInt() & 0x7fffffff) % (i + 1);
            // The guard matters because swapElements zeroes the value when both indices are equal.
            if (i != idx) swapElements(arr, i, idx);
            i--;
        }
    }

    // Draws the result screen: banner, one sprite per row, the seven icons and both scores
    static void drawResultScreen(Canvas canvas, AssetBank res, ResultData result, boolean blink) {
        int[] xOff = {2, 5, 1};
        canvas.drawImage(res.loadImage(0x51), 0, 10);
        ImageAsset mode = res.loadImage(0x83);
        canvas.drawRegion(mode, blink ? 0x74 : 0x00, 0, 0x73, 0x20, 3, 11);

        // one sprite per row
        for (int i = 0; i < 3; i++) {
            int ci = GameRenderer.opponentIds[i];
            // Counts 9..15 use the same sprite as 2..8, e.g. 9 becomes 2.
            if (ci > 8) ci -= 7;
            res.drawSprite(ci, 3, (Canvas.screenWidth >> 1) + 60 + i * 60, -xOff[i], 0);
        }

        // icons, greyed out when no row matches them
        for (int i = 0; i < 7; i++) {
            boolean found = false;
            for (int j = 0; j < 3; j++) {
                if (GameRenderer.opponentIds[j] == i + 2 || GameRenderer.opponentIds[j] == i + 9) {
                    // Setting j to 3 ends the inner loop at the first match.
                    found = true; j = 3;
                }
            }
            ImageAsset ico;
            if (!found) {
                res.setTint(60, 60, 60);
                ico = res.loadTintedImage(0x16f + i, 5);
            } else {
                ico = res.loadImage(0x16f + i);
            }
            canvas.drawImage(ico, 10 + i * 45, Canvas.screenHeight - ico.getHeight() - 10);
        }

        // score lines
        canvas.drawImage(res.loadImage(0x84), 20, 75);
        drawNumber(190, 85, result.first, 0, 0, canvas, res);

        canvas.drawImage(res.loadImage(0x85), 20, 150);
        drawNumber(190, 161, result.second, 0, 0, canvas, res);
    }

    static void loadResult(AssetBank res, ResultData out) {
        out.first = CardDefs.firstScores[GameRenderer.levelIndex];
        out.second = CardDefs.secondScores[GameRenderer.levelIndex];
        res.clearImages();
    }

    static void scoreHand(int[][] decks, int rowIdx, int n) {
        // A positive n overrides the row's stored length.
        int total =  (n > 0 ? n : GameRenderer.rowLengths[rowIdx]);
        int[] scratch = new int[5];
        int[] ranks = new int[5];
        int[][] handGroups = new int[9][20];
        int[] counts = new int[9];
        int[] rankCounts = new int[13];
        // Built once. Card c maps to suit c / 13 and rank c % 13, e.g. 27 gives suit 2 and rank 1.
        if (suitOf == null) {
            suitOf = new int[100];
            rankOf = new int[100];
            for (int i = 0; i < 100; i++) { suitOf[i] = i / 13; rankOf[i] = i % 13; }
        }

        // Works from a copy, because the row in decks is overwritten below.
        for (int i = total - 1; i >= 0; i--) scratch[i] = decks[rowIdx][i];

        GameRenderer.solver.analyze(scratch, total, total, handGroups, counts, 20, rankCounts, 0);

        // Sort the cards of group 8 by rank
        int maxCount = counts[8];
        if (maxCount > 0) {
            // Sorting the ranks with the index list as the paired array leaves handGroups[8] in
            // ascending rank order.
            for (int i = maxCount - 1; i >= 0; i--) ranks[i] = rankOf[scratch[handGroups[8][i]]];
            quickSortPaired(ranks, handGroups[8], 0, maxCount - 1);
        }
        boolean isSpecial = (maxCount == total) &&
                (counts[GameRenderer.handTypeRows[4]]
                + counts[GameRenderer.handTypeRows[7]]
                + counts[GameRenderer.handTypeRows[3]]) == 0;
        if (!isSpecial) {
            // Classes are tried from 7 down, and the break after the switch means only the highest
            // non-empty class reorders the row.
            for (int cls = 7; cls >= 0; cls--) {
                if (counts[GameRenderer.handTypeRows[cls]] <= 0) continue;
                int len = GameRenderer.handTypeSizes[cls];
                int groupRow = GameRenderer.handTypeRows[cls];
			switch (cls) {

			case 0: /* group cards first, then the rest of group 8 */
				for (int j = len - 1; j >= 0; j--)
					decks[rowIdx][j] = scratch[handGroups[groupRow][j]];
				// The rest of the row is filled from group 8, which needs at least total - len
				// entries.
				for (int j = total - len - 1; j >= 0; j--)
					decks[rowIdx][j + len] = scratch[handGroups[8][j]];
				break;

			case 1: { /* swap the first two entries with the next two when the first card has rank 0 or a rank above the third card's value */
				if (rankOf[scratch[handGroups[groupRow][0]]] == 0 || rankOf[scratch[handGroups[groupRow][0]]] > scratch[handGroups[groupRow][2]]) {
					// Both arguments are the same array, so entries 0 and 1 trade places with
					// entries 2 and 3.
					swapHighPairs(handGroups[groupRow], handGroups[groupRow]);
				}
				for (int j = len - 1; j >= 0; j--)
					decks[rowIdx][j] = scratch[handGroups[groupRow][j]];
				for (int j = total - len - 1; j >= 0; j--)
					decks[rowIdx][j + len] = scratch[handGroups[8][j]];
			} break;

			case 2: /* group cards first, then group 8 if it has any */
				for (int j = len - 1; j >= 0; j--)
					decks[rowIdx][j] = scratch[handGroups[groupRow][j]];
				if (counts[8] > 0) {
					for (int j = total - len - 1; j >= 0; j--)
						decks[rowIdx][j + len] = scratch[handGroups[8][j]];
				}
				break;

			case 4: { /* takes group 8 in order; a first card of rank 0 moves to the end */
				// Example: sorted ranks 0, 9, 10, 11, 12 become 9, 10, 11, 12, 0.
				boolean aceLow = rankOf[scratch[handGroups[8][0]]] == 0;
				int startIdx = aceLow ? 1 : 0;
				for (int j = (len - startIdx) - 1; j >= 0; j--)
					decks[rowIdx][j] = scratch[handGroups[8][j + startIdx]];
				if (aceLow) decks[rowIdx][len - 1] = scratch[handGroups[8][0]];
			} break;
			case 3: /* keep the group cards only */
            case 5:
                for (int j = len - 1; j >= 0; j--) {
                    decks[rowIdx][j] = scratch[handGroups[groupRow][j]];
                }
                break;
            case 6:
                for (int j = len - 1; j >= 0; j--) {
                    decks[rowIdx][j] = scratch[handGroups[groupRow][j]];
                }
                for (int j = total - len - 1; j >= 0; j--) {
                    decks[rowIdx][j + len] = scratch[handGroups[8][j]];
                }

                break;
            case 7: { /* group cards, sorted ascending */
                // Reuses the parameter n as a loop index.
                n = len - 1;
                int end = n;
                for (; n >= 0; n--) {
                    decks[rowIdx][n] = scratch[handGroups[groupRow][n]];
                }

                sortAscending(decks[rowIdx], end);
                break;
            }
            }

            break;
        } // for cls
    } else {
        // All cards are in group 8 and groups 3, 4 and 7 are empty: keep the sorted order
        for (int j = total - 1; j >= 0; j--) {
            decks[rowIdx][j] = scratch[handGroups[8][j]];
        }
    }
}

	/**
	 * Swaps by sum and difference. Overflow wraps and still restores both values. Equal indices
	 * zero the entry.
	 */
	static void swapElements(int[] array, int i, int j) {
		array[i] += array[j];
		array[j] = array[i] - array[j];
		array[i] -= array[j];
	}

	static void swapHighPairs(int[] idx, int[] sub) {
		for (int i = 0; i < 2; i++) {
			idx[i] += sub[i + 2];
			sub[i + 2] = idx[i] - sub[i + 2];
			idx[i] -= sub[i + 2];
		}

	}
    // Sets up the effect drawn by drawFlyingCoin
    static void startEffect(int imageId, int x, int y, int frames) {
        // imageId is the image id drawn, x the x of both parts, y the drawing y and frames the frame
        // count.
        effectImage = imageId; bottomX = x; topX = x; effectY = y; frameCount = frames; moveFlags = 0;
    }

    // Signed step per axis from (x1, y1) to (x2, y2), scaled so the longer axis is 100
    static void computeStep(int x1, int y1, int x2, int y2, int[] out) {
        int px = Math.abs(x2 - x1);
        int py = Math.abs(y2 - y1);
        int xF = 100;
        int yF;
        if (px == 0) { yF = 100; } else { yF = 0; }
        int xOnAxis;
        if (py == 0) { yF = 0; xOnAxis = 100; } else { xOnAxis = 0; }

        if (px > 0 && py > 0) {
            if (px > py) {
                int ratio = px * 100 / py;
                if (ratio > 100) { yF = py * 100 / px; } else { xF = ratio; yF = 100; }
            } else {
                yF = py * 100 / px;
                if (yF > 100) { xF = px * 100 / py; yF = 100; }
            }
        } else {
            xF = xOnAxis;
        }
        out[0] = (x2 < x1) ? -xF : xF;
        out[1] = (y2 < y1) ? -yF : yF;
    }

    // Tiles an image across the top of the screen
    static void drawTicks(Canvas canvas, AssetBank res) {
        ImageAsset img = res.loadImage(0xb3);
        int h = Canvas.screenWidth / img.getWidth();
        // Using <= draws one extra tile to cover the remainder of the width.
        for (int i = 0; i <= h; i++) canvas.drawImage(img, img.getWidth() * i, 0);
    }

    static void sortAscending(int[] a, int end) {
        int[] q = new int[a.length];
        quickSortPaired(a, q, 0, end);
    }

    /**
     * Sorts a[left..right] (inclusive) ascending and applies every swap to b as well, so b must
     * hold at least right + 1 entries. The order of equal values is not kept.
     */
    static void quickSortPaired(int[] a, int[] b, int left, int right) {
        if (left >= right) return;
        if (right - left == 1) {
            if (a[left] > a[right]) {
                int v = a[left]; a[left] = a[right]; a[right] = v;
                int u = b[left]; b[left] = b[right]; b[right] = u;
            }
            return;
        }
        int mid = (left + right) / 2;
        int pivot = a[mid]; a[mid] = a[left]; a[left] = pivot;
        int opiv = b[mid]; b[mid] = b[left]; b[left] = opiv;
        int i = left + 1;
        int j = right;
        while (true) {
            while (i <= j && a[i] <= pivot) i++;
            // Cannot run below left, because a[left] holds the pivot.
            for (; a[j] > pivot; j--);
            if (i < j) {
                int tmp = a[i]; a[i] = a[j]; a[j] = tmp;
                tmp = b[i]; b[i] = b[j]; b[j] = tmp;
            }
            if (i >= j) break;
        }
        // Moves the pivot from left into its final position j.
        a[left] = a[j]; a[j] = pivot;
        b[left] = b[j]; b[j] = opiv;
        quickSortPaired(a, b, left, j - 1);
        quickSortPaired(a, b, j + 1, right);
    }

    // Draws the effect set up by startEffect while frames remain; skipped when bit 0 of moveFlags is set
    static void drawFlyingCoin(Canvas canvas, AssetBank res) {
        ImageAsset img;
        if ((moveFlags & 1) != 0) return;

        if (frameCount > 0) {
            frameCount--;
            img = res.loadImage(effectImage);
            ImageAsset cap = res.loadImage(0x108);
            if (effectImage == 0x132) {
                Random random = new Random();
                // nextInt() % 2 is -1, 0 or 1, so r is 0..2 and rr is -20..-18.
                int r = random.nextInt() % 2 + 1;
                int rr = random.nextInt() % 2 + 1 - 20;
                canvas.drawImage(cap, topX + r - 7, effectY + rr - 17);
                canvas.drawImage(img, topX + r, effectY + rr);
            } else {
                ImageAsset bg = res.loadImage(100);
                // 22 tiles, 24 pixels apart.
                for (int i = 0; i <= 21; i++) canvas.drawImage(bg, 24*i, effectY);
                ImageAsset hand = res.loadImage(0x115);
                canvas.drawRegion(hand, 0, 0, hand.getWidth(), hand.getHeight() >> 1, topX, effectY + 5);
                canvas.drawRegion(hand, 0, hand.getHeight() >> 1, hand.getWidth(), hand.getHeight() >> 1, bottomX, effectY + 5 + (hand.getHeight() >> 1));
            }
        }
    }

    // Draws n from a digit strip, lowest digit at x; bit 0 of flag adds one more glyph after the digits
    static void drawNumber(int x, int y, int n, int style, int flag,
            Canvas canvas, AssetBank res) {
        // These tables are indexed by style 0..6.
        int[] glyphWidths = { 17, 12, 8, 18, 18, 12, 18 };
        int[] glyphHeights     = { 20, 15, 11, 21, 21, 14, 21 };
        int[] fontImages = { 44, 16, 58, 62, 61, 45, 43 };
        int[][] digitOffsets = new int[7][];
        digitOffsets[0] = new int[] { 0, 17, 34, 51, 68, 85, 102 };
        digitOffsets[1] = new int[] { 0, 12, 24, 36, 48, 60, 72 };
        digitOffsets[2] = new int[] { 0, 6, 12, 18, 24, 30, 36 };
        digitOffsets[3] = new int[] { 0, 18, 36, 54, 72, 90, 108 };
        digitOffsets[4] = new int[] { 0, 18, 36, 54, 72, 90, 108 };
        digitOffsets[5] = new int[] { 0, 12, 24, 36, 48, 60, 72 };
        digitOffsets[6] = new int[] { 0, 18, 36, 54, 72, 90, 108 };

        // Split the number into decimal digits, lowest first (at most 10)
        int remaining = n;
        int len = 0;
        // Ten passes cover every int. n = 0 still yields one digit. A negative n gives negative
        // digits, so callers pass a magnitude.
        for (int k = 0; k < 10; k++) {
            int digit = remaining % 10;
            // digitBuffer needs at least 10 entries.
            GameRenderer.digitBuffer[len++] = digit;
            remaining /= 10;
            if (remaining == 0) break;
        }

        ImageAsset font = res.loadImage(fontImages[style]);
        int idxStart = 0;
        int idxRun = 0;
        while (idxRun <= len - 1) {
            int srcX = GameRenderer.digitBuffer[idxRun];
            int srcW = glyphWidths[style];
            int srcH = glyphHeights[style];
            // Digit k lands at x minus offsets[k], so higher digits go left. Each style has only 7
            // offsets, so n may have at most 7 digits, or 6 when the extra glyph is drawn.
            int dstX = x - digitOffsets[style][idxStart];
            canvas.drawFrame(font, srcX, srcW, srcH, dstX, y);
            idxStart++;
            idxRun++;
        }

        // Flag 5 skips the extra glyph even though bit 0 is set.
        if (flag == 5) return;
        if ((flag & 1) != 0) {
            // Frames 0..9 hold the digits. The extra glyph is frame 12 when bit 2 is set,
            // otherwise 10 in style 3 and 11 in other styles.
            int srcX = (flag & 4) != 0 ? 12 : (style == 3 ? 10 : 11);
            int srcW = glyphWidths[style];
            int srcH = glyphHeights[style];
            int dstX = x - digitOffsets[style][len] - 1;
            canvas.drawFrame(font, srcX, srcW, srcH, dstX, y);
        }
    }

    // Draws a value in the style chosen by flag; the signed styles clamp it to five digits
    static void drawScore(int x, int y, int v, int flag,
            Canvas canvas, AssetBank res) {
        if (flag == 0) {
            drawNumber(x, y, v, 0, flag, canvas, res);
            return;
        }
        if (flag == 5) {
            drawNumber(x, y, v, 5, flag, canvas, res);
            return;
        }
        // Clamping to five digits leaves room for the glyph at offset 5. Flag 2 adds frame 10 in
        // style 3; negatives always use style 4 with frame 11.
        if (v >= 0) {
            if (v > 99999) v = 99999;
            int mag = Math.abs(v);
            if (flag == 2) {
                drawNumber(x + 11, y, mag, 3, 1, canvas, res);
            } else {
                drawNumber(x + 11, y, mag, 3, 0, canvas, res);
            }
        } else {
            if (v < -99999) v = -99999;
            int mag = Math.abs(v);
            if (flag == 2) {
                drawNumber(x + 11, y, mag, 4, 3, canvas, res);
            } else {
                drawNumber(x + 11, y, mag, 4, 3, canvas, res);
            }
        }
    }

    // Draws v in style 3
    static void drawInteger(int x, int y, int v, Canvas canvas, AssetBank res) {
        drawNumber(x, y, v, 3, 0, canvas, res);
    }

    /**
     * Advances a card's script by one step. It returns false only when the script offset resolves
     * to 0, and true otherwise, including after an exception.
     */
    boolean decodeStep(CardData2 cd) {
        try {
            byte[] data = scriptBytes;
            int scriptSet = cd.scriptSet;

            // A changed id clears all decoder state except the two ids, which forces the offset to
            // be recomputed.
            if (scriptSet != cd.lastSet || cd.script != cd.lastScript) {
                int script = cd.script;
                resetDecoder(cd);
                cd.scriptSet = scriptSet;
                cd.script = script;
            }

            cd.lastSet = cd.scriptSet;
            cd.lastScript = cd.script;

            // Compute the script offset on first entry
            if (cd.scriptStart == 0) {
                // scriptStart = 0 means "not located yet". Example: a header value of 3 and a card
                // entry of 10 give off0 = 6 + 2 + 10 = 18.
                short off0 = (short) ((InputController.readShort(data, 0) << 1) + 2 + InputController.readShort(data, 2 + (cd.scriptSet << 1)));
                cd.scriptStart = (short) (off0 + InputController.readShort(data, (cd.script << 1) + off0));
                // Left at 0, so the next call tries the lookup again.
                if (cd.scriptStart == 0) {
                    cd.scriptPos = 0;
                    return false;
                }
                cd.scriptPos = 0;
            }

            // Wait while the delay counter runs
            if (cd.delay > 0) {
                cd.delay = (byte) (cd.delay - 1);
                return true;
            }

            // Run commands until one ends this step
            while (true) {
                byte[] pc = scriptBytes;
                // Commands are read at scriptStart + scriptPos. Operands start at base + 2, and every
                // command advances scriptPos by its full length.
                int base = cd.scriptStart + cd.scriptPos;
                byte op = pc[base];
                if (op == 0x77) {
                    // restart from the beginning
                    cd.delay = cd.frameDelay;
                    cd.scriptPos = 0;
                } else if (op == 0x71) {
                    // repeat until the counter runs out
                    cd.delay = (byte) (cd.delay - 1);
                    // scriptPos is not advanced, so this loop counts delay down to 0 within this call,
                    // and the next call reads the same command again.
                    if (cd.delay > 0) continue;
                    cd.delay = cd.frameDelay;
                    cd.flags = (byte) (cd.flags | 1);
                } else if (op == 0x70) {
                    // switch to another script
                    cd.delay = cd.frameDelay;
                    // script now differs from lastScript, so the next call resets the decoder and
                    // finds the new script's offset.
                    cd.script = pc[base + 2];
                    cd.scriptPos = 0;
                    cd.flags = (byte) (cd.flags | 1);
                } else if (op == 0x03) {
                    // Reads the byte as unsigned, e.g. -1 becomes 255.
                    cd.image = (short) ((pc[base + 2] + 256) & 0xFF);
                    cd.width = (short) ((pc[base + 3] + 256) & 0xFF);
                    cd.height = (short) ((pc[base + 4] + 256) & 0xFF);
                    cd.scriptPos = (short) (cd.scriptPos + 5);
                    cd.flags = (byte) (cd.flags & ~8);
                    continue;
                } else if (op == 0x04) {
                    cd.frame = pc[base + 2];
                    cd.scriptPos = (short) (cd.scriptPos + 3);
                    continue;
                } else if (op == 0x05) {
                    cd.frameDelay = pc[base + 2];
                    cd.delay = cd.frameDelay;
                    cd.scriptPos = (short) (cd.scriptPos + 3);
                    continue;
                } else if (op == 0x06) {
                    cd.offsetX = InputController.readShort(pc, base + 2);
                    cd.offsetY = InputController.readShort(pc, base + 4);
                    cd.scriptPos = (short) (cd.scriptPos + 6);
                    continue;
                } else if (op == 0x0b) {
                    // Adds 1000 to the signed operand (2000 for 0x0c).
                    cd.image = (short) (pc[base + 2] + 1000);
                    cd.width = pc[base + 3];
                    cd.height = pc[base + 4];
                    cd.scriptPos = (short) (cd.scriptPos + 5);
                    continue;
                } else if (op == 0x0c) {
                    cd.image = (short) (pc[base + 2] + 2000);
                    cd.width = pc[base + 3];
                    cd.height = pc[base + 4];
                    cd.scriptPos = (short) (cd.scriptPos + 5);
                    continue;
                } else if (op == 0x14) {
                    cd.drawFlags = 0;
                    cd.scriptPos = (short) (cd.scriptPos + 2);
                    continue;
                } else if (op == 0x15) {
                    cd.drawFlags = 1;
                    cd.scriptPos = (short) (cd.scriptPos + 2);
                    continue;
                } else if (op == 0x7f) {
                    // end of this step
                    cd.delay = cd.frameDelay;
                    cd.scriptPos = (short) (cd.scriptPos + 2);
                } else if (op == 0x1e) {
                    cd.flags = (byte) (cd.flags & ~2);
                    cd.scriptPos = (short) (cd.scriptPos + 2);
                    continue;
                } else if (op == 0x1f) {
                    cd.flags = 2;
                    cd.scriptPos = (short) (cd.scriptPos + 2);
                    continue;
                } else if (op == 0x20) {
                    cd.image = (short) ((pc[base + 2] + 256) & 0xFF);
                    cd.srcX = InputController.readShort(pc, base + 3);
                    cd.srcY = InputController.readShort(pc, base + 5);
                    cd.width = InputController.readShort(pc, base + 7);
                    cd.height = InputController.readShort(pc, base + 9);
                    cd.scriptPos = (short) (cd.scriptPos + 11);
                    cd.flags = 8;
                    continue;
                } else {
                    // An unknown command restarts the script from its beginning.
                    cd.scriptPos = 0;
                }
                break;
            }
        } catch (Exception e) {
            // Errors such as reads past the end of the data are only printed.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Zeroing scriptStart makes the next decodeStep look up the script offset again.
     */
    void resetDecoder(CardData2 cd) {
        cd.scriptSet = 0;
        cd.script = 0;
        cd.drawFlags = 0;
        cd.flags = 0;
        cd.image = 0;
        cd.frame = 0;
        cd.width = 0;
        cd.height = 0;
        cd.offsetX = 0;
        cd.offsetY = 0;
        cd.frameDelay = 0;
        cd.delay = 0;
        cd.srcX = 0;
        cd.srcY = 0;
        cd.lastSet = 0;
        cd.lastScript = 0;
        cd.scriptStart = 0;
        cd.scriptPos = 0;
    }
}
