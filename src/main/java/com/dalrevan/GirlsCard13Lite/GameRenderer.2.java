package com.dalrevan.GirlsCard13Lite;

import android.app.ProgressDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.telephony.TelephonyManager;

import app.engine.Canvas;
import app.engine.FrameCounter;
import app.engine.InputController;
import gamelib.SoundPlayer;

import java.lang.reflect.Array;

public final class GameRenderer implements GLSurfaceView.Renderer {
    static RunState runState;
    static int screenW;
    static int screenH;
    static int[] kind;
    static int[] rank;
    public static Context context;
    static androidx.core.view.c0 config;
    static GameStateMachine scr;
    static MessageRenderer sys;
    public static boolean started;
    public static boolean g_pause;
    public static boolean exited;
    static SoundPlayer sound;
    static InputController input;
    static Canvas canvas;
    static FrameCounter frameCounter;
    static SpriteCache imageBank;
    static CardHelper actionScript;
    static CardData2[] cardImages;
    static Card[] cards;
    static CardSlot[] cardSlots;
    static Effect[] effects;
    static CardHelper[] mail;
    static CardData[][] gem;
    static final int[] cardOrder;
    static int pinState;
    static int gameState;
    static int mode;
    static int subMode;
    static byte[] configData;
    static byte[] saveData;
    public static int status;
    static int menuIndex;
    static final int[][] tintColors;
    int[][] cellTable;
    int[] cellValues;
    int[][] drawTable;
    int baseOffset;
    private AdManager engine;
    public ProgressDialog waitDiag;
    int tick;
    GirlsCard13Lite parentActivity;
    public int state;
    public boolean ready;
    public Handler handler;
    int frame;
    boolean busy;
    byte savedOption;
    int index;
    boolean active;
    int cursorX;
    int cursorY;
    int scrollX;
    int scrollY;
    float[] scales;
    int phase;
    int subPhase;
    int delay;
    float speed;
    int touchX;
    int touchY;
    boolean pressed;
    int selection;
    Actor[] actors;
    int[][] hands;
    int[] handSizes;
    int[] scores;
    int turn;
    int[] savedState;
    int[][] history;
    Message messages;
    boolean initialized;
    boolean soundEnabled;
    boolean finished;
    Panel topPanel;
    Panel bottomPanel;
    int count;
    boolean menuOpen;
    int playState;
    int adTimer;
    int turnCount;
    int menuCursor;
    int descPos;
    int waitCount;
    float adAlpha;
    boolean adShown;
    int[] deck;
    byte firstPlayer;
    byte currentPlayer;
    int[] order;
    int result;

    private void init() {
        System.out.println("start app:");
        exited = false;
        g_pause = false;
        GameRenderer.input.clearAll();
        if (!started) {
            started = true;
        }
        GirlsCard13Lite activity = GirlsCard13Lite.instance;
        Class intType = int.class;
        parentActivity = activity;
        // Any failure here is only printed and setup goes on. Fields assigned after the failing
        // call, such as screenW, runState or the sound setup, are then skipped.
        try {
            ready = true;
            count = 0;
            initialized = false;
            onPlayStateChange(1);
            int[] xs = new int[10];
            int[] ys = new int[10];
            int[] widths = new int[10];
            int[] heights = new int[10];
            layoutHud(xs, ys, widths, heights);
            GameRenderer.canvas.setTouchAreas(xs, ys, widths, heights);
            GameRenderer.input.init(GameRenderer.context);
            GameRenderer.input.setup(Canvas.originY);
            GameRenderer.input.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
            setButtonIds();
            screenW = Canvas.width;
            screenH = Canvas.height;
            runState = new RunState();
            clearParticles();
            sound.init(GameRenderer.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // load saved settings
        int length = GameRenderer.configData.length;
        // The stored file overwrites configData only when it exists; otherwise the current
        // contents are read as defaults. configData must hold at least 3 bytes.
        if (InputController.ensureFile("cfg")) {
            byte[] data = GameRenderer.configData;
            InputController.readFile(data, data.length);
        }
        byte[] data = GameRenderer.configData;
        // Only the exact value 1 turns sound on; any other byte means off.
        if (data[0] == 1) {
            soundEnabled = true;
        } else {
            soundEnabled = false;
        }
        byte storedOption = data[1];
        androidx.core.view.c0.I = 1;
        savedOption = data[2];
        sound.stopAll();
        sound.setEnabled(soundEnabled);
        frameCounter.reset();
        frameCounter.setCoarseInterval();
        androidx.core.view.c0 deviceConfig = GameRenderer.config;
        Context appContext = GameRenderer.context;
        if (androidx.core.view.c0.I < 0) {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService("phone");
            if (telephonyManager.getSimState() == 5) {
                String simCountryIso = telephonyManager.getSimCountryIso();
                System.out.println("Locale code:" + simCountryIso);
                if (simCountryIso.equals("tw")) {
                    androidx.core.view.c0.I = 1;
                }
            }
        }
        SpriteCache cache = imageBank;
        SpriteCache.input = GameRenderer.input;
        SpriteCache.canvas = GameRenderer.canvas;
        SpriteCache.config = deviceConfig;
        for (int i = 0; i < 2048; i++) {
            SpriteCache.textures[i] = null;
            SpriteCache.imageData[i] = null;
        }
        cache.releaseAll();
        for (int i = 0; i < 6; i++) {
            SpriteCache.atlases[i] = null;
        }
        for (int i = 0; i < 10; i++) {
            SpriteCache.rawData[i] = null;
        }
        // grayscale weights for blue, green and red
        SpriteCache.grayTable = null;
        SpriteCache.grayTable = (int[][]) Array.newInstance(intType, 3, 256);
        for (int level = 0; level < 256; level++) {
            int[][] table = SpriteCache.grayTable;
            // The weights 11 + 59 + 30 sum to 100, but each term truncates separately: level 255
            // gives 28 + 150 + 76 = 254.
            table[0][level] = level * 11 / 100;
            table[1][level] = level * 59 / 100;
            table[2][level] = level * 30 / 100;
        }
        try {
            // After the image references are dropped, this gives the collector a chance to run
            // before the assets load. An interrupted sleep is ignored.
            System.gc();
            Thread.sleep(50L);
        } catch (Exception ignored) {
        }
        GameStateMachine.canvas = GameRenderer.canvas;
        GameStateMachine.imageBank = imageBank;
        scr.interval = 10;
        CardHelper.script = null;
        CardHelper.script = GameRenderer.input.loadAsset("ACT.bin");
        MessageRenderer renderer = sys;
        MessageRenderer.canvas = GameRenderer.canvas;
        MessageRenderer.imageBank = imageBank;
        CardHelper previousActions = MessageRenderer.actions;
        MessageRenderer.input = GameRenderer.input;
        MessageRenderer.actions = actionScript;
        MessageRenderer.config = GameRenderer.config;
        renderer.nameX = 3;
        renderer.nameY = 3;
        renderer.color = 16777216;
        renderer.text = null;
        Message message = messages;
        InputController assets = GameRenderer.input;
        message.renderer = sys;
        byte[] misc = assets.loadAsset("/misc.dat");
        // misc.dat opens with a directory of 2-byte offsets at 0, 2, 4, 6, 8 and 10. Each table's
        // own data begins 2 bytes past its offset.
        short headerOffset = InputController.readShort(misc, 0);
        Message.header = new int[4];
        int headerPos = 2;
        for (int k = 0; k < 4; k++) {
            Message.header[k] = InputController.readShort(misc, headerOffset + headerPos);
            headerPos += 2;
        }
        Message.firstHeader = Message.header[0];
        short sizeOffset = InputController.readShort(misc, 2);
        Message.mapSizes = new int[12];
        int sizePos = 2;
        for (int k = 0; k < 12; k++) {
            Message.mapSizes[k] = InputController.readShort(misc, sizeOffset + sizePos);
            sizePos += 2;
        }
        short pointOffset = InputController.readShort(misc, 8);
        // The count is one unsigned byte at table offset + 2: "+" binds tighter than "&", so a
        // stored byte of -1 gives (-1 + 256) & 0xff = 255. Records start one byte later, at offset
        // + 3.
        int pointCount = misc[pointOffset + 2] + 256 & 0xff;
        Message.pointTable = (int[][]) Array.newInstance(intType, pointCount, 3);
        int pointPos = 3;
        for (int k = 0; k < pointCount; k++) {
            short recordType = InputController.readShort(misc, pointOffset + pointPos);
            pointPos += 2;
            // Each point record is a 2-byte type tag of 20 followed by three shorts (8 bytes in
            // all). Any other tag ends the read, and the rows not yet read stay all zero.
            if (recordType != 20) {
                break;
            }
            int at = pointOffset + pointPos;
            Message.pointTable[k][0] = InputController.readShort(misc, at + 0);
            Message.pointTable[k][1] = InputController.readShort(misc, at + 2);
            Message.pointTable[k][2] = InputController.readShort(misc, at + 4);
            pointPos += 6;
        }
        short itemOffset = InputController.readShort(misc, 10);
        // Same count encoding as the point table. Each item record is a tag of 70 plus five shorts
        // (12 bytes), so itemPos advances 3, 15, 27 and so on.
        int itemCount = misc[itemOffset + 2] + 256 & 0xff;
        Message.itemTable = (int[][]) Array.newInstance(intType, itemCount, 3);
        Message.itemValues = new int[itemCount];
        Message.itemFlags = new int[itemCount];
        int itemPos = 3;
        for (int k = 0; k < itemCount; k++) {
            short recordType = InputController.readShort(misc, itemOffset + itemPos);
            int dataPos = itemPos + 2;
            // On an early stop, itemTable, itemValues and itemFlags stay zero from this index on.
            if (recordType != 70) {
                break;
            }
            int at = itemOffset + dataPos;
            Message.itemTable[k][0] = InputController.readShort(misc, at + 0);
            Message.itemTable[k][1] = InputController.readShort(misc, at + 2);
            Message.itemTable[k][2] = InputController.readShort(misc, at + 4);
            Message.itemValues[k] = InputController.readShort(misc, at + 6);
            Message.itemFlags[k] = InputController.readShort(misc, at + 8);
            itemPos = dataPos + 10;
        }
        short byteOffset = InputController.readShort(misc, 4);
        Message.byteTable = new int[14];
        int bytePos = 2;
        for (int k = 0; k < 14; k++) {
            // These bytes are stored without masking, so entries range from -128 to 127, unlike
            // the unsigned counts above.
            Message.byteTable[k] = misc[byteOffset + bytePos];
            bytePos++;
        }
        // the table at offset 6 is read but not used
        InputController.readShort(misc, 6);
        for (int k = 0; k < 14; k++) {
        }
        Message.mainMessages = message.renderer.getMessage(1);
        Message.subMessages = message.renderer.getMessage(2);
        message.renderer.getMessage(3);
        Message.errorMessages = message.renderer.getMessage(6);
        (Message.menuItems = new String[2])[0] = message.renderer.getMessage(5);
        Message.menuItems[1] = message.renderer.getMessage(6);
        Message.dateMessages = new String[20];
        // Entries 0 and 1 stay null; entry k holds message k + 28, so entries 2..19 hold messages
        // 30..47.
        for (int k = 2; k < Message.dateMessages.length; k++) {
            Message.dateMessages[k] = message.renderer.getMessage(k + 30 - 2);
        }
        // Each of the 4 rows has 15 slots, but only 14 entries are filled below, so slot 14 stays
        // null.
        Message.cardMessages = (String[][][]) Array.newInstance(String[].class, 4, 15);
        new String();
        new String();
        // Shared line buffer, reused for every entry; an entry may have at most 20 lines.
        String[] parts = new String[20];
        Message.aojutsu = (String[][]) Array.newInstance(String.class, 3, 3);
        for (int k = 0; k < 3; k++) {
            Message.aojutsu[0][k] = message.renderer.getMessage(k + 13);
            Message.aojutsu[1][k] = message.renderer.getMessage(k + 16);
            Message.aojutsu[2][k] = message.renderer.getMessage(k + 19);
        }
        // split each text into entries at "%Q" and each entry into lines at "%N"
        for (int k = 0; k < 4; k++) {
            String text = message.renderer.getMessage(k + 9);
            int textPos = 0;
            for (int entry = 0; entry < 14; entry++) {
                // Each text must contain at least 14 "%Q" markers. With fewer, indexOf returns -1
                // and substring throws.
                int indexOf = text.indexOf("%Q", textPos);
                String substring = text.substring(textPos, indexOf);
                textPos = indexOf + 2;
                int lineCount = 1;
                int searchPos = 0;
                int lineStart = 0;
                while (true) {
                    int lineEnd = substring.indexOf("%N", searchPos);
                    // The test is "<= 0", so a "%N" at the very start of an entry is not split on
                    // and stays in that entry's last line.
                    if (lineEnd <= 0) {
                        break;
                    }
                    parts[lineCount - 1] = substring.substring(lineStart, lineEnd);
                    lineCount++;
                    lineStart = lineEnd + 2;
                    searchPos = lineStart;
                }
                parts[lineCount - 1] = substring.substring(lineStart, substring.length());
                Message.cardMessages[k][entry] = new String[lineCount];
                for (int line = 0; line < lineCount; line++) {
                    Message.cardMessages[k][entry][line] = parts[line];
                }
            }
        }
        byte[] colors = assets.loadAsset("color.dat");
        Message.colorTable = new int[20][][];
        for (int k = 0; k < 20; k++) {
            short entryOffset = InputController.readShort(colors, k * 2);
            // A first short of 32767 leaves this colorTable row null.
            if (InputController.readShort(colors, entryOffset) != 32767) {
                short entryCount = InputController.readShort(colors, entryOffset + 2);
                int[][][] table = Message.colorTable;
                table[k] = (int[][]) Array.newInstance(intType, entryCount, 2);
                int entryPos = 4;
                for (int n = 0; n < entryCount; n++) {
                    short recordType = InputController.readShort(colors, entryOffset + entryPos);
                    int dataPos = entryPos + 2;
                    // Each color record is a tag of 10 followed by 6 bytes holding two RGB
                    // triples.
                    if (recordType != 10) {
                        break;
                    }
                    int[][][] colorTable = Message.colorTable;
                    int[] pair = colorTable[k][n];
                    int at = entryOffset + dataPos;
                    int red = colors[at + 0] + 256 & 0xff;
                    // Packs three bytes as 0xRRGGBB. For example, bytes 0x12, 0x34, 0x56 give
                    // 0x123456.
                    pair[0] = (colors[at + 1] + 256 & 0xff) << 8 | red << 16 | colors[at + 2] + 256 & 0xff;
                    colorTable[k][n][1] = (colors[at + 3] + 256 & 0xff) << 16 | (colors[at + 4] + 256 & 0xff) << 8
                            | colors[at + 5] + 256 & 0xff;
                    entryPos = dataPos + 6;
                }
            }
        }
        for (int k = 0; k < 20; k++) {
            cardImages[k] = new CardData2();
        }
        for (int k = 0; k < 4; k++) {
            CardSlot[] slots = cardSlots;
            slots[k] = new CardSlot();
            slots[k].gd = new CardData2();
        }
        CardSlot.canvas = GameRenderer.canvas;
        CardSlot.resources = imageBank;
        for (int k = 0; k < 104; k++) {
            cards[k] = new Card();
        }
        Panel top = topPanel;
        top.canvas = GameRenderer.canvas;
        top.imageBank = imageBank;
        Panel bottom = this.bottomPanel;
        bottom.canvas = GameRenderer.canvas;
        bottom.imageBank = imageBank;
        for (int k = 0; k < 5; k++) {
            effects[k] = new Effect();
        }
        for (int k = 0; k < 3; k++) {
            mail[k] = new CardHelper();
        }
        for (int k = 0; k < gem.length; k++) {
            for (int n = 0; n < gem[k].length; n++) {
                gem[k][n] = new CardData();
            }
        }
        // Built only once per process. For example, k = 27 gives kind 2 and rank 1, and k = 0..99
        // gives kinds 0..7.
        if (kind == null) {
            kind = new int[100];
            rank = new int[100];
            for (int k = 0; k < 100; k++) {
                kind[k] = k / 13;
                rank[k] = k % 13;
            }
        }
        pinState = 0;
        System.out.println("from start!");
        // setupMenu dereferences engine, so it must not run before init has reached this line.
        engine = GirlsCard13Lite.instance.adManager;
    }

    /**
     * Writes the same three-byte layout that init reads: byte 0 is the sound flag (1 or 0), then
     * byte 1, then savedOption.
     */
    private void saveConfig() {
        int length = GameRenderer.configData.length;
        InputController.ensureFile("cfg");
        if (soundEnabled) {
            GameRenderer.configData[0] = 1;
        } else {
            GameRenderer.configData[0] = 0;
        }
        byte[] data = GameRenderer.configData;
        data[1] = (byte) androidx.core.view.c0.I;
        data[2] = savedOption;
        InputController.writeFile(data, data.length);
    }

    static void drawCardImage(CardData2 cardData2, int x, int y, int tint, int colorMode) {
        // A null card draws nothing.
        if (cardData2 != null) {
            if (tint > 0) {
                int[][] colors = tintColors;
                int row = tint - 1;
                int red = colors[row][0];
                int green = colors[row][1];
                int blue = colors[row][2];
            }
            short s = cardData2.hitPoints;
            // Above 1000, hitPoints holds a sprite id offset by 1000. For example, 1005 draws
            // sprite 5.
            if (s > 1000) {
                if (tint > 0) {
                    imageBank.setTint(0, 0, 0);
                    imageBank.drawSpriteFlags(cardData2.hitPoints - 1000, cardData2.rarity, cardData2.luck + x, cardData2.stamina + y, cardData2.power, 2);
                    return;
                }
                // colorMode 1 to 3 overwrites power on the card itself, so the change persists for
                // later draws; any other mode keeps the current power.
                if (colorMode == 1) {
                    cardData2.power = 2097152;
                } else if (colorMode == 2) {
                    cardData2.power = 4194304;
                } else if (colorMode == 3) {
                    cardData2.power = 8388608;
                }
                imageBank.drawSprite(s - 1000, cardData2.rarity, cardData2.luck + x, cardData2.stamina + y, cardData2.power);
                return;
            } else if ((cardData2.level & 8) != 0) {
                imageBank.drawImageWith(s, cardData2.attack, cardData2.defense, cardData2.speed, cardData2.agility, cardData2.luck + x, cardData2.stamina + y, cardData2.power);
                return;
            } else if ((cardData2.level & 2) == 0) {
                imageBank.drawImageEx(s, cardData2.rarity, cardData2.speed, cardData2.agility, cardData2.luck + x, cardData2.stamina + y, 0, cardData2.power);
                return;
            } else {
                SpriteCache cache = imageBank;
                short agility = cardData2.agility;
                // The source offset is rarity times agility. For example, rarity 3 with agility 40
                // gives 120.
                cache.drawImageWith(s, 0, cardData2.rarity * agility, cardData2.speed, agility, cardData2.luck + x, cardData2.stamina + y, cardData2.power);
                return;
            }
        }
    }

    final void setupMenu() {
        // Slots 0 to 3 receive gameState, mode, subMode and pickedCard, so savedState needs at
        // least four entries.
        int[] saved = savedState;
        saved[0] = gameState;
        saved[1] = mode;
        saved[2] = subMode;
        saved[3] = CardHelper.pickedCard;
        menuCursor = 0;
        gameState = 8;
        menuIndex = 0;
        pressed = false;
        // Only the first four keys are set; the remaining five stay 0.
        int[] keys = new int[9];
        InputController inputController = GameRenderer.input;
        keys[0] = 8;
        keys[1] = 10;
        keys[2] = 11;
        keys[3] = 12;
        inputController.setExtraKeys(keys);
        int[] xs = new int[10];
        int[] ys = new int[10];
        int[] widths = new int[10];
        int[] heights = new int[10];
        pressed = false;
        Canvas screen = GameRenderer.canvas;
        // Slot 0 is a zero-size area at the origin, which leaves slots 1 to 4 for the buttons.
        xs[0] = -Canvas.originX;
        ys[0] = Canvas.originY;
        heights[0] = 0;
        widths[0] = 0;

        // An arithmetic shift halves and rounds down, so screenH = 480 gives 132 - 26 = 106; a
        // screen shorter than 216 gives a negative top.
        int top = (screenH - 216 >> 1) - 26;
        int left = Canvas.offsetX + 20 + 70;
        xs[1] = left;
        // The four buttons are each 70 by 25 and sit 50 pixels apart vertically.
        int firstY = Canvas.offsetY + top + 28;
        ys[1] = firstY;
        widths[1] = 70;
        heights[1] = 25;
        xs[2] = left;
        ys[2] = firstY + 50;
        widths[2] = 70;
        heights[2] = 25;
        xs[3] = left;
        ys[3] = firstY + 100;
        widths[3] = 70;
        heights[3] = 25;
        xs[4] = left;
        ys[4] = firstY + 150;
        widths[4] = 70;
        heights[4] = 25;
        screen.setTouchAreas(xs, ys, widths, heights);
        GameRenderer.input.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
        descPos = 0;
        this.adShown = false;
        menuOpen = false;
        adAlpha = 0.7F;
        adTimer = 0;
        AdManager adManager = engine;
        // The banner thread starts only once the ad manager reports it is initialized; otherwise
        // no thread is started.
        if (adManager.initialized) {
            new BannerToggleThread(adManager).start();
        }
    }
}
