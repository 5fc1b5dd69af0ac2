package com.dalrevan.GirlsCard13Lite;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import app.engine.Canvas;
import app.engine.InputController;
import app.engine.SoundPlayer;

import java.util.Random;

// Game renderer: lays out the button areas of the menu, HUD, result, board and dialog screens,
// keeps the list of drawable entries, checks the network for the banner and changes scenes.
public final class GameActivity implements GLSurfaceView.Renderer {
    static boolean demoMode;
    static int gameMode;
    public static boolean pendingLoad;
    static SoundPlayer soundPlayer;
    static InputController inputController;
    static Canvas graphics;
    static ImageBank imageBank;
    static CardHelper cardRenderer;
    static int[] bonusValues;
    static final int[] columnOrder;
    static final int[] rowOrder;
    static int nextState;
    static int subState;
    static int stageIndex;
    static int turnFlag;
    public static int lastScene;
    static int itemCount;
    static int pickCount;
    static int extraCounter;
    public static long lastRefreshTime;
    int[] candidateCounts;
    int[][] cardTable;
    int selectedCard;
    int bonusCount;
    private AdManager engine;
    int waitFrames;
    GirlsCard13Lite activity;
    public int index;
    public boolean ready;
    public Handler handler;
    int count;
    boolean paused;
    int cardIndex;
    int flag;
    int animFrame;
    float[] vertices;
    int touchX;
    int touchY;
    boolean canDeal;
    int comboCount;
    Button[] buttons;
    int[][] cardGrid;
    int[] animOffsets2;
    int[] animBase;
    int bestScore;
    int[] animSlots;
    int[][] slotTable;
    Random random;
    boolean canContinue;
    Session session;
    int animTicks;
    Dealer dealer;
    boolean fading;
    int delayTicks2;
    int animPhase2;
    final int[] scoreTable;
    boolean hasMoved;
    int stepCounter;
    int turnCount;
    int roundCount;
    boolean cursorMoved;
    int lastOrientation;
    int dragX;
    int dragY;
    boolean animating;
    int[] cardStates;
    int resultType;
    int difficulty;
    byte animState;
    byte badgeType;
    int cardIndex2;
    int[] handCards;
    boolean loaded;
    int delayTicks;
    int networkState;
    int bannerHeight;
    int adTicks;

    final void layoutMenu() {
        canDeal = false;
        int[] keys = new int[9];
        InputController input = inputController;
        keys[0] = 10;
        if (demoMode) {
            keys[1] = 8;
            keys[2] = 9;
            keys[3] = 11;
            keys[4] = 13;
        }
        input.setExtraKeys(keys);
        int[] xs = new int[10];
        int[] ys = new int[10];
        int[] widths = new int[10];
        int[] heights = new int[10];
        canDeal = false;
        Canvas screen = graphics;
        // slot 0 is an empty area placed off screen
        xs[0] = -Canvas.screenWidth;
        ys[0] = Canvas.screenHeight;
        heights[0] = 0;
        widths[0] = 0;
        int left = Canvas.viewLeft;
        // Button 1 is 75x23, placed at viewLeft+viewWidth-75 and viewTop+viewHeight-23.
        xs[1] = Canvas.viewWidth + left - 75;
        int top = Canvas.viewTop;
        ys[1] = Canvas.viewHeight + top - 23;
        widths[1] = 75;
        heights[1] = 23;
        if (demoMode) {
            // Example: with viewLeft 0 the left column sits at x 65 and the right one at 245. The
            // rows are at viewTop+90 and viewTop+165.
            left += 20;
            int leftColumn = xs[2] = left + 45;
            int upperRow = ys[2] = top + 90;
            widths[2] = 40;
            heights[2] = 16;
            xs[3] = leftColumn;
            top += 165;
            ys[3] = top;
            widths[3] = 40;
            heights[3] = 16;
            int rightColumn = xs[4] = left + 245 - 20;
            ys[4] = upperRow;
            widths[4] = 40;
            heights[4] = 16;
            xs[5] = rightColumn;
            ys[5] = top;
            widths[5] = 40;
            heights[5] = 16;
        }
        screen.setButtonRects(xs, ys, widths, heights);
        inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
    }

    final void layoutHud(int[] xs, int[] ys, int[] widths, int[] heights) {
        setButtonIds();
        xs[0] = 67;
        int screenHeight = Canvas.screenHeight;
        ys[0] = androidx.activity.result.a_2.a(screenHeight, -100, 15, 18);
        heights[0] = 130;
        widths[0] = 130;
        int screenWidth = Canvas.screenWidth;
        xs[1] = screenWidth - 51 + 9;
        ys[1] = androidx.activity.result.a_2.a(screenHeight, -143, 15, 28);
        widths[1] = 37;
        heights[1] = 47;
        xs[2] = screenWidth - 146 + 31;
        int lowerRow = ys[2] = androidx.activity.result.a_2.a(screenHeight, -68, 15, 16);
        widths[2] = 37;
        heights[2] = 43;
        xs[3] = screenWidth - 260 + 65;
        ys[3] = lowerRow;
        widths[3] = 37;
        heights[3] = 43;
        // Slots 6 and 8 reuse slot 3's rectangle and slot 5 reuses slot 4's, so these buttons
        // overlap. The caller's arrays need at least 9 entries.
        xs[8] = xs[6] = xs[3];
        ys[8] = ys[6] = ys[3];
        widths[8] = widths[6] = widths[3];
        heights[8] = heights[6] = heights[3];
        xs[4] = screenWidth - 39;
        ys[4] = 25;
        heights[4] = 60;
        widths[4] = 60;
        xs[5] = xs[4];
        ys[5] = ys[4];
        widths[5] = widths[4];
        heights[5] = heights[4];
        // Slot 7 is centred on the screen and is screenWidth in both dimensions.
        xs[7] = screenWidth / 2;
        ys[7] = screenHeight / 2;
        heights[7] = screenWidth;
        widths[7] = screenWidth;
    }

    final void layoutResult() {
        canDeal = false;
        int[] keys = new int[9];
        InputController input = inputController;
        keys[0] = 10;
        keys[1] = 8;
        input.setExtraKeys(keys);
        int[] xs = new int[10];
        int[] ys = new int[10];
        int[] widths = new int[10];
        int[] heights = new int[10];
        canDeal = false;
        Canvas screen = graphics;
        xs[0] = -Canvas.screenWidth;
        ys[0] = Canvas.screenHeight;
        heights[0] = 0;
        widths[0] = 0;
        int left = Canvas.viewLeft;
        int viewWidth = Canvas.viewWidth;
        int buttonX = xs[1] = left + viewWidth - 56 - 18;
        int top = Canvas.viewTop;
        int middle = (viewWidth >> 1) + top;
        ys[1] = middle - 60 + 20;
        widths[1] = 56;
        heights[1] = 20;
        // Slot 2 is laid out only when turnFlag is 15 or 16. Otherwise it stays a 0x0 rectangle at
        // the origin.
        int flag = turnFlag;
        if (flag == 16) {
            xs[2] = left + 229;
            ys[2] = top + Canvas.viewHeight - 40;
            widths[2] = 229;
            heights[2] = 40;
        } else if (flag == 15) {
            xs[2] = buttonX;
            ys[2] = androidx.activity.result.a_2.a(middle, -80, -60, 20);
            widths[2] = 56;
            heights[2] = 20;
        }
        screen.setButtonRects(xs, ys, widths, heights);
        inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
    }

    final void addEntry(Button button) {
        // The list holds at most 64 entries; any entry added after that is dropped without notice.
        if (this.comboCount < 64) {
            Button[] list = this.buttons;
            int slot = this.comboCount++;
            list[slot] = button;
        }
    }

    final void layoutBoard() {
        canDeal = false;
        int[] keys = new int[9];
        InputController input = inputController;
        keys[0] = 10;
        keys[1] = 8;
        input.setExtraKeys(keys);
        int[] xs = new int[10];
        int[] ys = new int[10];
        int[] widths = new int[10];
        int[] heights = new int[10];
        canDeal = false;
        Canvas screen = graphics;
        xs[0] = -Canvas.screenWidth;
        ys[0] = Canvas.screenHeight;
        heights[0] = 0;
        widths[0] = 0;
        int left = Canvas.viewLeft;
        // Button 1 is given half the view's width and height, offset by the same halves from the
        // view's top-left corner.
        int halfWidth = Canvas.viewWidth >> 1;
        xs[1] = left + halfWidth;
        int top = Canvas.viewTop;
        int halfHeight = Canvas.viewHeight >> 1;
        ys[1] = top + halfHeight;
        widths[1] = halfWidth;
        heights[1] = halfHeight;
        screen.setButtonRects(xs, ys, widths, heights);
        inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
    }

    final void checkNetwork() {
        AdManager manager = engine;
        // The banner height is read even when the network turns out to be down, so it holds the
        // last value given by the manager.
        bannerHeight = manager.bannerHeight;
        adTicks = 0;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) manager.activity.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        // A null result means no active network. All three checks must pass before the banner is
        // shown; otherwise the ad height is set to 0.
        if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable())) {
            graphics.setAdHeight(0);
            engine.hideBannerAsync();
            networkState = 0;
            return;
        }
        networkState = 1;
        // The refresh time is recorded only when the banner is shown.
        lastRefreshTime = System.currentTimeMillis();
        graphics.setAdHeight(bannerHeight);
        engine.showBannerAsync();
    }

    final void layoutDialog() {
        canDeal = false;
        int[] keys = new int[9];
        InputController input = inputController;
        // Unused key slots stay 0 because a new int array starts zeroed.
        keys[0] = 10;
        keys[1] = 8;
        keys[2] = 11;
        input.setExtraKeys(keys);
        int[] xs = new int[10];
        int[] ys = new int[10];
        int[] widths = new int[10];
        int[] heights = new int[10];
        canDeal = false;
        Canvas screen = graphics;
        xs[0] = -Canvas.screenWidth;
        ys[0] = Canvas.screenHeight;
        heights[0] = 0;
        widths[0] = 0;
        int left = Canvas.viewLeft;
        xs[1] = Canvas.viewWidth + left - 90;
        int top = Canvas.viewTop;
        int bottomRow = ys[1] = Canvas.viewHeight + top - 30;
        widths[1] = 90;
        heights[1] = 30;
        // Buttons 1 and 2 share the bottom row, both 90x30, at opposite horizontal offsets.
        xs[2] = left + 90;
        ys[2] = bottomRow;
        widths[2] = 90;
        heights[2] = 30;
        xs[3] = left + 5 + 60;
        ys[3] = top + 60 + 15;
        widths[3] = 60;
        heights[3] = 20;
        screen.setButtonRects(xs, ys, widths, heights);
        inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
    }

    final void resetGame() {
        nextState = 11;
        subState = 11;
        stageIndex = 0;
        turnFlag = 10;
        int[] offsets = this.animOffsets2;
        offsets[1] = 40;
        this.animBase[1] = 320;
        offsets[2] = 0;
        offsets[3] = Canvas.viewWidth;
        // Only the first 8 card states are cleared, so cardStates needs at least 8 entries.
        for (int i = 0; i < 8; i++) {
            this.cardStates[i] = 0;
        }
        // The dialog layout is rebuilt last, after state and offsets are reset.
        this.layoutDialog();
        this.animating = false;
        this.stepCounter = 0;
        this.resultType = 0;
    }

    final void setButtonIds() {
        // The order of these ids is the order in which input keys map to the HUD slots laid out by
        // layoutHud.
        inputController.setExtraKeys(new int[]{12, 14, 7, 17, 10, 8, 16, 10});
    }

    final void startStage(int stage) {
        nextState = 11;
        subState = 14;
        stageIndex = 0;
        // The stage number is kept as difficulty, and the stage index restarts at 0.
        this.difficulty = stage;
        this.animOffsets2[4] = 0;
        this.layoutDialog();
        this.stepCounter = 0;
    }

    final void changeScene(int scene, boolean fading) {
        this.animTicks = 2;
        this.cursorMoved = true;
        this.fading = fading;
        pickCount = 0;
        this.hasMoved = false;
        this.stepCounter = 0;
        // Re-entering the current scene only resets the delay counters and leaves the layout,
        // canContinue and pendingLoad untouched.
        if (scene == lastScene) {
            this.delayTicks2 = 9999;
            this.delayTicks = 0;
            return;
        }
        this.canContinue = true;
        if (fading) {
            this.animPhase2 = 0;
            this.canDeal = false;
            int[] keys = new int[10];
            InputController input = inputController;
            keys[0] = 12;
            keys[1] = 10;
            keys[2] = 7;
            keys[3] = 17;
            keys[4] = 14;
            keys[5] = 8;
            keys[6] = 16;
            keys[7] = 9;
            input.setExtraKeys(keys);
            int[] xs = new int[10];
            int[] ys = new int[10];
            int[] widths = new int[10];
            int[] heights = new int[10];
            this.canDeal = false;
            xs[0] = -Canvas.screenWidth;
            ys[0] = Canvas.screenHeight;
            heights[0] = 0;
            widths[0] = 0;
            // five buttons stacked down the right side of the view
            for (int slot = 1; slot < 6; slot++) {
                xs[slot] = Canvas.viewLeft + Canvas.viewWidth - 90;
                // Example: with viewTop 0 the five buttons sit at y 50, 100, 150, 200 and 250.
                ys[slot] = (slot - 1) * 50 + (Canvas.viewTop + 10) + 40;
                widths[slot] = 75;
                heights[slot] = 30;
            }
            graphics.setButtonRects(xs, ys, widths, heights);
            inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
            this.delayTicks2 = 0;
            pickCount = 0;
            itemCount = 7;
            extraCounter = 2;
        } else {
            // The scene is not faded, so a load is flagged and a 20-tick delay is set instead of a
            // new button layout.
            pendingLoad = true;
            this.cursorMoved = false;
            this.delayTicks2 = 20;
            extraCounter = 2;
        }
    }

    // Draws the visible entries from the last added to the first.
    final void drawEntries() {
        Button[] list = this.buttons;
        int index = this.comboCount - 1;
        int remaining = 2;
        for (; index >= 0; index--) {
            Button entry = list[index];
            if (entry != null && (entry.flags & 0x100) == 0) {
                int x = entry.x + 0;
                int y = entry.y + 0;
                cardRenderer.decodeStep(entry.card);
                short id;
                int offsetY;
                // Only in state 11/6, ids 1001..1014 are shifted down: 1001 by 4, or by 20 when it
                // sits below mid-view; 1002..1014 by 20. Every other entry gets no shift.
                if (nextState == 11 && subState == 6 && (id = entry.card.hitPoints) >= 1001 && id <= 1014) {
                    offsetY = 20;
                    int firstOffset;
                    if (id == 1001) {
                        firstOffset = 4;
                        if (y > Canvas.viewHeight >> 1) {
                            firstOffset = 20;
                        }
                    } else {
                        firstOffset = 0;
                    }
                    if (id <= 1001) {
                        offsetY = firstOffset;
                    }
                    if (remaining > 0) {
                        remaining--;
                    }
                } else {
                    offsetY = 0;
                }
                short flags = entry.flags;
                // Flags equal to exactly 7 draw a row of images 16 px apart, counted by level (3,
                // 5 or 5), so level must be 0..2. Example: level 0 draws at x, x+16 and x+32, then
                // the frame at x+3*16-21 = x+27.
                if (flags == 7) {
                    int[] counts = {3, 5, 5};
                    int drawn = 0;
                    int level;
                    while (true) {
                        level = entry.level;
                        if (drawn >= counts[level]) {
                            break;
                        }
                        int drawX = drawn * 16 + (x + 0);
                        int drawY = y + offsetY;
                        graphics.drawImage(imageBank.loadImage(157), drawX, drawY);
                        drawSprite(entry.card, drawX, drawY, 0, 0);
                        drawn++;
                    }
                    x += 0;
                    CardHelper.drawCardFrame(drawn * 16 + (x - 21), y + offsetY, level, graphics, imageBank);
                    continue;
                }
                // Entries with flag 0x800 pass 2 instead of 0 as the fourth argument to
                // drawSprite.
                if ((flags & 0x800) != 0) {
                    CardData2 card = entry.card;
                    x += 0;
                    drawSprite(card, x, y + offsetY, 2, 0);
                } else {
                    CardData2 card = entry.card;
                    x += 0;
                    drawSprite(card, x, y + offsetY, 0, 0);
                }
            }
        }
    }

    /**
     * Returns 1 when bonusValues[0] <= 0, 2 when only one of entries 1..3 is <= 0, and 0 when all
     * four are positive.
     */
    final int findFreeSlot() {
        for (int i = 0; i < 4; i++) {
            if (bonusValues[i] <= 0) {
                return i == 0 ? 1 : 2;
            }
        }
        return 0;
    }

    public final int randomIndex(int bound) {
        // Clearing the sign bit keeps the result in 0..bound-1 even for negative nextInt values,
        // which a bare % would leave negative. Example: -5 & 0x7FFFFFFF is 2147483643, so a bound
        // of 10 gives 3. The bound must be positive; zero throws ArithmeticException.
        return (random.nextInt() & 0x7FFFFFFF) % bound;
    }

    final void setCursor(int waitFrames) {
        this.waitFrames = waitFrames;
    }

    final class CardCell {
        CardCell() {
            Canvas graphics = GameActivity.graphics;
        }

        /**
         * Tries the four candidates in order and stops at the first match. The first two need
         * freeSlot to equal 0 or 1 respectively; for the last two the side check always passes.
         * selectedCard is set even when nothing matches and 0 is returned.
         */
        final int place(int card) {
            int[] slots = {2, 5, 6, 7};
            GameActivity.this.selectedCard = card;
            for (int i = 0; i < 4; i++) {
                int side = i >= 2 ? CardHelper.freeSlot : i;
                // The slots array is read through columnOrder, so columnOrder needs at least 8
                // entries.
                if (GameActivity.this.candidateCounts[GameActivity.columnOrder[slots[i]]] > 0
                        && CardHelper.freeSlot == side) {
                    GameActivity.stageIndex = 0;
                    GameActivity.turnFlag = 11;
                    int[] steps = BoardTile.stepTable13;
                    if (i == 0) {
                        GameActivity.soundPlayer.playEffect(7);
                        GameActivity game = GameActivity.this;
                        game.badgeType = 3;
                        game.cardIndex2 = game.selectedCard;
                    } else if (i == 1) {
                        GameActivity.soundPlayer.playEffect(7);
                        GameActivity game = GameActivity.this;
                        game.badgeType = 4;
                        game.cardIndex2 = game.selectedCard;
                    } else if (i == 2) {
                        GameActivity.soundPlayer.playEffect(7);
                        GameActivity game = GameActivity.this;
                        game.badgeType = 2;
                        game.cardIndex2 = game.selectedCard;
                    } else {
                        GameActivity.soundPlayer.playEffect(7);
                        GameActivity game = GameActivity.this;
                        game.badgeType = 7;
                        game.cardIndex2 = game.selectedCard;
                    }
                    GameActivity game = GameActivity.this;
                    game.animState = 1;
                    game.waitFrames = 15;
                    return 1;
                }
            }
            return 0;
        }
    }

    final class CardState {
        int count;
        int flag;
        int[] levels = new int[3];
        int[] positions = new int[3];
        int[][] grid = new int[3][5];
        int[] totals = new int[3];
        int[] scores = new int[13];
    }
}
