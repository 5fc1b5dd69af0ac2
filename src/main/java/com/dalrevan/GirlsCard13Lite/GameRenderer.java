package com.dalrevan.GirlsCard13Lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.engine.Canvas;
import app.engine.FrameCounter;
import app.engine.ImageAsset;
import app.engine.InputController;
import app.engine.SoundManager;
import app.engine.SoundPlayer;

import java.util.Random;
import java.util.Timer;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer whose game state lives largely in static fields. Those fields are set once when the
 * class loads and are shared by every instance; constructing a new renderer does not reset them.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

	static CardCell runState;
	static int screenWidth;
	static int screenHeight;
	static int[] cardSuitOrder;
	static int[] cardRankValue;
	static boolean freeMatch;
	static int creditsScroll;
	public static Context appContext;
	/** 1 when the player chose to save, 0 when declined. */
	static int saveStatus;
	static GameStateMachine screenManager;
	static Scene messageRenderer;
	public static boolean started;
	public static boolean paused;
	public static boolean isOver;
	static int messageWait;
	static SoundPlayer soundPlayer;
	static InputController inputController;
	static Canvas canvas;
	static FrameCounter frameCounter;
	static AssetBank imageBank;
	static CardHelper cardRenderer;
	static SoundManager textureSet;
	static CardData2[] cardRecords;
	static BoardTile[] boardTiles;
	static CardSlot[] cardSlots;
	static ResultData pointer;
	static ResultData[] popups;
	static CardStack dealMarker;
	static BoardSolver solver;
	static CardHelper[] cardHelpers;
	static CardData[][] cardDataGrid;
	static CardData cardDataA;
	static CardData cardDataB;
	static int[] levelResults;
	static int stakeArrow;
	static int[] resultCursor;
	static int[][] slideAnim;
	static boolean gameOver;
	static int[] opponentIds;
	static int[] cardCounts2;
	static int bonusCounter;
	static int[] money;
	static int[][] cardCounts3;
	static final int[] rowLengths;
	static final int[] handTypeRows;
	static final int[] handTypeSizes;
	static final int[] rowEndOffsets;
	static int nextState;
	static int subState;
	static int stageIndex;
	static int turnFlag;
	static int[] digitBuffer;
	static byte[] configData;
	static byte[] saveBuffer;
	public static int homeScreen;
	public static int playScene;
	static int attemptCount;
	static int levelIndex;
	static int menuItemCount;
	static int cursorPos;
	static int keyRepeatInterval;
	static String siteUrl;
	static int[] sharedOrder;
	static final int highlightColor;
	static final int shadowColor;
	static final int[][] tintColors;
	public static long lastRefreshTime;

	/**
	 * The work tables are replaced, not cleared, each time a state needs them, and their shapes
	 * differ between states.
	 */
	int[][] workTable;
	int[] workValues;
	int[][] workTable2;
	int[] workValues2;
	int[] workRanks;
	boolean loadSave;
	int selectedCard;
	int specialFlags;
	int selectedCount;
	int selectionIndex;
	private AdManager adManager;
	public ProgressDialog loadingDialog;
	int waitFrames;
	GirlsCard13Lite activity;
	public int lifecyclePhase;
	public boolean ready;
	public Handler handler;
	int exitStep;
	boolean refreshStarted;
	byte volumeSetting;
	int settingsState;
	boolean soundEnabledBefore;
	int languageBefore;
	int volumeBefore;
	int volumeLevel;
	int volumeStep;
	float[] buttonScales;
	int rulesState;
	int optionScroll;
	int optionTick;
	float scale;
	int rulesLineCount;
	int rulesTopLine;
	boolean padVisible;
	int effectCount;
	Button[] effects;
	/**
	 * hands[0] is the player's unplaced cards. In card arrays, 99 marks an empty slot.
	 */
	int[][] hands;
	int[] handSize;
	int[] spriteX;
	int[] spriteY;
	int[][] scoreList;
	int scoreCount;
	int[] savedState;
	int[][] rowScores;
	int[] totalScores;
	int[] pairBuffer;
	Random random;
	StringBuffer textBuffer;
	CardDefs roundState;
	final int cardLimit;
	boolean initialized;
	boolean soundEnabled;
	boolean canContinue;
	ResultData stakes;
	TextPanel topPanel;
	TextPanel bottomPanel;
	final int[] padDirections;
	final int[] padTints;
	final int[] padImageIds;
	final int[] padOffsetX;
	final int[] padOffsetY;
	int controlMode;
	int logoStep;
	RandomSource fadeState;
	boolean fading;
	int titleState;
	int highlightedItem;
	final int[] menuIconsSelected;
	final int[] menuIcons;
	int[] playerOrder;
	boolean confirmed;
	int stepCounter;
	int animSpeed;
	int dialogFade;
	boolean cursorMoved;
	int bannerTick;
	int selectedRow;
	int menuY;
	boolean animating;
	int phaseStep;
	int focusedSlot;
	int chosenCount;
	int[] buttonX;
	int[] buttonY;
	int[] slotOpponents;
	int buttonIndex;
	int badgeValue;
	int[] slotKeys;
	final int[] seatX;
	final int[] seatY;
	int dialogType;
	int choice;
	byte seatState;
	final byte[] seatImages;
	int[] effectValues;
	int[] playerFlags;
	int resultType;
	int difficulty;
	int drawCount;
	int totalScore;
	int bestScoreR1;
	int roundCount;
	int selectedIndexR1;
	boolean solved;
	boolean cancelled;
	float endButtonScale;
	boolean quitting;
	int[] selected;
	byte animState;
	byte badgeType;
	int candidateCount;
	int revealedPlayer;
	int[] animValues;
	int[] badgeImages;
	int[] playerSlots;
	boolean inAnimation;
	int delayTicks;
	int networkUp;
	int bannerHeight;
	int slowFrames;

	static {
		screenManager = new GameStateMachine();
		messageRenderer = new Scene();
		started = false;
		paused = false;
		isOver = false;
		messageWait = 20;
		soundPlayer = new SoundPlayer();
		inputController = new InputController();
		canvas = new Canvas();
		frameCounter = new FrameCounter();
		imageBank = new AssetBank();
		cardRenderer = new CardHelper();
		// SoundManager takes canvas, so canvas must be created before this line.
		textureSet = new SoundManager(canvas);
		// Object arrays here start with every slot null. Only the arrays are created, not their
		// elements.
		cardRecords = new CardData2[20];
		boardTiles = new BoardTile[104];
		cardSlots = new CardSlot[4];
		pointer = new ResultData();
		popups = new ResultData[5];
		dealMarker = new CardStack();
		solver = new BoardSolver();
		cardHelpers = new CardHelper[3];
		cardDataGrid = new CardData[4][3];
		cardDataA = new CardData();
		cardDataB = new CardData();
		levelResults = new int[12];
		stakeArrow = 2;
		resultCursor = new int[]{12, 0, 0, 0};
		slideAnim = new int[4][3];
		gameOver = false;
		opponentIds = new int[3];
		cardCounts2 = new int[4];
		bonusCounter = 0;
		money = new int[4];
		cardCounts3 = new int[15][2];
		// The row lengths add up to 13, one hand of cards.
		rowLengths = new int[]{3, 5, 5};
		// This holds each value 0-8 exactly once. It has nine entries, the same count as
		// handTypeSizes.
		handTypeRows = new int[]{0, 5, 1, 4, 3, 6, 2, 7, 8};
		handTypeSizes = new int[]{2, 4, 3, 5, 5, 5, 5, 5, 1};
		// These are running totals of rowLengths: 3, 3+5 = 8, 8+5 = 13, which matches the 13
		// entries of hands[n].
		rowEndOffsets = new int[]{3, 8, 13};
		nextState = 0;
		subState = 0;
		stageIndex = 0;
		turnFlag = 0;
		digitBuffer = new int[10];
		configData = new byte[]{1, -1, 3};
		saveBuffer = new byte[384];
		homeScreen = 1;
		playScene = 8;
		attemptCount = 0;
		levelIndex = 0;
		menuItemCount = 5;
		cursorPos = 0;
		keyRepeatInterval = 2;
		siteUrl = "http://games.example";
		sharedOrder = new int[]{0, 1, 2, 3};
		highlightColor = Canvas.rgb(250, 216, 0);
		shadowColor = Canvas.rgb(179, 44, 0);
		tintColors = new int[][]{{0, 0, 0}, {-80, -80, -80}, {200, -100, -100}};
		lastRefreshTime = 0L;
	}

	public GameRenderer(Context context) {
		lifecyclePhase = 1;
		ready = false;
		// The no-argument Handler binds to the Looper of the thread that runs this constructor. So
		// the renderer must be built on a thread with a Looper, and every case below runs on that
		// thread rather than the GL thread.
		handler = new Handler() {
			@Override
			public final void handleMessage(Message message) {
				switch (message.what) {
					case 1: {
						// ask whether to leave the game
						GameRenderer renderer = GameRenderer.this;
						new AlertDialog.Builder(GameRenderer.appContext).setTitle("\u96e2\u958b\u904a\u6232")
								.setMessage("\u662f\u5426\u78ba\u5b9a\u96e2\u958b\u904a\u6232 ?")
								.setPositiveButton("\u662f", new ExitConfirmListener(renderer))
								.setNegativeButton("\u5426", new ExitCancelListener(renderer))
								.setOnCancelListener(new ExitDialogCancelListener(renderer)).show();
						message.what = 10;
						break;
					}
					case 6:
						// adManager is set at the end of init(), which the constructor runs.
						GameRenderer.this.adManager.showBannerAsync();
						break;
					case 7:
						GameRenderer.this.adManager.hideBannerAsync();
						break;
					case 8:
						GameRenderer.this.processPending();
						break;
					case 10:
						GameRenderer.this.adManager.loadMediumBanner();
						break;
					case 11:
						// Message 11 needs loadingDialog to exist already, because this
						// constructor never creates it.
						GameRenderer.this.loadingDialog.dismiss();
						break;
					default:
						break;
				}
				super.handleMessage(message);
			}
		};
		exitStep = 0;
		refreshStarted = false;
		volumeSetting = 3;
		settingsState = 0;
		soundEnabledBefore = false;
		languageBefore = 0;
		volumeBefore = 0;
		volumeLevel = 0;
		volumeStep = 0;
		buttonScales = new float[]{1.0F, 1.0F};
		rulesState = 0;
		optionScroll = 0;
		optionTick = 0;
		scale = 1.0F;
		rulesLineCount = 0;
		rulesTopLine = 0;
		padVisible = false;
		effectCount = 0;
		effects = new Button[64];
		hands = new int[4][13];
		handSize = new int[4];
		spriteX = new int[5];
		spriteY = new int[5];
		scoreList = new int[20][2];
		scoreCount = 0;
		savedState = new int[10];
		rowScores = new int[4][3];
		totalScores = new int[4];
		pairBuffer = new int[2];
		random = new Random();
		// The initial capacity is 32 characters; the buffer grows if longer text is appended.
		textBuffer = new StringBuffer(32);
		roundState = new CardDefs();
		cardLimit = 12;
		initialized = false;
		soundEnabled = true;
		canContinue = false;
		stakes = new ResultData();
		topPanel = new TextPanel();
		bottomPanel = new TextPanel();
		// The first four masks each join two of the single bits in the last four, for example 5 =
		// 1|4 and 10 = 2|8.
		padDirections = new int[]{5, 9, 10, 6, 1, 2, 4, 8};
		// Each nonzero entry is a single bit: 2097152 = 1<<21, 4194304 = 1<<22, 8388608 = 1<<23.
		padTints = new int[]{0, 2097152, 4194304, 8388608, 0, 4194304, 8388608, 2097152};
		padImageIds = new int[]{53, 53, 53, 53, 52, 52, 52, 52};
		// The eight direction arrays run in parallel. Entries 0-3 give diagonal steps (both
		// offsets ±1) and share image 53. Entries 4-7 give straight steps (one offset 0) and share
		// image 52.
		padOffsetX = new int[]{-1, 1, 1, -1, 0, 0, -1, 1};
		padOffsetY = new int[]{-1, -1, 1, 1, -1, 1, 0, 0};
		controlMode = 0;
		logoStep = 0;
		fadeState = null;
		fading = true;
		titleState = 0;
		highlightedItem = -1;
		// Paired by index with menuIcons; both arrays must keep the same length.
		menuIconsSelected = new int[]{87, 88, 89, 76, 95};
		menuIcons = new int[]{93, 92, 90, 77, 96};
		playerOrder = new int[4];
		confirmed = false;
		stepCounter = 0;
		animSpeed = 0;
		dialogFade = 0;
		cursorMoved = false;
		bannerTick = 0;
		selectedRow = 0;
		menuY = 0;
		animating = false;
		phaseStep = 0;
		focusedSlot = 0;
		chosenCount = 0;
		// buttonX, buttonY, slotOpponents and slotKeys are parallel arrays of seven entries.
		// Four buttons sit at y=40 and three at y=140, spaced 80 apart horizontally.
		buttonX = new int[]{20, 100, 180, 260, 50, 130, 210};
		buttonY = new int[]{40, 40, 40, 40, 140, 140, 140};
		slotOpponents = new int[]{2, 3, 4, 5, 6, 7, 8};
		buttonIndex = 0;
		badgeValue = 0;
		slotKeys = new int[]{10, 8, 9, 11, 14, 15, 16};
		// seatX, seatY and seatImages each hold one entry per seat, for four seats.
		seatX = new int[]{20, 180, 340, 180};
		seatY = new int[]{110, 5, 110, 200};
		dialogType = 0;
		choice = 0;
		seatState = 0;
		seatImages = new byte[]{3, 0, 4, 5};
		effectValues = new int[8];
		playerFlags = new int[4];
		resultType = 0;
		difficulty = 0;
		drawCount = 0;
		totalScore = 0;
		bestScoreR1 = 0;
		roundCount = 0;
		selectedIndexR1 = -1;
		solved = false;
		cancelled = false;
		endButtonScale = 0.7F;
		quitting = false;
		selected = new int[13];
		animState = 0;
		badgeType = 0;
		revealedPlayer = 100;
		animValues = new int[10];
		// Holds each value 1-7 exactly once.
		badgeImages = new int[]{5, 4, 2, 1, 6, 7, 3};
		// Holds each seat index 0-3 exactly once.
		playerSlots = new int[]{3, 0, 1, 2};
		inAnimation = false;
		delayTicks = 0;
		networkUp = 0;
		bannerHeight = 48;
		slowFrames = 0;
		// appContext is set before init() so that init() can use it. Because the field is static,
		// each new renderer replaces the context held for all of them.
		appContext = context;
		init();
	}

    private void init() {
        System.out.println("start app:");
        isOver = false;
        paused = false;
        GameRenderer.inputController.clearAll();
        if (!started) {
            started = true;
        }
        this.activity = GirlsCard13Lite.instance;
        // Any failure here is only printed and setup goes on. Fields assigned after the failing
        // call, such as screenWidth, runState or the sound setup, are then skipped.
        try {
            ready = true;
            logoStep = 0;
            initialized = false;
            onPlayStateChange(1);
            int[] xs = new int[10];
            int[] ys = new int[10];
            int[] widths = new int[10];
            int[] heights = new int[10];
            layoutHud(xs, ys, widths, heights);
            GameRenderer.canvas.setButtonRects(xs, ys, widths, heights);
            GameRenderer.inputController.init(GameRenderer.appContext);
            GameRenderer.inputController.setup(Canvas.screenHeight);
            GameRenderer.inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
            setButtonIds();
            screenWidth = Canvas.viewWidth;
            screenHeight = Canvas.viewHeight;
            runState = new CardCell();
            clearEffects();
            soundPlayer.init(GameRenderer.appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // load saved settings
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
        AssetLanguage.selected = 1;
        volumeSetting = data[2];
        soundPlayer.stopMusic();
        soundPlayer.setEnabled(soundEnabled);
        frameCounter.reset();
        frameCounter.setCoarseInterval();
        if (AssetLanguage.selected < 0) {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService("phone");
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String simCountryIso = telephonyManager.getSimCountryIso();
                System.out.println("Locale code:" + simCountryIso);
                if (simCountryIso.equals("tw")) {
                    AssetLanguage.selected = 1;
                }
            }
        }
        AssetBank.assets = GameRenderer.inputController;
        AssetBank.canvas = GameRenderer.canvas;
        for (int i = 0; i < 2048; i++) {
            AssetBank.imageCache[i] = null;
            AssetBank.frameCache[i] = null;
        }
        imageBank.releaseAll();
        for (int i = 0; i < 6; i++) {
            AssetBank.imageSheets[i] = null;
        }
        for (int i = 0; i < 10; i++) {
            AssetBank.largeImageSheets[i] = null;
        }
        // grayscale weights for blue, green and red
        AssetBank.grayWeights = null;
        AssetBank.grayWeights = new int[3][256];
        for (int level = 0; level < 256; level++) {
            int[][] table = AssetBank.grayWeights;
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
        screenManager.interval = 10;
        CardHelper.scriptBytes = null;
        CardHelper.scriptBytes = GameRenderer.inputController.loadAsset("ACT.bin");
        Scene renderer = messageRenderer;
        Scene.canvas = GameRenderer.canvas;
        Scene.imageBank = imageBank;
        Scene.inputController = GameRenderer.inputController;
        Scene.cardRenderer = cardRenderer;
        renderer.marginX = 3;
        renderer.marginY = 3;
        renderer.flags = 16777216;
        renderer.text = null;
        CardDefs message = roundState;
        InputController assets = GameRenderer.inputController;
        message.renderer = messageRenderer;
        byte[] misc = assets.loadAsset("/misc.dat");
        // misc.dat opens with a directory of 2-byte offsets at 0, 2, 4, 6, 8 and 10. Each table's
        // own data begins 2 bytes past its offset.
        short headerOffset = InputController.readShort(misc, 0);
        CardDefs.header = new int[4];
        int headerPos = 2;
        for (int k = 0; k < 4; k++) {
            CardDefs.header[k] = InputController.readShort(misc, headerOffset + headerPos);
            headerPos += 2;
        }
        CardDefs.bonusDealChance = CardDefs.header[0];
        short sizeOffset = InputController.readShort(misc, 2);
        CardDefs.bonusRoundInterval = new int[12];
        int sizePos = 2;
        for (int k = 0; k < 12; k++) {
            CardDefs.bonusRoundInterval[k] = InputController.readShort(misc, sizeOffset + sizePos);
            sizePos += 2;
        }
        short pointOffset = InputController.readShort(misc, 8);
        // The count is one unsigned byte at table offset + 2: "+" binds tighter than "&", so a
        // stored byte of -1 gives (-1 + 256) & 0xff = 255. Records start one byte later, at offset
        // + 3.
        int pointCount = misc[pointOffset + 2] + 256 & 0xff;
        CardDefs.pointTable = new int[pointCount][3];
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
            CardDefs.pointTable[k][0] = InputController.readShort(misc, at + 0);
            CardDefs.pointTable[k][1] = InputController.readShort(misc, at + 2);
            CardDefs.pointTable[k][2] = InputController.readShort(misc, at + 4);
            pointPos += 6;
        }
        short itemOffset = InputController.readShort(misc, 10);
        // Same count encoding as the point table. Each item record is a tag of 70 plus five shorts
        // (12 bytes), so itemPos advances 3, 15, 27 and so on.
        int itemCount = misc[itemOffset + 2] + 256 & 0xff;
        CardDefs.levelOpponents = new int[itemCount][3];
        CardDefs.firstScores = new int[itemCount];
        CardDefs.secondScores = new int[itemCount];
        int itemPos = 3;
        for (int k = 0; k < itemCount; k++) {
            short recordType = InputController.readShort(misc, itemOffset + itemPos);
            int dataPos = itemPos + 2;
            // On an early stop, levelOpponents, firstScores and secondScores stay zero from this index
            // on.
            if (recordType != 70) {
                break;
            }
            int at = itemOffset + dataPos;
            CardDefs.levelOpponents[k][0] = InputController.readShort(misc, at + 0);
            CardDefs.levelOpponents[k][1] = InputController.readShort(misc, at + 2);
            CardDefs.levelOpponents[k][2] = InputController.readShort(misc, at + 4);
            CardDefs.firstScores[k] = InputController.readShort(misc, at + 6);
            CardDefs.secondScores[k] = InputController.readShort(misc, at + 8);
            itemPos = dataPos + 10;
        }
        short byteOffset = InputController.readShort(misc, 4);
        CardDefs.labelSets = new int[14];
        int bytePos = 2;
        for (int k = 0; k < 14; k++) {
            // These bytes are stored without masking, so entries range from -128 to 127, unlike
            // the unsigned counts above.
            CardDefs.labelSets[k] = misc[byteOffset + bytePos];
            bytePos++;
        }
        // the table at offset 6 is not used
        CardDefs.mainMessages = message.renderer.loadMessage(1);
        CardDefs.subMessages = message.renderer.loadMessage(2);
        message.renderer.loadMessage(3);
        CardDefs.rulesText = message.renderer.loadMessage(6);
        (CardDefs.menuItems = new String[2])[0] = message.renderer.loadMessage(5);
        CardDefs.menuItems[1] = message.renderer.loadMessage(6);
        CardDefs.introMessages = new String[20];
        // Entries 0 and 1 stay null; entry k holds message k + 28, so entries 2..19 hold messages
        // 30..47.
        for (int k = 2; k < CardDefs.introMessages.length; k++) {
            CardDefs.introMessages[k] = message.renderer.loadMessage(k + 30 - 2);
        }
        // Each of the 4 rows has 15 slots, but only 14 entries are filled below, so slot 14 stays
        // null.
        CardDefs.labels = new String[4][15][];
        // Shared line buffer, reused for every entry; an entry may have at most 20 lines.
        String[] parts = new String[20];
        CardDefs.badgeLines = new String[3][3];
        for (int k = 0; k < 3; k++) {
            CardDefs.badgeLines[0][k] = message.renderer.loadMessage(k + 13);
            CardDefs.badgeLines[1][k] = message.renderer.loadMessage(k + 16);
            CardDefs.badgeLines[2][k] = message.renderer.loadMessage(k + 19);
        }
        // split each text into entries at "%Q" and each entry into lines at "%N"
        for (int k = 0; k < 4; k++) {
            String text = message.renderer.loadMessage(k + 9);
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
                CardDefs.labels[k][entry] = new String[lineCount];
                for (int line = 0; line < lineCount; line++) {
                    CardDefs.labels[k][entry][line] = parts[line];
                }
            }
        }
        byte[] colors = assets.loadAsset("color.dat");
        CardDefs.colorTable = new int[20][][];
        for (int k = 0; k < 20; k++) {
            short entryOffset = InputController.readShort(colors, k * 2);
            // A first short of 32767 leaves this colorTable row null.
            if (InputController.readShort(colors, entryOffset) != 32767) {
                short entryCount = InputController.readShort(colors, entryOffset + 2);
                CardDefs.colorTable[k] = new int[entryCount][2];
                int entryPos = 4;
                for (int n = 0; n < entryCount; n++) {
                    short recordType = InputController.readShort(colors, entryOffset + entryPos);
                    int dataPos = entryPos + 2;
                    // Each color record is a tag of 10 followed by 6 bytes holding two RGB
                    // triples.
                    if (recordType != 10) {
                        break;
                    }
                    int[][][] colorTable = CardDefs.colorTable;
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
            cardRecords[k] = new CardData2();
        }
        for (int k = 0; k < 4; k++) {
            CardSlot[] slots = cardSlots;
            slots[k] = new CardSlot();
            slots[k].decoder = new CardData2();
        }
        CardSlot.canvas = GameRenderer.canvas;
        CardSlot.resources = imageBank;
        for (int k = 0; k < 104; k++) {
            boardTiles[k] = new BoardTile();
        }
        TextPanel top = topPanel;
        top.painter = GameRenderer.canvas;
        top.resources = imageBank;
        TextPanel bottom = this.bottomPanel;
        bottom.painter = GameRenderer.canvas;
        bottom.resources = imageBank;
        for (int k = 0; k < 5; k++) {
            popups[k] = new ResultData();
        }
        for (int k = 0; k < 3; k++) {
            cardHelpers[k] = new CardHelper();
        }
        for (int k = 0; k < cardDataGrid.length; k++) {
            for (int n = 0; n < cardDataGrid[k].length; n++) {
                cardDataGrid[k][n] = new CardData();
            }
        }
        // Built only once per process. For example, k = 27 gives kind 2 and rank 1, and k = 0..99
        // gives kinds 0..7.
        if (cardSuitOrder == null) {
            cardSuitOrder = new int[100];
            cardRankValue = new int[100];
            for (int k = 0; k < 100; k++) {
                cardSuitOrder[k] = k / 13;
                cardRankValue[k] = k % 13;
            }
        }
        nextState = 0;
        System.out.println("from start!");
        // setupMenu dereferences adManager, so it must not run before init has reached this line.
        adManager = GirlsCard13Lite.instance.adManager;
    }

    /**
     * Writes the same three-byte layout that init reads: byte 0 is the sound flag (1 or 0), then
     * byte 1, then volumeSetting.
     */
    private void saveConfig() {
        InputController.ensureFile("cfg");
        if (soundEnabled) {
            GameRenderer.configData[0] = 1;
        } else {
            GameRenderer.configData[0] = 0;
        }
        byte[] data = GameRenderer.configData;
        data[1] = (byte) AssetLanguage.selected;
        data[2] = volumeSetting;
        InputController.writeFile(data, data.length);
    }

    static void drawCardImage(CardData2 cardData2, int x, int y, int tint, int colorMode) {
        // A null card draws nothing.
        if (cardData2 != null) {
            short s = cardData2.image;
            // Above 1000, image holds a sprite id offset by 1000. For example, 1005 draws
            // sprite 5.
            if (s > 1000) {
                if (tint > 0) {
                    imageBank.setTint(0, 0, 0);
                    imageBank.drawSpriteFlags(cardData2.image - 1000, cardData2.frame, cardData2.offsetX + x, cardData2.offsetY + y, cardData2.drawFlags, 2);
                    return;
                }
                // colorMode 1 to 3 overwrites drawFlags on the card itself, so the change persists for
                // later draws; any other mode keeps the current drawFlags.
                if (colorMode == 1) {
                    cardData2.drawFlags = 2097152;
                } else if (colorMode == 2) {
                    cardData2.drawFlags = 4194304;
                } else if (colorMode == 3) {
                    cardData2.drawFlags = 8388608;
                }
                imageBank.drawSprite(s - 1000, cardData2.frame, cardData2.offsetX + x, cardData2.offsetY + y, cardData2.drawFlags);
                return;
            } else if ((cardData2.flags & 8) != 0) {
                imageBank.drawImageWith(s, cardData2.srcX, cardData2.srcY, cardData2.width, cardData2.height, cardData2.offsetX + x, cardData2.offsetY + y, cardData2.drawFlags);
                return;
            } else if ((cardData2.flags & 2) == 0) {
                imageBank.drawImageEx(s, cardData2.frame, cardData2.width, cardData2.height, cardData2.offsetX + x, cardData2.offsetY + y, 0, cardData2.drawFlags);
                return;
            } else {
                short height = cardData2.height;
                // The source offset is frame times height. For example, frame 3 with height 40
                // gives 120.
                imageBank.drawImageWith(s, 0, cardData2.frame * height, cardData2.width, height, cardData2.offsetX + x, cardData2.offsetY + y, cardData2.drawFlags);
                return;
            }
        }
    }

    final void setupMenu() {
        // Slots 0 to 3 receive subState, stageIndex, turnFlag and frameTimer, so savedState needs
        // at least four entries.
        int[] saved = savedState;
        saved[0] = subState;
        saved[1] = stageIndex;
        saved[2] = turnFlag;
        saved[3] = CardHelper.frameTimer;
        buttonIndex = 0;
        subState = 8;
        cursorPos = 0;
        padVisible = false;
        // Only the first four keys are set; the remaining five stay 0.
        int[] keys = new int[9];
        keys[0] = 8;
        keys[1] = 10;
        keys[2] = 11;
        keys[3] = 12;
        inputController.setExtraKeys(keys);
        int[] xs = new int[10];
        int[] ys = new int[10];
        int[] widths = new int[10];
        int[] heights = new int[10];
        padVisible = false;
        // Slot 0 is a zero-size area at the origin, which leaves slots 1 to 4 for the buttons.
        xs[0] = -Canvas.screenWidth;
        ys[0] = Canvas.screenHeight;
        heights[0] = 0;
        widths[0] = 0;

        // An arithmetic shift halves and rounds down, so screenHeight = 320 gives 52 - 26 = 26; a
        // screen shorter than 216 gives a negative top.
        int top = (screenHeight - 216 >> 1) - 26;
        int left = Canvas.viewLeft + 20 + 70;
        xs[1] = left;
        // The four buttons are each 70 by 25 and sit 50 pixels apart vertically.
        int firstY = Canvas.viewTop + top + 28;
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
        GameRenderer.canvas.setButtonRects(xs, ys, widths, heights);
        GameRenderer.inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
        badgeValue = 0;
        this.quitting = false;
        cursorMoved = false;
        endButtonScale = 0.7F;
        selectedRow = 0;
        // The banner thread starts only once the ad manager reports it is initialized; otherwise
        // no thread is started.
        if (adManager.initialized) {
            new BannerToggleThread(adManager).start();
        }
    }

    /**
     * Steps the card-reveal animation by one frame. It draws the current card from animValues and
     * then advances animState.
     */
    final void updateSequence() {
        int cardId;
        int value;
        int cardSlot = this.revealedPlayer;
        // A revealedPlayer of 100 means no card is shown, so nothing is drawn and only the state
        // switch runs.
        if (cardSlot != 100) {
            int kind = this.playerSlots[cardSlot];
            int i = cardSlots[kind].value;
            if (this.animState >= 5) {
                // badgeType counts from 1, so it must be at least 1 before the drawing states are
                // reached.
                int badge = this.badgeImages[this.badgeType - 1];
                ImageAsset badgeImage = imageBank.loadImage(badge + 256);
                ImageAsset titleImage = imageBank.loadImage(264);
                ImageAsset bannerImage = imageBank.loadImage(278);
                imageBank.loadImage(102);
                // Card values above 8 shift down by 7 and use sprite set 22. For example, value 10
                // is drawn as 3 from set 22, and value 4 as 4 from set 21.
                if (i > 8) {
                    value = i - 7;
                    cardId = 22;
                } else {
                    value = i;
                    cardId = 21;
                }
                int shadowOffset;
                // Value 1 uses its own sprite set and a wider shadow offset of 30 instead of 15.
                if (value == 1) {
                    cardId = 15;
                    shadowOffset = 30;
                } else {
                    shadowOffset = 15;
                }
                // Nothing is drawn in state 5, which only picks the start position, or in state
                // 40, which tears down.
                if (this.animState > 5 && this.animState != 40) {
                    imageBank.drawSprite(value, cardId, this.animValues[1] + 10, 320, 0);
                    imageBank.drawSprite(value, 2, (this.animValues[1] - shadowOffset) + 15, 260, 0);
                    if (this.animState > 10) {
                        canvas.drawImage(titleImage, 117, 30);
                        canvas.drawImage(badgeImage, 118, 50);
                    } else if (this.animState == 10) {
                        // The banner rises as animValues[0] grows. With set 21 and animValues[0]
                        // at 4 it sits at y = 80 - 21 - 4 = 55.
                        canvas.drawImage(bannerImage, 122, ((60 - cardId) + 20) - this.animValues[0]);
                    }
                }
            }
        }
        switch (this.animState) {
            case 0:
            default:
                return;
            case 1:
                freeMemory();
                this.animValues[0] = 0;
                this.animValues[1] = Canvas.viewWidth + 100;
                this.animValues[2] = Canvas.viewWidth - 230;
                this.animValues[3] = this.playerSlots[this.revealedPlayer];
                this.inAnimation = true;
                this.animState = 5;
                return;
            case 2:
                this.animState = 3;
                String[] strArr = new String[1];
                if (this.badgeType == 1) {
                    strArr[0] = CardDefs.badgeLines[0][randomIndex(3)];
                } else if (this.badgeType == 7) {
                    strArr[0] = CardDefs.badgeLines[1][randomIndex(3)];
                } else if (this.badgeType == 2) {
                    strArr[0] = CardDefs.badgeLines[2][randomIndex(3)];
                }
                this.topPanel.show(strArr, 90, screenHeight - 120, Canvas.rgb(0, 0, 0), Canvas.rgb(255, 255, 255), 30, 24, 2, 10);
                this.waitFrames = 25;
                return;
            case 3:
                if (!decrementWaitFrames()) {
                    this.animState = 40;
                    return;
                }
                return;
            case 5:
                // The card kind picks the slide start. Kind 0 starts off the left edge, kind 2
                // starts right of centre, kind 1 starts on the target and kind 3 starts at 250.
                switch (this.animValues[3]) {
                    case 0:
                        this.animValues[1] = -118;
                        break;
                    case 1:
                        this.animValues[1] = this.animValues[2];
                        break;
                    case 2:
                        this.animValues[1] = Canvas.viewWidth + 200;
                        break;
                    case 3:
                        this.animValues[1] = 250;
                        break;
                }
                // Even kinds slide into place in state 8. Odd kinds skip straight to the reveal.
                if (this.animValues[3] % 2 == 0) {
                    this.animState = 8;
                    return;
                } else {
                    this.animState = 10;
                    return;
                }
            case 8:
                // The card moves 32 px per frame toward animValues[2] and snaps once less than 32
                // px remain. From viewWidth+200 to viewWidth-230 is 430 px, so it takes 13 steps
                // and then a snap.
                if (this.animValues[1] > this.animValues[2] && this.animValues[3] == 2) {
                    if (this.animValues[1] - this.animValues[2] < 32) {
                        this.animValues[1] = this.animValues[2];
                        this.animState = 10;
                        return;
                    }
                    this.animValues[1] = this.animValues[1] - 32;
                    return;
                } else if (this.animValues[1] < this.animValues[2] && this.animValues[3] == 0) {
                    if (this.animValues[2] - this.animValues[1] < 32) {
                        this.animValues[1] = this.animValues[2];
                        this.animState = 10;
                        return;
                    }
                    this.animValues[1] = this.animValues[1] + 32;
                    return;
                } else {
                    this.animValues[1] = this.animValues[2];
                    this.animState = 10;
                    return;
                }
            case 10:
                // animValues[0] steps 0, 2, … 10, so the reveal lasts 5 frames before the 25-frame
                // hold.
                if (this.animValues[0] < 10) {
                    this.animValues[0] = this.animValues[0] + 2;
                    return;
                }
                this.animState = 14;
                if (this.badgeType == 1 || this.badgeType == 5) {
                    soundPlayer.playEffect(7);
                }
                this.animValues[0] = 0;
                return;
            case 14:
                this.animState = 16;
                this.waitFrames = 25;
                return;
            case 16:
                if (!decrementWaitFrames()) {
                    // Only the first card of badge types 1, 2 and 7 goes on to the spoken line in
                    // state 2. Each of those types has its own row in CardDefs.badgeLines.
                    if (this.badgeType == 2 || this.badgeType == 7 || this.badgeType == 1) {
                        if (this.revealedPlayer == 0) {
                            this.animState = 2;
                            return;
                        } else {
                            this.animState = 40;
                            return;
                        }
                    }
                    this.animState = 40;
                    return;
                }
                return;
            case 40:
                freeMemory();
                this.inAnimation = false;
                this.animState = 0;
                // Each badge type picks the phase to return to. Type 1 goes to 12, 5 to 7, 6 to
                // 13, and all others to 1.
                if (this.badgeType == 1) {
                    stageIndex = 12;
                } else {
                    stageIndex = 1;
                }
                if (this.badgeType == 5) {
                    stageIndex = 7;
                }
                if (this.badgeType == 6) {
                    stageIndex = 13;
                    return;
                }
                return;
        }
    }


    final void initVolume() {
        this.buttonScales[1] = 1.0f;
        this.buttonScales[0] = 1.0f;
        this.settingsState = 0;
        this.soundEnabledBefore = this.soundEnabled;
        this.languageBefore = AssetLanguage.selected;
        this.volumeBefore = GirlsCard13Lite.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = GirlsCard13Lite.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Stream 3 is AudioManager.STREAM_MUSIC. The level is scaled to a 0–300 range, so a
        // maximum of 15 gives a step of 20, and volume 10 gives 200. At the maximum it is pinned
        // to exactly 300.
        this.volumeStep = 301 / maxVolume;
        if (this.volumeBefore >= maxVolume) {
            this.volumeLevel = 300;
        } else {
            this.volumeLevel = this.volumeBefore * this.volumeStep;
        }
    }

    /**
     * Runs the title screen: intro text, wait for the start key, a short zoom, then switch to play
     * with the level's card counts.
     */
    final void updateScene() {
        switch (this.bannerTick) {
            case 0:
                cardRecords[0].scriptSet = 11;
                cardRecords[0].script = 1;
                messageRenderer.openWindow(CardDefs.mainMessages, 40, 20, Canvas.viewWidth - 100, Canvas.viewHeight - 20);
                messageRenderer.textMode = 6;
                if (6 <= Scene.textColors.length) {
                    messageRenderer.textColor = Scene.textColors[6];
                    messageRenderer.outlineColor = Scene.outlineColors[6];
                }
                screenManager.start(1);
                stepCounter = 0;
                this.bannerTick = 5;
                return;
            case 5:
                if (screenManager.isFinished()) {
                    this.bannerTick = 6;
                    return;
                }
                return;
            case 6:
                // Bit 28 of the dialog flags must be set as well as key 10 being pressed, so the
                // key is ignored until the dialog sets that bit.
                if (inputController.isPressedOnce(10) && (messageRenderer.flags & 268435456) != 0) {
                    soundPlayer.playEffect(16);
                    stepCounter = 0;
                    this.animating = true;
                    this.bannerTick = 20;
                    return;
                }
                return;
            case 20:
                // stepCounter also drives the start-button zoom in drawScene. Four frames here
                // take the scale from 1.0 up to 1.8.
                stepCounter++;
                if (stepCounter > 3) {
                    stepCounter = 0;
                    this.bannerTick = 21;
                    screenManager.start(2);
                    turnFlag++;
                    return;
                }
                return;
            case 21:
                if (screenManager.isFinished()) {
                    this.bannerTick = 30;
                    return;
                }
                return;
            case 30:
                messageRenderer.closeWindow();
                subState = 1;
                stageIndex = 2;
                turnFlag = 0;
                cursorPos = 0;
                CardHelper.loadResult(imageBank, stakes);
                freeMatch = false;
                stepCounter = 0;
                for (int i = 0; i < 3; i++) {
                    opponentIds[i] = CardDefs.levelOpponents[levelIndex][i];
                    // 99 is stored in every cardCounts2 slot once the level's card counts are
                    // loaded.
                    cardCounts2[i] = 99;
                }
                bonusCounter += 3;
                return;
            default:
                return;
        }
    }

    /**
     * Sets up input, button rects and the cards, and restores saved progress when loadSave is
     * set.
     */
    final void initGame() {
        cursorPos = 0;
        nextState = 11;
        subState = 10;
        stageIndex = 0;
        turnFlag = 0;
        stepCounter = 0;
        this.dialogType = 0;
        this.workTable = new int[3][2];
        this.workValues = new int[1];
        saveStatus = 0;
        this.padVisible = false;
        // Only the first three extra keys are set. The remaining six stay 0.
        int[] extraKeys = new int[9];
        extraKeys[0] = 10;
        extraKeys[1] = 8;
        extraKeys[2] = 9;
        inputController.setExtraKeys(extraKeys);
        int[] rectX = new int[10];
        int[] rectY = new int[10];
        int[] rectWidth = new int[10];
        int[] rectHeight = new int[10];

        this.padVisible = false;

        // Rect 0 is zero-sized and only marks the margin origin. Rects 1 and 2 are the two 54×20
        // buttons along the bottom.
        rectX[0] = -Canvas.screenWidth;
        rectY[0] = Canvas.screenHeight;
        rectHeight[0] = 0;
        rectWidth[0] = 0;
        rectX[1] = Canvas.viewLeft + 10 + 54;
        int bottomY = Canvas.viewTop + Canvas.viewHeight - 23;
        rectY[1] = bottomY;
        rectWidth[1] = 54;
        rectHeight[1] = 20;
        rectX[2] = (Canvas.viewLeft + Canvas.viewWidth) - 62;
        rectY[2] = bottomY;
        rectWidth[2] = 54;
        rectHeight[2] = 20;

        canvas.setButtonRects(rectX, rectY, rectWidth, rectHeight);
        inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
        // The card decoders are reset before the cards are refreshed below.
        for (int i = 0; i < 3; i++) {
            cardRenderer.resetDecoder(cardSlots[i].decoder);
        }
        if (loadSave) {
            // Restore saved progress; a valid save starts with the marker byte 40
            ResultData result = this.stakes;
            InputController.ensureFile("glc13save");
            InputController.readFile(saveBuffer, 271);
            int loaded = 0;
            // The save layout after marker byte 40 is 3 opponent ids, 4 money values, 15 first and
            // 15 second cardCounts3 entries, the two result ints, level, attempts, a mode byte, a
            // bonus byte, 4 cardCounts2 ints, then one int per levelResults entry. The fixed part
            // takes 183 bytes, so the 271-byte read holds at most 22 levelResults ints.
            if (saveBuffer[0] == 40) {
                int offset = 1;
                int slot = 0;
                while (slot < 3) {
                    opponentIds[slot] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                slot = 0;
                while (slot < 4) {
                    money[slot] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                slot = 0;
                while (slot < 15) {
                    cardCounts3[slot][0] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                slot = 0;
                while (slot < 15) {
                    cardCounts3[slot][1] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                result.first = InputController.readInt(saveBuffer, offset);
                offset += 4;
                result.second = InputController.readInt(saveBuffer, offset);
                offset += 4;
                levelIndex = InputController.readInt(saveBuffer, offset);
                offset += 4;
                attemptCount = InputController.readInt(saveBuffer, offset);
                offset += 4;
                freeMatch = saveBuffer[offset] != 0;
                offset += 1;
                // The byte is signed, so a stored count above 127 comes back negative.
                bonusCounter = saveBuffer[offset];
                offset += 1;
                slot = 0;
                while (slot < 4) {
                    cardCounts2[slot] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                slot = 0;
                while (slot < levelResults.length) {
                    levelResults[slot] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                loaded = 1;
            }
            // Without a valid save this returns before the cards are set up and before music
            // starts.
            if (loaded == 0) {
                stageIndex = 0;
                turnFlag = 4;
                return;
            }
        }
        // Slot 3 is the bonus card. It always shows value 1 and takes money[0], while cards
        // 0–2 take money[1..3].
        cardSlots[3].value = 1;
        cardSlots[3].x = this.seatX[3];
        cardSlots[3].y = this.seatY[3];
        cardSlots[3].resetState();
        cardSlots[3].flags = 38;
        cardSlots[3].bonus = money[0];
        int resumeFlag = -1;
        for (int i2 = 0; i2 < 3; i2++) {
            cardSlots[i2].value = opponentIds[i2];
            cardSlots[i2].x = this.seatX[i2];
            cardSlots[i2].y = this.seatY[i2];
            cardSlots[i2].resetState();
            cardSlots[i2].flags = 38;
            cardSlots[i2].bonus = money[i2 + 1];
            if (findBankruptSide() > 0 && levelIndex > 0) {
                resumeFlag = 0;
            }
        }
        // A restored game goes straight to phase 10 and skips the start music.
        if (loadSave) {
            stageIndex = 10;
            return;
        }
        if (resumeFlag == 0) {
            stageIndex = 1;
        } else {
            // A new game with no free slot on the current level starts at phase 5 with the cursor
            // on the second item and a 10-frame wait.
            CardHelper.frameTimer = 91;
            stageIndex = 5;
            cursorPos = 1;
            waitFrames = 10;
        }
        soundPlayer.play(9, false, false);
    }

    final void drawScene() {
        CardHelper.drawTicks(canvas, imageBank);
        // The title art stays hidden until the screen transition is done, since bannerTick reaches
        // 6 only after isFinished.
        if (bannerTick < 6) {
            return;
        }
        ImageAsset background = imageBank.loadImage(81);
        canvas.drawImage(background, 0, 3);
        ImageAsset strip = imageBank.loadImage(131);
        canvas.drawFrame(strip, 0, 114, 32, 3, 4);
        cardRenderer.decodeStep(cardRecords[0]);
        drawCardImage(cardRecords[0], 50, 320, 0, 0);
        messageRenderer.drawText();
        ImageAsset startButton = imageBank.loadImage(2);
        int height = startButton.getHeight();
        int halfWidth = startButton.getWidth() / 2;
        if (animating) {
            DrawHelper.fadeAlpha(stepCounter, 80, 255, canvas);
            canvas.drawRegionScaled(startButton, 0, halfWidth, height, halfWidth, (Canvas.viewWidth - 120), (Canvas.viewHeight - 50), stepCounter * 0.2f + 1.0f, stepCounter * 0.2f + 1.0f);
            // Alpha is reset so later draws are not faded by the zoom effect.
            canvas.setAlpha(255);
            return;
        }
        canvas.drawRegion(startButton, 0, halfWidth, height, halfWidth, (Canvas.viewWidth - 120), (Canvas.viewHeight - 50));
    }

    // spriteX: [0] visible rows, [1] slide-in offset, [2] first shown round, [3] total, [4] round count
    final void updateScoreBoard() {
        int current = stageIndex;
        switch (current) {
            case 0: {
                if (difficulty == 0) {
                    soundPlayer.playEffect(2);
                } else {
                    soundPlayer.playEffect(3);
                }
                stageIndex = 1;
                int[] board = spriteX;
                board[0] = 0;
                // The first slide starts at 80 and drops 30 per call: 80, 50, 20, then it clamps
                // to 0.
                board[1] = 80;
                board[2] = 0;
                board[3] = 0;
                // The total includes every round up to and including levelIndex.
                for (int round = 0; round <= levelIndex; round++) {
                    spriteX[3] += levelResults[round];
                }
                spriteX[4] = levelIndex + 1;
                break;
            }
            case 1: {
                int[] board = spriteX;
                board[1] -= 30;
                if (board[1] <= 0) {
                    board[1] = 0;
                    stageIndex = 5;
                    waitFrames = 5;
                }
                break;
            }
            case 5:
                if (!decrementWaitFrames()) {
                    int[] board = spriteX;
                    // The list is complete once the visible rows plus the rows scrolled away reach
                    // the round count.
                    if (board[0] + board[2] >= board[4]) {
                        stageIndex = 10;
                        waitFrames = 5;
                    } else {
                        // at most six rows are shown; older rows scroll away
                        if (board[0] >= 6) {
                            board[0] = 6;
                            board[2]++;
                        } else {
                            board[0]++;
                        }
                        // Each new row starts a full view width to the right and slides in during
                        // phase 1.
                        board[1] = Canvas.viewWidth;
                        stageIndex = 1;
                    }
                }
                break;
            case 10:
                if (!decrementWaitFrames()) {
                    stageIndex = 11;
                }
                break;
            case 11:
                stageIndex = 20;
                waitFrames = 5;
                break;
            case 20:
                if (!decrementWaitFrames() && inputController.isPressedOnce(8)) {
                    stepCounter = 0;
                    stageIndex = 80;
                }
                break;
            case 80:
                // stepCounter counts 1 to 3, drawing the prompt at 1.2 to 1.6 times its size. On
                // the fourth call it resets and moves on to phase 81.
                if (++stepCounter > 3) {
                    stepCounter = 0;
                    stageIndex = current + 1;
                }
                break;
            case 81:
                if (difficulty == 0) {
                    changeScene(homeScreen, true);
                    nextState = 5;
                } else {
                    nextState = 11;
                    subState = 12;
                    // The current round's result is stored only here, before play resumes in state
                    // machine state 10.
                    levelResults[levelIndex] = money[0];
                    stageIndex = 0;
                    bannerTick = 1;
                    roundState.step = 0;
                    badgeValue = 0;
                    layoutBoard();
                    dialogType = 0;
                    waitFrames = 30;
                    screenManager.state = 10;
                }
                break;
        }
        updateEffects();
        int after = stageIndex;
        // skip the slide-in animation
        if ((after == 1 || after == 5) && inputController.isPressedOnce(8)) {
            int[] board = spriteX;
            if (board[4] >= 6) {
                board[0] = 6;
                board[2] = board[4] - board[0];
            } else {
                board[0] = board[4];
                board[2] = 0;
            }
            waitFrames = 5;
            stageIndex = 10;
        }
    }

    final void drawScoreBoard() {
        // Nothing is drawn until phase 0 has reset spriteX.
        if (stageIndex == 0) {
            return;
        }
        int titleId = difficulty == 0 ? 18 : 20;
        imageBank.drawSprite(1, titleId, 35, 320, 0);
        ImageAsset header = imageBank.loadImage(81);
        canvas.drawImage(header, 0, 5);
        ImageAsset headerText = imageBank.loadImage(78);
        canvas.drawImage(headerText, 5, 5);
        for (int row = 0; row < spriteX[0]; row++) {
            // Rows are 34 pixels apart starting at y 41, so the sixth row sits at y 211.
            int rowY = row * 34 + 41;
            int round = spriteX[2] + row;
            int slide;
            // Only the newest row slides, and only during phases 1 and 5.
            if (row == spriteX[0] - 1 && (stageIndex == 1 || stageIndex == 5)) {
                slide = spriteX[1];
            } else {
                slide = 0;
            }
            Canvas target = canvas;
            int right = Canvas.viewWidth + slide;
            int lineY = rowY - 3;
            ImageAsset line = imageBank.loadImage(13);
            int lineWidth = line.getWidth();
            // Thirteen line segments are laid right to left from the slid right edge. The end cap
            // goes just left of the last segment.
            for (int part = 0; part < 13; part++) {
                target.drawImage(line, right - lineWidth * part, lineY);
            }
            ImageAsset lineEnd = imageBank.loadImage(65);
            target.drawImage(lineEnd, right - lineEnd.getWidth() - lineWidth * 12, lineY);
            if (difficulty == 0) {
                CardHelper.drawInteger(DrawHelper.sum(Canvas.viewWidth, slide, -40, 9), rowY, levelResults[round], canvas, imageBank);
            } else if (levelIndex == round) {
                ImageAsset current = imageBank.loadImage(68);
                canvas.drawImage(current, Canvas.viewWidth + slide - 70, rowY - 2);
            } else {
                CardHelper.drawInteger(DrawHelper.sum(Canvas.viewWidth, slide, -40, 9), rowY, levelResults[round], canvas, imageBank);
            }
            ImageAsset labels = imageBank.loadImage(188);
            canvas.drawFrame(labels, 0, 30, 29, DrawHelper.sum(Canvas.viewWidth, slide, -300, 9), lineY);
            canvas.drawFrame(labels, 1, 30, 29, DrawHelper.sum(Canvas.viewWidth, slide, -200, 9), lineY);
            ImageAsset digits = imageBank.loadImage(43);
            int roundNumber = round + 1;
            if (roundNumber < 10) {
                canvas.drawFrame(digits, roundNumber, 18, 21, DrawHelper.sum(slide, Canvas.viewWidth, -250, 9), lineY);
            } else {
                canvas.drawFrame(digits, 1, 18, 21, Canvas.viewWidth + slide - 250 + 9 - 12, lineY);
                canvas.drawFrame(digits, roundNumber - 10, 18, 21, DrawHelper.sum(slide, Canvas.viewWidth, -250, 9), lineY);
            }
        }
        ImageAsset totalFrame = imageBank.loadImage(34);
        int totalX = Canvas.viewWidth - totalFrame.getWidth();
        int totalY = Canvas.viewHeight - totalFrame.getHeight();
        canvas.drawImage(totalFrame, totalX - 5 + 9, totalY - 5);
        CardHelper.drawInteger(totalX + 230 + 9, totalY + 5, spriteX[3], canvas, imageBank);
        ImageAsset prompt = imageBank.loadImage(10);
        DrawHelper.fadeAlpha(stepCounter, 80, 255, canvas);
        // At rest the prompt scale is 1.0, growing by 0.2 per stepCounter.
        float promptScale = stepCounter * 0.2F + 1.0F;
        canvas.drawRegionScaled(prompt, 0, 30, 108, 30, 0, screenHeight - 30, promptScale, promptScale);
        canvas.setAlpha(255);
    }

    /**
     * Sets the flags so the game reads as exiting, neither active nor suspended. Config is saved
     * before sound stops.
     */
    public final void quitGame() {
        nextState = 0;
        onPlayStateChange(3);
        paused = true;
        saveConfig();
        soundPlayer.stopMusic();
        started = false;
        isOver = false;
    }

    final void drawTouchPad() {
        // delayTicks moves from 1 to 2 on any call, whether or not the pad is shown.
        if (delayTicks == 1) {
            delayTicks = 2;
        }
        // The pad shows only in state machine state 10. Touch points 0 to 4 are the pad centre and
        // the four buttons.
        if (padVisible && screenManager.state == 10) {
            int padX = Canvas.hitX[0];
            int padY = Canvas.hitY[0];
            int savedOffsetX = Canvas.viewLeft;
            int savedWidth = Canvas.viewWidth;

            // the pad is drawn in full-screen coordinates
            Canvas.viewLeft = 0;
            Canvas.viewWidth = Canvas.screenWidth;

            ImageAsset imageGo = imageBank.loadImage(50);
            canvas.drawImage(imageGo, padX - (imageGo.getWidth() / 2), padY - (imageGo.getHeight() / 2));

            int stickY = 0;
            int stickX = 0;
            if ((InputController.dirMask & 15) != 0) {
                int dir = 0;
                while (true) {
                    if (dir >= this.padDirections.length) {
                        break;
                    }
                    // An arrow is drawn only when the low four direction bits match a table entry
                    // exactly, and only the first match counts. The knob then moves by twice that
                    // entry's offset.
                    if ((InputController.dirMask & 15) == this.padDirections[dir]) {
                        ImageAsset imagr = imageBank.loadImage(this.padImageIds[dir]);
                        canvas.drawFrame(imagr, 0, imagr.getWidth(), imagr.getHeight(), padX - (imagr.getWidth() / 2), padY - (imagr.getHeight() / 2), this.padTints[dir]);
                        stickX = this.padOffsetX[dir] * 2;
                        stickY = this.padOffsetY[dir] * 2;
                        break;
                    }
                    dir++;
                }
            }
            ImageAsset info = imageBank.loadImage(51);
            canvas.drawImage(info, padX + stickX - (info.getWidth() / 2), padY + stickY - (info.getHeight() / 2));

            int button1X = Canvas.hitX[1];
            int button1Y = Canvas.hitY[1];
            int button2X = Canvas.hitX[2];
            int button2Y = Canvas.hitY[2];
            int button3X = Canvas.hitX[3];
            int button3Y = Canvas.hitY[3];
            int button4X = Canvas.hitX[4];
            int button4Y = Canvas.hitY[4];

            ImageAsset img;
            if (this.controlMode == 2) {
                img = imageBank.loadImage(55);
            } else {
                img = imageBank.loadImage(56);
            }
            canvas.drawImage(img, button1X - (img.getWidth() / 2), button1Y - (img.getHeight() / 2));
            // Bits 16, 32 and 64 of dirMask draw the pressed marker over buttons 1, 2 and 3.
            if ((InputController.dirMask & 16) != 0) {
                ImageAsset place = imageBank.loadImage(54);
                canvas.drawImage(place, button1X - (place.getWidth() / 2), button1Y - (place.getHeight() / 2));
            }
            // controlMode 2 hides buttons 2 and 3 and uses other images for buttons 1 and 4.
            if (this.controlMode != 2) {
                ImageAsset img2 = imageBank.loadImage(57);
                canvas.drawImage(img2, button2X - (img2.getWidth() / 2), button2Y - (img2.getHeight() / 2));
                if ((InputController.dirMask & 32) != 0) {
                    ImageAsset place2 = imageBank.loadImage(54);
                    canvas.drawImage(place2, button2X - (place2.getWidth() / 2), button2Y - (place2.getHeight() / 2));
                }
            }
            if (this.controlMode != 2) {
                if (this.controlMode == 0) {
                    img = imageBank.loadImage(59);
                } else {
                    img = imageBank.loadImage(58);
                }
                canvas.drawImage(img, button3X - (img.getWidth() / 2), button3Y - (img.getHeight() / 2));
                if ((InputController.dirMask & 64) != 0) {
                    ImageAsset place3 = imageBank.loadImage(54);
                    canvas.drawImage(place3, button3X - (place3.getWidth() / 2), button3Y - (place3.getHeight() / 2));
                }
            }
            if (this.controlMode == 2) {
                img = imageBank.loadImage(61);
            } else {
                img = imageBank.loadImage(60);
            }
            canvas.drawImage(img, button4X - (img.getWidth() / 2), button4Y - (img.getHeight() / 2));

            // The saved offset and width must be restored here, or later drawing would keep
            // full-screen coordinates.
            Canvas.viewLeft = savedOffsetX;
            Canvas.viewWidth = savedWidth;
        }
        // GL client arrays and blending are switched off on every call, even when the pad is
        // hidden, and Canvas.blending is cleared to match. This is skipped while gl is null.
        Canvas target = canvas;
        GL10 gl = target.gl;
        if (gl != null) {
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            target.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            target.gl.glDisable(GL10.GL_BLEND);
            Canvas.blending = false;
        }
    }

    final void updateCredits() {
        switch (subState) {
            case 0:
                // Credits end once creditsScroll drops below -5 × screenHeight; with a screenHeight
                // of 320, that is below -1600.
                if (creditsScroll < 0 - screenHeight * 5) {
                    subState = 2;
                    waitFrames = 5;
                } else {
                    // This adds to the 6 or 16 that drawCredits subtracts each frame.
                    creditsScroll--;
                }
                break;
            case 2:
                if (!decrementWaitFrames()) {
                    subState = 3;
                }
                break;
            case 3:
                startStage(0);
                break;
        }
    }

    final void drawCredits() {
        canvas.fillRect(0, 0, Canvas.viewWidth, Canvas.viewHeight, 0);
        ImageAsset background = imageBank.loadImage(410);
        canvas.drawImage(background, 0, 0);
        int current = subState;
        if (current == 0 || current == 1) {
            int textWidth = Canvas.viewWidth - 20;
            int lines = canvas.countLines(CardDefs.menuItems[0], textWidth);
            // The text starts at the bottom edge when creditsScroll is 0 and rises as
            // creditsScroll falls, with a 10 pixel margin on each side.
            canvas.drawTextLines(CardDefs.menuItems[0], Canvas.fontHeight, 430, 0, lines, (Canvas.viewWidth - textWidth) / 2, creditsScroll + Canvas.viewHeight, highlightColor);
            // scroll faster while a key is held
            if (!inputController.isActive(12) && !inputController.isActive(23)) {
                creditsScroll -= 6;
            } else {
                creditsScroll -= 16;
            }
        } else if (current == 2) {
            // Subtraction binds tighter than >>, so both coordinates centre the caption.
            canvas.drawString("\u7d42 \u4e86", Canvas.viewWidth - canvas.stringWidth("\u7d42 \u4e86") >> 1, Canvas.viewHeight - Canvas.fontHeight >> 1, highlightColor, shadowColor);
        }
    }

    /**
     * Copies every field of source into target. The card fields are written into target's existing
     * CardData2 rather than sharing source's card, so both Buttons and both cards must be
     * non-null.
     */
    final void copyEffect(Button target, Button source) {
        target.x = source.x;
        target.y = source.y;
        target.layer = source.layer;
        target.dx = source.dx;
        target.dy = source.dy;
        target.slot = source.slot;
        target.floorY = source.floorY;
        target.delay = source.delay;
        target.life = source.life;
        target.flags = source.flags;
        CardData2 to = target.card;
        CardData2 from = source.card;
        to.scriptSet = from.scriptSet;
        to.script = from.script;
        to.drawFlags = from.drawFlags;
        to.flags = from.flags;
        to.delay = from.delay;
        to.frameDelay = from.frameDelay;
        to.offsetX = from.offsetX;
        to.offsetY = from.offsetY;
        to.width = from.width;
        to.height = from.height;
        to.lastSet = from.lastSet;
        to.lastScript = from.lastScript;
        to.srcX = from.srcX;
        to.srcY = from.srcY;
        to.scriptStart = from.scriptStart;
        to.scriptPos = from.scriptPos;
        to.scriptSet = from.scriptSet;
        to.delay = from.delay;
    }

    final void clearEffects() {
        // All 64 slots are cleared, so effects must hold at least 64 entries. Each effect's card
        // reference is dropped as well.
        for (int i = 63; i >= 0; i--) {
            if (effects[i] != null) {
                effects[i].card = null;
            }
            effects[i] = null;
        }
        effectCount = 0;
    }

    final void updateEffects() {
        if (effectCount <= 0) {
            return;
        }
        for (int i = effectCount - 1; i >= 0; i--) {
            Button particle = effects[i];
            // Every live effect loses one life here. Most types add it back, so they last until
            // their own rule sets life to -1. Types without a case lose one life per call, and
            // type 7 loses two.
            particle.life--;
            int type = particle.flags & 15;
            if (particle.life > 0) {
                switch (type) {
                    case 1:
                        particle.life++;
                        break;
                    case 2: {
                        particle.life++;
                        particle.x += particle.dx;
                        int newY = particle.y += particle.dy;
                        if (particle.delay > 0) {
                            particle.delay = (byte) (particle.delay - 1);
                            if (particle.delay == 0) {
                                particle.flags &= ~0x100;
                            }
                        } else if (particle.floorY > 0 && newY > particle.floorY) {
                            particle.dy = 0;
                            particle.y = particle.floorY;
                        }
                        break;
                    }
                    case 4: {
                        particle.life++;
                        short slot = particle.slot;
                        // A negative slot follows selectedRow only while some effect has a card
                        // score of 13 and a dx of 0; if there is none, bit 0x100 stays set. The
                        // card id becomes selectedRow + 1001. Tier is 2 when that card is in one
                        // of the three opponentIds, otherwise 7. Bit 0x800 is set only for card 0.
                        if (slot < 0) {
                            for (int other = 0; other < effectCount; other++) {
                                if (effects[other].card.script == 13 && effects[other].dx == 0) {
                                    short flags = (short) (particle.flags & ~0x100);
                                    particle.flags = flags;
                                    particle.card.scriptSet = selectedRow + 1 + 1000;
                                    particle.card.delay = 7;
                                    if (selectedRow == 0) {
                                        particle.flags = (short) (flags | 0x800);
                                    } else {
                                        particle.flags = (short) (flags & ~0x800);
                                    }
                                    for (int k = 0; k < 3; k++) {
                                        if (opponentIds[k] >= 0 && selectedRow == opponentIds[k]) {
                                            particle.card.delay = 2;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                particle.flags |= 0x100;
                            }
                        } else if (opponentIds[slot] < 0) {
                            particle.flags |= 0x100;
                        } else {
                            particle.flags &= ~0x100;
                            particle.card.scriptSet = (short) (opponentIds[slot] + 1 + 1000);
                        }
                        break;
                    }
                    case 5: {
                        particle.life++;
                        int owner = particle.dx;
                        // && binds tighter than ||, so this reads as (owner is currentSeat and freeSlot
                        // is 2) or the owner holds no cards. Here dx holds the owner and must be a
                        // valid opponentIds index.
                        if (owner == CardHelper.currentSeat && CardHelper.freeSlot == 2 || handSize[owner] == 0) {
                            particle.life = -1;
                        }
                        break;
                    }
                    case 7:
                        particle.life--;
                        break;
                    case 9:
                        particle.life++;
                        break;
                    case 12:
                        if (gameOver) {
                            particle.life = -1;
                        } else {
                            particle.life++;
                        }
                        break;
                }
            }
        }
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].life <= 0) {
                effects[i].card = null;
                effects[i] = null;
                // A dead effect is replaced by the last live one, and i steps back so the moved
                // effect is checked too. This breaks layer order, which the sort below restores.
                effects[i] = effects[effectCount - 1];
                effectCount--;
                i--;
            }
        }
        // shell sort by layer
        Button temp = new Button();
        temp.card = new CardData2();
        for (int gap = effectCount / 2; gap > 0; gap /= 2) {
            for (int i = gap; i < effectCount; i++) {
                for (int j = i - gap; j >= 0 && effects[j].layer > effects[j + gap].layer; j -= gap) {
                    copyEffect(temp, effects[j]);
                    copyEffect(effects[j], effects[j + gap]);
                    copyEffect(effects[j + gap], temp);
                }
            }
        }
        temp.card = null;
    }

    final void freeMemory() {
        // Images and textures are unloaded first, then the VM is asked to collect garbage.
        imageBank.releaseAll();
        imageBank.clearImages();
        System.gc();
    }

    // ===================== state =====================

    /**
     * Card-picking phase: the player focuses one of seven slots and confirms it to toggle its card
     * in opponentIds. A third card moves to step 4, where key 12 clears the picks and key 13
     * leaves through steps 7 and 6.
     */
    final void updatePhase() {
        switch (phaseStep) {
            case 0:
                badgeValue = 0;
                clearEffects();
                focusedSlot = 0;
                // -1 matches no slot, so the first press after a reset only moves the focus and
                // never toggles a card.
                buttonIndex = -1;
                phaseStep = 1;
                updateEffects();
                soundPlayer.play(9, false, false);
                stepCounter = 0;
                break;
            case 1:
                phaseStep++;
                break;
            case 2: {
                decrementWaitFrames();
                // slotKeys[i] selects slot i, so slotKeys needs at least seven entries.
                for (int i = 0; i < 7; i++) {
                    if (inputController.isPressedOnce(slotKeys[i])) {
                        soundPlayer.playEffect(17);
                        focusedSlot = i;
                        phaseStep++;
                    }
                }
                break;
            }
            // Pressing the focused slot again toggles its card. Pressing any other slot only moves
            // the focus, and both paths drop back to step 2 to wait for the next press.
            case 3: {
                if (buttonIndex == focusedSlot) {
                    int foundEquiv = -1;
                    if (chosenCount > 0) {
                        for (int j = 0; j < chosenCount; j++) {
                            if (opponentIds[j] == slotOpponents[focusedSlot]) {
                                foundEquiv = -2;
                                // Shift the later picks left so opponentIds stays packed in
                                // 0..chosenCount-1, with -1 in the freed tail.
                                for (int jj = j; jj < chosenCount - 1; jj++) {
                                    opponentIds[jj] = opponentIds[jj + 1];
                                }
                                opponentIds[chosenCount - 1] = -1;
                                chosenCount--;
                                phaseStep--;
                                break;
                            }
                        }
                    }
                    // Append only when the card was not just removed and fewer than three are
                    // held. Reaching three moves on to step 4.
                    if (chosenCount < 3 && foundEquiv == -1) {
                        opponentIds[chosenCount] = slotOpponents[focusedSlot];
                        chosenCount++;
                        if (chosenCount == 3) {
                            phaseStep++;
                        } else {
                            phaseStep--;
                        }
                    }
                } else {
                    buttonIndex = focusedSlot;
                    phaseStep--;
                }
                break;
            }
            // badgeValue tells drawCardBoard which button to pulse: 1 for key 12, 2 for key 13.
            case 4:
                stepCounter = 0;
                if (inputController.isPressedOnce(12)) {
                    soundPlayer.playEffect(16);
                    badgeValue = 1;
                    for (int k = 0; k < 3; k++) opponentIds[k] = -1;
                    chosenCount = 0;
                    phaseStep = 5;
                    waitFrames = 5;
                }
                if (inputController.isPressedOnce(13)) {
                    soundPlayer.playEffect(16);
                    badgeValue = 2;
                    phaseStep = 7;
                }
                break;
            // The clear path waits the 5 frames set in step 4, then four more steps of button
            // pulse, before picking resumes at step 2.
            case 5:
                if (!decrementWaitFrames()) {
                    stepCounter++;
                    if (stepCounter > 3) {
                        stepCounter = 0;
                        badgeValue = 0;
                        phaseStep = 2;
                    }
                }
                break;
            case 6:
                turnFlag = 2;
                freeMemory();
                break;
            // Four frames of pulse on the key 13 button before step 6 releases resources and sets
            // turnFlag to 2.
            case 7:
                stepCounter++;
                if (stepCounter > 3) {
                    stepCounter = 0;
                    phaseStep = 6;
                }
                break;
            default:
                break;
        }
    }

    final void drawCardBoard() {
        imageBank.drawSprite(slotOpponents[focusedSlot], 15, Canvas.viewWidth - 60, Canvas.viewHeight, 0);
        ImageAsset arrowImg = imageBank.loadImage(102);
        int boardX = Canvas.viewWidth - arrowImg.getWidth() + 5;
        int boardY = 20;
        canvas.drawImage(arrowImg, boardX, boardY);
        int specialFlags = slotOpponents[focusedSlot] - 2;
        // When slotOpponents[focusedSlot] is 5, specialFlags is 3 and the label shifts 9 pixels left
        // instead of 2.
        int cellX = boardX + 20 + (specialFlags != 3 ? -2 : -9);
        int cellY = 6;
        imageBank.drawSprite(focusedSlot + 2, 2, cellX, cellY, 0);

        ImageAsset borderA = imageBank.loadImage(81);
        canvas.drawImage(borderA, 0, 5);
        ImageAsset borderB = imageBank.loadImage(101);
        // Centres borderB horizontally over borderA.
        canvas.drawImage(borderB, (borderA.getWidth() - borderB.getWidth()) >> 1, 5);

        for (int i = 0; i < 3; i++) {
            ImageAsset marker = imageBank.loadImage(i + 411);
            canvas.drawImage(marker, buttonX[i] - 1, buttonY[i] - 2);
        }
        for (int i = 3; i < 7; i++) {
            ImageAsset marker = imageBank.loadImage(i + 411);
            canvas.drawImage(marker, buttonX[i] - 1, buttonY[i] - 2);
        }

        // Drawn after the seven markers (images 411..417) so the cursor sits on top of the focused
        // one.
        ImageAsset cursorImg = imageBank.loadImage(319);
        canvas.drawImage(cursorImg, buttonX[focusedSlot], buttonY[focusedSlot]);

        ImageAsset sectionA = imageBank.loadImage(177);
        canvas.drawImage(sectionA, 0, (Canvas.viewHeight >> 1) + 28 + 40);

        for (int i = 0; i < 3; i++) {
            // With viewHeight 320 the three rows sit at y = 228, 256 and 284. Row 0 shares its y
            // with sectionA.
            int ry = (Canvas.viewHeight >> 1) + 28 * (i + 1) + 40;
            if (chosenCount > i) {
                ImageAsset cellBg = imageBank.loadImage(320);
                // A picked card's value minus 2 is the slot index into buttonX/buttonY, so
                // stored values must be at least 2.
                int idx = opponentIds[i] - 2;
                canvas.drawImage(cellBg, buttonX[idx], buttonY[idx]);
                int off = opponentIds[i] != 6 ? 20 : 0;
                imageBank.drawSprite(opponentIds[i], 2, 45 + off, ry + 1, 0);
            } else {
                ImageAsset cellBg = imageBank.loadImage(145);
                canvas.drawImage(cellBg, 48, ry + 5);
            }
        }

        // Buttons appear only once three cards are chosen (step 4 or later).
        if (phaseStep >= 4) {
            ImageAsset nextSection = imageBank.loadImage(10);
            nextSection.getWidth();
            nextSection.getHeight();
            if (badgeValue == 2) {
                ImageAsset btn = imageBank.loadImage(10);
                DrawHelper.fadeAlpha(stepCounter, 80, 255, canvas);
                // stepCounter counts 1..3 while a button is pressed, giving scales 1.2, 1.4 and
                // 1.6 before the counter resets to 0.
                canvas.drawImageScaled(btn, Canvas.viewWidth - 230, Canvas.viewHeight - 50,
                        stepCounter * 0.2f + 1.0f, stepCounter * 0.2f + 1.0f);
                canvas.setAlpha(255);
            } else {
                ImageAsset btn = imageBank.loadImage(10);
                canvas.drawImage(btn, Canvas.viewWidth - 230, Canvas.viewHeight - 50);
            }
            if (badgeValue == 1) {
                ImageAsset btn = imageBank.loadImage(9);
                DrawHelper.fadeAlpha(stepCounter, 80, 255, canvas);
                canvas.drawImageScaled(btn, Canvas.viewWidth - 110, Canvas.viewHeight - 50,
                        stepCounter * 0.2f + 1.0f, stepCounter * 0.2f + 1.0f);
                canvas.setAlpha(255);
            } else {
                ImageAsset btn = imageBank.loadImage(9);
                canvas.drawImage(btn, Canvas.viewWidth - 110, Canvas.viewHeight - 50);
            }
        }
    }

    /**
     * Dialog flow: fade in, then either wait for key 10 and return to the title (dialogType 0) or
     * ask a yes/no question (dialogType 1).
     */
    final void updateStage() {
        switch (stageIndex) {
            case 0:
                stageIndex = 1;
                stepCounter = 0;
                choice = 0;
                break;
            case 1:
                // dialogFade steps 2, 4, 6, 8 and is clamped at 10. Any dialogType other than 0 or
                // 1 stays in this step.
                dialogFade += 2;
                if (dialogFade >= 10) {
                    dialogFade = 10;
                    if (dialogType == 0) {
                        waitFrames = 30;
                        stageIndex = 2;
                    } else if (dialogType == 1) {
                        stageIndex = 3;
                    }
                }
                break;
            case 2:
                if (!decrementWaitFrames()) {
                    if (inputController.isPressedOnce(10)) {
                        soundPlayer.playEffect(16);
                        changeScene(homeScreen, true);
                        nextState = 5;
                    }
                }
                break;
            case 3:
                if (inputController.isPressedOnce(10)) {
                    choice = 0;
                    stageIndex = 4;
                    soundPlayer.playEffect(16);
                } else if (inputController.isPressedOnce(8)) {
                    stageIndex = 4;
                    choice = 1;
                    soundPlayer.playEffect(16);
                }
                break;
            // Both answers stop all sound, report state 3 and finish the activity after four
            // frames.
            case 4:
                stepCounter++;
                if (stepCounter > 3) {
                    stepCounter = 0;
                    if (choice == 0) {
                        soundPlayer.stopMusic();
                        onPlayStateChange(3);
                        activity.finish();
                    } else {
                        soundPlayer.stopMusic();
                        onPlayStateChange(3);
                        activity.finish();
                    }
                }
                break;
        }
    }

    final void drawPurchaseDialog() {
        // Drawing starts only after the fade passes 6, i.e. from the fourth fade step.
        if (dialogFade > 6) {
            if (dialogType == 0) {
                Scene.drawWindowFrame((Canvas.viewWidth - 315) / 2,
                        (Canvas.viewHeight - 180) / 2, 15, 10, 0, 18);
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append("\u73a9\u5bb6\u6158\u6557");
                // (screenWidth + 4 - width) >> 1 centres the text horizontally. The second line
                // sits one font height lower.
                canvas.drawString(textBuffer.toString(),
                        (Canvas.viewWidth + 4 - canvas.stringWidth(textBuffer.toString())) >> 1,
                        (Canvas.viewHeight - Canvas.fontHeight * 2) >> 1,
                        Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append("\u9ede\u64ca\u756b\u9762\u5f8c\u56de\u6a19\u984c\u756b\u9762");
                canvas.drawString(textBuffer.toString(),
                        (Canvas.viewWidth + 4 - canvas.stringWidth(textBuffer.toString())) >> 1,
                        ((Canvas.viewHeight - Canvas.fontHeight * 2) >> 1) + Canvas.fontHeight,
                        Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
            }
            if (dialogType == 1) {
                CardHelper.drawTicks(canvas, imageBank);
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append("\u662f\u5426\u8cfc\u8cb7\u5b8c\u6574\u7248");
                Scene.drawWindowFrame((Canvas.viewWidth - 315) / 2,
                        (Canvas.viewHeight - 180) / 2, 15, 10, 0, 18);
                canvas.drawString(textBuffer.toString(),
                        (Canvas.viewWidth + 4 - canvas.stringWidth(textBuffer.toString())) >> 1,
                        (Canvas.viewHeight - Canvas.fontHeight * 2) >> 1,
                        Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
                // choice 0 pulses the left button (image 10), any other value pulses the right one
                // (image 9).
                if (choice == 0) {
                    ImageAsset yesImg = imageBank.loadImage(10);
                    DrawHelper.fadeAlpha(stepCounter, 80, 255, canvas);
                    canvas.drawImageScaled(yesImg, (Canvas.viewWidth >> 1) - 140,
                            (Canvas.viewHeight >> 1) + 52,
                            stepCounter * 0.2f + 1.0f, stepCounter * 0.2f + 1.0f);
                    canvas.setAlpha(255);
                    ImageAsset noImg = imageBank.loadImage(9);
                    canvas.drawImage(noImg, (Canvas.viewWidth >> 1) + 35, (Canvas.viewHeight >> 1) + 52);
                } else {
                    ImageAsset yesImg = imageBank.loadImage(10);
                    canvas.drawImage(yesImg, (Canvas.viewWidth >> 1) - 140, (Canvas.viewHeight >> 1) + 52);
                    ImageAsset noImg = imageBank.loadImage(9);
                    DrawHelper.fadeAlpha(stepCounter, 80, 255, canvas);
                    canvas.drawImageScaled(noImg, (Canvas.viewWidth >> 1) + 35, (Canvas.viewHeight >> 1) + 52,
                            stepCounter * 0.2f + 1.0f, stepCounter * 0.2f + 1.0f);
                    canvas.setAlpha(255);
                }
            }
        }
    }

    final boolean hasConfirmInput() {
        return inputController.isPressedOnce(12) || inputController.isPressedOnce(23);
    }

    /**
     * Removes and returns the first untaken card in arr that matches. A negative a or b means that
     * part is ignored. A match is judged by code % 13 == a, by code / 13 == b, or by code % 52 ==
     * b * 13 + a when both are given.
     */
    final int takeMatchingCard(int[] arr, int a, int b) {
        // 99 marks a card that has already been taken
        int i = 0;
        // Both negative: take the first card not yet marked 99.
        if (b < 0 && a < 0) {
            while (i < BoardTile.counter && arr[i] == 99) i++;
        } else {
            int div = 13;
            int target = b;
            if (b < 0) {
                target = a;
            } else if (a >= 0) {
                // a = 4, b = 2 gives target 30, matching codes 30, 82, 134 and so on.
                target = b * 13 + a;
                div = 52;
            }
            if (a >= 0) {
                while (i < BoardTile.counter && (arr[i] == 99 || arr[i] % div != target)) i++;
            } else {
                while (i < BoardTile.counter && (arr[i] == 99 || arr[i] / div != target)) i++;
            }
        }
        int v;
        // -1 is returned only when the scan stops at index 52. The found slot is set to 99 so the
        // same card cannot be taken twice.
        if (i == 52) {
            v = -1;
        } else {
            v = arr[i];
            arr[i] = 99;
        }
        return v;
    }

    /**
     * The first turn starts from the first card in the hand of whoever is first in
     * workTable[resultCursor[0]].
     */
    final void initFirstTurn() {
        animState = 1;
        badgeType = 5;
        revealedPlayer = workTable[resultCursor[0]][0];
    }

    /**
     * Options menu state machine. It returns true only once state 100 is reached, after a confirm
     * press has grown the scale from 1.2 to at least 1.5.
     */
    final boolean updateRulesScreen() {
        switch (rulesState) {
            case 0:
                rulesState = 10;
                optionTick = 0;
                optionScroll = 0;
                rulesTopLine = 0;
                break;
            case 10:
                if (inputController.isPressedOnce(10)) {
                    rulesState = 80;
                    scale = 1.2f;
                } else {
                    if (inputController.isPressedOnce(8) && rulesTopLine > 0) rulesTopLine--;
                    // The cursor can reach rulesLineCount itself, so there are rulesLineCount + 1
                    // positions.
                    if (inputController.isPressedOnce(9) && rulesTopLine < rulesLineCount) rulesTopLine++;
                }
                break;
            case 40:
                if (inputController.isPressedOnce(10)) {
                    rulesState = 45;
                    scale = 1.2f;
                    soundPlayer.playEffect(16);
                }
                break;
            case 45:
            case 80:
                scale += 0.3f;
                if (scale >= 1.5f) rulesState = 100;
                break;
            case 100:
                return true;
        }
        return false;
    }

    final void initNextTurn() {
        soundPlayer.playEffect(7);
        animState = 1;
        badgeType = 6;
        revealedPlayer = scoreList[scoreCount][0];
    }

    /**
     * Compares player's column hand against each of other..end-1. For each decided pair the winner
     * gains and the loser loses the same amount in scores. Returns the last comparison result, or
     * 0 when other >= end.
     */
    final int resolveCardPairs(int player, int other, int end, int column, int[] scores, int[] pairScores, int[] delta) {
        int[][] temp = new int[9][20];
        int[] tempLens = new int[9];
        int[] tempData = new int[13];
        int res = 0;
        for (; other < end; other++) {
            res = compareCards(BoardTile.seatRows[player][column],
                    BoardTile.seatRows[other][column],
                    rowLengths[column]);
            // res 2 means the other hand wins. Any other positive value means player wins. 0 or
            // less changes nothing.
            if (res > 0) {
                int winner, loser;
                if (res == 2) {
                    loser = player;
                    winner = other;
                } else {
                    winner = player;
                    loser = other;
                }
                // The bonus depends only on the patterns found in the winner's hand.
                solver.analyze(BoardTile.seatRows[winner][column],
                        rowLengths[column], rowLengths[column],
                        temp, tempLens, temp[0].length, tempData, 0);
                pairScores[0] = scores[winner];
                pairScores[1] = scores[loser];
                int change = 0;
                // the winner gains the bonus and the loser loses it
                for (int side = 0; side < 2; side++) {
                    int ruleMode = CardHelper.freeSlot;
                    int bonus;
                    if (ruleMode == 0 && tempLens[handTypeRows[2]] > 0) {
                        bonus = 3;
                    } else {
                        bonus = 0;
                    }
                    if (ruleMode == 1 && tempLens[handTypeRows[5]] > 0) {
                        bonus++;
                    }
                    if (tempLens[handTypeRows[6]] > 0) {
                        bonus += 4;
                    }
                    if (tempLens[handTypeRows[7]] > 0) {
                        bonus += 5;
                    }
                    // Example: ruleMode 0 with patterns 2 and 6 present gives bonus 7, so the
                    // winner gets +8 and the loser -8.
                    change = bonus + 1;
                    if (side != 0) {
                        change = -change;
                    }
                    pairScores[side] += change;
                }
                // After the loop this is the loser's side, so delta[0] holds the negative amount.
                delta[0] = change;
                scores[winner] = pairScores[0];
                scores[loser] = pairScores[1];
            }
        }
        return res;
    }

    /**
     * Main screen state machine. Several states run one step per frame and then hand off to the
     * next number.
     */
    final void updateGameState() {
        switch (titleState) {
            case 0: {
                soundPlayer.play(9, true, false);
                freeMemory();
                cardDataA.setup(2);
                cardDataB.setup(3);
                for (int i = 0; i < 13; i++) {
                    cardCounts3[i][0] = 0;
                    cardCounts3[i][1] = 0;
                }
                for (int i = 0; i < 4; i++) {
                    spriteX[i] = 0;
                    spriteY[i] = 0;
                }
                // Set after the clearing loop above, which would otherwise overwrite it.
                spriteX[2] = 24;
                cursorPos = 0;
                menuItemCount = 9;
                stageIndex = 1;
                bonusCounter = 0;
                // The sprites start off screen: sprite 0 past the right edge, sprite 1 above the
                // top.
                spriteX[0] = Canvas.viewWidth + 140;
                spriteY[0] = Canvas.viewHeight - 86 - 20;
                spriteY[1] = -98;
                playerOrder[0] = 8;
                playerOrder[1] = 0;
                playerOrder[2] = 1;
                creditsScroll = 0;
                attemptCount = 0;
                levelIndex = 0;
                topPanel.hide();
                bottomPanel.hide();
                System.gc();
                clearEffects();
                titleState = 20;
                break;
            }
            case 10000:
                isOver = false;
                canContinue = false;
                break;
            // Waits one frame before 10000, which then clears isOver on every frame.
            case 9999:
                titleState = 10000;
                break;
            case 80:
                applyHudLayout();
                screenManager.start(2);
                titleState = 81;
                break;
            case 81:
                if (screenManager.isFinished()) {
                    checkNetwork();
                    titleState = 82;
                }
                break;
            case 82:
                changeScene(playScene, false);
                cursorPos = 0;
                nextState = 11;
                subState = 0;
                stageIndex = 0;
                bannerTick = 0;
                canvas.countLines(CardDefs.subMessages, Canvas.viewWidth - 110);
                layoutDialog();
                animating = false;
                soundPlayer.play(9, false, false);
                stepCounter = 0;
                break;
            case 85:
                if (initialized) changeScene(playScene, false);
                break;
            case 95:
                // Proceeds once decrementWaitFrames returns false, then sets up the volume screen
                // handled in 96.
                if (!decrementWaitFrames()) {
                    fading = true;
                    initVolume();
                    titleState = 96;
                }
                break;
            case 96:
                if (updateSoundSettings()) {
                    if (fading) {
                        changeScene(homeScreen, true);
                        nextState = 5;
                    } else {
                        titleState = 20;
                        applyHudLayout();
                        padVisible = true;
                    }
                    delayTicks = 0;
                }
                break;
            case 99:
                changeScene(homeScreen, true);
                nextState = 5;
                break;
            // Four frames of button pulse. animSpeed 0 frees all images and returns to 60. Any
            // other value returns to the title.
            case 61:
                stepCounter++;
                if (stepCounter > 3) {
                    stepCounter = 0;
                    if (animSpeed == 0) {
                        imageBank.releaseAll();
                        imageBank.clearImages();
                        System.gc();
                        animSpeed = -1;
                        stepCounter = 0;
                        titleState = 60;
                    } else {
                        changeScene(homeScreen, true);
                        nextState = 5;
                    }
                }
                break;
            case 60:
                if (inputController.isPressedOnce(8)) {
                    soundPlayer.playEffect(16);
                    animSpeed = 1;
                    titleState = 61;
                }
                break;
            default:
                break;
        }
    }

    /**
     * One candidate split of a hand: up to three groups of at most five cards each, plus at most
     * 13 leftovers.
     */
    final class CardState {
        int groupCount;
        int leftoverCount;
        int[] groupTypes;
        int[] groupIndices;
        int[][] grid;
        int[] groupSizes;
        int[] leftoverCards;

        CardState() {
            this.groupTypes = new int[3];
            this.groupIndices = new int[3];
            this.grid = new int[3][5];
            this.groupSizes = new int[3];
            this.leftoverCards = new int[13];
        }
    }

    /**
     * Counts the free (99) slots in each column of card set 0, sorts the counts, and solves hand 0
     * with the count at index 2. It then places the solver 20 px past the view's right edge and 20
     * px above its bottom.
     */
    final void resetRound() { 

        int[] sortScratch, emptyCounts;
        int cardType = 0;

        emptyCounts = new int[3];
        
        // count the empty (99) slots of each column
        for (int i = 0; i < 3; ++i) {
        	int cnt = 0;
        	
        	for (int j = 0; j < rowLengths[i]; ++j) {
        		if (BoardTile.seatRows[0][i][j] == 99)
        			cnt += 1;
        	}

        	emptyCounts[i] = cnt;
        }

        sortScratch = new int[3];
        CardHelper.quickSortPaired(emptyCounts, sortScratch, 0, 2);
        
        solver.flags = solver.analyze(
        			hands[cardType], 
        			emptyCounts[2], 
        			handSize[cardType], 
        			workTable, 
        			workValues, 
        			workTable[0].length, 
        			workRanks, 0);
        
        solver.flags &= ~0x800;

        solver.x = Canvas.viewWidth + 20;
        solver.y = Canvas.viewHeight - 20;
        
        pointer.second = 0;
        turnFlag = 1;
        
        // Flag 0x800 follows CardHelper.placedCount: it is set only when placedCount is 0.
        if (CardHelper.placedCount == 0) 
        	solver.flags = solver.flags | 0x800;
        else 
        	solver.flags = solver.flags & ~0x800;
        
        solver.refresh();
    }

	/**
	 * Menu state machine. State 0 sets up. State 5 waits until drawPauseMenu has grown the panel and
	 * set cursorMoved. State 10 takes key presses. State 20 waits a few frames and then acts on
	 * the chosen item.
	 */
	final void updatePauseMenu() {
        switch (buttonIndex) {
            case 0:
                cursorPos = 0;
                menuItemCount = 4;
                selectedRow = 0;
                cursorMoved = false;
                badgeValue = 0;
                stepCounter = 0;
                endButtonScale = 0.7F;
                buttonIndex = 5;
                return;
            case 5:
                if (cursorMoved) {
                	if (adManager.enabled)
                		new BannerToggleThread(adManager).start();
                	
                    buttonIndex = 10;
                }
                return;
            case 10:
            	int[] sceneStates = new int[]{8, 10, 11, 12};
            	
            	for (int i = 0; i < 4; ++i) {
	                if (inputController.isPressedOnce(sceneStates[i])) {
	                    // The first press on an item only moves the cursor and plays a sound.
	                    // Pressing the highlighted item again confirms it.
	                    if (badgeValue == i) {
	                         buttonIndex = 20;
	                    } else {
	                    	soundPlayer.playEffect(14);
	                        badgeValue = i;
	                    }
	                    return;
	                }
            	}
                return;
            case 20:
                stepCounter++;

                // Acts on the fourth frame in state 20. Frames 1 to 3 drive the growing highlight
                // in drawPauseMenu.
                if (stepCounter <= 3)
                	return;
                
                stepCounter = 0;
                
                switch (badgeValue) {
                case 0:
                	adManager.resetMediumBanner();
                	
                	cursorPos = -1;
                	// savedState must hold at least four entries: sub state, phase, screen and
                	// animation phase.
                	subState = savedState[0];
                	stageIndex = savedState[1];
                	turnFlag = savedState[2];
                	CardHelper.frameTimer = savedState[3];
                	if (turnFlag == 15 || turnFlag == 16) layoutResult(); else layoutSummary();
                	checkNetwork();
                	
                	soundPlayer.playEffect(16);
                	break;
                case 1:
                	adManager.resetMediumBanner();
                	
                	fading = false;
                	initVolume();
                	subState = 18;
                	soundPlayer.playEffect(16);
                	break;
                case 2:
                	adManager.resetMediumBanner();
                	
                	padVisible = false;
                	
                    int[] extraKeys = new int[9];
                    extraKeys[0] = 10;
                    extraKeys[1] = 8;
                    extraKeys[2] = 9;
                    inputController.setExtraKeys(extraKeys);
                    
                    int[] xPos = new int[10];
                    int[] yPos = new int[10];
                    int[] width = new int[10];
                    int[] height = new int[10];

                    padVisible = false;

                    // Area 0 is given zero size and an off-screen position. Only areas 0 to 3 are
                    // set, and the rest stay zero.
                    xPos[0] = -Canvas.screenWidth;
                    yPos[0] = Canvas.screenHeight; 
                    height[0] = 0;
                    width[0] = 0;

                    int t = Canvas.viewLeft;
                    // Area 1 is 30 by 30, placed 35 in from the view's right edge and 20 up from
                    // its bottom, both shifted by the view offset.
                    xPos[1] = Canvas.viewWidth + t - 35;
                    int u = Canvas.viewTop;
                    int w = Canvas.viewHeight + u;
                    yPos[1] = w - 20;
                    width[1] = 30;
                    height[1] = 30;
                    
                    xPos[2] = t + 25;
                    yPos[2] = u + 20;
                    width[2] = 19;
                    height[2] = 11;
                    
                    xPos[3] = t + 25;
                    yPos[3] = w - 16;
                    width[3] = 19;
                    height[3] = 11;
                    
                    canvas.setButtonRects(xPos, yPos, width, height);
                    inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
                    
                    rulesTopLine = 0;
                    scale = 1.0F;
                    rulesState = 0;
                    optionScroll = 0;
                    rulesLineCount = canvas.countLines(CardDefs.rulesText, Canvas.viewWidth - 20);
                    optionTick = 0;
                    fading = false;
                    nextState = 11;
                    subState = 15;
                    soundPlayer.playEffect(16);
                    break;
                case 3:
                	adManager.resetMediumBanner();
                	changeScene(homeScreen, true);
                	soundPlayer.playEffect(16);
                	nextState = 5;
                	break;
                }

                // All four choices wait three frames before the next step.
                this.waitFrames = 3;
        }
    }

    final void arrangeHand(int seat) {
        
    	// A new deal is blocked while an earlier result is still pending, that is, while
    	// spriteY[1] is set.
    	if (spriteY[1] > 0)
            return;

    	int solveResult = 0;

    	// chance of using the alternative solving mode
    	int splitChance = CardDefs.pointTable[opponentIds[seat-1]-2][1]; 

        int roll = randomIndex(1000) % 100;
        
        int mode = 0;
        
        if (splitChance > roll) {
        	mode = 1;
        }

        int[] depth = new int[1];
        int[] groupTypes = new int[3];
        int[] groupIndices = new int[3];
        int[][] groupCards = new int[3][5];
        int[] groupSizes = new int[3];
        int[] sortKeys = new int[60];
        int[] sortOrder = new int[60];
        int[] spare = new int[60];
        
        int[][] groupsI = new int[9][40];
        int[] countsI = new int[9];
        
        int[][] groupsJ = new int[9][40];
        int[] countsJ = new int[9];
        int[] rankCounts = new int[13];
        
        CardState[] candidates = new CardState[20];
        int i, j, k;
        
        for (i = 19; i >= 0; --i)  
        	candidates[i] = new CardState();
        
        // Columns are filled with the placeholders 90 + row before the search overwrites them.
        for (i = 2; i >= 0; --i) {
            for (j = rowLengths[i] - 1; j >= 0; --j)
            	BoardTile.seatRows[seat][i][j] = j + 90;
        }

        CardHelper.sortAscending(hands[seat], handSize[seat] - 1);
        
        workTable = new int[9][200];
        workValues = new int[9];
        workRanks = new int[13];
        
        solveResult = solver.analyze(
                                        hands[seat], 
                                        5, 
                                        handSize[seat],
                                        workTable, 
                                        workValues, 
                                        workTable[0].length, 
                                        rankCounts, 
                                        mode);
        
        // The board is rearranged only when neither 0x600 bit is set. Otherwise solveResult is
        // kept and passed on through specialFlags and spriteY below.
        if ((solveResult & 0x600) == 0) {
            candidateCount = 0;
            depth[0] = 0;
            int secondPass = 0;
            
            for (i = 7; i >= 0; --i) {
                if (workValues[handTypeRows[i]] > 0) {
                	
                    int candidate = 
                	pickBestCandidate(hands[seat], 
                					 workTable, 
                					 workValues[handTypeRows[i]],
                					 i,
                					 sortKeys, 
                					 sortOrder, 
                					 spare);
                    
                    // collectCandidates starts at depth one.
                    depth[0] = 1;

                    collectCandidates(hands[seat],
                                 i, 
                                 depth, 
                                 handSize[seat], 
                                 workTable, 
                                 candidate,
                                 candidates, 
                                 groupTypes, 
                                 groupIndices, 
                                 groupCards, 
                                 groupSizes, 
                                 mode, secondPass);

                    // nothing found: run the columns once more, from column 7 again
                    if (i == 0 && candidateCount == 0 && secondPass == 0) {
                    	secondPass = 1;
                        i = 8;
                    }
                    
                    if ((mode & 0x01) == 0 && candidateCount > 0) 
                        break;
                }
            }

            int oddMode = mode & 0x01;
            int width = 0;
            int bestIdx;
            
            if (oddMode == 0) {
                for (i = candidateCount - 1; i >= 0; --i) {
                    sortKeys[i] = candidates[i].groupCount;
                    sortOrder[i] = i;
                }

                CardHelper.quickSortPaired(sortKeys, sortOrder, 0, candidateCount - 1);
                bestIdx = sortOrder[0];

                for (i = 0; i < candidateCount; ++i) {
                    if (sortKeys[i] != sortKeys[0]) {
                        break;
                    }
                }

                // the first i candidates share the fewest groups
                width = i;
                if (width > 1) {

                    for (j = 0; j < i; ++j) {
                        sortKeys[j] = candidates[sortOrder[j]].groupSizes[0];
                    }

                    CardHelper.quickSortPaired(sortKeys, sortOrder, 0, i - 1);
                    bestIdx = sortOrder[i - 1];
                }

            } else {
                for (i = candidateCount - 1; i >= 0; --i) {
                    sortKeys[i] = candidates[i].groupCount;
                    sortOrder[i] = i;
                }

                CardHelper.quickSortPaired(sortKeys, sortOrder, 0, candidateCount - 1);
                int lastIdx = candidateCount - 1;
                int start = -1;

                for (i = 0; i < candidateCount; ++i) {
                    if (sortKeys[i] == sortKeys[lastIdx]) {
                        start = i;
                        width = candidateCount - i;
                        break;
                    }
                }

                if (width > 1) {

                    for (j = start; j < candidateCount; ++j) {
                        sortKeys[j] = candidates[sortOrder[j]].groupSizes[0];
                    }

                    CardHelper.quickSortPaired(sortKeys, sortOrder, start, candidateCount - 1);
                }

                bestIdx = sortOrder[start];
            }
            
            // split a pair off a larger group when fewer than three groups were found
            if (oddMode != 0 && candidates[bestIdx].groupCount < 3) {
            	
                // Worked example: group sizes {5,3} become {3,3,2}, and a single group of 5
                // becomes {3,2}. The first branch takes two cards from the last group. The second
                // takes two from group 0 into slot 2.
                for (i = 2; i > 0; --i) {
                    if (candidates[bestIdx].groupCount == i) {
                        if (candidates[bestIdx].groupSizes[i - 1] == 4 || candidates[bestIdx].groupSizes[i - 1] == 5) {
                            if (candidates[bestIdx].groupSizes[i - 1] == 4) {
                                // A group of 4 gives up its first two cards and then runs
                                // swapHighPairs. A group of 5 gives up its last two cards.
                                candidates[bestIdx].grid[i][0] = candidates[bestIdx].grid[i - 1][0];
                                candidates[bestIdx].grid[i][1] = candidates[bestIdx].grid[i - 1][1];
                                CardHelper.swapHighPairs(candidates[bestIdx].grid[i - 1], candidates[bestIdx].grid[i - 1]);
                            }

                            if (candidates[bestIdx].groupSizes[i - 1] == 5) {
                                candidates[bestIdx].grid[i][0] = candidates[bestIdx].grid[i - 1][3];
                                candidates[bestIdx].grid[i][1] = candidates[bestIdx].grid[i - 1][4];
                            }

                            candidates[bestIdx].groupSizes[i - 1] -= 2;
                            candidates[bestIdx].groupSizes[i] = 2;
                            candidates[bestIdx].groupCount++;
                            break;
                        }

                        if (candidates[bestIdx].groupSizes[i - 1] <= 3 
                        	&& (candidates[bestIdx].groupSizes[0] == 4 || candidates[bestIdx].groupSizes[0] == 5)) {
                            if (candidates[bestIdx].groupSizes[0] == 4) {
                                candidates[bestIdx].grid[2][0] 
                                	= candidates[bestIdx].grid[0][0];
                                candidates[bestIdx].grid[2][1] 
                                	= candidates[bestIdx].grid[0][1];
                                CardHelper.swapHighPairs(candidates[bestIdx].grid[0], candidates[bestIdx].grid[0]);
                            }

                            if (candidates[bestIdx].groupSizes[0] == 5) {
                                candidates[bestIdx].grid[2][0] 
                                	= candidates[bestIdx].grid[0][3];
                                candidates[bestIdx].grid[2][1] 
                                	= candidates[bestIdx].grid[0][4];
                            }

                            candidates[bestIdx].groupSizes[0] -= 2;
                            candidates[bestIdx].groupSizes[2] = 2;
                            candidates[bestIdx].groupCount++;
                            break;
                        }
                    }
                }
            }

            for (i = candidates[bestIdx].groupCount - 1; i >= 0; --i) {
                for (j = candidates[bestIdx].groupSizes[i] - 1; j >= 0; --j) {
                    // Group i is written to column 2 - i, so group 0 lands in column 2 and group 2
                    // in column 0.
                    BoardTile.seatRows[seat][2 - i][j] = candidates[bestIdx].grid[i][j];
                }
            }

            for (i = candidates[bestIdx].leftoverCount - 1; i >= 0; --i) {
                if (cardRankValue[candidates[bestIdx].leftoverCards[i]] == 0) {
                	// A card whose rank value is 0 is sorted with the key 14 instead.
                	sortKeys[i] = 14;
                } else {
                	sortKeys[i] = cardRankValue[candidates[bestIdx].leftoverCards[i]];
                }
            }

          CardHelper.quickSortPaired(sortKeys, candidates[bestIdx].leftoverCards, 0, candidates[bestIdx].leftoverCount - 1);

          for (i = 0; i < 3; ++i) {
                if (candidates[bestIdx].groupSizes[i] == 0) {
                    break;
                }
            }

            // When all three groups are non-empty, the fill starts from group 0.
            if (i >= 3) {
                i = 0;
            }

            j = candidates[bestIdx].leftoverCount - 1;

            // fill the remaining slots with the leftover cards
            for (k = i; k < i + 3; ++k) {
            	
            	// k covers three consecutive groups, starting with the first empty one and
            	// wrapping with k % 3. For example, if group 1 is the first empty one, columns 1,
            	// 0 and 2 are filled in that order.
            	int column = 2 - k % 3;
                
            	// Each column is topped up from just past its group's cards to its full height,
            	// taking leftovers from the end of the sorted list. This needs at least as many
            	// leftovers as free slots across the three columns.
            	for (int slot = candidates[bestIdx].groupSizes[k % 3]; slot < rowLengths[column]; ++slot) {
                    BoardTile.seatRows[seat][column][slot] = candidates[bestIdx].leftoverCards[j];
                    
                    candidates[bestIdx].leftoverCards[j--] = -1;
                }
            }

            for (i = 0; i < 3; ++i) {
                for (j = i + 1; j < 3; ++j) {
                    
                	// Column i is solved again on every j pass because an earlier swap may already
                	// have replaced its contents.
                	CardHelper.scoreHand(BoardTile.seatRows[seat], i, 0);
                	CardHelper.scoreHand(BoardTile.seatRows[seat], j, 0);
                	solver.analyze(
                                BoardTile.seatRows[seat][i], 
                                rowLengths[i], 
                                rowLengths[i], 
                                groupsI, 
                                countsI, 
                                40, 
                                workRanks, 
                                0);
                	
                    solver.analyze(
                                BoardTile.seatRows[seat][j], 
                                rowLengths[j], 
                                rowLengths[j], 
                                groupsJ, 
                                countsJ, 
                                40, 
                                workRanks, 
                                0);
                    
                    int order = 
                    	compareHands(
                			groupsI, 
                			groupsJ, 
                			countsI, 
                			countsJ, 
                			BoardTile.seatRows[seat][i], 
                			BoardTile.seatRows[seat][j], 
                			rowLengths[i], 
                			rowLengths[j]);

                    if (order == 1) {
                        int[] upper = BoardTile.seatRows[seat][i];
                        int[] lower = BoardTile.seatRows[seat][j];
                        width = rowLengths[i];

                        // swap the two columns
                        for (k = 0; k < width; ++k) {
                            // Swaps the two columns in place without a temporary. Java int
                            // overflow wraps, so each add and subtract pair still restores both
                            // values exactly. Only the first rowLengths[i] entries are
                            // exchanged.
                            upper[k] += lower[k];
                            lower[k] = upper[k] - lower[k];
                            upper[k] -= lower[k];
                        }
                    }
                }
            }

            // Cleared here so that a rearranged deal does not set spriteY.
            solveResult = 0;
        }

        spriteY[0] = 0;
        spriteY[1] = 0;

        if (solveResult > 0) {
        	
            scoreCount = 0;
            scoreList[0][0] = -1;
            specialFlags = solveResult;
            spriteY[0] = seat;
            spriteY[1] = 1;
        }
    }

  final void drawPauseMenu() {
        
	  // dim the background
	  canvas.setAlpha(200);
	  // The 0xc8 in the color's top byte is 200, matching the alpha set above.
	  canvas.fillRect(0, 0, Canvas.screenWidth, Canvas.screenHeight, 0xc8000000);

	  canvas.setAlpha(255);

        if (buttonIndex == 5 || buttonIndex == 10 || buttonIndex == 20) {
        
        	// Gives the sprite-sheet row for each item. Rows are 27 px apart.
        	int[] buttonFrames = new int[]{0, 2, 1, 4};
        	
            int shown = selectedRow;
            
            // The panel grows by 2 per frame up to 14, so it takes 7 frames from 0. Reaching 14
            // sets cursorMoved, which lets updatePauseMenu leave state 5.
            if (shown + 2 >= 14) {
            	selectedRow = 14;
            	cursorMoved = true;
            } else  if (shown + 2 < 14) {
            	selectedRow = shown + 2;
            }
            
            ImageAsset buttonBg = imageBank.loadImage(158);
            int panelColumns = Canvas.viewWidth/18 + 4;
            // Centers a panel selectedRow * 18 px tall. At 14 the panel is 252 tall, so a 320 view
            // starts it at 34.
            int panelY = (Canvas.viewHeight - selectedRow*18)>>1;
            
            Scene.drawWindowFrame(
            		-24, 
            		panelY, 
            		panelColumns, 
            		selectedRow, 0, 18);
            
            int itemY = panelY + 16 + 2;
            
            if(cursorMoved) {
	            
            	// menuItemCount must not exceed the four entries of buttonFrames. Buttons appear only
            	// once the panel has finished growing.
            	for (int i = 0; i < menuItemCount; ++i) {
	                int frameRow = buttonFrames[i];
	                
	                if (badgeValue == i) {
	                	
	                	DrawHelper.fadeAlpha(stepCounter, 80, 255, canvas);
	                	
	                	// The highlight scale is stepCounter * 0.2 + 1.2. It is 1.2 at rest, then
	                	// 1.4, 1.6 and 1.8 while state 20 counts frames.
	                	canvas.drawRegionScaled(
	                                    buttonBg, 
	                                    0, 
	                                    frameRow * 27, 
	                                    buttonBg.getHeight(), 
	                                    27, 
	                                    20, 
	                                    i * 2 + itemY, 
	                                    (stepCounter*0.2f) + 1.2f, 
	                                    (stepCounter*0.2f) + 1.2f);

	                    canvas.setAlpha(255);
	                } else {
	                	canvas.drawRegion(buttonBg, 0, frameRow * 27, buttonBg.getHeight(), 27, 20, i * 2 + itemY);
	                }
	
	                // Combined with the extra i * 2, item i sits 52 * i past the first one.
	                itemY += 50;
	             }
            }
        }

    }

    /**
     * Recursive search that splits a 13-card hand into up to three groups. Each split the solver
     * accepts is stored in candidates[candidateCount] and counted in candidateCount.
     */
    final void collectCandidates(
    							int[] hand, 
    							int handType, 
    							int[] depth, 
    							int cardCount, 
    							int[][] groups, 
    							int candidate,
                                CardState[] candidates, 
                                int[] groupTypes, 
                                int[] groupIndices, 
                                int[][] groupCards, 
                                int[] groupSizes,
                                int mode, int secondPass) {

    	int[][] restGroups = new int[9][120];
    	int[] restCounts = new int[9];
        int[] restRankCounts = new int[13];
        int[] restCards = new int[13];

        int i, groupSize, k, candidateStart;
        for (i = 0; i < 13; ++i) {
        	restCards[i] = hand[i];
        }

        // depth[0] is the current depth, from 1 to 3. Slot depth-1 of the shared arrays holds this
        // level's column, candidate number and group size, so deeper calls overwrite only their
        // own slot.
        groupTypes[depth[0] - 1] = handType;
        groupIndices[depth[0] - 1] = candidate;
        groupSize = handTypeSizes[handType];
        groupSizes[depth[0] - 1] = groupSize;
        // A column's candidates lie end to end in groups[k], with groupSize entries each, so candidate n
        // starts at groupSize * n. For example, a group of size 3 with candidate 4 reads entries 12 to 14.
        candidateStart = groupSize * candidate;
        k = handTypeRows[handType];

        // take the group's cards out of the hand, marking them with 99
        for (i = 0; i < groupSize; ++i) {
        	int cardPos = groups[k][candidateStart + i];
        	
            groupCards[depth[0] - 1][i] = restCards[cardPos];
            // Taken cards are marked 99. After the sort, only the first restCount = cardCount - groupSize entries are
            // used as the remaining hand.
            restCards[cardPos] = 99;
        }

        int restCount = cardCount - groupSize;
        CardHelper.quickSortPaired(restCards, new int[13], 0, 12);

        // The remaining hand is checked with 5 at depth 1 and with 3 at deeper levels.
        int maxGroup = depth[0] <= 1 ? 5 : 3;

        int result = solver.analyze(
                                             restCards, 
                                             maxGroup, 
                                             restCount, 
                                             restGroups, 
                                             restCounts, 
                                             60, 
                                             restRankCounts, 
                                             mode);

        // A result of 1 records the split as a candidate. At most 20 are kept, and later ones are
        // dropped.
        if (result == 1) {
            if (candidateCount < 20) {
                for (i = 0; i < restCount; ++i) 
                	candidates[candidateCount].leftoverCards[i] = restCards[i];

                candidates[candidateCount].leftoverCount = restCount;
                
    			System.arraycopy(
    					groupTypes, 0, 
        				candidates[candidateCount].groupTypes, 0, depth[0]);
                
                System.arraycopy(
                		groupIndices, 0, 
                		candidates[candidateCount].groupIndices, 0, depth[0]);

                System.arraycopy(
                		groupSizes, 0, 
                		candidates[candidateCount].groupSizes, 0, depth[0]);

                for (i = 0; i < depth[0]; ++i) {
                    System.arraycopy(
                    		groupCards[i], 0, 
                    		candidates[candidateCount].grid[i], 0, candidates[candidateCount].groupSizes[i]);
                }

                candidates[candidateCount].groupCount = depth[0];     
                
                ++candidateCount;
            }
        } else {
            // A result above 1 at full depth (three groups) is recorded only on the second pass,
            // when secondPass is 1.
            if (result > 1 && depth[0] == 3) {
            
            	if (secondPass == 1) {
                    if (candidateCount < 20) {
                        for (i = 0; i < restCount; ++i) {
                        	candidates[candidateCount].leftoverCards[i] = restCards[i];
                        }

                        candidates[candidateCount].leftoverCount = restCount;
                 
            			System.arraycopy(
            					groupTypes, 0, 
                				candidates[candidateCount].groupTypes, 0, depth[0]);
                        
                        System.arraycopy(
                        		groupIndices, 0, 
                        		candidates[candidateCount].groupIndices, 0, depth[0]);

                        System.arraycopy(
                        		groupSizes, 0, 
                        		candidates[candidateCount].groupSizes, 0, depth[0]);

                        for (i = 0; i < depth[0]; ++i) {
                            System.arraycopy(
                            		groupCards[i], 0, 
                            		candidates[candidateCount].grid[i], 0, candidates[candidateCount].groupSizes[i]);
                        }

                        candidates[candidateCount].groupCount = depth[0];     
                        
                        ++candidateCount;
                    }
                }
            }else {
            
                // Steps down from this column to the first one with candidates in the remaining
                // hand. The i > 0 bound keeps it at column 0 or above.
                for (i = handType; i > 0 && restCounts[handTypeRows[i]] <= 0; --i) {
                }

                int[] sortKeys = new int[60];
                int[] sortOrder = new int[60];
                int[] spare = new int[60];

                for (; i >= 0; --i) {
                	
                    if (restCounts[handTypeRows[i]] <= 0) {
                        continue;
                    }

                    k = 
                    	pickBestCandidate(hand, 
                    			  restGroups, 
                    			  restCounts[handTypeRows[i]], 
                    			  i, 
                    			  sortKeys, 
                    			  sortOrder, 
                    			  spare);
                    
                    // recurse one level deeper, at most three groups
                    if (depth[0] < 3) {
                        // Depth is raised for the call and lowered after it, so every column tried
                        // at this level writes to the same slot.
                        ++depth[0];
                        collectCandidates(
                        		restCards, 
                        		i, 
                        		depth, restCount, 
                        		restGroups, 
                        		k, 
                        		candidates, 
                        		groupTypes, 
                        		groupIndices, 
                        		groupCards, 
                        		groupSizes, 
                        		mode, 
                        		secondPass);
                        
                        --depth[0];
                    }
                }

            }
        }
    }

  	/**
  	 * Runs only when lifecyclePhase is 2. GLSurfaceView.onPause stops rendering before the images and
  	 * sounds it uses are released.
  	 */
  	public final void onPause() {
  		if (lifecyclePhase != 2) return;
  		
  			onPlayStateChange(0);
  			if(activity !=null) {
  	    		if(activity.surfaceView != null) {
  	    			activity.surfaceView.onPause();
  	    		}
  			}
  			
  			// release bitmaps
  			imageBank.releaseAll();
  			imageBank.clearImages();
  			textureSet.release();
  	}

    /**
     * Adds the marker button for row i, where i is 0..2, and may switch state. rowCapacity holds the
     * per-row limit: row 0 takes 3 cards, and rows 1 and 2 take 5.
     */
    final void chooseRow(int i)
    {
        int rowCapacity[] = {
            3, 5, 5
        };
        int markerX[] = {
            (Canvas.viewWidth >> 1) - 50 + 16, 116, 266
        };
        int markerY[] = {
            58, 141, 141
        };
        buttonIndex = i;
        Button button;
        (button = new Button()).card = new CardData2();
        button.card.scriptSet = 1;
        button.card.script = 21;
        cardRenderer.decodeStep(button.card);
        button.x = markerX[i];
        button.y = markerY[i];
        button.layer = 20;
        button.floorY = 0;
        button.delay = 0;
        button.dx = 0;
        button.dy = 0;
        button.life = 10;
        button.flags = 7;
        button.slot = (short) i;
        addEntry(button);
        // With nothing pending, state 16 is entered only if the row already holds cards. Otherwise
        // state 14 is entered only when the free space in the row covers every pending card. For
        // example, with a row 1 limit of 5, 4 cards held and selectedCount 2, there is 1 free
        // place, so the state does not change.
        if (selectedCount == 0)
        {
            if (CardHelper.countPlacedCards(i) > 0)
            {
                stageIndex = 0;
                turnFlag = 16;
                BoardSolver tablesolver = solver;
                tablesolver.counts[0] = 1;
                tablesolver.flags = 1;
                pointer.first = 1;
                solver.x = Canvas.viewWidth;
            }
        } else
        if (selectedCount >= 1 && rowCapacity[i] - CardHelper.countPlacedCards(i) >= selectedCount)
        {
            stageIndex = 0;
            turnFlag = 14;
        }
    }

    public final void resumeGame()
    {
        // Only resumes when lifecyclePhase is 0. The surface view is touched only if both the activity
        // and the view exist.
        if (lifecyclePhase == 0)
        {
            onPlayStateChange(2);
            if (activity != null && activity.surfaceView != null)
            {
                activity.surfaceView.onResume();
                activity.surfaceView.requestRender();
            }
        }
    }

    final void hidePlacedTiles()
    {
        // Resets the 13 slots from 52 to 64 inclusive, so cardSlots must hold at least 65 entries.
        for (int i = 64; i >= 52; i--)
        {
            boardTiles[i].flags = 8;
        }

        CardHelper.placedCount = 0;
    }

    final void showSpecialHand(int i)
    {
        layoutRow(i);
        handSize[i] = 0;
        animState = 1;
        badgeType = 1;
        selectedCard = i;
        revealedPlayer = i;
    }

    /**
     * Plays every pair of the four hands (0..3) against each other, row by row. A hand that sweeps
     * all three rows against each of the other three is the winner. Returns that hand, or -1 if
     * there is none.
     */
    final int findSweepWinner()
    {
        int wins[] = new int[4];
        for (int k = 0; k < scoreList.length; k++)
        {
            scoreList[k][0] = 0;
            scoreList[k][1] = 0;
        }

        // scoreCount is never reset here and is used to index scoreList, so it must be 0 on entry.
        // With six pairs plus the closing write, scoreList needs at least seven rows.
        for (int first = 0; first < 3; first++)
        {
            for (int second = first + 1; second < 4; second++)
            {
                int firstScore = 0;
                int secondScore = 0;
                for (int row = 0; row < 3; row++)
                {
                    // compareCards returns 1 or 2 for a winner and 0 for a tie, so a tied row
                    // moves neither score. The two scores always stay negatives of each other.
                    switch (compareCards(BoardTile.seatRows[first][row], BoardTile.seatRows[second][row], rowLengths[row]))
                    {
                    case 1:
                        firstScore++;
                        secondScore--;
                        break;

                    case 2:
                        firstScore--;
                        secondScore++;
                        break;
                    }
                }

                // A pair goes on record only when one side won all three rows
                if (Math.abs(firstScore) == 3 || Math.abs(secondScore) == 3)
                {
                    if (firstScore > secondScore)
                    {
                        scoreList[scoreCount][0] = first;
                        scoreList[scoreCount][1] = second;
                    } else
                    {
                        scoreList[scoreCount][0] = second;
                        scoreList[scoreCount][1] = first;
                    }
                    scoreCount++;
                }
            }

        }

        for (int n = 0; n < scoreCount; n++)
        {
            wins[scoreList[n][0]]++;
        }

        int winner = -1;
        for (int n = 0; n < 4; n++)
        {
            // Three sweeps means the hand beat every other hand, so at most one hand can qualify.
            if (wins[n] >= 3)
            {
                winner = n;
            }
        }

        // The winner, or -1, is stored as an extra row just after the recorded sweeps.
        scoreList[scoreCount][0] = winner;
        return winner;
    }

    /**
     * Settings screen state machine. 0 builds the hit areas, and 10 reads input. 11 saves and
     * animates buttonScales[0] (state 90). 12 restores the saved settings and animates buttonScales[1]
     * (states 80 then 95). Returns true once state 100 is reached.
     */
    final boolean updateSoundSettings()
    {
        switch (settingsState)
        {
        case 0:
            settingsState = 10;
            // The touch that opened this screen must not move the volume slider
            InputController.touchX = -1;
            padVisible = false;
            inputController.setExtraKeys(new int[] {
                7, 8, 9, 10, 11, 12, 13, 14, 15
            });
            // Entries that are never set keep a zero size, so they cannot be hit.
            int areaX[] = new int[10];
            int areaY[] = new int[10];
            int areaW[] = new int[10];
            int areaH[] = new int[10];
            padVisible = false;
            areaX[0] = -Canvas.screenWidth;
            areaY[0] = Canvas.screenHeight;
            areaH[0] = 0;
            areaW[0] = 0;
            int originX = Canvas.viewLeft;
            int leftX = areaX[3] = originX + 180;
            int originY = Canvas.viewTop;
            int buttonY = areaY[3] = originY + 74 + 78;
            areaW[3] = 60;
            areaH[3] = 32;
            areaX[4] = leftX + 160;
            areaY[4] = buttonY;
            areaW[4] = 60;
            areaH[4] = 32;
            areaX[5] = originX + 64 + 37;
            int sliderY = areaY[5] = originY + 236 + 28;
            areaW[5] = 37;
            areaH[5] = 14;
            areaX[6] = originX + 322 + 37;
            areaY[6] = sliderY;
            areaW[6] = 37;
            areaH[6] = 14;
            canvas.setButtonRects(areaX, areaY, areaW, areaH);
            inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
            break;

        case 10:
            if (inputController.isPressedOnce(11))
            {
                saveConfig();
                settingsState = 90;
                soundPlayer.playEffect(16);
            } else
            if (inputController.isPressedOnce(12))
            {
                System.out.println("restore all");
                settingsState = 80;
                soundPlayer.playEffect(16);
            } else
            {
                // Key 9 turns sound on and key 10 turns it off. If both are pressed, key 10 is
                // checked last and wins. Music track 9 or 10 is chosen by fading.
                if (inputController.isPressedOnce(9) || inputController.isPressedOnce(10))
                {
                    if (inputController.isPressedOnce(9))
                    {
                        soundEnabled = true;
                    }
                    if (inputController.isPressedOnce(10))
                    {
                        soundEnabled = false;
                    }
                    if (!soundEnabled)
                    {
                        soundPlayer.stopMusic();
                        soundPlayer.setEnabled(false);
                    } else
                    {
                        soundPlayer.setEnabled(true);
                        if (fading)
                        {
                            soundPlayer.play(9, true, false);
                        } else
                        {
                            soundPlayer.play(10, true, false);
                        }
                    }
                    soundPlayer.playEffect(16);
                }
                if (InputController.touchX >= 0)
                {
                    int touchX = InputController.touchX - Canvas.viewLeft;
                    int touchY = InputController.touchY - Canvas.viewTop;
                    // Touches on the volume slider strip set the stream volume
                    if (touchX >= 0 && touchY >= 190 && touchX < 480 && touchY < 240)
                    {
                        if (touchX < 111)
                        {
                            touchX = 111;
                        }
                        if (touchX > 342)
                        {
                            touchX = 342;
                        }
                        touchX -= 72;
                        // The touch x is clamped to 111..342, and shifted to 0..231 in volumeLevel,
                        // which drawSoundSettings reuses for the knob position. The volume is volumeLevel /
                        // volumeStep, so volumeStep must not be zero. For example, a touch at x=200
                        // gives volumeLevel 89. Stream 3 is the music stream.
                        byte volume = volumeSetting = (byte)((volumeLevel = touchX - 39) / volumeStep);
                        GirlsCard13Lite.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    }
                }
            }
            break;

        // Puts back the values kept in soundEnabledBefore, languageBefore and volumeBefore,
        // undoing any changes made on this screen.
        case 80:
            settingsState = 95;
            soundEnabled = soundEnabledBefore;
            if (!soundEnabled)
            {
                soundPlayer.stopMusic();
                soundPlayer.setEnabled(false);
            } else
            {
                soundPlayer.setEnabled(true);
                if (fading)
                {
                    soundPlayer.play(9, true, false);
                } else
                {
                    soundPlayer.play(10, true, false);
                }
            }
            AssetLanguage.selected = languageBefore;
            byte savedVolume = volumeSetting = (byte)volumeBefore;
            GirlsCard13Lite.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            break;

        case 90:
            // Grows by 0.2 per call and ends the screen once it passes 1.5. drawSoundSettings uses this
            // value as a scale.
            buttonScales[0] = buttonScales[0] + 0.2F;
            if (buttonScales[0] > 1.5F)
            {
                settingsState = 100;
            }
            break;

        case 95:
            buttonScales[1] = buttonScales[1] + 0.2F;
            if (buttonScales[1] > 1.5F)
            {
                settingsState = 100;
            }
            break;

        case 100:
            delayTicks = 0;
            return true;
        }
        return false;
    }

    // Returns 1 when the first hand wins, 2 when the second wins and 0 on a tie.
    // When single cards are compared, a rank value of 0 beats every other value.
    final int compareHands(int groupsA[][], int groupsB[][], int countsA[], int countsB[], int cardsA[], int cardsB[], 
            int sizeA, int sizeB)
    {
        int secondWins = 2;
        int hasHigh[] = new int[2];
        int pos;
        // hasHigh marks a 5-card hand that holds any group in handTypeRows[3..7]. Shorter hands
        // never set it.
        for (pos = 3; pos < 8; pos++)
        {
            int column = handTypeRows[pos];
            if (sizeA == 5 && countsA[column] > 0)
            {
                hasHigh[0] = 1;
            }
            if (sizeB == 5 && countsB[column] > 0)
            {
                hasHigh[1] = 1;
            }
        }

        int rank;
        // Two 3-card hands: the highest of the low columns (handTypeRows[2] down to 0) that
        // either hand holds is checked. The larger count returns at once; equal counts fall
        // through to the tie-break from rank 2.
        if (sizeA == 3 && sizeB == 3)
        {
            for (pos = 2; pos >= 0; pos--)
            {
                int countA = countsA[handTypeRows[pos]];
                int countB = countsB[handTypeRows[pos]];
                if (countA + countB > 0)
                {
                    if (countA > countB)
                    {
                        return 1;
                    }
                    if (countA < countB)
                    {
                        return 2;
                    }
                    break;
                }
            }

            rank = 2;
        } else
        if ((sizeA == 3 || sizeA == 2) && (sizeB == 5 || sizeB == 4 || sizeB == 2))
        {
            // A short first hand always loses to a second hand that has a high group. Only a
            // 5-card second hand can have one.
            if (hasHigh[1] > 0)
            {
                return 2;
            }
            if (hasHigh[1] == 0)
            {
                for (pos = 2; pos >= 0; pos--)
                {
                    int countA = countsA[handTypeRows[pos]];
                    int countB = countsB[handTypeRows[pos]];
                    if (countA + countB > 0)
                    {
                        if (countA > countB)
                        {
                            return 1;
                        }
                        if (countA < countB)
                        {
                            return 2;
                        }
                        break;
                    }
                }

            }
            rank = 2;
        } else
        if (sizeA == 5 && sizeB <= 5)
        {
            // If only one hand has a high group, that hand wins. If both have one, the scan starts
            // at rank 7.
            if (hasHigh[0] + hasHigh[1] > 0)
            {
                if (hasHigh[0] > hasHigh[1])
                {
                    return 1;
                }
                if (hasHigh[0] < hasHigh[1])
                {
                    return 2;
                }
            } else
            if (hasHigh[0] + hasHigh[1] == 0)
            {
                // Unlike the branches above, equal counts here do not stop the scan, so lower
                // columns still get a chance to decide.
                for (pos = 2; pos >= 0; pos--)
                {
                    int countA = countsA[handTypeRows[pos]];
                    int countB = countsB[handTypeRows[pos]];
                    if (countA + countB > 0)
                    {
                        if (countA > countB)
                        {
                            return 1;
                        }
                        if (countA < countB)
                        {
                            return 2;
                        }
                    }
                }

            }
            rank = 7;
        } else
        {
            // Any other size pairing compares only handTypeRows[0] before falling back to the
            // whole-hand comparison.
            rank = 0;
        }

        // -1: second hand wins, -2: first hand wins, -3: tie, 0: not decided by combinations
        int result;
        // Walks the combination columns from rank down to 0. The first column that either hand
        // holds decides: the larger count wins, and equal counts go to the tie-break for that
        // rank.
        while (true)
        {
            if (rank < 0)
            {
                result = 0;
                break;
            }
            int column = handTypeRows[rank];
            int countA = countsA[column];
            int countB = countsB[column];
            if (countA + countB > 0)
            {
                if (countA < countB)
                {
                    result = -1;
                } else
                if (countA > countB)
                {
                    result = -2;
                } else
                {
                    result = -3;
                    switch (rank)
                    {
                    case 0:
                    case 2:
                    case 5:
                    case 6:
                        {
                            // For these ranks the lead card of the first group decides. Rank value
                            // 0 beats any other value; otherwise the larger value wins.
                            int rankA = cardRankValue[cardsA[groupsA[column][0]]];
                            int rankB = cardRankValue[cardsB[groupsB[column][0]]];
                            if (rankB > 0 && rankA == 0)
                            {
                                result = -2;
                            } else
                            if (rankB == 0 && rankA > 0 || rankB > rankA)
                            {
                                result = -1;
                            } else
                            if (rankB < rankA)
                            {
                                result = -2;
                            }
                            break;
                        }

                    case 1:
                        {
                            // Cards 1 and 3 of the group are turned into a (high, low) pair, and a
                            // zero rank is always put in the high slot. For example, B holding 5
                            // and 9 gives (9,5), and A holding 0 and 3 gives (0,3). A wins,
                            // because a zero high beats any nonzero high. Otherwise the higher
                            // card decides, then the lower card.
                            int lowB = cardRankValue[cardsB[groupsB[column][1]]];
                            int highB = cardRankValue[cardsB[groupsB[column][3]]];
                            if (lowB == 0)
                            {
                                int swap = highB;
                                highB = lowB;
                                lowB = swap;
                            } else
                            if (highB != 0)
                            {
                                if (lowB > 0 && highB > 0)
                                {
                                    int max = lowB > highB ? lowB : highB;
                                    if (lowB >= highB)
                                    {
                                        lowB = highB;
                                    }
                                    highB = max;
                                } else
                                {
                                    lowB = 0;
                                    highB = 0;
                                }
                            }
                            pos = cardRankValue[cardsA[groupsA[column][1]]];
                            int highA = cardRankValue[cardsA[groupsA[column][3]]];
                            int lowA;
                            if (pos == 0)
                            {
                                lowA = highA;
                                highA = pos;
                            } else
                            if (highA == 0)
                            {
                                lowA = pos;
                            } else
                            if (pos > 0 && highA > 0)
                            {
                                int max = pos > highA ? pos : highA;
                                if (pos < highA)
                                {
                                    highA = pos;
                                }
                                lowA = highA;
                                highA = max;
                            } else
                            {
                                highA = 0;
                                lowA = 0;
                            }
                            if (highB != highA || lowB != lowA)
                            {
                                if (highB == 0 && highA > 0)
                                {
                                    result = -1;
                                } else
                                if (highB > 0 && highA == 0)
                                {
                                    result = -2;
                                } else
                                if (highB > highA)
                                {
                                    result = -1;
                                } else
                                if (highB < highA)
                                {
                                    result = -2;
                                } else
                                if (lowB > lowA)
                                {
                                    result = -1;
                                } else
                                if (lowB < lowA)
                                {
                                    result = -2;
                                }
                            }
                            break;
                        }

                    case 3:
                    case 7:
                        {
                            // Here rank 0 gets no special treatment; the smaller rank value simply
                            // loses.
                            int rankA = cardRankValue[cardsA[groupsA[column][0]]];
                            int rankB = cardRankValue[cardsB[groupsB[column][0]]];
                            if (rankA < rankB)
                            {
                                result = -1;
                            } else
                            if (rankA > rankB)
                            {
                                result = -2;
                            }
                            break;
                        }

                    case 4:
                        {
                            // The index of the last rank-0 card in each hand is recorded, or -1 if
                            // there is none. When the positions differ, the higher index wins, so
                            // a hand holding a rank-0 card beats one without.
                            int zeroB = -1;
                            for (int n = 0; n < sizeB; n++)
                            {
                                if (cardRankValue[cardsB[n]] == 0)
                                {
                                    zeroB = n;
                                }
                            }

                            pos = 0;
                            int zeroA = -1;
                            for (; pos < sizeA; pos++)
                            {
                                if (cardRankValue[cardsA[pos]] == 0)
                                {
                                    zeroA = pos;
                                }
                            }

                            result = -1;
                            if (zeroB + zeroA > -2 && zeroB != zeroA)
                            {
                                if (zeroB < zeroA)
                                {
                                    result = -2;
                                }
                            } else
                            {
                                // Both hands are walked backward from the last card, in step.
                                // compareCards passes the same size for both hands, which keeps
                                // the indexes aligned. If every card is equal, result stays -1 and
                                // the second hand wins.
                                pos = sizeA - 1;
                                for (int n = sizeB - 1; pos >= 0 || n >= 0; pos--, n--)
                                {
                                    int rankA = cardRankValue[cardsA[pos]];
                                    int rankB = cardRankValue[cardsB[n]];
                                    if (rankB > rankA)
                                    {
                                        break;
                                    }
                                    if (rankB < rankA)
                                    {
                                        result = -2;
                                        break;
                                    }
                                }

                            }
                            break;
                        }

                    default:
                        break;
                    }
                }
                break;
            }
            rank--;
        }

        // Nothing was decided by combinations, so the whole hands are compared. As in rank 4, a
        // rank-0 card at a later position wins; otherwise the cards are compared from the end.
        // Fully equal hands stay 0, which is a tie.
        if (result == 0)
        {
            int zeroB = -1;
            for (int n = 0; n < sizeB; n++)
            {
                if (cardRankValue[cardsB[n]] == 0)
                {
                    zeroB = n;
                }
            }

            pos = 0;
            int zeroA = -1;
            for (; pos < sizeA; pos++)
            {
                if (cardRankValue[cardsA[pos]] == 0)
                {
                    zeroA = pos;
                }
            }

            if (zeroB + zeroA > -2)
            {
                if (zeroB > zeroA)
                {
                    result = -1;
                } else
                if (zeroB < zeroA)
                {
                    result = -2;
                }
            }
            if (result == 0)
            {
                int n = sizeB - 1;
                for (pos = sizeA - 1; pos >= 0 && n >= 0; pos--, n--)
                {
                    if (cardRankValue[cardsB[n]] > cardRankValue[cardsA[pos]])
                    {
                        result = -1;
                        break;
                    }
                    if (cardRankValue[cardsB[n]] < cardRankValue[cardsA[pos]])
                    {
                        result = -2;
                        break;
                    }
                }

            }
        }
        // Maps -1 to 2 and -2 to 1. A result of -3 or 0 gives 0; no other value reaches here.
        return result != -1 ? result == -2 ? 1 : result != -3 && result != 0 ? pos : 0 : secondWins;
    }

    final void drawSoundSettings()
    {
        if (settingsState == 0)
        {
            return;
        }
        // Subtraction binds tighter than the shift, so this centres the 402-wide panel. A 480-wide
        // screen gives left = 39.
        int left = screenWidth - 402 >> 1;
        int top = screenHeight - 279 >> 1;
        ImageAsset imageasset = imageBank.loadImage(406);
        canvas.drawImage(imageasset, left, top);
        imageasset = imageBank.loadImage(87);
        int titleY = top + 30;
        canvas.drawImage(imageasset, (Canvas.viewWidth - imageasset.getWidth()) / 2, titleY + 8);
        imageasset = imageBank.loadImage(249);
        canvas.drawImage(imageasset, (Canvas.viewWidth - imageasset.getWidth()) / 2, titleY);
        int buttonX[] = {
            117, 273, 81, 216
        };
        int buttonY[] = new int[4];
        buttonY[0] = 41;
        buttonY[1] = 41;
        buttonY[3] = buttonY[2] = top + 85;
        imageasset = imageBank.loadImage(123);
        int rowY = 27 + top + 85;
        canvas.drawImage(imageasset, left + 43, rowY);
        imageasset = imageBank.loadImage(127);
        for (int n = 2; n < 4; n++)
        {
            canvas.drawImage(imageasset, buttonX[n] + left, 27 + buttonY[n]);
        }

        imageasset = imageBank.loadImage(77);
        // The selection marker is drawn on the on slot or the off slot, according to soundEnabled.
        if (soundEnabled)
        {
            canvas.drawImage(imageasset, buttonX[2] + left, 27 + buttonY[2]);
            imageasset = imageBank.loadImage(252);
            canvas.drawImage(imageasset, left + 162 - 10, rowY - 13);
            imageasset = imageBank.loadImage(253);
            canvas.drawImage(imageasset, left + 314, rowY);
        } else
        {
            canvas.drawImage(imageasset, buttonX[3] + left, 27 + buttonY[3]);
            imageasset = imageBank.loadImage(251);
            canvas.drawImage(imageasset, left + 162, rowY);
            imageasset = imageBank.loadImage(254);
            rowY -= 13;
            canvas.drawImage(imageasset, left + 314 - 10, rowY);
        }
        imageasset = imageBank.loadImage(86);
        top += 270;
        canvas.drawImage(imageasset, left + 47, top - 105);
        imageasset = imageBank.loadImage(80);
        canvas.drawImage(imageasset, volumeLevel + left + 72, top - 109);
        imageasset = imageBank.loadImage(125);
        int bottomY = top - 40;
        canvas.drawImageScaled(imageasset, left + 25, bottomY, buttonScales[0], buttonScales[0]);
        imageasset = imageBank.loadImage(84);
        // This x works out to 322 for any screen width.
        canvas.drawImageScaled(imageasset, screenWidth - (screenWidth - 402) - 80, bottomY, buttonScales[1], buttonScales[1]);
    }

    /**
     * Both hands are analysed with the same size, which compareHands depends on to keep its card
     * indexes in step. The work buffer is shared between the two analyze calls.
     */
    final int compareCards(int cardsA[], int cardsB[], int size)
    {
        int groupsA[][] = new int[9][30];
        int countsA[] = new int[9];
        int groupsB[][] = new int[9][30];
        int countsB[] = new int[9];
        int work[] = new int[13];
        solver.analyze(cardsA, size, size, groupsA, countsA, 20, work, 0);
        solver.analyze(cardsB, size, size, groupsB, countsB, 20, work, 0);
        return compareHands(groupsA, groupsB, countsA, countsB, cardsA, cardsB, size, size);
    }

    /**
     * All input state is cleared before and after the touch is injected, so the tap is seen as a
     * single fresh touch.
     */
    protected final void handleTap(int x, int y)
    {
        inputController.clearAll();
        inputController.clearDirtyFlags();
        inputController.onTouch(x, y);
        inputController.clearDirtyFlags();
    }

    /**
     * Lays out hand 0 only, filling slots one after another. Row 2, card 3 gets posX 3*16+275 =
     * 323 and sortKey 13. The sort keys stay distinct while every row holds at most 5 cards.
     */
    final void initCardSprites()
    {
        int rowX[] = {
            27, 135, 275
        };
        int slot = 0;
        for (int player = 0; player < 1; player++)
        {
            for (int row = 0; row < 3; row++)
            {
                for (int n = 0; n < rowLengths[row]; n++)
                {
                    boardTiles[slot].flags = 1;
                    boardTiles[slot].rank = cardRankValue[BoardTile.seatRows[player][row][n]];
                    boardTiles[slot].suit = cardSuitOrder[BoardTile.seatRows[player][row][n]];
                    boardTiles[slot].sortKey = row * 5 + n;
                    boardTiles[slot].posX = n * 16 + rowX[row];
                    slot++;
                }
            }
        }
    }

    /**
     * Each call advances the state machine by one step. States 0, 1, 14, 16 and 5 are the
     * arrangement phase, 15 and 6 to 10 the check and reveal, 11 and 12 scoring, and 20 and 21
     * leaving the game.
     */
    final void updateGame() {
        // Key 12 starts quitting from any state.
        if (inputController.isPressedOnce(12)) {
            soundPlayer.playEffect(19);
            this.quitting = true;
        }
        // While quitting, each call only advances the fade and returns, so no other state changes.
        if (this.quitting) {
            if ((this.endButtonScale += 0.1F) == 1.2F) {
                setupMenu();
            }
            return;
        }
        int current = turnFlag;
        // This is the offset subtracted from an opponent id to index CardDefs.labelSets. State 8
        // changes it to 10 for ids above 8.
        int base = 2;
        // This starts at -1 so that the first sorted entry opens a header, as long as its group id
        // is not -1.
        int lastGroup = -1;
        int cardIndex = 0;
        if (current != 0) {
            if (current != 1) {
                if (current != 20) {
                    if (current != 21) {
                        switch (current) {
                            case 5:
                                // The result check runs only when CardHelper.placedCount is 13 and the last
                                // filled row has no empty slot left. Otherwise play goes back to
                                // selecting cards.
                                if (CardHelper.placedCount == 13 && CardHelper.currentSeat == 0) {
                                    turnFlag = 15;
                                    stageIndex = 0;
                                    BoardSolver handAnalyzer = solver;
                                    handAnalyzer.counts[0] = 1;
                                    handAnalyzer.flags = 1;
                                    handAnalyzer.refresh();
                                    pointer.first = 1;
                                    solver.x = Canvas.viewWidth;
                                    break;
                                }
                                selectedCount = 0;
                                buttonIndex = -1;
                                turnFlag = 1;
                                stageIndex = 0;
                                break;
                            case 6:
                                // This waits for CardHelper.frameCount to reach 0 before the cards are
                                // gathered, redealt and analysed again from state 0.
                                if (CardHelper.frameCount == 0) {
                                    gatherRows();
                                    hidePlacedTiles();
                                    handSize[0] = 13;
                                    sortRow(hands, 0);
                                    CardHelper.freeSlot = 0;
                                    turnFlag = 0;
                                    frameCounter.reset();
                                }
                                break;
                            case 7:
                                {
                                    animateCards();
                                    int step = stageIndex;
                                    if (step != 0) {
                                        if (step != 1) {
                                            if (step != 2) {
                                                break;
                                            }
                                            // After the banner leaves, the opponents are dealt and
                                            // the reveal starts with seat 1, row 0, and all four
                                            // point totals set to zero.
                                            setBanner(3);
                                            hidePlacedTiles();
                                            turnFlag = 8;
                                            stageIndex = 0;
                                            layoutOpponents();
                                            CardHelper.currentSeat = 1;
                                            CardHelper.freeSlot = 0;
                                            for (int n = 3; n >= 0; n--) {
                                                totalScores[n] = 0;
                                            }
                                            System.gc();
                                            break;
                                        }
                                        if (CardHelper.frameTimer == 1) {
                                            setBanner(2);
                                        }
                                        if (CardHelper.frameTimer >= 10) {
                                            int x = CardHelper.topX - 26;
                                            // Once CardHelper.frameTimer reaches 10, the banner keeps
                                            // sliding until its right edge (x + 95) is no longer
                                            // on screen. Only then is it marked done.
                                            if (x + 95 > 0) {
                                                CardHelper.topX = x;
                                                CardHelper.bottomX += 26;
                                                break;
                                            }
                                            CardHelper.moveFlags = 1;
                                            stageIndex++;
                                        }
                                        break;
                                    }
                                    int x = CardHelper.topX - 26;
                                    // The banner is 95 px wide and slides left 26 px per call
                                    // until it reaches the centre, where it snaps. For example, a
                                    // width of 480 gives a centre of 192.
                                    int center = Canvas.viewWidth - 95 >> 1;
                                    if (x > center) {
                                        CardHelper.topX = x;
                                        CardHelper.bottomX -= 26;
                                        break;
                                    }
                                    CardHelper.bottomX = center;
                                    CardHelper.topX = center;
                                    stageIndex = step + 1;
                                    CardHelper.frameTimer = 0;
                                    break;
                                }
                            case 8:
                                {
                                    // A hand flagged by spriteY[1] skips the row-by-row
                                    // reveal and goes straight to scoring with group
                                    // spriteY[0].
                                    int[] special = spriteY;
                                    if (special[1] == 1) {
                                        turnFlag = 11;
                                        stageIndex = 11;
                                        scoreList[scoreCount + 1][0] = special[0];
                                        showSpecialHand(special[0]);
                                        break;
                                    }
                                    workTable = null;
                                    workValues = null;
                                    workTable2 = null;
                                    workValues2 = null;
                                    workRanks = null;
                                    // The work arrays are rebuilt on every pass through state 8,
                                    // in both sub-steps.
                                    workTable = new int[9][20];
                                    workValues = new int[9];
                                    workTable2 = new int[9][20];
                                    workValues2 = new int[9];
                                    workRanks = new int[13];
                                    int[] compareOut = new int[2];
                                    int[] diff = new int[1];
                                    // The opponent seats sit at x 59, 190 and 320. The middle seat
                                    // is 50 px higher than the outer two. For example, a height of
                                    // 800 puts the outer seats at y 548 and the middle one at 498.
                                    int[] seatX = {59, 190, 320};
                                    int[] seatY = new int[3];
                                    int top = Canvas.viewHeight - 160 - 92;
                                    seatY[0] = top;
                                    seatY[1] = top - 50;
                                    seatY[2] = top;
                                    int step = stageIndex;
                                    if (step != 0) {
                                        if (step != 1) {
                                            break;
                                        }
                                        soundPlayer.playEffect(18);
                                        animateCards();
                                        int shift = CardHelper.freeSlot > 0 ? 7 : 0;
                                        CardHelper.scoreHand(BoardTile.seatRows[CardHelper.currentSeat], CardHelper.freeSlot, 0);
                                        int[] nudgeX = {5, 0, -5, 0};
                                        int[] nudgeY = {0, 5, 0, -5};
                                        int[] spread = {3, 5, 9};
                                        int seat = CardHelper.currentSeat;
                                        int gap = seat > 0 ? spread[CardHelper.freeSlot] : 0;
                                        // When an opponent's row is revealed, the rest of that
                                        // seat's tiles are pushed right by 3, 5 or 9 pixels for
                                        // rows 0, 1 and 2. Seat 0 would get no spread, but
                                        // CardHelper.currentSeat is at least 1 in this state.
                                        for (int t = seat * 13; t < (CardHelper.currentSeat + 1) * 13 - rowEndOffsets[CardHelper.freeSlot]; t++) {
                                            boardTiles[t].posX += gap;
                                        }
                                        int col = 0;
                                        int row;
                                        while (true) {
                                            row = CardHelper.freeSlot;
                                            if (col >= rowLengths[row]) {
                                                break;
                                            }
                                            // An opponent's tile for column col of a row is (owner
                                            // + 1) * 13 + col - rowEndOffsets[row]. States 8, 9
                                            // and 11 all use this same formula, so a change to the
                                            // layout must be made in all three.
                                            int t = (CardHelper.currentSeat + 1) * 13 + col - rowEndOffsets[row];
                                            boardTiles[t].flags &= ~0x10;
                                            boardTiles[t].flags |= 0x20;
                                            int owner = CardHelper.currentSeat;
                                            int card = BoardTile.seatRows[owner][row][col];
                                            boardTiles[t].rank = cardRankValue[card];
                                            boardTiles[t].suit = cardSuitOrder[card];
                                            // Cards sit 16 px apart from the seat's x. Rows after
                                            // the first start 7 px further left.
                                            boardTiles[t].posX = col * 16 + seatX[owner - 1] - shift;
                                            boardTiles[t].posY = seatY[owner - 1];
                                            boardTiles[t].sortKey = (owner + 1) * 13 + col;
                                            col++;
                                        }
                                        if (row != 2) {
                                            // nudge the next row's cards of this seat
                                            int n = 0;
                                            while (true) {
                                                int nextRow = CardHelper.freeSlot + 1;
                                                if (n >= rowLengths[nextRow]) {
                                                    break;
                                                }
                                                int owner = CardHelper.currentSeat;
                                                int t = (owner + 1) * 13 + n - rowEndOffsets[nextRow];
                                                // Per seat, the next row moves 5 px right (seat 1),
                                                // 5 px down (seat 2) or 5 px left (seat 3). This is
                                                // chosen by owner - 1 from nudgeX and nudgeY.
                                                boardTiles[t].posX += nudgeX[owner - 1];
                                                boardTiles[t].posY += nudgeY[owner - 1];
                                                n++;
                                            }
                                        }
                                        int owner = CardHelper.currentSeat;
                                        // Each row comparison is zero-sum. Whatever diff[0] one
                                        // side gains, the other side loses, so the totals in
                                        // rowScores for a row always add up to zero.
                                        if (resolveCardPairs(0, owner, owner + 1, CardHelper.freeSlot, totalScores, compareOut, diff) == 2) {
                                            rowScores[0][CardHelper.freeSlot] += diff[0];
                                            rowScores[CardHelper.currentSeat][CardHelper.freeSlot] -= diff[0];
                                        } else {
                                            rowScores[0][CardHelper.freeSlot] -= diff[0];
                                            rowScores[CardHelper.currentSeat][CardHelper.freeSlot] += diff[0];
                                        }
                                        if (CardHelper.currentSeat == 3) {
                                            // the opponents are also compared with each other
                                            for (int first = 1; first < 3; first++) {
                                                for (int second = first + 1; second < 4; second++) {
                                                    if (resolveCardPairs(first, second, second + 1, CardHelper.freeSlot, totalScores, compareOut, diff) == 2) {
                                                        rowScores[first][CardHelper.freeSlot] += diff[0];
                                                        rowScores[second][CardHelper.freeSlot] -= diff[0];
                                                    } else {
                                                        rowScores[first][CardHelper.freeSlot] -= diff[0];
                                                        rowScores[second][CardHelper.freeSlot] += diff[0];
                                                    }
                                                }
                                            }
                                        }
                                        int currentRow = CardHelper.freeSlot;
                                        solver.analyze(BoardTile.seatRows[CardHelper.currentSeat][currentRow], rowLengths[currentRow],
                                                rowLengths[currentRow], workTable, workValues, 20, workRanks, 0);
                                        int rank = 7;
                                        // Hand ranks are scanned from handTypeRows[7] down to
                                        // handTypeRows[0]. The first one with a positive count
                                        // in workValues sets the reaction: 0 if none is found,
                                        // otherwise 1 to 8.
                                        while (rank >= 0 && workValues[handTypeRows[rank]] <= 0) {
                                            rank--;
                                        }
                                        int reaction = rank < 0 ? 0 : rank + 1;
                                        CardHelper.frameTimer = 0;
                                        turnFlag++;
                                        if (runState.place(CardHelper.currentSeat) > 0) {
                                            int speaker = CardHelper.currentSeat - 1;
                                            // Opponent ids above 8 index CardDefs.labelSets with
                                            // an offset of 10 instead of 2. This applies only when
                                            // runState.place for this seat is positive; the other
                                            // branch always subtracts 2.
                                            if (opponentIds[speaker] > 8) {
                                                base = 10;
                                            }
                                            // A random one of the reaction's line variants is shown.
                                            cardSlots[speaker].drawLabel(speaker, reaction, topPanel, opponentIds[speaker],
                                                    pickLineVariant(CardDefs.labels[CardDefs.labelSets[opponentIds[speaker] - base]][reaction].length),
                                                    messageWait);
                                        } else {
                                            int speaker = CardHelper.currentSeat - 1;
                                            cardSlots[speaker].drawLabel(speaker, reaction, topPanel, opponentIds[speaker],
                                                    pickLineVariant(CardDefs.labels[CardDefs.labelSets[opponentIds[speaker] - 2]][reaction].length),
                                                    messageWait);
                                        }
                                        solver.flags = 1;
                                        break;
                                    }
                                    int row = CardHelper.freeSlot;
                                    solver.analyze(BoardTile.seatRows[0][row], rowLengths[row], rowLengths[row], workTable, workValues, 20,
                                            workRanks, 0);
                                    CardHelper.frameTimer = 0;
                                    stageIndex = 1;
                                    // first tile index of each row
                                    int start = (new int[]{0, 3, 8})[CardHelper.freeSlot];
                                    // The player's row is raised 10 px and gets a sortKey of t +
                                    // 70, so it is drawn above the other tiles while it is
                                    // compared.
                                    for (int n = 0; n < rowLengths[CardHelper.freeSlot]; n++) {
                                        int t = start + n;
                                        boardTiles[t].flags |= 1;
                                        boardTiles[t].sortKey = t + 70;
                                        boardTiles[t].posY -= 10;
                                    }
                                    soundPlayer.playEffect(18);
                                    // solver.flags records 0 if runState.place(0) is positive,
                                    // or 1 if not. State 11 reads it to choose its branch.
                                    if (runState.place(0) > 0) {
                                        solver.flags = 0;
                                        break;
                                    }
                                    solver.flags = 1;
                                    break;
                                }
                            case 9:
                                {
                                    int step = stageIndex;
                                    if (step != 0) {
                                        // After the balloon closes, the flow waits until
                                        // CardHelper.frameTimer reaches messageWait before moving on.
                                        if (step != 1 || CardHelper.frameTimer < messageWait) {
                                            break;
                                        }
                                        int seat = CardHelper.currentSeat;
                                        // Seat 3 is the last opponent. After it, all three
                                        // opponents' row tiles are parked off-screen on the right,
                                        // and their sortKey goes back to the tile index.
                                        if (seat == 3) {
                                            CardHelper.currentSeat = 1;
                                            for (int owner = 1; owner < 4; owner++) {
                                                int n = 0;
                                                while (true) {
                                                    int row = CardHelper.freeSlot;
                                                    if (n >= rowLengths[row]) {
                                                        break;
                                                    }
                                                    int t = (owner + 1) * 13 + n - rowEndOffsets[row];
                                                    boardTiles[t].posX = Canvas.viewWidth;
                                                    boardTiles[t].posY = 49;
                                                    boardTiles[t].sortKey = t;
                                                    n++;
                                                }
                                            }
                                            int start = (new int[]{0, 3, 8})[CardHelper.freeSlot];
                                            int n = 0;
                                            int row;
                                            while (true) {
                                                row = CardHelper.freeSlot;
                                                if (n >= rowLengths[row]) {
                                                    break;
                                                }
                                                int t = start + n;
                                                boardTiles[t].flags |= 1;
                                                boardTiles[t].sortKey = t + 70;
                                                // This lowers the player's row by the 10 px it was
                                                // raised in state 8.
                                                boardTiles[t].posY += 10;
                                                n++;
                                            }
                                            // After row 2, the last row, the scores are tallied
                                            // and the game moves to state 12. Earlier rows pause
                                            // in state 10 and then reveal the next row.
                                            if (row == 2) {
                                                scoreCount = 0;
                                                findSweepWinner();
                                                specialFlags = 0;
                                                turnFlag = 12;
                                                stageIndex = 0;
                                                break;
                                            }
                                            CardHelper.frameTimer = 25;
                                            turnFlag = 10;
                                            break;
                                        }
                                        CardHelper.currentSeat = seat + 1;
                                        turnFlag = 8;
                                        stageIndex = 1;
                                        break;
                                    }
                                    // The next step starts only when the current opponent's
                                    // balloon has closed.
                                    if (cardSlots[CardHelper.currentSeat - 1].state == 0) {
                                        stageIndex = 1;
                                        CardHelper.frameTimer = 0;
                                    }
                                    break;
                                }
                            case 10:
                                // This advances when CardHelper.frameTimer reaches 30. CardHelper.frameTimer was set
                                // to 25 on entry.
                                if (CardHelper.frameTimer == 30) {
                                    turnFlag = 8;
                                    stageIndex = 0;
                                    CardHelper.freeSlot++;
                                }
                                break;
                            case 11:
                                switch (stageIndex) {
                                    case 1:
                                        {
                                            int[] rowStarts = {0, 3, 8};
                                            if (!decrementWaitFrames()) {
                                                int start = rowStarts[CardHelper.freeSlot];
                                                if (solver.flags == 0) {
                                                    stageIndex = 1;
                                                    turnFlag = 8;
                                                    for (; cardIndex < rowLengths[CardHelper.freeSlot]; cardIndex++) {
                                                        int t = start + cardIndex;
                                                        boardTiles[t].flags |= 1;
                                                        boardTiles[t].sortKey = t + 70;
                                                    }
                                                } else {
                                                    CardHelper.frameTimer = 26;
                                                    turnFlag = 9;
                                                    while (true) {
                                                        int row = CardHelper.freeSlot;
                                                        if (cardIndex >= rowLengths[row]) {
                                                            break;
                                                        }
                                                        int t = (CardHelper.currentSeat + 1) * 13 + cardIndex - rowEndOffsets[row];
                                                        boardTiles[t].flags |= 1;
                                                        boardTiles[t].flags &= ~8;
                                                        cardIndex++;
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    case 2:
                                        {
                                            workTable = null;
                                            workValues = null;
                                            workValues2 = null;
                                            // The display table has room for 20 rows. Scores plus
                                            // group headers must not go beyond that.
                                            workTable = new int[20][2];
                                            int count = scoreCount;
                                            workValues = new int[count];
                                            workValues2 = new int[count];
                                            int n = 0;
                                            int total;
                                            while (true) {
                                                total = scoreCount;
                                                if (n >= total) {
                                                    break;
                                                }
                                                workValues[n] = scoreList[n][0];
                                                workValues2[n] = n;
                                                n++;
                                            }
                                            // workValues2 starts as the identity permutation
                                            // 0..scoreCount-1 and is sorted along with the group
                                            // ids. scoreList itself is never reordered, only read
                                            // through this index list.
                                            CardHelper.quickSortPaired(workValues, workValues2, 0, total - 1);
                                            // a group header entry precedes the scores of each seat
                                            int entries = 0;
                                            // This flattens the sorted scores into display rows. A
                                            // row (group id, 0) is a header, written whenever the
                                            // group id changes, and each score is followed by
                                            // (value, 1). Example: groups 2, 0, 2 sort to 0, 2, 2
                                            // and give five rows: header 0, score, header 2,
                                            // score, score.
                                            for (int e = 0; e < scoreCount; e++) {
                                                int[] item = scoreList[workValues2[e]];
                                                if (item[0] != lastGroup) {
                                                    lastGroup = item[0];
                                                    workTable[entries][0] = item[0];
                                                    workTable[entries][1] = 0;
                                                    entries++;
                                                }
                                                workTable[entries][0] = item[1];
                                                workTable[entries][1] = 1;
                                                entries++;
                                            }
                                            resultCursor[0] = 0;
                                            resultCursor[1] = 0;
                                            // resultCursor holds the current display row, the kind
                                            // of that row (0 header, 1 score), and the total
                                            // number of rows built.
                                            resultCursor[2] = entries;
                                            stageIndex = 6;
                                            break;
                                        }
                                    case 3:
                                        initNextTurn();
                                        // The same sentinel test as in stageIndex 8 decides whether
                                        // the bonus jingle plays or the flow goes to stageIndex 4.
                                        if (scoreList[scoreCount][0] >= 0) {
                                            stageIndex = 5;
                                            soundPlayer.stopMusic();
                                            soundPlayer.playEffect(7);
                                            break;
                                        }
                                        stageIndex = 4;
                                        break;
                                    case 6:
                                        {
                                            int[] cursor = resultCursor;
                                            cursor[1] = workTable[cursor[0]][1];
                                            // Score rows (kind 1) are skipped. Only header rows
                                            // get a speech or point animation in stageIndex 7.
                                            if (cursor[1] == 1) {
                                                initFirstTurn();
                                                stageIndex = 4;
                                                break;
                                            }
                                            stageIndex = 7;
                                            break;
                                        }
                                    case 7:
                                        {
                                            int[] cursor = resultCursor;
                                            cursor[1] = workTable[cursor[0]][1];
                                            // Group ids above 0 are opponents: seat id - 1 speaks.
                                            // Group 0 is the player, whose bar grows instead.
                                            int seat = workTable[cursor[0]][0];
                                            if (seat > 0) {
                                                int speaker = workTable[cursor[0]][0] - 1;
                                                int length = cardDataGrid[CardDefs.labelSets[opponentIds[speaker] - 2]][cursor[1] == 0 ? 1 : base]
                                                        .next();
                                                if (resultCursor[1] == 0) {
                                                    cardSlots[speaker].drawLabel(speaker, 11, topPanel, opponentIds[speaker], length, messageWait);
                                                } else {
                                                    cardSlots[speaker].drawLabel(speaker, 12, topPanel, opponentIds[speaker], length, messageWait);
                                                }
                                            } else {
                                                dialogFade = 1;
                                            }
                                            if (cursor[1] == 0) {
                                                // A header adds 6 points to its seat for every score
                                                // entry in its group. A score row takes 6 from its seat.
                                                for (int n = 0; n < scoreCount; n++) {
                                                    if (scoreList[n][0] == seat) {
                                                        totalScores[seat] += 6;
                                                    }
                                                }
                                            } else {
                                                totalScores[seat] -= 6;
                                            }
                                            stageIndex = 8;
                                            CardHelper.frameTimer = 0;
                                            setWaitFrames(30);
                                            break;
                                        }
                                    case 8:
                                        {
                                            int length = dialogFade += 3;
                                            // The bar grows 3 units per call up to (width - 36) /
                                            // 18. For example, a width of 480 gives 24.
                                            int full = (Canvas.viewWidth - 36) / 18;
                                            if (length >= full) {
                                                dialogFade = full;
                                                if (!decrementWaitFrames()) {
                                                    stageIndex = 6;
                                                    resultCursor[0]++;
                                                    if (resultCursor[0] >= resultCursor[2]) {
                                                        // When every display row has been shown, a
                                                        // non-negative group at scoreList[scoreCount] leads
                                                        // on to the bonus step; otherwise the game ends.
                                                        if (scoreList[scoreCount][0] >= 0) {
                                                            stageIndex = 3;
                                                        } else {
                                                            turnFlag = 20;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    case 9:
                                        {
                                            int length = dialogFade += 3;
                                            int full = (Canvas.viewWidth - 36) / 18;
                                            if (length >= full) {
                                                dialogFade = full;
                                                if (!decrementWaitFrames()) {
                                                    turnFlag = 20;
                                                }
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                break;
                            case 12:
                                {
                                    int step = stageIndex;
                                    if (step != 0) {
                                        if (step != 1) {
                                            if (step != 5) {
                                                break;
                                            }
                                            int count = scoreCount;
                                            int next = count + 1;
                                            scoreList[next][0] = -1;
                                            int flags = specialFlags;
                                            if ((flags & 0x600) != 0) {
                                                if ((flags & 0x200) != 0) {
                                                    scoreList[next][1] = 36;
                                                }
                                                if ((flags & 0x400) != 0) {
                                                    // If both 0x200 and 0x400 are set, 108 wins because
                                                    // it is written last.
                                                    scoreList[next][1] = 108;
                                                }
                                                // The group id of a special entry is the current
                                                // stageIndex, which is 5 here.
                                                scoreList[next][0] = step;
                                            }
                                            // With no special bit, the entry stays at -1. The
                                            // scores are then listed if there are any; otherwise
                                            // the game ends directly in state 20.
                                            if (scoreList[next][0] < 0) {
                                                if (count > 0) {
                                                    stageIndex = 2;
                                                    turnFlag = 11;
                                                    break;
                                                }
                                                turnFlag = 20;
                                                break;
                                            }
                                            stageIndex = 10;
                                            turnFlag = 11;
                                            // The slide animation starts at the right screen edge.
                                            slideAnim[0][0] = Canvas.viewWidth;
                                            slideAnim[0][1] = 2;
                                            break;
                                        }
                                        if (!decrementWaitFrames()) {
                                            stageIndex = 5;
                                        }
                                        break;
                                    }
                                    setWaitFrames(5);
                                    stageIndex = 1;
                                    break;
                                }
                            default:
                                switch (current) {
                                    case 14:
                                        {
                                            int[] rowStarts = {0, 3, 8};
                                            int preset = buttonIndex;
                                            if (preset != -1) {
                                                CardHelper.freeSlot = preset;
                                                CardHelper.selectFreeSlot(preset);
                                            }
                                            pointer.second = 1;
                                            // count the empty slots (99) of the chosen row
                                            CardHelper.currentSeat = 0;
                                            int size = rowLengths[CardHelper.freeSlot];
                                            for (int n = 0; n < size; n++) {
                                                if (BoardTile.seatRows[0][CardHelper.freeSlot][n] == 99) {
                                                    CardHelper.currentSeat++;
                                                }
                                            }
                                            if (stageIndex == 1) {
                                                if (CardHelper.currentSeat >= rowLengths[CardHelper.freeSlot]) {
                                                    break;
                                                }
                                                int n;
                                                // Taking a row back moves its cards, up to the first
                                                // empty slot, onto the end of the pile, and leaves
                                                // every moved slot empty (99).
                                                for (n = 0; n < rowLengths[CardHelper.freeSlot]; n++) {
                                                    int row = CardHelper.freeSlot;
                                                    if (BoardTile.seatRows[0][row][n] == 99) {
                                                        break;
                                                    }
                                                    hands[0][handSize[0] + n] = BoardTile.seatRows[0][row][n];
                                                    BoardTile.seatRows[0][row][n] = 99;
                                                    this.selected[n] = 0;
                                                }
                                                handSize[0] += n;
                                                sortRow(hands, 0);
                                                int m = 0;
                                                while (true) {
                                                    int row = CardHelper.freeSlot;
                                                    if (m >= rowLengths[row]) {
                                                        break;
                                                    }
                                                    // The player's placed-row tiles sit 52 after the row
                                                    // starts 0, 3 and 8, past the tiles used for the
                                                    // pile.
                                                    boardTiles[rowStarts[row] + m + 52].flags = 8;
                                                    m++;
                                                }
                                                // After a take-back no pile card stays selected,
                                                // which matches selectedCount being reset to 0
                                                // below.
                                                for (int t = handSize[0] - 1; t >= 0; t--) {
                                                    boardTiles[t].flags &= ~4;
                                                }
                                                layoutSprites();
                                                turnFlag = 1;
                                                stageIndex = 0;
                                                selectedCount = 0;
                                                layoutSummary();
                                                break;
                                            }
                                            // The cards are placed only when the row has at least
                                            // CardDefs.header[1] empty slots. Otherwise this
                                            // state does nothing and is retried on the next call.
                                            if (CardDefs.header[1] > CardHelper.currentSeat) {
                                                break;
                                            }
                                            turnFlag = 5;
                                            for (int n = 0; n < 5; n++) {
                                                popups[n].second = 1;
                                            }
                                            int empty = CardHelper.currentSeat;
                                            int slot;
                                            if (empty == 0) {
                                                slot = 0;
                                            } else {
                                                // Filled slots are kept packed at the front of the
                                                // row, so the first empty slot is the row size minus
                                                // the empty count. A row with no empty slot is
                                                // refilled from slot 0.
                                                slot = rowLengths[CardHelper.freeSlot] - empty;
                                            }
                                            int moved = 0;
                                            // Every selected pile card (flag 4) moves into the
                                            // next row slot in pile order. Its pile slot becomes
                                            // 99 and its selection flag is cleared.
                                            for (int t = 0; t < handSize[0]; t++) {
                                                if ((boardTiles[t].flags & 4) != 0) {
                                                    boardTiles[t].flags &= ~4;
                                                    int[] hand = BoardTile.seatRows[0][CardHelper.freeSlot];
                                                    hand[slot] = hands[0][t];
                                                    hands[0][t] = 99;
                                                    slot++;
                                                    moved++;
                                                }
                                            }
                                            int n = slot;
                                            int[] sizes;
                                            int row;
                                            while (true) {
                                                sizes = rowLengths;
                                                row = CardHelper.freeSlot;
                                                if (n >= sizes[row]) {
                                                    break;
                                                }
                                                BoardTile.seatRows[0][CardHelper.freeSlot][n] = 99;
                                                n++;
                                            }
                                            // CardHelper.currentSeat now holds the number of slots still
                                            // empty in the row. State 5 reads it to decide whether
                                            // the arrangement is complete.
                                            CardHelper.currentSeat = sizes[row] - slot;
                                            sortRow(hands, 0);
                                            CardHelper.scoreHand(BoardTile.seatRows[0], CardHelper.freeSlot, slot);
                                            layoutSprites();
                                            // The pile size is reduced only after sortRow, so the
                                            // sort still sees the old length, including the slots
                                            // just marked 99.
                                            handSize[0] -= moved;
                                            layoutSummary();
                                            break;
                                        }
                                    case 15:
                                        {
                                            int step = stageIndex;
                                            if (step != 0) {
                                                if (step != 1) {
                                                    if (step != 2) {
                                                        if (step == 3) {
                                                            stepCounter = 0;
                                                            int choice = pointer.first;
                                                            if (choice == 1) {
                                                                // Choice 1 gathers and redeals the cards and starts
                                                                // the arrangement again with a 13-card pile.
                                                                gatherRows();
                                                                hidePlacedTiles();
                                                                handSize[0] = 13;
                                                                sortRow(hands, 0);
                                                                resetRound();
                                                                layoutSummary();
                                                                selectedCount = 0;
                                                            } else if (choice == 0) {
                                                                workTable = new int[9][20];
                                                                workValues = new int[9];
                                                                workTable2 = new int[9][20];
                                                                workValues2 = new int[9];
                                                                workRanks = new int[13];
                                                                solver.analyze(BoardTile.seatRows[0][0], rowLengths[0], rowLengths[0], workTable,
                                                                        workValues, workTable[0].length, workRanks, 0);
                                                                solver.analyze(BoardTile.seatRows[0][1], rowLengths[1], rowLengths[1], workTable2,
                                                                        workValues2, workTable2[0].length, workRanks, 0);
                                                                // Row 0 (3 cards) is checked against row 1 (5 cards)
                                                                // first. A result of 1 sends the hand to the
                                                                // rejection branch at once, without analysing row 2.
                                                                int order = compareHands(workTable, workTable2, workValues, workValues2,
                                                                        BoardTile.seatRows[0][0], BoardTile.seatRows[0][1], 3, 5);
                                                                if (order != 1) {
                                                                    // This analysis overwrites workTable, which held row
                                                                    // 0. Row 0 is only needed for the first compareHands,
                                                                    // so it is free again once that comparison returns
                                                                    // anything other than 1.
                                                                    solver.analyze(BoardTile.seatRows[0][2], 5, rowLengths[2], workTable,
                                                                            workValues, workTable[0].length, workRanks, 0);
                                                                    // Argument order is swapped here because workTable
                                                                    // now holds row 2 and workTable2 still holds row 1.
                                                                    // The middle row is passed first, so the comparison
                                                                    // is row 1 against row 2, with sizes 5 and 5.
                                                                    order = compareHands(workTable2, workTable, workValues2, workValues,
                                                                            BoardTile.seatRows[0][1], BoardTile.seatRows[0][2], 5, 5);
                                                                }
                                                                // A result of 1 from either comparison shows message
                                                                // 306 and moves to state 6. State 6 gathers and
                                                                // redeals all cards once CardHelper.frameCount is 0.
                                                                if (order == 1) {
                                                                    soundPlayer.playEffect(20);
                                                                    turnFlag = 6;
                                                                    CardHelper.startEffect(306, Canvas.viewWidth - 72 >> 1,
                                                                            (Canvas.viewHeight - 100 >> 1) + 10, 20);
                                                                } else {
                                                                    stageIndex = 0;
                                                                    turnFlag = 7;
                                                                    gameOver = true;
                                                                    spriteY[0] = 0;
                                                                    spriteY[1] = 0;
                                                                    setBanner(1);
                                                                    CardHelper.startEffect(82, Canvas.viewWidth - 95 >> 1,
                                                                            (Canvas.viewHeight >> 1) - 21, 120);
                                                                }
                                                            }
                                                        }
                                                    } else if (++stepCounter > 3) {
                                                        // The popup is hidden after a 4-call delay, then the
                                                        // choice is acted on in stageIndex 3.
                                                        stepCounter = 0;
                                                        pointer.second = 1;
                                                        stageIndex = 3;
                                                    }
                                                } else {
                                                    // Both keys are checked in the same call. If both
                                                    // are pressed, key 10 wins because its assignments
                                                    // come last.
                                                    if (inputController.isPressedOnce(8)) {
                                                        soundPlayer.playEffect(16);
                                                        cancelled = true;
                                                        pointer.first = 0;
                                                        stageIndex = 2;
                                                    }
                                                    if (inputController.isPressedOnce(10)) {
                                                        soundPlayer.playEffect(4);
                                                        solved = true;
                                                        pointer.first = 1;
                                                        stageIndex = 2;
                                                    }
                                                }
                                            } else {
                                                pointer.second = 0;
                                                // The analysis panel is moved to 62 px from the
                                                // right edge while the popup shows.
                                                solver.x = Canvas.viewWidth - 62;
                                                stageIndex = step + 1;
                                                stepCounter = 0;
                                                layoutResult();
                                            }
                                            break;
                                        }
                                    case 16:
                                        {
                                            int step = stageIndex;
                                            if (step != 0) {
                                                if (step != 1) {
                                                    if (step != 2) {
                                                        if (step != 3) {
                                                            break;
                                                        }
                                                        int choice = pointer.first;
                                                        if (choice == 0) {
                                                            // Choice 0 takes the current row back through state
                                                            // 14's stageIndex 1 after a short wait.
                                                            turnFlag = 14;
                                                            stageIndex = 1;
                                                            layoutSummary();
                                                            setWaitFrames(5);
                                                            break;
                                                        }
                                                        if (choice == 1) {
                                                            layoutSummary();
                                                            selectedCount = 0;
                                                            buttonIndex = -1;
                                                            turnFlag = 1;
                                                            stageIndex = 0;
                                                            solved = true;
                                                        }
                                                        break;
                                                    }
                                                    // Choice 0 waits 4 calls before acting. Choice 1
                                                    // goes on at once.
                                                    if (pointer.first == 0) {
                                                        if (++stepCounter > 3) {
                                                            stepCounter = 0;
                                                            stageIndex = step + 1;
                                                        }
                                                        break;
                                                    }
                                                    stageIndex = step + 1;
                                                    break;
                                                }
                                                // In this popup the mapping is the opposite of state
                                                // 15: key 8 gives choice 1 and key 10 gives choice
                                                // 0.
                                                if (inputController.isPressedOnce(8)) {
                                                    soundPlayer.playEffect(16);
                                                    pointer.first = 1;
                                                    stageIndex = 2;
                                                }
                                                if (inputController.isPressedOnce(10)) {
                                                    soundPlayer.playEffect(4);
                                                    solved = true;
                                                    pointer.first = 0;
                                                    stageIndex = 2;
                                                }
                                                break;
                                            }
                                            pointer.second = 0;
                                            stageIndex = step + 1;
                                            stepCounter = 0;
                                            solver.x = Canvas.viewWidth - 62;
                                            layoutResult();
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                break;
                        }
                    } else if (screenManager.isFinished()) {
                        handler.sendEmptyMessage(8);
                        // The first 52 tiles are reset to flags 8 before the game is left.
                        for (int t = 51; t >= 0; t--) {
                            boardTiles[t].flags = 8;
                        }
                        // The games-played counter stops at 98.
                        if (++attemptCount > 98) {
                            attemptCount = 98;
                        }
                        recordResult();
                        leaveGame();
                    }
                } else {
                    // State 20 starts the fade once; state 21 waits for it to finish.
                    screenManager.start(6);
                    turnFlag = 21;
                }
            } else {
                solved = false;
                cancelled = false;
                int flags = solver.flags;
                // A pile flagged with 0x600 bits by the analysis goes straight to scoring, with no
                // manual arrangement. Entry 0 is set to -1 and entry 1 to group 0.
                if ((flags & 0x600) != 0) {
                    scoreCount = 0;
                    scoreList[0][0] = -1;
                    scoreList[1][0] = 0;
                    specialFlags = flags;
                    turnFlag = 11;
                    stageIndex = 11;
                    showSpecialHand(0);
                } else {
                    if (inputController.isRepeating(10, 2)) {
                        // The pile is scanned from the last tile down, so the tile drawn on top
                        // wins when cards overlap. Only one tile is toggled per touch.
                        for (int t = handSize[0] - 1; t >= 0; t--) {
                            // The touch area is 66 by 92 px from the tile's position, in touch space.
                            int tileX = boardTiles[t].posX + Canvas.viewLeft, tileY = boardTiles[t].posY + Canvas.viewTop;
                            if (inputController.isTouchInside(tileX, tileY, tileX + 66, tileY + 92)) {
                                if ((boardTiles[t].flags & 4) == 0) {
                                    // At most 5 cards can be selected. A touch on a sixth
                                    // unselected card is ignored.
                                    if (selectedCount >= 5) {
                                        break;
                                    }
                                    soundPlayer.playEffect(17);
                                    boardTiles[t].flags |= 4;
                                    selectedCount++;
                                    break;
                                }
                                soundPlayer.playEffect(11);
                                boardTiles[t].flags &= ~4;
                                selectedCount--;
                                break;
                            }
                        }
                    }
                    if (inputController.isRepeating(8, 2)) {
                        soundPlayer.playEffect(18);
                        chooseRow(0);
                    }
                    if (inputController.isRepeating(9, 2)) {
                        soundPlayer.playEffect(18);
                        chooseRow(1);
                    }
                    if (inputController.isRepeating(11, 2)) {
                        soundPlayer.playEffect(18);
                        chooseRow(2);
                    }
                }
            }
        } else {
            // State 0 analyses the player's whole pile for 5-card combinations. The table has room
            // for 200 results per rank, and all selections are cleared.
            CardHelper.currentSeat = 0;
            workTable = null;
            workValues = null;
            workValues2 = null;
            workRanks = null;
            workTable = new int[9][200];
            workValues = new int[9];
            workValues2 = new int[1];
            workRanks = new int[13];
            solver.reset();
            BoardSolver handAnalyzer = solver;
            int[][] table = workTable;
            handAnalyzer.flags = handAnalyzer.analyze(hands[0], 5, handSize[0], table, workValues, table[0].length, workRanks, 0);
            for (int n = 0; n < 13; n++) {
                this.selected[n] = 0;
            }
            // The analyzer's counts is the same array as workValues, not a copy.
            solver.counts = workValues;
            selectedCount = 0;
            buttonIndex = -1;
            turnFlag = 1;
            layoutSummary();
            solved = false;
            cancelled = false;
        }
    }


	/**
	 * Called once per frame. The exitStep countdown runs before the ready check, so a pending
	 * shutdown (10, then 20, then 0) still finishes while the game is not ready.
	 */
	public final void update()  {
		switch (exitStep) {
			case 10:
				inputController.clearAll();
				// Takes two frames: pending input is cleared first, and sound is stopped and
				// message 1 sent to the handler on the next frame.
				exitStep = 20 ;
				break;
			case 20:
				// Sound off
				onPlayStateChange( 0);
				handler.sendEmptyMessage(1);
				exitStep = 0 ;
				break;
			default:
				break;
		}
		if (!ready){
			return ;
		}

		// While canContinue is set it takes over the whole frame, and the isOver and state
		// dispatch below are skipped.
		if(canContinue) {
			updateGameState();
			return ;
		}
		if(isOver) {
			return ;
		}
		switch (nextState) {
			case 0:
				// Runs each frame while logoStep is 3. It frees all images and creates a fresh
				// stakes before the main state machine starts.
				if(logoStep==3){
					System.out.println("first init");
					imageBank.releaseAll();
					imageBank.clearImages();
					System.gc();
					stakes = new ResultData();
					fadeState = null;
					initialized = true;
				}
				if(initialized) {
					nextState = 5 ;
				}
				break;
			case 5:
				changeScene(homeScreen, true);
				nextState = 10;
				break;
			case 10:
				break;
			case 11:
				switch (subState) {
		            case 0:  {
		            	updateScene();
						break;
		            }
		            case 1: {
		            	if (stageIndex > 0) {
		            		break;
		            	}
		            	switch (turnFlag) {
				            case 0: {
				                // Show the stage intro text
				            	final int stageId = CardDefs.levelOpponents[levelIndex][0];
								final String hint = CardDefs.introMessages[stageId];
								messageRenderer.openWindow( hint, 80, 30, Canvas.viewWidth-160, Canvas.viewHeight-20);
				    			messageRenderer.textMode = 6;
				    			messageRenderer.useWhiteText();
				    			waitForIntro();
				                animating = false;
				                turnFlag++;
				                break;
				            }
				            case 1: {
				            	// Confirm is accepted only after bit 0x10000000 of
				            	// messageRenderer.flags is set, so a key press before that is ignored.
				            	if(inputController.isPressedOnce( 10) && (messageRenderer.flags&0x10000000)!= 0) {
				            		soundPlayer.playEffect(16);
				            		animating = true;
				            		messageRenderer.closeWindow();
				            		turnFlag = 2;
				            		stepCounter = 0;
				            	}
				            	break;
				            }
				            case 2: {
				            	// Counts four frames (1 to 4) before moving to the next step, as a
				            	// short pause after confirming.
				            	if(++stepCounter>3) {
				            		stepCounter=0;
				            		turnFlag++;
				            	}
				            	break;
				            }
				            case 3: {
				            	if(freeMatch) {
				            		stakeArrow = 0;
				            	}else{
				            		stakeArrow = 2;
				            	}
				            	layoutMenu();
				            	animating = false;
				            	stepCounter=0;
				            	buttonIndex = 0;
				            	turnFlag++;
				            	break;
				            }
				            case 4: {
				            	// Arrow keys adjust the two values in steps of 100 and 10
				            	if(freeMatch) {
				            		if(inputController.isRepeating( 8, 3)) {
				            			soundPlayer.playEffect( 16 );
				            			stakeArrow = 0;
				            			// Coarse is raised only while below 10000 and lowered only
				            			// while above 100. Fine is raised only while below 10000
				            			// and lowered only while above 10.
				            			if(stakes.first < 10000){
				            				stakes.first += 100;
				            			}
				            			// An adjust key sets turnFlag to 5 with animating still
				            			// false. Case 5 then waits four frames and drops back to
				            			// 4, which limits how fast held keys can change the
				            			// values.
				            			turnFlag++;
				            		}
				            		if(inputController.isRepeating( 9, 3)) {
				            			soundPlayer.playEffect( 16 );
				            			stakeArrow = 2;
				            			if( stakes.second < 10000){
				            				stakes.second += 10;
				            			}
				            			turnFlag++;
				            			stepCounter=0;
				            		}
				            		if(inputController.isRepeating( 11, 3)) {
				            			soundPlayer.playEffect( 16 );
				            			stakeArrow = 1;
				            			if( stakes.first > 100){
				            				stakes.first -= 100;
				            			}
				            			turnFlag++;
				            			stepCounter=0;
				            		}
				            		if(inputController.isRepeating( 13, 3)) {
				            			soundPlayer.playEffect( 16 );
				            			stakeArrow = 3;
				            			if( stakes.second > 10 ){
				            				stakes.second -= 10;
				            			}
				            			turnFlag++;
				            			stepCounter=0;
				            		}
				            	}
				            	if(inputController.isPressedOnce( 10)) {
				            		buttonIndex =1;
				            		soundPlayer.play(16, false, false);
				            		inputController.clearAll();
				            		animating = true;
				            		// Confirming sets turnFlag to 5 directly. Because animating is
				            		// true, case 5 moves forward to 6 instead of back to 4.
				            		turnFlag=5;
				            		stepCounter = 0;
				            	}
				            	break;
				            }
				            case 5: {
				            	if(freeMatch && !animating) {
				            		if(++stepCounter>3) {
				            			stepCounter=0;
				            			turnFlag--;
				            			buttonIndex =0;
				            		}
				            		break;
				            	}
				            	if(++stepCounter>3) {
				            		stepCounter=0;
				            		turnFlag++;
				            		buttonIndex =0;
				            	}
				            	break;
				            }
				            case 6: {
				            	animating = false;
				            	// With cursorPos 0, the coarse value is copied to all four
				            	// entries of money.
				            	if(cursorPos == 0) {
				            		for(int i=0;i<4;i++){
				            			money[i] = stakes.first;
				            		}
				            	}
				            	loadSave = false;
				            	initGame();
				            	creditsScroll =0;
				            	saveStatus =0;
				            	break;
				            }
				            default:
				            	break;
				        }
		            	break;
		            }
		            case 5: {
		            	subState++;
		            	stageIndex = 0;
		            	turnFlag = 0;
		            	saveStatus = 0;
		            	for(int i=0;i<3;i++){
		            		// -1 in all three opponentIds marks them unset before the next phase.
		            		opponentIds[i] = -1;
		            	}
		            	break;
		            }
		            case 6: {
						switch (turnFlag) {
				            case 0: {
				            	updatePhase();
				            	break;
				            }
				            case 1: {
				            	if(CardHelper.frameTimer==10){
				            		turnFlag++;
				                }
				                break;
				            }
				            // Goes back to subState 1 at turnFlag 3 with freeMatch on, so the
				            // value menu with arrow-key adjustment is shown next.
				            case 2: {
				                subState = 1;
				                turnFlag = 3;
				                cursorPos = 0;
				                freeMatch = true;
					            CardHelper.loadResult(imageBank, stakes);
				                break;
				            }
				            case 3:  {
				            	// Wait for confirm
				                if(hasConfirmInput()) {
				                    turnFlag = 0;
				                }
				                break;
				            }
				            default:
				            	break;
				        }
						break;
		            }
		            case 10: {
		            	updateSaveMenu();
						break;
		            }
		            case 11:{
		            	updateRecords();
		            	break;
		            }
		            case 12: {
		            	updateStage();
						break;
		            }
		            case 14: {
        				updateScoreBoard();
						break;
		            }
					case 15:{
						if(updateRulesScreen() ) {
							// savedState holds subState, stageIndex, turnFlag and frameTimer in
							// slots 0 to 3. State 12, case 18 reads all four back.
							if(!fading) {
								// Save the current position and switch to state 12
								nextState= 12;
								int[] saved = savedState;
								subState = saved[0];
								stageIndex = saved[1];
								turnFlag = saved[2];
								saved[3]=CardHelper.frameTimer ;
								if (turnFlag == 15 || turnFlag == 16) layoutResult(); else layoutSummary();
								break;
							}
							changeScene(homeScreen, true);
							nextState = 5;
						}
						break;
					}
					default:
						break;
		        }
				break;
			case 12:
				switch (subState) {
					case 0: {
						switch (stageIndex) {
							case 0: {
								bannerTick = 1;
								resetTable();
								resetPlayers();
								topPanel.hide();
								bottomPanel.hide();
								// All 104 sprites are reset, not just the 52 dealt, so leftovers
								// from a previous round do not show.
								for (int i = 0; i < 104; i++) {
									BoardTile[] sprites = boardTiles;
									sprites[i].flags = 8;
									sprites[i].sortKey = 999;
								}
								for (int i = 0; i < 5; i++) {
									popups[i].second = 1;
								}
								int seat = cardDataA.next();
								BoardTile.cursor = seat;
								spriteX[2] = 0;
								int i = 0;
								// Four consecutive seat numbers always include one multiple of 4.
								// For a non-negative start seat, spriteX[2] therefore ends as 1
								// to 4. Example: start seat 2 reaches 4 at i = 2, so spriteX[2] =
								// 3.
								while (i < 4) {
									if (seat % 4 == 0) {
										spriteX[2] = i + 1;
									}
									i++;
									seat++;
								}
								CardSlot.initSlots(cardSlots, opponentIds);
								solver.x = Canvas.viewWidth - 40;
								solver.y = Canvas.viewHeight - 20;
								pointer.second = 1;
								CardHelper.placedCount = 0;
								solver.flags = 0;
								stageIndex = 1;
								break;
							}
							case 1:
								screenManager.start(5);
								stageIndex = 2;
								break;
							case 2:
								if (screenManager.isFinished()) {
									subState++;
									stageIndex = 0;
								}
								break;
							default:
								break;
						}
						// falls through into the dealing steps
					}
					case 1: {
						switch (stageIndex) {
							case 0:
								if (++bannerTick >= 3) {
									bannerTick = 3;
									stageIndex = 2;
								}
								break;
							case 1:
								if (!decrementWaitFrames()) {
									stageIndex++;
								}
								break;
							case 2: {
								// Per-seat layout: spacing, start x, start y, side
								int[] spacing = {33, 8, 8, 8};
								int[] baseX = new int[4];
								baseX[0] = 3;
								baseX[1] = 5;
								int width = Canvas.viewWidth;
								baseX[2] = width - 250;
								baseX[3] = width - 48;
								int[] baseY = new int[4];
								int height = Canvas.viewHeight;
								baseY[0] = height - 95;
								baseY[1] = 58;
								baseY[2] = 1;
								baseY[3] = height - 215;
								int[] sides = {0, 1, 2, 3};
								int[] deck = new int[52];
								int[] dealt = new int[52];
								for (int i = 0; i < 4; i++) {
									specialFlags = 0;
									for (int j = 0; j < 3; j++) {
										rowScores[i][j] = 0;
									}
								}
								BoardTile.counter = 52;
								CardHelper.shuffleDeck(deck);
								CardSlot.initSlots(cardSlots, opponentIds);
								// The bonus deal happens when the next round is a multiple of the
								// stage's rounds-per-stage, or when a 0 to 99 roll falls below
								// CardDefs.bonusDealChance.
								int special = (attemptCount + 1) % CardDefs.bonusRoundInterval[levelIndex] == 0 || randomIndex(100) < CardDefs.bonusDealChance ? 1 : 0;
								int seat = BoardTile.cursor;
								int column = 3;
								int endSeat;
								// Visits four seats starting at BoardTile.cursor. Each seat fills
								// one column of dealt (column, column+4, column+8, ...) with 13
								// cards, and columns go 3, 2, 1, 0.
								while (true) {
									endSeat = BoardTile.cursor;
									if (seat >= endSeat + 4) {
										break;
									}
									int slot = seat % 4;
									int seatType;
									// Seat 0 always counts as type 1. Seats 1 to 3 take their type
									// from opponentIds[0..2].
									if (slot > 0) {
										slot--;
										seatType = opponentIds[slot];
									} else {
										seatType = 1;
									}
									int start;
									int limit;
									if (special == 1 && seatType == 1) {
										// The two rolls are independent. A run of 5 is tried first
										// 30% of the time, a run of 4 first in 70% × 60% = 42%,
										// and no run in the other 28%.
										if (randomIndex(100) < 30) {
											start = placeRun(deck, dealt, 5, column, 7);
											if (start == 0) {
												start = placeRun(deck, dealt, 4, column, 6);
											}
										} else if (randomIndex(100) < 60) {
											start = placeRun(deck, dealt, 4, column, 6);
											if (start == 0) {
												start = placeRun(deck, dealt, 5, column, 7);
											}
										} else {
											start = 0;
										}
										limit = start == 0 ? 4 : randomIndex(3) + 2;
									} else {
										start = 0;
										limit = 0;
									}
									int picked = 0;
									// start counts rows already filled by placeRun, so start << 2
									// skips those positions. Example: start 5 begins at pos 20.
									for (int pos = start << 2; pos < 52; pos += 4) {
										int card;
										if (special == 1 && seatType == 1) {
											card = picked < limit ? takeMatchingCard(deck, 1, picked) : -1;
											if (card >= 0) {
												picked++;
											}
											// Once a draw fails or picked passes limit, special is
											// cleared. Every later seat in this deal then gets
											// plain draws.
											if (card < 0 || picked > limit) {
												card = takeMatchingCard(deck, -1, -1);
												special = 0;
											}
										} else {
											card = takeMatchingCard(deck, -1, -1);
										}
										// A negative result means no card, and that slot of dealt
										// keeps its previous value.
										if (card >= 0) {
											dealt[pos + column] = card;
										}
									}
									if (column == 0) {
										column = 3;
									} else {
										column--;
									}
									seat++;
								}
								// Walks from index 51 down to 0. endSeat begins at
								// BoardTile.cursor and increases per card, so owners cycle
								// through the seats. order runs from 0 at index 51 to 12 at
								// index 0.
								for (int index = BoardTile.counter - 1; index >= 0; index--) {
									BoardTile[] sprites = boardTiles;
									sprites[index].rank = cardRankValue[dealt[index]];
									sprites[index].suit = cardSuitOrder[dealt[index]];
									int owner = endSeat % 4;
									sprites[index].flags = 8;
									sprites[index].posX = Canvas.viewWidth - 40 >> 1;
									sprites[index].posY = Canvas.viewHeight - 54 >> 1;
									int order = 12 - (index >> 2);
									sprites[index].owner = owner;
									sprites[index].kind = sides[owner];
									// Even sides lay cards out horizontally and odd sides
									// vertically. Sides 0 and 1 grow away from the base, and sides
									// 2 and 3 grow toward it.
									if (sides[owner] % 2 == 0) {
										if (sides[owner] == 0) {
											sprites[index].targetX = order * spacing[owner] + baseX[owner];
										} else if (sides[owner] == 2) {
											sprites[index].targetX = baseX[owner] - order * spacing[owner];
										}
										sprites[index].targetY = baseY[owner];
									} else {
										sprites[index].targetX = baseX[owner];
										if (sides[owner] == 1) {
											sprites[index].targetY = order * spacing[owner] + baseY[owner];
										} else if (sides[owner] == 3) {
											sprites[index].targetY = baseY[owner] - order * spacing[owner];
										}
									}
									CardHelper.computeStep(sprites[index].posX, sprites[index].posY, sprites[index].targetX, sprites[index].targetY, pairBuffer);
									// Integer division gives the speed. Example: a 200 px
									// horizontal distance gives 200/44 = 4, so 4*2+20 = 28.
									int speed = Math.abs(sprites[index].posX - sprites[index].targetX) / 44 * 2 + 20;
									sprites[index].speedX = pairBuffer[0] * speed;
									sprites[index].speedY = pairBuffer[1] * speed;
									// Positions are kept ×100 as fixed point for the motion step.
									sprites[index].accumX = sprites[index].posX * 100;
									sprites[index].accumY = sprites[index].posY * 100;
									sprites[index].sortKey = index;
									endSeat++;
								}
								for (int index = 52; index < 104; index++) {
									boardTiles[index].flags = 8;
									boardTiles[index].sortKey = index + 60;
								}
								CardHelper.currentSeat = 0;
								for (int index = 0; index < 52; index++) {
									BoardTile sprite = boardTiles[index];
									// Card code is suit*13+rank. Example: suit 2, rank 5 gives 31.
									hands[sprite.owner][cardRankValue[index]] = sprite.suit * 13 + sprite.rank;
								}
								bannerTick = 0;
								stageIndex = 0;
								// The deal animation starts at sprite 51 and counts down to 0.
								// Case 2 uses cursorPos as the current card.
								cursorPos = 51;
								subState++;
								dealMarker.x = boardTiles[51].posX;
								dealMarker.y = boardTiles[51].posY;
								startDealAnimation();
								break;
							}
							default:
								break;
						}
						break;
					}
					case 2: {
						switch (stageIndex) {
							case 0:
								if (screenManager.isFinished()) {
									stageIndex++;
									prepareDeal();
								}
								break;
							case 1: {
								// Pressing key 10 skips the rest of the deal animation.
								if (inputController.isPressedOnce(10)) {
									stageIndex++;
									waitFrames = 10;
									spriteX[2] = spriteX[1] = (Canvas.viewWidth >> 1) - 76;
									break;
								}
								int dealIndex = cursorPos;
								boardTiles[dealIndex].sortKey = 52;
								dealMarker.x = boardTiles[dealIndex].stepX();
								dealMarker.y = boardTiles[dealIndex].stepY();
								// Only when the current card reaches its target does the next one
								// start. After card 0 the step moves on.
								if (boardTiles[dealIndex].snapToTarget()) {
									soundPlayer.playEffect(6);
									boardTiles[dealIndex].flags = 16;
									int remaining = cursorPos;
									if (remaining >= 0) {
										if (remaining == 0) {
											stageIndex++;
											spriteX[2] = spriteX[1] = (Canvas.viewWidth >> 1) - 47;
											waitFrames = 10;
											break;
										}
										cursorPos = remaining - 1;
										dealMarker.reset();
										BoardTile[] sprites = boardTiles;
										sprites[dealIndex].sortKey = 12 - (dealIndex >> 2);
										sprites[dealIndex].flags |= 1;
										// A card that lands on the bottom row (Canvas.viewHeight - 32)
										// has flag bit 2 cleared.
										if (sprites[dealIndex].posY == Canvas.viewHeight - 32) {
											sprites[dealIndex].flags &= ~2;
										}
									}
								}
								break;
							}
							case 2:
								for (int i = 0; i < 4; i++) {
									handSize[i] = 13;
									if (i > 0) {
										int[][] allHands = hands;
										CardHelper.sortAscending(allHands[i], allHands[i].length - 1);
										for (int j = 0; j < 52; j++) {
											if (cardSuitOrder[j] == 0) {
												boardTiles[j].flags = 1;
											} else {
												boardTiles[j].flags = 16;
											}
											boardTiles[j].speedX = 0;
										}
										arrangeHand(i);
									} else {
										sortRow(hands, i);
									}
								}
								stageIndex++;
								break;
							case 3: {
								if (decrementWaitFrames()) {
									break;
								}
								int[] pos = spriteX;
								// Both panels slide 40 px per frame until each is more than 152 px
								// off its side of the screen. Play then starts in subState 6.
								if (pos[1] < -152 && pos[2] > Canvas.viewWidth + 152) {
									subState = 6;
									stageIndex = 0;
									break;
								}
								pos[1] -= 40;
								pos[2] += 40;
								break;
							}
							default:
								break;
						}
						break;
					}
					case 6: {
						if (stageIndex == 0) {
							gameOver = false;
							BoardTile.counter = 52;
							cursorPos = -1;
							soundPlayer.play(10, true, false);
							stageIndex = 1;
							int[] pos = spriteX;
							pos[0] = 0;
							pos[1] = 0;
							subState = 7;
							turnFlag = 0;
							CardHelper.placedCount = 0;
							for (int i = 0; i < 3; i++) {
								for (int j = 0; j < 5; j++) {
									BoardTile.seatRows[0][i][j] = 99;
								}
							}
						}
						updateGame();
						break;
					}
					case 7: {
						updateGame();
						updateEffects();
						break;
					}
					case 8:
						updatePauseMenu();
						break;
					case 18: {
						// This is the inverse of the save in state 11, case 15. frameTimer is
						// restored from slot 3 along with the three state values.
						if (updateSoundSettings()) {
							// Restore the saved position
							cursorPos = -1;
							int[] saved = savedState;
							subState = saved[0];
							stageIndex = saved[1];
							turnFlag = saved[2];
							CardHelper.frameTimer = saved[3];
							if (turnFlag == 15 || turnFlag == 16) layoutResult(); else layoutSummary();
						}
						break;
					}
					default:
						break;
				}
				break;
			case 13:
				updateCredits();
	            break;
			default:
				break;
	        }
	}

    /**
     * Drives the save prompt each frame from state: 0 sets up and fades in, 1 waits for yes/no, 2
     * waits briefly and starts a transition, 3 hands over to scene 12 when it ends, 4 scrolls
     * rows, and 5 restarts the current level.
     */
    final void updateSaveMenu() {
        int turnFlag = GameRenderer.turnFlag;
        if (turnFlag != 0) {
            if (turnFlag != 1) {
                if (turnFlag != 2) {
                    if (turnFlag != 3) {
                        if (turnFlag != 4) {
                            // Waits 4 calls before restarting, because the counter must exceed 3.
                            if (turnFlag == 5 && ++stepCounter > 3) {
                                stepCounter = 0;
                                changeScene(homeScreen, true);
                                nextState = 5;
                            }
                        } else {
                            int stageIndex = GameRenderer.stageIndex;
                            if (stageIndex != 0) {
                                if (stageIndex != 1) {
                                    if (stageIndex != 2) {
                                        if (stageIndex == 3 && !decrementWaitFrames()) {
                                            changeScene(homeScreen, true);
                                            nextState = 5;
                                        }
                                    } else {
                                        topPanel.style = 8;
                                        int rows = animSpeed += 2;
                                        // number of rows that fit on the screen
                                        int maxRows = (Canvas.viewHeight - 126) / 21;
                                        // Rows grow by 2 per frame from 3 and are clamped to the
                                        // fit. For example, a height of 320 gives (320 - 126) / 21
                                        // = 9 rows.
                                        if (rows >= maxRows) {
                                            animSpeed = maxRows;
                                            GameRenderer.stageIndex = 3;
                                            waitFrames = 70;
                                        }
                                    }
                                } else {
                                    GameRenderer.stageIndex = 2;
                                    animSpeed = 3;
                                }
                            } else {
                                GameRenderer.stageIndex = 1;
                            }
                        }
                    } else if (screenManager.isFinished()) {
                        // Everything is cleared to 0 and cursorPos to -1 before scene 12, so a
                        // later return begins at setup.
                        cursorPos = -1;
                        nextState = 12;
                        subState = 0;
                        GameRenderer.stageIndex = 0;
                        GameRenderer.turnFlag = 0;
                        for (int i = 0; i < 4; i++) {
                            for (int i1 = 0; i1 < 3; i1++) {
                                // Leaves every card animation on the last frame of frame rows 10
                                // to 12, so the next scene starts with the cards shown.
                                cardDataGrid[i][i1].setup(CardDefs.labels[i][i1 + 10].length - 1);
                            }
                        }
                    }
                } else if (++stepCounter > 3) {
                    stepCounter = 0;
                    screenManager.start(6);
                    GameRenderer.turnFlag = 3;
                }
            } else {
                // "yes": write the save data
                if (inputController.isPressedOnce(8)) {
                    buttonIndex = 1;
                    soundPlayer.playEffect(16);
                    // With loadSave or freeMatch, nothing is written and state 5 restarts the
                    // level instead of going through the transition.
                    if (!loadSave && !freeMatch) {
                        ResultData stakes = this.stakes;
                        saveBuffer[0] = 40;
                        int offset = 1;
                        for (int slot = 0; slot < 3; slot++) {
                            InputController.writeInt(opponentIds[slot], saveBuffer, offset);
                            offset += 4;
                        }
                        for (int slot = 0; slot < 4; slot++) {
                            InputController.writeInt(money[slot], saveBuffer, offset);
                            offset += 4;
                        }
                        for (int slot = 0; slot < 15; slot++) {
                            InputController.writeInt(cardCounts3[slot][0], saveBuffer, offset);
                            offset += 4;
                        }
                        for (int slot = 0; slot < 15; slot++) {
                            InputController.writeInt(cardCounts3[slot][1], saveBuffer, offset);
                            offset += 4;
                        }
                        InputController.writeInt(stakes.first, saveBuffer, offset);
                        int secondOffset = offset + 4;
                        InputController.writeInt(stakes.second, saveBuffer, secondOffset);
                        int levelOffset = secondOffset + 4;
                        InputController.writeInt(levelIndex, saveBuffer, levelOffset);
                        int attemptOffset = levelOffset + 4;
                        InputController.writeInt(attemptCount, saveBuffer, attemptOffset);
                        int modeOffset = attemptOffset + 4;
                        if (freeMatch) {
                            saveBuffer[modeOffset] = 1;
                        } else {
                            saveBuffer[modeOffset] = 0;
                        }
                        int bonusOffset = modeOffset + 1;
                        saveBuffer[bonusOffset] = (byte) bonusCounter;
                        int tailOffset = bonusOffset + 1;
                        for (int slot = 0; slot < 4; slot++) {
                            InputController.writeInt(cardCounts2[slot], saveBuffer, tailOffset);
                            tailOffset += 4;
                        }
                        int slot = 0;
                        while (true) {
                            int[] results = levelResults;
                            if (slot >= results.length) {
                                break;
                            }
                            InputController.writeInt(results[slot], saveBuffer, tailOffset);
                            tailOffset += 4;
                            slot++;
                        }
                        InputController.ensureFile("glc13save");
                        // Layout: byte 0 is 40; 3 opponentIds at 1; 4 money at 13; 15
                        // cardCounts3[][0] at 29; 15 cardCounts3[][1] at 89; then
                        // stakes.first, stakes.second, levelIndex and attemptCount at
                        // 149, 153, 157 and 161; two flag bytes at 165 and 166; 4 cardCounts2 at
                        // 167; levelResults from 183. Only 271 bytes are saved, which holds 22
                        // levelResults entries.
                        InputController.writeFile(saveBuffer, 271);
                        GameRenderer.turnFlag = 2;
                    } else {
                        GameRenderer.turnFlag = 5;
                    }
                    // This is set even when the write was skipped above.
                    saveStatus = 1;
                }
                // "no": continue without saving
                if (inputController.isPressedOnce(10)) {
                    buttonIndex = 0;
                    soundPlayer.playEffect(16);
                    GameRenderer.turnFlag = 2;
                    saveStatus = 0;
                }
            }
        } else {
            int stageIndex = GameRenderer.stageIndex;
            if (stageIndex != 1) {
                if (stageIndex != 2) {
                    if (stageIndex != 3) {
                        if (stageIndex != 4) {
                            if (stageIndex != 5) {
                                if (stageIndex != 8) {
                                    if (stageIndex != 10) {
                                        if (stageIndex == 11) {
                                            CardHelper.frameTimer = 89;
                                            GameRenderer.stageIndex = 5;
                                            cursorPos = 1;
                                        }
                                    } else {
                                        // Substate 10 passes to 11 on the next call, and 11 then
                                        // starts the fade at 89.
                                        GameRenderer.stageIndex = stageIndex + 1;
                                    }
                                } else {
                                    changeScene(homeScreen, true);
                                    nextState = 5;
                                }
                            } else {
                                // wait for the fade, then move on to the queued state
                                int timer = CardHelper.frameTimer;
                                // cursorPos serves twice: it becomes stageIndex while the timer is
                                // in 30–60 and turnFlag once it reaches 90. A start of 20 lies
                                // below that window, while 85 and 89 lie past it and only take the
                                // turnFlag switch.
                                if (timer >= 30 && timer <= 60) {
                                    GameRenderer.stageIndex = cursorPos;
                                }
                                if (timer >= 90) {
                                    GameRenderer.turnFlag = cursorPos;
                                }
                            }
                        } else {
                            CardHelper.frameTimer = 85;
                            GameRenderer.stageIndex = 5;
                            cursorPos = 1;
                        }
                    } else {
                        // Substate 3 moves on to 4, which restarts the fade at 85 toward state 1.
                        GameRenderer.stageIndex = 4;
                    }
                } else {
                    GameRenderer.stageIndex = 5;
                    cursorPos = 3;
                    CardHelper.frameTimer = 20;
                }
            } else {
                buttonIndex = 0;
                workTable = new int[4][2];
                for (int i1 = 0; i1 < 4; i1++) {
                    workTable[i1][0] = 1;
                }
                // After at least one clear, the first three slots get flag 0 and only the fourth
                // keeps 1.
                if (levelIndex > 0) {
                    for (int i1 = 0; i1 < 3; i1++) {
                        workTable[i1][0] = 0;
                    }
                }
                CardHelper.frameTimer = 20;
                GameRenderer.stageIndex = 5;
                cursorPos = 2;
                stepCounter = 0;
            }
        }
    }

    /**
     * Draws one frame. Returns at once while paused. Otherwise it resets the per-frame canvas
     * state, draws the screen picked by nextState and subState (or the logo sequence until
     * initialized), then refreshes the banner when networkUp is non-zero.
     */
    public final void renderFrame(GL10 gl) {
        if (paused) {
            return;
        }
        Canvas current = GameRenderer.canvas;
        // The GL10 handle is only valid inside this callback, so it is handed to the canvas again
        // on every frame. drawCount restarts at zero per frame.
        current.gl = gl;
        Canvas.redraw = true;
        current.drawCount = 0;
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // Vertex and texture arrays plus blending are enabled every frame so that the canvas draw
        // calls always find them on.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_BLEND);
        if (!paused) {
            if (initialized) {
                if (canContinue) {
                    int dt = this.titleState;
                    // 9999 draws nothing here. It only clears cursorMoved, and only when no fade
                    // is running.
                    if (dt == 9999) {
                        if (!fading) {
                            cursorMoved = false;
                        }
                    } else if (dt == 96) {
                        drawSoundSettings();
                    } else if (dt >= 60 && dt < 70) {
                        ImageAsset bgImg = imageBank.loadImage(407);
                        canvas.drawImage(bgImg, 0, 0);
                        ImageAsset logoImg = imageBank.loadImage(408);
                        if (animSpeed == 1) {
                            DrawHelper.fadeAlpha(stepCounter, 80, 255, canvas);
                            float logoScale = stepCounter * 0.2F + 1.0F;
                            canvas.drawImageScaled(logoImg, 347, screenHeight - 42, logoScale, logoScale);
                            canvas.setAlpha(255);
                        } else {
                            canvas.drawImage(logoImg, 347, screenHeight - 42);
                        }
                        // "Connecting to" dialog with the target name below it
                        if (animSpeed == 0 && this.titleState == 61) {
                            // The panel height in 18-pixel units covers two text lines plus 108
                            // pixels. For example, Canvas.fontHeight 20 gives (40 + 108) / 18 = 8
                            // units (144 px), and boxY centres that height.
                            int boxRows = (Canvas.fontHeight * 2 + 108) / 18;
                            int boxY = (Canvas.viewHeight - boxRows * 18) / 2;
                            Scene.drawWindowFrame((Canvas.viewWidth - 252) / 2, boxY, 12, boxRows, 0, 18);
                            int textX = (Canvas.viewWidth - canvas.stringWidth("\u6b63\u5728\u9023\u7dda\u81f3")) / 2;
                            int textY = boxY + 21;
                            canvas.drawString("\u6b63\u5728\u9023\u7dda\u81f3", textX, textY, Canvas.rgb(250, 250, 250),
                                    Canvas.rgb(0, 0, 0));
                            // The second line is siteUrl, centred one Canvas.fontHeight below
                            // the heading.
                            String msg = siteUrl;
                            canvas.drawString(msg, (Canvas.viewWidth - canvas.stringWidth(msg)) / 2, textY + Canvas.fontHeight,
                                    Canvas.rgb(250, 250, 250), Canvas.rgb(0, 0, 0));
                        }
                    } else {
                        // The five-icon menu is drawn only while fading with dt in 0..20. Icons
                        // step 50 px down from y 40. The icon at cursorPos uses scale 1.2 + 0.2 *
                        // stepCounter.
                        if (dt >= 0 && dt <= 20 && fading) {
                            canvas.fillRect(0, 0, Canvas.viewWidth, Canvas.viewHeight, 0);
                            ImageAsset bgImg = imageBank.loadImage(180);
                            canvas.drawImage(bgImg, 0, 0);
                            for (int si = 0; si < 5; si++) {
                                ImageAsset selectedIcon = imageBank.loadImage(menuIconsSelected[si] + 128);
                                if (cursorPos == si) {
                                    float iconScale = stepCounter * 0.2F + 1.2F;
                                    canvas.drawImageScaled(selectedIcon, Canvas.viewWidth - selectedIcon.getWidth(), si * 50 + 40,
                                            iconScale, iconScale);
                                } else {
                                    ImageAsset icon = imageBank.loadImage(menuIcons[si] + 128);
                                    canvas.drawImage(icon, Canvas.viewWidth - icon.getWidth(), si * 50 + 40);
                                }
                            }
                            ImageAsset leftBtn = imageBank.loadImage(20);
                            canvas.drawImage(leftBtn, 10, Canvas.viewHeight - leftBtn.getHeight());
                            ImageAsset centerBtn = imageBank.loadImage(405);
                            canvas.drawImage(centerBtn, screenWidth - centerBtn.getWidth() - 10,
                                    screenHeight - centerBtn.getHeight() - 5);
                        }
                        // Cleared on every frame that reaches this branch, whether or not the menu
                        // was drawn.
                        cursorMoved = false;
                    }
                }
                switch (nextState) {
                    case 11: {
                        if (subState != 0) {
                            CardHelper.drawTicks(canvas, imageBank);
                        }
                        switch (subState) {
                            case 0:
                                drawScene();
                                break;
                            case 1: {
                                int stage = stageIndex;
                                // Stage 2 calls screenManager.start(1) once and moves to stage 3.
                                // Stage 3 returns to 0 only after screenManager reports done.
                                if (stage != 2) {
                                    if (stage == 3 && screenManager.isFinished()) {
                                        stageIndex = 0;
                                    }
                                } else {
                                    screenManager.start(1);
                                    stageIndex = 3;
                                }
                                if (turnFlag < 3) {
                                    int[] ids = opponentIds;
                                    int portrait;
                                    int row;
                                    // Ids above 8 use row 22 with the portrait moved down by 7, so
                                    // id 10 becomes portrait 3 on row 22. Lower ids use row 21
                                    // unchanged.
                                    if (ids[0] > 8) {
                                        portrait = ids[0] - 7;
                                        row = 22;
                                    } else {
                                        portrait = ids[0];
                                        row = 21;
                                    }
                                    ImageAsset peopleCard = imageBank.loadImage(81);
                                    canvas.drawImage(peopleCard, 0, 3);
                                    ImageAsset leftSkin = imageBank.loadImage(131);
                                    canvas.drawFrame(leftSkin, 0, 115, 32, 3, 4);
                                    imageBank.drawSprite(portrait, row, 90, 320, 0);
                                    ImageAsset matchHeader = imageBank.loadImage(102);
                                    canvas.drawImage(matchHeader, Canvas.viewWidth - 120, 20);
                                    // Portrait 6 sits 25 px further left in the header.
                                    imageBank.drawSprite(portrait, 2, Canvas.viewWidth - 120 + 22 - (portrait == 6 ? 25 : 0), 7, 0);
                                    messageRenderer.drawText();
                                    ImageAsset levelLabel = imageBank.loadImage(67);
                                    canvas.drawImage(levelLabel, 18, Canvas.viewHeight - 50);
                                    ImageAsset digits = imageBank.loadImage(43);
                                    // The level is shown 1-based. From 10 up, the tens glyph is
                                    // always frame 1 and the units glyph is level - 10. For
                                    // example, levelIndex 12 draws frames 1 and 3.
                                    int level = levelIndex + 1;
                                    if (level >= 10) {
                                        canvas.drawFrame(digits, 1, 18, 21, 52, Canvas.viewHeight - 45);
                                        canvas.drawFrame(digits, levelIndex + 1 - 10, 18, 19, 66, Canvas.viewHeight - 45);
                                    } else {
                                        canvas.drawFrame(digits, level, 18, 19, 58, Canvas.viewHeight - 45);
                                    }
                                    ImageAsset meter = imageBank.loadImage(2);
                                    int meterWidth = meter.getWidth();
                                    int halfHeight = meter.getHeight() / 2;
                                    DrawHelper.fadeAlpha(stepCounter, 80, 255, canvas);
                                    // Pulse scale is 1.0 + 0.2 * stepCounter, so stepCounter 2
                                    // gives 1.4.
                                    float pulse = stepCounter * 0.2F + 1.0F;
                                    canvas.drawRegionScaled(meter, 0, halfHeight, meterWidth, halfHeight, Canvas.viewWidth - 110,
                                            Canvas.viewHeight - 50, pulse, pulse);
                                    canvas.setAlpha(255);
                                    // This break leaves the subState switch, so the result screen
                                    // below is never drawn while turnFlag is under 3.
                                    break;
                                }
                                CardHelper.drawResultScreen(canvas, imageBank, stakes, freeMatch);
                                // One cursor position per choice, indexed by stakeArrow, which
                                // must stay within 0..3.
                                int[] cursorX = {82, 234, 82, 234};
                                int[] cursorY = {104, 103, 179, 178};
                                if (freeMatch && buttonIndex == 0) {
                                    ImageAsset cursor = imageBank.loadImage(134);
                                    DrawHelper.fadeAlpha(stepCounter, 80, 255, canvas);
                                    int index = stakeArrow;
                                    float pulse = stepCounter * 0.2F + 1.0F;
                                    canvas.drawImageScaled(cursor, index, cursorX[index], cursorY[index] - 23, pulse, pulse);
                                    canvas.setAlpha(255);
                                }
                                // Once buttonIndex is positive the next button pulses and the static
                                // button below is skipped.
                                if (buttonIndex > 0) {
                                    ImageAsset nextButton = imageBank.loadImage(10);
                                    DrawHelper.fadeAlpha(stepCounter, 80, 255, canvas);
                                    float pulse = stepCounter * 0.2F + 1.0F;
                                    canvas.drawImageScaled(nextButton, Canvas.viewWidth - nextButton.getWidth() - 5, Canvas.viewHeight - 50,
                                            pulse, pulse);
                                    canvas.setAlpha(255);
                                    break;
                                }
                                ImageAsset nextButton = imageBank.loadImage(10);
                                canvas.drawImage(nextButton, Canvas.viewWidth - nextButton.getWidth() - 5, Canvas.viewHeight - 50);
                                break;
                            }
                            case 6:
                                drawCardBoard();
                                break;
                            case 14:
                                drawScoreBoard();
                                break;
                            case 15: {
                                // At progress 100 this screen draws nothing.
                                if (rulesState == 100) {
                                    break;
                                }
                                ImageAsset background = imageBank.loadImage(11);
                                canvas.drawImage(background, 0, 0);
                                ImageAsset nextArrow = imageBank.loadImage(84);
                                float arrowScale = this.scale;
                                canvas.drawImageScaled(nextArrow, Canvas.viewWidth - nextArrow.getWidth(), Canvas.viewHeight - 40,
                                        arrowScale, arrowScale);
                                int fullWidth = Canvas.viewWidth;
                                // This always works out to 15 whatever the width, so text starts
                                // at x 35.
                                int textLeft = (fullWidth - (fullWidth - 30)) / 2;
                                ImageAsset frame = imageBank.loadImage(53);
                                canvas.drawFrame(frame, 0, 21, 25, 6, 9);
                                canvas.drawFrame(frame, 1, 21, 25, 6, screenHeight - 16 - 11);
                                canvas.drawTextLines(CardDefs.rulesText, Canvas.fontHeight + 1, 300, rulesTopLine, 20,
                                        textLeft + 20, 50, Canvas.rgb(248, 174, 0));
                                break;
                            }
                            case 10:
                                drawLobby();
                                break;
                            case 11:
                                drawRecords();
                                break;
                            case 12:
                                drawPurchaseDialog();
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 12: {
                        int sub = subState;
                        // When subState is 0, nothing is drawn until stageIndex reaches 2. Any
                        // other subState draws unless it is 10.
                        if (sub != 0 ? sub == 10 : stageIndex < 2) {
                            break;
                        }
                        // Maps each slot to the last drawCardImage argument: slot 0 to 1, slot 1 to
                        // 2, slot 2 to 3, slot 3 to 0.
                        int[] spriteOrder = {1, 2, 3, 0};
                        ImageAsset theater = imageBank.loadImage(11);
                        canvas.drawImage(theater, 0, 0);
                        if (inAnimation) {
                            ImageAsset demoOverlay = imageBank.loadImage(454);
                            canvas.drawImage(demoOverlay, 0, 0);
                        }
                        for (int slot = 0; slot < 4; slot++) {
                            // Each sprite is updated and decoded before its x and y are read, so
                            // it draws at this frame's position.
                            cardSlots[slot].update();
                            cardRenderer.decodeStep(cardSlots[slot].decoder);
                            CardSlot[] sprites = cardSlots;
                            drawCardImage(sprites[slot].decoder, sprites[slot].x, sprites[slot].y, 0, spriteOrder[slot]);
                        }
                        int[] deckCounts = {3, 5, 5};
                        int[] deckX = {(Canvas.viewWidth >> 1) - 50, 100, 250};
                        int[] deckY = {58, 141, 141};
                        if (subState == 7 && !gameOver) {
                            // Decks are painted from 2 down to 0 so the centred top deck lands
                            // last. Cards step 16 px right. The frame goes on each deck's last
                            // card, 5 px to the left.
                            for (int deck = 2; deck >= 0; deck--) {
                                for (int card = 0; card < deckCounts[deck]; card++) {
                                    int offset = (card + 1) * 16;
                                    canvas.drawImage(imageBank.loadImage(157), deckX[deck] + offset, deckY[deck]);
                                    if (card == deckCounts[deck] - 1) {
                                        CardHelper.drawCardFrame(deckX[deck] + offset - 5, deckY[deck], deck, canvas, imageBank);
                                    }
                                }
                            }
                        }
                        updateSequence();
                        BoardTile.drawBoard(canvas, imageBank, boardTiles);
                        if (subState == 2) {
                            int stage = stageIndex;
                            if (stage != 3) {
                                if (stage != 0) {
                                    dealMarker.drawStack(canvas, imageBank, cursorPos);
                                }
                            } else {
                                ImageAsset boardTile = imageBank.loadImage(100);
                                // 22 tiles of 24 px form a 528-pixel strip across the middle of
                                // the screen.
                                for (int tile = 0; tile <= 21; tile++) {
                                    canvas.drawImage(boardTile, tile * 24, (Canvas.viewHeight >> 1) - 30);
                                }
                                ImageAsset boardEdge = imageBank.loadImage(82);
                                // The edge image is split into halves. The top half is placed at
                                // spriteX[1], and the bottom half at spriteX[2] directly
                                // below it.
                                canvas.drawRegion(boardEdge, 0, 0, boardEdge.getWidth(), boardEdge.getHeight() >> 1,
                                        spriteX[1], (Canvas.viewHeight >> 1) - 24);
                                canvas.drawRegion(boardEdge, 0, boardEdge.getHeight() >> 1, boardEdge.getWidth(),
                                        boardEdge.getHeight() >> 1, spriteX[2],
                                        (Canvas.viewHeight >> 1) - 24 + (boardEdge.getHeight() >> 1));
                            }
                        }
                        if (subState == 7 && specialFlags == 0) {
                            int flag = turnFlag;
                            // Scores stay hidden for turnFlag 14 to 16, which show solutions
                            // instead.
                            if (flag >= 8 && flag != 14 && flag != 15 && flag != 16) {
                                int[] scoreX = {77, 200, 317};
                                int[] scoreY = new int[3];
                                int rowY = Canvas.viewHeight - 92 - 20;
                                scoreY[0] = rowY;
                                scoreY[1] = rowY;
                                scoreY[2] = rowY;
                                // scoreX has three entries, so CardHelper.freeSlot must be at most
                                // 2.
                                for (int player = 0; player < CardHelper.freeSlot + 1; player++) {
                                    int[][] scores = rowScores;
                                    // Negative values are passed as their magnitude with arguments
                                    // 4, 3 instead of 3, 1. The same applies to the total below.
                                    if (scores[0][player] >= 0) {
                                        CardHelper.drawNumber(scoreX[player], scoreY[player], scores[0][player], 3, 1, canvas,
                                                imageBank);
                                    } else {
                                        CardHelper.drawNumber(scoreX[player], scoreY[player], -scores[0][player], 4, 3, canvas,
                                                imageBank);
                                    }
                                }
                                int[] totals = totalScores;
                                if (totals[0] >= 0) {
                                    CardHelper.drawNumber(420, Canvas.viewHeight - 92 - 20, totals[0], 3, 1, canvas, imageBank);
                                } else {
                                    CardHelper.drawNumber(420, Canvas.viewHeight - 92 - 20, -totals[0], 4, 3, canvas, imageBank);
                                }
                            }
                        }
                        topPanel.draw();
                        bottomPanel.draw();
                        if (turnFlag == 15) {
                            solver.drawSolution(canvas, imageBank, solved, cancelled, 0, stepCounter);
                        }
                        if (turnFlag == 16) {
                            solver.drawSolution(canvas, imageBank, solved, cancelled, 1, stepCounter);
                        }
                        if (subState == 7 && !gameOver) {
                            ImageAsset endBtn = imageBank.loadImage(60);
                            float buttonScale = this.endButtonScale;
                            canvas.drawImageScaled(endBtn, screenWidth - endBtn.getWidth(), 3, buttonScale, buttonScale);
                        }
                        CardHelper.drawFlyingCoin(canvas, imageBank);
                        if (turnFlag == 11) {
                            int stage = stageIndex;
                            // Entries in scoreList above 0 are 1-based indices into cardSlots and
                            // opponentIds. 0 means no one speaks and bannerTick is set. Both stages
                            // end at stage 9 after 30 wait frames.
                            if (stage != 12) {
                                if (stage == 13) {
                                    // Stage 13 pays the home run's winner 6 points from each other
                                    // seat; an opponent winner speaks.
                                    int[][] order = scoreList;
                                    int index = scoreCount;
                                    for (int seat = 0; seat < 4; seat++) {
                                        totalScores[seat] += seat == order[index][0] ? 18 : -6;
                                    }
                                    if (order[index][0] > 0) {
                                        cardSlots[order[index][0] - 1].drawLabel(order[index][0] - 1, 13, topPanel,
                                                opponentIds[order[index][0] - 1], 0, -1);
                                    } else {
                                        bannerTick = 1;
                                    }
                                    waitFrames = 30;
                                    stageIndex = 9;
                                }
                            } else {
                                int[][] order = scoreList;
                                // Stage 12 looks at the next entry, so scoreCount + 1 must be
                                // inside scoreList.
                                int next = scoreCount + 1;
                                if (order[next][0] > 0) {
                                    cardSlots[order[next][0] - 1].drawLabel(order[next][0] - 1, 9, topPanel,
                                            opponentIds[order[next][0] - 1], 0, -1);
                                } else {
                                    bannerTick = 1;
                                }
                                waitFrames = 30;
                                int flags = specialFlags;
                                // If both bits are set, 0x400 wins because it is written last.
                                if ((flags & 0x200) != 0) {
                                    scoreList[scoreCount + 1][1] = 36;
                                }
                                if ((flags & 0x400) != 0) {
                                    scoreList[scoreCount + 1][1] = 108;
                                }
                                // The special hand's seat takes its bonus, a third from each other seat.
                                for (int seat = 0; seat < 4; seat++) {
                                    totalScores[seat] += seat == order[next][0] ? order[next][1] : -order[next][1] / 3;
                                }
                                // Restarted here. Every frame then adds one at the end of this
                                // method.
                                CardHelper.frameTimer = 0;
                                stageIndex = 9;
                            }
                        }
                        if (turnFlag == 11) {
                            int stage = stageIndex;
                            // Stage 9 is set just above, so updateRound never runs in the same
                            // frame as that transition.
                            if (stage != 0 && stage != 4 && stage != 5 && stage != 11) {
                                break;
                            }
                            updateRound();
                        }
                        break;
                    }
                    case 13:
                        drawCredits();
                        break;
                    default:
                        break;
                }
            } else {
                // Step 0 creates the logo screen, resets its statics and starts AdsInitThread once.
                // Step 1 plays sound 13 and starts the loader once per process through the static
                // loaderStarted. Step 2 waits for flag bit 1, then calls loadInterstitial and
                // loadMediumBanner and moves to step 3, which does nothing further.
                int step = this.logoStep;
                if (step != 0) {
                    if (step != 1) {
                        if (step == 2 && (RandomSource.flags & 1) != 0) {
                            adManager.loadInterstitial();
                            adManager.loadMediumBanner();
                            this.logoStep++;
                        }
                    } else {
                        soundPlayer.play(13, false, false);
                        AdManager ads = adManager;
                        if (ads.initialized && ads.ready && !AdManager.loaderStarted) {
                            AdManager.loaderStarted = true;
                            new AdLoaderThread(ads).start();
                        }
                        this.logoStep = 2;
                    }
                } else {
                    Log.d("NorthwindLogo", "from northwind logo:");
                    fadeState = new RandomSource();
                    RandomSource.timer = 0;
                    RandomSource.state = 0;
                    RandomSource.flags = 0;
                    RandomSource.alpha = 255;
                    AdManager ads = adManager;
                    // initStarted guards against a second AdsInitThread.
                    if (!ads.initStarted) {
                        ads.initStarted = true;
                        ads.sdkStatus = 1;
                        new AdsInitThread(ads).start();
                    }
                    this.logoStep = 1;
                }
                if (fadeState != null) {
                    Canvas target = canvas;
                    AssetBank sprites = imageBank;
                    target.drawImage(sprites.loadImage(6), 0, 0);
                    // Logo fades out, holds, then fades back in
                    switch (RandomSource.state) {
                        case 0:
                            RandomSource.state = 10;
                            RandomSource.alpha = 255;
                            break;
                        case 10:
                            if ((RandomSource.alpha -= 30) <= 0) {
                                RandomSource.alpha = 0;
                                RandomSource.state = 20;
                                RandomSource.timer = 30;
                            }
                            break;
                        case 20:
                            if (--RandomSource.timer <= 0) {
                                RandomSource.state = 30;
                            }
                            break;
                        case 30:
                            if ((RandomSource.alpha += 30) >= 255) {
                                RandomSource.alpha = 255;
                                RandomSource.state = 35;
                                RandomSource.timer = 30;
                                RandomSource.flags |= 1;
                            }
                            break;
                        case 35:
                            if (--RandomSource.timer <= 0) {
                                RandomSource.state = 100;
                            }
                            break;
                        default:
                            break;
                    }
                    ImageAsset logo = sprites.loadImage(3);
                    target.drawImage(logo, (Canvas.screenWidth - logo.getWidth()) / 2, (Canvas.screenHeight - logo.getHeight()) / 2);
                    // The alpha applies only to overlay image 1. It is reset to 255 so later draws
                    // are opaque.
                    target.setAlpha(RandomSource.alpha);
                    target.drawImage(sprites.loadImage(1), 0, 0);
                    target.setAlpha(255);
                    int flags = RandomSource.flags;
                    // A zero entry advances sequenceIndex and rearms the timer. Reaching index 8
                    // sets flag bit 2 and stops the sequence, so the table needs at least 8
                    // entries. A non-zero entry counts the timer down and sends the index back to
                    // 0 when it expires.
                    if ((flags & 2) == 0) {
                        int[] sequence = RandomSource.sequence;
                        int index = RandomSource.sequenceIndex;
                        if (sequence[index] == 0) {
                            int nextIndex = RandomSource.sequenceIndex = index + 1;
                            RandomSource.sequenceTimer = 30;
                            if (nextIndex == 8) {
                                RandomSource.flags = flags | 2;
                                RandomSource.sequenceIndex = 0;
                            }
                        } else {
                            int timer = RandomSource.sequenceTimer;
                            if (timer > 0) {
                                RandomSource.sequenceTimer = timer - 1;
                            }
                            if (RandomSource.sequenceTimer == 0) {
                                RandomSource.sequenceIndex = 0;
                            }
                        }
                    }
                }
            }
            drawEntries();
            // Drawn after the state switch so the score or board overlays that screen.
            if (nextState == 12) {
                int sub = subState;
                if (sub == 8) {
                    drawPauseMenu();
                } else if (sub == 18) {
                    drawSoundSettings();
                }
            }
            screenManager.update();
        }
        CardHelper.frameTimer++;
        drawTouchPad();
        if (networkUp != 0) {
            bannerHeight = adManager.bannerHeight;
            // Refreshes when the seconds since the last refresh, taken modulo 60, exceed 10. 75 s
            // gives 15 and refreshes; 65 s gives 5 and waits.
            if ((System.currentTimeMillis() - lastRefreshTime) / 1000L % 60L > 10L) {
                AdManager ads = adManager;
                // While initialized with a medium ad shown, nothing is refreshed and
                // lastRefreshTime keeps its old value.
                if (!ads.initialized || !ads.mediumShown) {
                    if (ads.adLoadState < 3) {
                        ads.showBannerAsync();
                        // The ad height takes the value copied from bannerHeight above.
                        canvas.setAdHeight(bannerHeight);
                    } else {
                        ads.hideBannerAsync();
                        canvas.setAdHeight(0);
                    }
                    lastRefreshTime = System.currentTimeMillis();
                }
            }
            if (adManager.isBannerReady()) {
                // While the banner is ready, slowFrames counts frames under 8 fps and wraps to 0
                // once past 30.
                if (frameCounter.getFps() < 8) {
                    slowFrames++;
                }
                if (slowFrames > 30) {
                    slowFrames = 0;
                }
                AdManager ads = adManager;
                if (ads.adLoadState < 3) {
                    canvas.setAdHeight(bannerHeight);
                } else {
                    ads.hideBannerAsync();
                    canvas.setAdHeight(0);
                }
            } else {
                canvas.setAdHeight(0);
            }
        }
    }

	@Override
	public final void onDrawFrame(GL10 gl) {
		if (!paused) {
			frameCounter.update();
			// Input and game logic run only while the canvas is not suspended and lifecyclePhase is 2;
			// otherwise only the frame counter advances.
			if (!Canvas.suspended && lifecyclePhase == 2) {
				InputController input = inputController;
				long now = FrameCounter.lastFrameTime;
				int[] keyMap = InputController.touchHitMap;
				// Physical keyMap slots 0..16 feed logical keys 7..23, so keyMap needs at least 17
				// entries. Slots 10 and 11 go to 18 and 17, crossed on purpose relative to the
				// rest.
				input.updateKey(now, 7, input.isFlagged(keyMap[0]));
				input.updateKey(now, 8, input.isFlagged(keyMap[1]));
				input.updateKey(now, 9, input.isFlagged(keyMap[2]));
				input.updateKey(now, 10, input.isFlagged(keyMap[3]));
				input.updateKey(now, 11, input.isFlagged(keyMap[4]));
				input.updateKey(now, 12, input.isFlagged(keyMap[5]));
				input.updateKey(now, 13, input.isFlagged(keyMap[6]));
				input.updateKey(now, 14, input.isFlagged(keyMap[7]));
				input.updateKey(now, 15, input.isFlagged(keyMap[8]));
				input.updateKey(now, 16, input.isFlagged(keyMap[9]));
				input.updateKey(now, 18, input.isFlagged(keyMap[10]));
				input.updateKey(now, 17, input.isFlagged(keyMap[11]));
				input.updateKey(now, 19, input.isFlagged(keyMap[12]));
				input.updateKey(now, 20, input.isFlagged(keyMap[13]));
				input.updateKey(now, 21, input.isFlagged(keyMap[14]));
				input.updateKey(now, 22, input.isFlagged(keyMap[15]));
				input.updateKey(now, 23, input.isFlagged(keyMap[16]));
				Scene currentScene = messageRenderer;
				int flags = currentScene.flags;
				// Flag 0x1000000 skips all of this scene input, including the countdown below;
				// 0x400 blocks only keys, so the countdown still runs.
				if ((0x1000000 & flags) == 0) {
					int confirm;
					int moved;
					if ((flags & 0x400) == 0) {
						moved = !Scene.inputController.isActive(19) && !Scene.inputController.isActive(9) ? 0 : 1;
						if (Scene.inputController.isActive(20) || Scene.inputController.isActive(15)) {
							moved = 1;
						}
						if (Scene.inputController.isActive(21) || Scene.inputController.isActive(11)) {
							moved = 1;
						}
						if (Scene.inputController.isActive(22) || Scene.inputController.isActive(13)) {
							moved = 1;
						}
						if (Scene.inputController.isPressedOnce(10) || Scene.inputController.isPressedOnce(23)) {
							confirm = 1;
							moved = 1;
						} else {
							confirm = 0;
						}
					} else {
						moved = 0;
						confirm = 0;
					}
					// Reaching the time limit counts as a confirm.
					long limit = currentScene.time;
					// A limit of zero or less turns the countdown off. lastTime counts one per
					// frame and stops at the limit, so from then on every frame counts as a
					// confirm until something resets it.
					if (limit > 0L) {
						long elapsed = currentScene.lastTime;
						if (elapsed >= limit) {
							confirm = 1;
							moved = 1;
						} else {
							currentScene.lastTime = elapsed + 1L;
						}
					}
					// 0x20000 is only ever set here, never cleared.
					if (moved == 1) {
						currentScene.flags |= 0x20000;
					}
					int flags2 = currentScene.flags;
					// Either 0x4000000 or 0x10000000 turns a confirm into 0x8000000.
					if ((0x4000000 & flags2) != 0 && confirm == 1) {
						currentScene.flags = flags2 | 0x8000000;
					}
					int flags3 = currentScene.flags;
					if ((0x10000000 & flags3) != 0 && confirm == 1) {
						currentScene.flags = flags3 | 0x8000000;
					}
				}
				// Leaving this block with break still runs update, draw and flag clearing below.
				menu:
				{
					if (canContinue) {
						// Menu input is read only while tick is exactly 20.
						if (titleState == 20) {
							boolean decide;
							if (fading) {
								// Logical key for each slot 0..6. A key for a slot that is not
								// highlighted moves the highlight; the key for the highlighted
								// slot confirms it.
								int[] cursorKeys = {12, 10, 7, 17, 14, 8, 16};
								int slot = 0;
								while (slot < 7) {
									if (!inputController.isPressedOnce(cursorKeys[slot])) {
										slot++;
										continue;
									}
									cursorPos = slot;
									if (highlightedItem != slot) {
										highlightedItem = slot;
										soundPlayer.playEffect(14);
									} else {
										soundPlayer.playEffect(15);
										confirmed = true;
									}
									break;
								}
								// A confirm takes effect only on the frame where stepCounter
								// reaches 4, which is then reset to 0.
								if (confirmed && ++stepCounter > 3) {
									stepCounter = 0;
									decide = true;
								} else {
									decide = false;
								}
								// Wraps at both ends, so menuItemCount must be at least 1 here.
								if ((inputController.isRepeating(21, keyRepeatInterval) || inputController.isRepeating(11, keyRepeatInterval)) && --cursorPos < 0) {
									cursorPos = menuItemCount - 1;
								}
								if ((inputController.isRepeating(22, keyRepeatInterval) || inputController.isRepeating(13, keyRepeatInterval)) && ++cursorPos > menuItemCount - 1) {
									cursorPos = 0;
								}
							} else {
								if (!inputController.isRepeating(19, keyRepeatInterval) && !inputController.isRepeating(9, keyRepeatInterval)) {
									if (inputController.isRepeating(20, keyRepeatInterval) || inputController.isRepeating(15, keyRepeatInterval)) {
										// Adding menuItemCount before the modulo keeps the result in
										// range when it drops below 0; a menuItemCount of 0 would
										// throw.
										cursorPos = (cursorPos + 1 + menuItemCount) % menuItemCount;
										cursorMoved = true;
									}
								} else {
									cursorPos = (cursorPos - 1 + menuItemCount) % menuItemCount;
									cursorMoved = true;
								}
								decide = false;
							}
							if (!fading) {
								// Key 10 goes back to scene playScene and skips the decide
								// handling this frame.
								if (inputController.isPressedOnce(10)) {
									changeScene(playScene, false);
									cursorMoved = true;
									break menu;
								}
								if (hasConfirmInput()) {
									decide = true;
								}
							}
							if (decide) {
								cursorMoved = true;
								if (fading) {
									// Maps the highlighted slot to an action; for example slot 1
									// gives action 5. Slot 6 has no entry on the menu and no action.
									int actionId = (new int[]{0, 5, 1, 2, 3, 4, -1})[cursorPos];
									if (actionId == 0) {
										for (int k = 0; k < levelResults.length; k++) {
											levelResults[k] = 0;
										}
										subState = 2;
										stageIndex = 0;
										turnFlag = 0;
										freeMatch = false;
										loadSave = false;
										delayTicks = 1;
										titleState = 80;
									} else if (actionId == 1) {
										changeScene(playScene, true);
										freeMatch = false;
										loadSave = true;
										initGame();
									} else if (actionId == 2) {
										titleState = 95;
										delayTicks = 1;
										waitFrames = 2;
									} else if (actionId == 3) {
										titleState = 60;
										stepCounter = 0;
										animSpeed = -1;
										layoutButtons();
									} else if (actionId == 4) {
										if (!paused) {
											activity.finish();
										}
									} else if (actionId == 5) {
										subState = 4;
										stageIndex = 5;
										turnFlag = 0;
										freeMatch = true;
										loadSave = false;
										changeScene(playScene, true);
										cursorPos = 0;
										nextState = 11;
										subState = 5;
										stageIndex = 0;
										for (int k = 0; k < 3; k++) {
											opponentIds[k] = -1;
										}
										chosenCount = 0;
										focusedSlot = 0;
										buttonIndex = 0;
										waitFrames = 10;
										padVisible = false;
										int[] extraKeys = new int[10];
										extraKeys[0] = 10;
										extraKeys[1] = 8;
										extraKeys[2] = 9;
										extraKeys[3] = 11;
										extraKeys[4] = 12;
										extraKeys[5] = 13;
										extraKeys[6] = 14;
										extraKeys[7] = 15;
										extraKeys[8] = 16;
										inputController.setExtraKeys(extraKeys);
										// Hit areas 1-4 are the first row and 7-9 the second, 80
										// px apart; for example, left + 20 + 37 = left + 57, then
										// left + 137. The second row is shifted 30 px right and
										// 100 px lower. Area 0 has zero size, and area 10 stays
										// zero.
										int[] hitX = new int[11];
										int[] hitY = new int[11];
										int[] hitW = new int[11];
										int[] hitH = new int[11];
										hitX[0] = -Canvas.screenWidth;
										hitY[0] = Canvas.screenHeight;
										hitH[0] = 0;
										hitW[0] = 0;
										int left = Canvas.viewLeft;
										hitX[1] = left + 20 + 37;
										int top = Canvas.viewTop;
										int firstRowY = top + 40 + 47;
										hitY[1] = firstRowY;
										hitW[1] = 37;
										hitH[1] = 47;
										hitX[2] = left + 100 + 37;
										hitY[2] = firstRowY;
										hitW[2] = 37;
										hitH[2] = 47;
										hitX[3] = left + 180 + 37;
										hitY[3] = firstRowY;
										hitW[3] = 37;
										hitH[3] = 47;
										hitX[4] = left + 260 + 37;
										hitY[4] = firstRowY;
										hitW[4] = 37;
										hitH[4] = 47;
										hitX[7] = left + 50 + 37;
										int secondRowY = top + 140 + 47;
										hitY[7] = secondRowY;
										hitW[7] = 37;
										hitH[7] = 47;
										hitX[8] = left + 130 + 37;
										hitY[8] = secondRowY;
										hitW[8] = 37;
										hitH[8] = 47;
										hitX[9] = left + 210 + 37;
										hitY[9] = secondRowY;
										hitW[9] = 37;
										hitH[9] = 47;
										int right = left + screenWidth;
										hitX[5] = right - 54;
										// Both bottom buttons sit 35 px above the bottom of the
										// visible screen.
										int bottomY = hitY[5] = top + screenHeight - 35;
										hitW[5] = 57;
										hitH[5] = 35;
										hitX[6] = right - 230 + 57;
										hitY[6] = bottomY;
										hitW[6] = 57;
										hitH[6] = 35;
										canvas.setButtonRects(hitX, hitY, hitW, hitH);
										inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
										choice = 0;
									}
								}
							}
						}
					} else if (!isOver) {
						int currentState = nextState;
						if (currentState == 20) {
							if (resultType == 20) {
								resultType = 0;
								changeScene(homeScreen, false);
							} else if ((inputController.isPressedOnce(23) || inputController.isPressedOnce(17)) && padVisible) {
								resultType = 20;
								delayTicks = 1;
							}
						}
					}
				}
				update();
				renderFrame(gl);
				// Cleared only after update and drawing, the last readers of this frame's input.
				inputController.clearDirtyFlags();
			}
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		GirlsCard13Lite owner = activity;
		owner.surfaceWidth = width;
		owner.surfaceHeight = height;
		Canvas.surfaceWidth = width;
		Canvas.surfaceHeight = height;
		Canvas.drawHeight = height;
		// Logical resolution is 480x320. screenWidth and screenHeight must be read after
		// setViewport and resetProjection.
		canvas.setViewport(gl, activity.surfaceWidth, activity.surfaceHeight, 480, 320);
		canvas.resetProjection();
		screenWidth = Canvas.viewWidth;
		screenHeight = Canvas.viewHeight;
		try {
			if (adManager != null) {
				canvas.setAdHeight(0);
				if (adManager.isBannerReady()) {
					AdManager banner = adManager;
					// Once adLoadState reaches 3, the banner is hidden and the ad height set to 0;
					// before that, it is bannerHeight.
					if (banner.adLoadState >= 3) {
						banner.hideBannerAsync();
						canvas.setAdHeight(0);
					} else {
						canvas.setAdHeight(bannerHeight);
					}
				} else {
					canvas.setAdHeight(0);
				}
			}
		} catch (Exception exception) {
		}
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		canvas.initGl(gl, textureSet, activity.surfaceWidth, activity.surfaceHeight);
		canvas.resetProjection();
		screenWidth = Canvas.viewWidth;
		screenHeight = Canvas.viewHeight;
		if (lifecyclePhase == 1) {
			onPlayStateChange(2);
			// refreshStarted is never cleared here, so at most one 17 ms timer is started per instance,
			// even if the surface is recreated.
			if (!refreshStarted) {
				refreshStarted = true;
				new Timer().schedule(new RefreshTask(this), 0L, 17L);
			}
		}
	}

	/**
	 * Moves every card in seatRows[0] into hands[0] in row order and leaves 99, the empty marker,
	 * behind. hands[0] must hold the sum of rowLengths, and animValues must have an entry for every
	 * column index used.
	 */
	final void gatherRows() {
		int pickedCardIndex = 0;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < rowLengths[row]; col++) {
				hands[0][pickedCardIndex] = BoardTile.seatRows[0][row][col];
				BoardTile.seatRows[0][row][col] = 99;
				pickedCardIndex++;
				animValues[col] = 0;
			}
		}
	}

	/**
	 * Sorts one row by rank, then sorts each run of equal ranks by suit. Empty entries keep 99 as
	 * their key, so they sort after real ranks below 99. A row may hold at most 13 cards because
	 * sortKeys has 13 entries.
	 */
	final void sortRow(int[][] cardIds, int rowIdx) {
		int[] sortKeys = new int[13];
		int outerIdx = 0;
		for (int j = 0; j < cardIds[rowIdx].length; j++) {
			if (cardIds[rowIdx][j] != 99) {
				sortKeys[j] = cardRankValue[cardIds[rowIdx][j]];
			} else {
				sortKeys[j] = cardIds[rowIdx][j];
			}
		}
		CardHelper.quickSortPaired(sortKeys, cardIds[rowIdx], 0, cardIds[rowIdx].length - 1);
		// Runs of equal rank are sorted by suit.
		for (; outerIdx < handSize[rowIdx] - 1; outerIdx++) {
			sortKeys[outerIdx] = cardSuitOrder[cardIds[rowIdx][outerIdx]];
			int innerIdx = 1;
			// A run is looked for among at most the next four cards after outerIdx.
			while (innerIdx < 5) {
				int nextIdx = outerIdx + innerIdx;
				int[] ranks = cardRankValue;
				if (nextIdx < handSize[rowIdx] && ranks[cardIds[rowIdx][outerIdx]] == ranks[cardIds[rowIdx][nextIdx]]) {
					sortKeys[nextIdx] = cardSuitOrder[cardIds[rowIdx][nextIdx]];
					innerIdx++;
					continue;
				}
				if (innerIdx > 1) {
					nextIdx--;
					CardHelper.quickSortPaired(sortKeys, cardIds[rowIdx], outerIdx, nextIdx);
					innerIdx--;
					outerIdx += innerIdx;
				}
				break;
			}
		}
		layoutRow(rowIdx);
	}

	final void applyHudLayout() {
		controlMode = 2;
		int[] localHitX = new int[10];
		int[] localHitY = new int[10];
		int[] localHitW = new int[10];
		int[] localHitH = new int[10];
		layoutHud(localHitX, localHitY, localHitW, localHitH);
		canvas.setButtonRects(localHitX, localHitY, localHitW, localHitH);
		inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
	}

	/**
	 * Each row owns 13 slots starting at rowIdx * 13. A card's place along the row is
	 * cardRankValue[slot]. Row 0 runs left to right at 33 px steps; row 2 runs right to left at 8
	 * px steps. Rows 1 and 3 run vertically at 8 px steps.
	 */
	final void layoutRow(int rowIdx) {
		int[] spacing = {33, 8, 8, 8};
		int[] baseX = new int[4];
		baseX[0] = 3;
		baseX[1] = 5;
		int viewWidth = Canvas.viewWidth;
		baseX[2] = viewWidth - 250;
		baseX[3] = viewWidth - 48;
		int[] baseY = new int[4];
		int viewHeight = Canvas.viewHeight;
		baseY[0] = viewHeight - 90;
		baseY[1] = 58;
		baseY[2] = 1;
		baseY[3] = viewHeight - 215;
		int[] rowKinds = {0, 1, 2, 3};
		int center;
		if (rowIdx > 0) {
			// Offset for rows other than 0; for example, 5 cards give (33 - 10) / 2 = 11, and 13
			// cards give 3.
			center = (33 - handSize[rowIdx] * 2) / 2;
		} else {
			center = 0;
		}
		int slot;
		int firstIdx = slot = rowIdx * 13;
		for (; slot < handSize[rowIdx] + firstIdx; slot++) {
			BoardTile[] slots = boardTiles;
			slots[slot].owner = rowIdx;
			int[] ranks = cardRankValue;
			int[][] ids = hands;
			slots[slot].rank = ranks[ids[rowIdx][ranks[slot]]];
			slots[slot].suit = cardSuitOrder[ids[rowIdx][ranks[slot]]];
			slots[slot].kind = rowKinds[rowIdx];
			// Even kinds run horizontally, odd ones vertically.
			if (rowKinds[rowIdx] % 2 == 0) {
				if (rowIdx == 0) {
					slots[slot].posX = ranks[slot] * spacing[rowIdx] + baseX[rowIdx] + center;
				} else if (rowIdx == 2) {
					slots[slot].posX = baseX[rowIdx] - ranks[slot] * spacing[rowIdx] + center;
				}
				slots[slot].posY = baseY[rowIdx];
			} else {
				slots[slot].posX = baseX[rowIdx];
				if (rowIdx == 1) {
					slots[slot].posY = ranks[slot] * spacing[rowIdx] + baseY[rowIdx] + center;
				} else if (rowIdx == 3) {
					slots[slot].posY = baseY[rowIdx] - ranks[slot] * spacing[rowIdx] + center;
				}
			}
			slots[slot].sortKey = ranks[slot];
			if (rowIdx != 0) {
				// Flag 16 marks every row except row 0.
				slots[slot].flags = 16;
			}
		}
	}

	final void layoutSummary() {
		padVisible = false;
		int[] extraKeys = new int[9];
		extraKeys[0] = 10;
		extraKeys[1] = 8;
		extraKeys[2] = 9;
		extraKeys[3] = 11;
		extraKeys[4] = 12;
		inputController.setExtraKeys(extraKeys);
		int[] localHitX = new int[10];
		int[] localHitY = new int[10];
		int[] localHitW = new int[10];
		int[] localHitH = new int[10];
		localHitX[0] = -Canvas.screenWidth;
		localHitY[0] = Canvas.screenHeight;
		localHitH[0] = 0;
		localHitW[0] = 0;
		int left = Canvas.viewLeft;
		int[] sizes = handSize;
		// Hit area 1 spans half of row 0's width; for example, 13 cards give (13 * 33 + 34) / 2 =
		// 231.
		localHitX[1] = (sizes[0] * 33 + 34) / 2 + left;
		int top = Canvas.viewTop;
		localHitY[1] = Canvas.viewHeight + top - 40;
		localHitW[1] = (sizes[0] * 33 + 34) / 2;
		localHitH[1] = 45;
		localHitX[2] = DrawHelper.sum(Canvas.viewWidth >> 1, left, -50, 54);
		localHitY[2] = top + 60 + 39;
		localHitW[2] = 54;
		localHitH[2] = 39;
		localHitX[3] = left + 100 + 81;
		int buttonY = localHitY[3] = DrawHelper.sum(top, 65, 75, 39);
		localHitW[3] = 75;
		localHitH[3] = 39;
		localHitX[4] = left + 250 + 81;
		localHitY[4] = buttonY;
		localHitW[4] = 75;
		localHitH[4] = 39;
		localHitX[5] = left + screenWidth - 37;
		localHitY[5] = top + 25;
		localHitW[5] = 37;
		localHitH[5] = 25;
		canvas.setButtonRects(localHitX, localHitY, localHitW, localHitH);
		inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
	}

	/**
	 * Uses slots from 52 on, after the four 13-slot rows. CardHelper.placedCount ends as the count of
	 * non-empty entries. Empty entries (99) are still indexed into cardRankValue and
	 * cardSuitOrder, so both need an entry at 99.
	 */
	final void layoutSprites() {
		int[] rowX = {(Canvas.viewWidth >> 1) - 50, 100, 250};
		int[] rowY = {53, 133, 133};
		int cardIndex = 52;
		CardHelper.placedCount = 0;
		for (int row = 0; row < 3; row++) {
			for (int k = 0; k < rowLengths[row]; k++) {
				if (BoardTile.seatRows[0][row][k] != 99) {
					CardHelper.placedCount++;
				}
				boardTiles[cardIndex].flags = 32;
				boardTiles[cardIndex].rank = cardRankValue[BoardTile.seatRows[0][row][k]];
				boardTiles[cardIndex].suit = cardSuitOrder[BoardTile.seatRows[0][row][k]];
				// Cards step 16 px; for example, the third card of row 1 sits at x = 2 * 16 + 109
				// = 141.
				boardTiles[cardIndex].posX = k * 16 + (rowX[row] + 9);
				boardTiles[cardIndex].posY = rowY[row];
				cardIndex++;
			}
		}
	}

    final void layoutMenu() {
        padVisible = false;
        int[] keys = new int[9];
        keys[0] = 10;
        if (freeMatch) {
            keys[1] = 8;
            keys[2] = 9;
            keys[3] = 11;
            keys[4] = 13;
        }
        inputController.setExtraKeys(keys);
        int[] xs = new int[10];
        int[] ys = new int[10];
        int[] widths = new int[10];
        int[] heights = new int[10];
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
        if (freeMatch) {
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
        canvas.setButtonRects(xs, ys, widths, heights);
        inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
    }

    final void layoutHud(int[] xs, int[] ys, int[] widths, int[] heights) {
        setButtonIds();
        xs[0] = 67;
        int screenHeight = Canvas.screenHeight;
        ys[0] = DrawHelper.sum(screenHeight, -100, 15, 18);
        heights[0] = 130;
        widths[0] = 130;
        int screenWidth = Canvas.screenWidth;
        xs[1] = screenWidth - 51 + 9;
        ys[1] = DrawHelper.sum(screenHeight, -143, 15, 28);
        widths[1] = 37;
        heights[1] = 47;
        xs[2] = screenWidth - 146 + 31;
        int lowerRow = ys[2] = DrawHelper.sum(screenHeight, -68, 15, 16);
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
        padVisible = false;
        int[] keys = new int[9];
        keys[0] = 10;
        keys[1] = 8;
        inputController.setExtraKeys(keys);
        int[] xs = new int[10];
        int[] ys = new int[10];
        int[] widths = new int[10];
        int[] heights = new int[10];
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
        int count = turnFlag;
        if (count == 16) {
            xs[2] = left + 229;
            ys[2] = top + Canvas.viewHeight - 40;
            widths[2] = 229;
            heights[2] = 40;
        } else if (count == 15) {
            xs[2] = buttonX;
            ys[2] = DrawHelper.sum(middle, -80, -60, 20);
            widths[2] = 56;
            heights[2] = 20;
        }
        canvas.setButtonRects(xs, ys, widths, heights);
        inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
    }

    final void addEntry(Button button) {
        // The list holds at most 64 entries; any entry added after that is dropped without notice.
        if (this.effectCount < 64) {
            this.effects[this.effectCount++] = button;
        }
    }

    final void layoutBoard() {
        padVisible = false;
        int[] keys = new int[9];
        keys[0] = 10;
        keys[1] = 8;
        inputController.setExtraKeys(keys);
        int[] xs = new int[10];
        int[] ys = new int[10];
        int[] widths = new int[10];
        int[] heights = new int[10];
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
        canvas.setButtonRects(xs, ys, widths, heights);
        inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
    }

    final void checkNetwork() {
        AdManager manager = adManager;
        // The banner height is read even when the network turns out to be down, so it holds the
        // last value given by the manager.
        bannerHeight = manager.bannerHeight;
        slowFrames = 0;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) manager.activity.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        // A null result means no active network. All three checks must pass before the banner is
        // shown; otherwise the ad height is set to 0.
        if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable())) {
            canvas.setAdHeight(0);
            adManager.hideBannerAsync();
            networkUp = 0;
            return;
        }
        networkUp = 1;
        // The refresh time is recorded only when the banner is shown.
        lastRefreshTime = System.currentTimeMillis();
        canvas.setAdHeight(bannerHeight);
        adManager.showBannerAsync();
    }

    final void layoutDialog() {
        padVisible = false;
        int[] keys = new int[9];
        // Unused key slots stay 0 because a new int array starts zeroed.
        keys[0] = 10;
        keys[1] = 8;
        keys[2] = 11;
        inputController.setExtraKeys(keys);
        int[] xs = new int[10];
        int[] ys = new int[10];
        int[] widths = new int[10];
        int[] heights = new int[10];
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
        canvas.setButtonRects(xs, ys, widths, heights);
        inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
    }

    final void resetGame() {
        nextState = 11;
        subState = 11;
        stageIndex = 0;
        turnFlag = 10;
        int[] offsets = this.spriteX;
        offsets[1] = 40;
        this.spriteY[1] = 320;
        offsets[2] = 0;
        offsets[3] = Canvas.viewWidth;
        // Only the first 8 card states are cleared, so effectValues needs at least 8 entries.
        for (int i = 0; i < 8; i++) {
            this.effectValues[i] = 0;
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
        this.spriteX[4] = 0;
        this.layoutDialog();
        this.stepCounter = 0;
    }

    final void changeScene(int scene, boolean fading) {
        this.controlMode = 2;
        this.cursorMoved = true;
        this.fading = fading;
        cursorPos = 0;
        this.confirmed = false;
        this.stepCounter = 0;
        // Re-entering the current scene only resets the delay counters and leaves the layout,
        // canContinue and isOver untouched.
        if (scene == playScene) {
            this.titleState = 9999;
            this.delayTicks = 0;
            return;
        }
        this.canContinue = true;
        if (fading) {
            this.highlightedItem = 0;
            this.padVisible = false;
            int[] keys = new int[10];
            keys[0] = 12;
            keys[1] = 10;
            keys[2] = 7;
            keys[3] = 17;
            keys[4] = 14;
            keys[5] = 8;
            keys[6] = 16;
            keys[7] = 9;
            inputController.setExtraKeys(keys);
            int[] xs = new int[10];
            int[] ys = new int[10];
            int[] widths = new int[10];
            int[] heights = new int[10];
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
            // button 6 (key 8, the quit entry) is the picture at the bottom left of the menu
            xs[6] = Canvas.viewLeft + 60;
            ys[6] = Canvas.viewTop + Canvas.viewHeight - 20;
            widths[6] = 50;
            heights[6] = 20;
            canvas.setButtonRects(xs, ys, widths, heights);
            inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
            this.titleState = 0;
            cursorPos = 0;
            menuItemCount = 7;
            keyRepeatInterval = 2;
        } else {
            // The scene is not faded, so a load is flagged and a 20-tick delay is set instead of a
            // new button layout.
            isOver = true;
            this.cursorMoved = false;
            this.titleState = 20;
            keyRepeatInterval = 2;
        }
    }

    // Draws the visible entries from the last added to the first.
    final void drawEntries() {
        int i = this.effectCount - 1;
        for (; i >= 0; i--) {
            Button entry = this.effects[i];
            if (entry != null && (entry.flags & 0x100) == 0) {
                int x = entry.x;
                int y = entry.y;
                cardRenderer.decodeStep(entry.card);
                short id;
                int offsetY;
                // Only in state 11/6, ids 1001..1014 are shifted down: 1001 by 4, or by 20 when it
                // sits below mid-view; 1002..1014 by 20. Every other entry gets no shift.
                if (nextState == 11 && subState == 6 && (id = entry.card.image) >= 1001 && id <= 1014) {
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
                        level = entry.slot;
                        if (drawn >= counts[level]) {
                            break;
                        }
                        int drawX = drawn * 16 + x;
                        int drawY = y + offsetY;
                        canvas.drawImage(imageBank.loadImage(157), drawX, drawY);
                        drawCardImage(entry.card, drawX, drawY, 0, 0);
                        drawn++;
                    }
                    CardHelper.drawCardFrame(drawn * 16 + (x - 21), y + offsetY, level, canvas, imageBank);
                    continue;
                }
                // Entries with flag 0x800 pass 2 instead of 0 as the fourth argument to
                // drawCardImage.
                if ((flags & 0x800) != 0) {
                    drawCardImage(entry.card, x, y + offsetY, 2, 0);
                } else {
                    drawCardImage(entry.card, x, y + offsetY, 0, 0);
                }
            }
        }
    }

    /**
     * Returns 1 when money[0] <= 0, 2 when any of entries 1..3 is <= 0, and 0 when all
     * four are positive.
     */
    final int findBankruptSide() {
        for (int i = 0; i < 4; i++) {
            if (money[i] <= 0) {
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

    final void setWaitFrames(int waitFrames) {
        this.waitFrames = waitFrames;
    }

    final class CardCell {
        CardCell() {
        }

        /**
         * Tries the four candidates in order and stops at the first match. The first two need
         * freeSlot to equal 0 or 1 respectively; for the last two the side check always passes.
         * selectedCard is set even when nothing matches and 0 is returned.
         */
        final int place(int card) {
            int[] slots = {2, 5, 6, 7};
            GameRenderer.this.selectedCard = card;
            for (int i = 0; i < 4; i++) {
                int side = i >= 2 ? CardHelper.freeSlot : i;
                // The slots array is read through handTypeRows, so handTypeRows needs at
                // least 8 entries.
                if (GameRenderer.this.workValues[GameRenderer.handTypeRows[slots[i]]] > 0
                        && CardHelper.freeSlot == side) {
                    GameRenderer.stageIndex = 0;
                    GameRenderer.turnFlag = 11;
                    if (i == 0) {
                        GameRenderer.soundPlayer.playEffect(7);
                        GameRenderer game = GameRenderer.this;
                        game.badgeType = 3;
                        game.revealedPlayer = game.selectedCard;
                    } else if (i == 1) {
                        GameRenderer.soundPlayer.playEffect(7);
                        GameRenderer game = GameRenderer.this;
                        game.badgeType = 4;
                        game.revealedPlayer = game.selectedCard;
                    } else if (i == 2) {
                        GameRenderer.soundPlayer.playEffect(7);
                        GameRenderer game = GameRenderer.this;
                        game.badgeType = 2;
                        game.revealedPlayer = game.selectedCard;
                    } else {
                        GameRenderer.soundPlayer.playEffect(7);
                        GameRenderer game = GameRenderer.this;
                        game.badgeType = 7;
                        game.revealedPlayer = game.selectedCard;
                    }
                    GameRenderer game = GameRenderer.this;
                    game.animState = 1;
                    game.waitFrames = 15;
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Records the lifecycle phase in lifecyclePhase: 0 paused, 1 created, 2 running, 3 stopped. Logic
     * runs only while it is 2. Pausing also pauses the sound and running resumes it; the callers
     * of 3 stop all sound themselves.
     */
    public final void onPlayStateChange(int phase) {
        lifecyclePhase = phase;
        if (phase == 0) {
            soundPlayer.pause();
        } else if (phase == 2) {
            soundPlayer.resume();
        }
    }

    /**
     * Handler message 8, on the UI thread: shows the interstitial ad. The ad manager reports
     * phase 0 before it shows and its callback reports 2 when the ad closes.
     */
    final void processPending() {
        adManager.showInterstitial();
    }

    /**
     * Counts waitFrames down by one. Returns true while frames were left, so callers poll
     * !decrementWaitFrames() after setting waitFrames. It never goes below 0.
     */
    final boolean decrementWaitFrames() {
        if (waitFrames > 0) {
            waitFrames--;
            return true;
        }
        return false;
    }

    /**
     * Hands the stage intro to the drawing side: stageIndex 2 makes the draw start the fade-in
     * (then 3), and the logic waits until the fade has brought it back to 0.
     */
    final void waitForIntro() {
        stageIndex = 2;
    }

    /**
     * Touch layout of the info screen (titleState 60): area 1 is the 120x36 BACK image drawn at
     * (347, viewHeight - 42) and gives key 8. Area 0 is the usual empty pad area.
     */
    final void layoutButtons() {
        padVisible = false;
        int[] keys = new int[9];
        keys[0] = 8;
        inputController.setExtraKeys(keys);
        int[] xs = new int[10];
        int[] ys = new int[10];
        int[] widths = new int[10];
        int[] heights = new int[10];
        xs[0] = -Canvas.screenWidth;
        ys[0] = Canvas.screenHeight;
        // Areas are given as centre and half size.
        xs[1] = Canvas.viewLeft + 347 + 60;
        ys[1] = Canvas.viewTop + Canvas.viewHeight - 42 + 18;
        widths[1] = 60;
        heights[1] = 18;
        canvas.setButtonRects(xs, ys, widths, heights);
        inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
    }

    /**
     * Start of every hand: the hand's points start at 0 (a special hand goes to scoring without
     * the reveal, which clears them too), the effect list is emptied and the badge animation is
     * left idle, because the table draw runs updateSequence every frame.
     */
    final void resetTable() {
        for (int seat = 0; seat < 4; seat++) {
            totalScores[seat] = 0;
        }
        clearEffects();
        animState = 0;
        revealedPlayer = 100;
        inAnimation = false;
    }

    /**
     * Start of every hand: all four hands are emptied (99 marks an empty slot) until the deal
     * refills them.
     */
    final void resetPlayers() {
        for (int seat = 0; seat < 4; seat++) {
            for (int i = 0; i < 13; i++) {
                hands[seat][i] = 99;
            }
            handSize[seat] = 0;
        }
    }

    /**
     * Starts the transition that the deal waits for before the cards fly out one by one.
     */
    final void startDealAnimation() {
        screenManager.start(5);
    }

    /**
     * Puts the deal marker back on the pile with its animation restarted, just before the first
     * card moves.
     */
    final void prepareDeal() {
        dealMarker.reset();
    }

    /**
     * Bonus deal for the player's seat: takes n cards of hand kind from deck (7: a straight flush,
     * n = 5; 6: four of a kind, n = 4), marks them 99 in deck and writes them to
     * dealt[column + 4 * k]. The candidates are tried from a random one on. Returns n, or 0 with
     * nothing changed when no such set is left in deck.
     */
    final int placeRun(int[] deck, int[] dealt, int n, int column, int kind) {
        int[] codes = new int[5];
        int[] found = new int[5];
        // Straight flushes: 4 suits times 10 lowest ranks (A-5 up to 10-A). Fours: 13 ranks.
        int choices = kind == 7 ? 40 : 13;
        int first = randomIndex(choices);
        for (int t = 0; t < choices; t++) {
            int c = (first + t) % choices;
            int k = 0;
            for (; k < n; k++) {
                // Card code is suit * 13 + rank, rank 0 being the ace.
                codes[k] = kind == 7 ? c / 10 * 13 + (c % 10 + k) % 13 : k * 13 + c;
                found[k] = 0;
                while (found[k] < 52 && deck[found[k]] != codes[k]) {
                    found[k]++;
                }
                if (found[k] == 52) {
                    break;
                }
            }
            if (k == n) {
                for (k = 0; k < n; k++) {
                    deck[found[k]] = 99;
                    dealt[column + 4 * k] = codes[k];
                }
                return n;
            }
        }
        return 0;
    }

    /**
     * Picks which candidate of pattern column handType the AI tries: the one whose cards have the
     * highest rank sum, the ace counting 14. Candidate k is groups[handTypeRows[handType]][j * k ..
     * j * k + j - 1] with j = handTypeSizes[handType]; the entries are indices into hand. keys and order are
     * scratch for the keys and candidate numbers; hand and groups are left unchanged.
     */
    final int pickBestCandidate(int[] hand, int[][] groups, int count, int handType, int[] keys, int[] order, int[] spare) {
        int size = handTypeSizes[handType];
        int[] cells = groups[handTypeRows[handType]];
        for (int k = 0; k < count; k++) {
            int key = 0;
            for (int i = 0; i < size; i++) {
                int rank = cardRankValue[hand[cells[size * k + i]]];
                key += rank == 0 ? 14 : rank;
            }
            keys[k] = key;
            order[k] = k;
        }
        CardHelper.quickSortPaired(keys, order, 0, count - 1);
        return order[count - 1];
    }

    /**
     * Picks one of the given number of line variants at random for a speech balloon; the balloon
     * wraps the value around its variant count.
     */
    final int pickLineVariant(int variants) {
        return randomIndex(variants);
    }

    /**
     * Cue of the "VS" banner: 1 shown, 2 stopped at the centre, 3 gone. Its stop at the centre is
     * marked with the row sound.
     */
    final void setBanner(int step) {
        if (step == 2) {
            soundPlayer.playEffect(18);
        }
    }

    /**
     * One animation tick of the table markers (row and seat markers in the effect list), used
     * during the banner and at each row reveal.
     */
    final void animateCards() {
        updateEffects();
    }

    /**
     * Before the reveal: the player's rows go back to tiles 0..12 face up along the bottom, and
     * each opponent arranges its hand again (which flags a special hand for state 8) and shows
     * its 13 tiles face down at its seat.
     */
    final void layoutOpponents() {
        initCardSprites();
        for (int t = 0; t < 13; t++) {
            boardTiles[t].posY = Canvas.viewHeight - 92;
        }
        for (int seat = 1; seat < 4; seat++) {
            handSize[seat] = 13;
            arrangeHand(seat);
            layoutRow(seat);
        }
    }

    /**
     * End of a hand: each seat's points of the hand, times the value per point, go into its
     * running total, which the lobby shows and the save keeps.
     */
    final void recordResult() {
        for (int seat = 0; seat < 4; seat++) {
            money[seat] += totalScores[seat] * stakes.second;
        }
    }

    /**
     * Leaves the table when a hand ends. With a story seat out of money: the player's loss shows
     * the board of the levels so far and the lost dialog; an opponent's loss wins the level,
     * whose points the final board shows, and starts the next level's intro, or the ending after
     * the last level. Otherwise the lobby between hands offers to save and then deals again.
     */
    final void leaveGame() {
        loadSave = false;
        int out = freeMatch ? 0 : findBankruptSide();
        if (out == 1) {
            startStage(1);
        } else if (out == 2) {
            levelResults[levelIndex] = money[0];
            if (levelIndex + 1 < CardDefs.levelOpponents.length) {
                levelIndex++;
                nextState = 11;
                subState = 0;
                bannerTick = 30;
                layoutDialog();
            } else {
                nextState = 13;
                subState = 0;
            }
        } else {
            initGame();
        }
    }

    /**
     * Runs each frame while a badge animation owns the step (turnFlag 11). updateSequence sets
     * the next step when the badge ends; if no badge is running, the same step is set here so
     * the round cannot stall.
     */
    final void updateRound() {
        if (animState == 0 && !inAnimation) {
            if (badgeType == 1) {
                stageIndex = 12;
            } else if (badgeType == 5) {
                stageIndex = 7;
            } else if (badgeType == 6) {
                stageIndex = 13;
            } else {
                stageIndex = 1;
            }
        }
    }

    /**
     * Record screen (subState 11, set up by resetGame): the seats and their points stay shown
     * until key 8, the prompt at the bottom left, goes on to the lobby.
     */
    final void updateRecords() {
        if (inputController.isPressedOnce(8)) {
            soundPlayer.playEffect(16);
            loadSave = false;
            initGame();
        }
    }

    final void drawRecords() {
        drawLobby();
        canvas.drawRegion(imageBank.loadImage(10), 0, 30, 108, 30, 0, Canvas.viewHeight - 30);
    }

    /**
     * Draws the lobby (subState 10): the four seats with their points, and the save question with
     * its no (key 10, left) and yes (key 8, right) buttons while turnFlag is 1 or 2. Without a
     * save to continue (turnFlag 4) only the message box is drawn, growing to animSpeed rows.
     */
    final void drawLobby() {
        if (turnFlag == 4) {
            if (stageIndex >= 2) {
                Scene.drawWindowFrame((Canvas.viewWidth - 252) / 2, 63, 12, animSpeed, 0, 18);
                if (stageIndex == 3) {
                    String text = "\u6c92\u6709\u5b58\u6a94\u8cc7\u6599";
                    canvas.drawString(text, (Canvas.viewWidth - canvas.stringWidth(text)) >> 1,
                            (Canvas.viewHeight - Canvas.fontHeight) >> 1, Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
                }
            }
            return;
        }
        // Slots 0..2 are the opponents, drawn with colour modes 1..3; slot 3 is the player.
        for (int slot = 0; slot < 4; slot++) {
            CardSlot seat = cardSlots[slot];
            seat.update();
            cardRenderer.decodeStep(seat.decoder);
            drawCardImage(seat.decoder, seat.x, seat.y, 0, slot < 3 ? slot + 1 : 0);
        }
        if (turnFlag == 1 || turnFlag == 2) {
            String text = "\u662f\u5426\u5132\u5b58\u9032\u5ea6?";
            canvas.drawString(text, (Canvas.viewWidth - canvas.stringWidth(text)) >> 1,
                    Canvas.viewHeight - 23 - (Canvas.fontHeight >> 1), Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
            canvas.drawImage(imageBank.loadImage(9), 14, Canvas.viewHeight - 38);
            canvas.drawRegion(imageBank.loadImage(10), 0, 0, 108, 30, Canvas.viewWidth - 116, Canvas.viewHeight - 38);
        }
    }
}
