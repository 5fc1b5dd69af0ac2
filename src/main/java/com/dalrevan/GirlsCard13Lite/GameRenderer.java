package com.dalrevan.GirlsCard13Lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import app.engine.Canvas;
import app.engine.FrameCounter;
import app.engine.InputController;
import app.engine.SoundManager;
import engine.SoundPlayer;

import java.util.Random;

/**
 * GL renderer whose game state lives largely in static fields. Those fields are set once when the
 * class loads and are shared by every instance; constructing a new renderer does not reset them.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

	/**
	 * One way to lay out 13 cards in three rows. Each row has room for 5 cards, and per-row
	 * results sit at the same row index in the 3-entry arrays.
	 */
	final class Arrangement {
		int index;
		int bonus;
		int[] rowTypes = new int[3];
		int[] rowRanks = new int[3];
		int[][] rows = new int[3][5];
		int[] rowScores = new int[3];
		int[] cards = new int[13];
	}

	static Entry activeEntry;
	static int sharedCount1;
	static int sharedCount2;
	static int[] sharedTable1;
	static int[] sharedTable2;
	static boolean demoFlag;
	static int sharedIndex;
	public static Context appContext;
	static int sharedValue;
	static androidx.core.view.c0 sharedHelper;
	static GameStateMachine stateMachine;
	static MessageRenderer messageRenderer;
	public static boolean isDebugA;
	public static boolean isDebugB;
	public static boolean isDebugC;
	static int maxSprites;
	static SoundPlayer sharedSoundPlayer;
	static InputController inputController;
	static Canvas graphics;
	static FrameCounter frameCounter;
	static SpriteCache spriteCache;
	static CardHelper cardHelper;
	static SoundManager soundManager;
	static CardRecord[] cardRecords;
	static BoardTile[] boardTiles;
	static CardSlot[] cardSlots;
	static IntPair intPair;
	static IntPair[] intPairs;
	static CardStack cardStack;
	static BoardSolver boardSolver;
	static CardHelper[] cardHelpers;
	static CardData[][] cardDataGrid;
	static CardData cardDataA;
	static CardData cardDataB;
	static int[] sharedValues;
	static int sharedMode;
	static int[] sharedLimits;
	static int[][] sharedGrid;
	static boolean globalFlag;
	static int[] sharedRowValues;
	static int[] sharedPlayerValues;
	static int sharedCursor;
	static int[] sharedPlayerData;
	static int[][] sharedPairs;
	static final int[] sharedSizes;
	static final int[] sharedOrder2;
	static final int[] sharedSteps;
	static final int[] sharedSlots;
	static int sharedIndexA;
	static int sharedIndexB;
	static int sharedIndexC;
	static int sharedIndexD;
	static int[] sharedBuffer;
	static byte[] sharedSigns;
	static byte[] sharedBytes;
	public static int optionLevel;
	public static int optionMax;
	static int sharedCountA;
	static int sharedCountB;
	static int sharedCountC;
	static int sharedCountD;
	static int sharedCountE;
	static String siteUrl;
	static int[] sharedOrder;
	static final int highlightColor;
	static final int shadowColor;
	static final int[][] colorRows;
	public static long sharedTimestamp;

	int[][] cardMatrix;
	int[] cardBuffer;
	int[][] rowMatrix;
	int[] rowBuffer;
	int[] handBuffer;
	boolean touchActive;
	int stateTimer;
	int subState;
	int menuIndex;
	int selectionIndex;
	private AdManager engine;
	public ProgressDialog loadingDialog;
	int loadProgress;
	GirlsCard13Lite activity;
	public int animPhase;
	public boolean ready;
	public Handler handler;
	int pendingState;
	boolean animating;
	byte currentPhase;
	int cardCount;
	boolean showOptions;
	int bidAmount;
	int cursorRow;
	int cursorColumn;
	int targetIndex;
	float[] scaleFactors;
	int cardOverlay;
	int cardSelected;
	int wheelPhase;
	float scale;
	int discardFlag;
	int previewCard;
	boolean useFastAnim;
	int dealerCount;
	Effect[] effects;
	int[][] playerCards;
	int[] playerScores;
	int[] handTypes;
	int[] handRanks;
	int[][] positions;
	int positionCount;
	int[] history;
	int[][] playerRowScores;
	int[] playerTotals;
	int[] pairBuffer;
	Random random;
	StringBuffer textBuffer;
	GameTimer timer;
	final int cardLimit;
	boolean cancelled;
	boolean visible;
	boolean paused;
	IntPair localPair;
	TextPanel textPanelA;
	TextPanel textPanelB;
	final int[] directionMasks;
	final int[] directionFlags;
	final int[] directionImages;
	final int[] cardXOffsets;
	final int[] cardYOffsets;
	int directionIndex;
	int directionStep;
	FrameTimer fadeState;
	boolean firstFrame;
	int frameCount;
	int touchedIndex;
	final int[] iconIds;
	final int[] pressedIconIds;
	int[] playerOrder;
	boolean dialogShown;
	int dialogTimer;
	int dialogX;
	int dialogY;
	boolean menuOpen;
	int menuTimer;
	int menuX;
	int menuY;
	boolean scrolling;
	int scrollTimer;
	int scrollX;
	int scrollY;
	int[] buttonX;
	int[] buttonY;
	int[] buttonActions;
	int buttonIndex;
	int buttonTimer;
	int[] buttonIcons;
	final int[] seatX;
	final int[] seatY;
	int seatIndex;
	int seatTimer;
	byte seatState;
	final byte[] seatImages;
	int[] effectValues;
	int[] playerFlags;
	int winCount;
	int loseCount;
	int drawCount;
	int totalScore;
	int bestScore;
	int roundCount;
	int selectedIndex;
	boolean hintShown;
	boolean autoPlay;
	float alpha;
	boolean fading;
	int[] handCards;
	byte sortMode;
	byte speedMode;
	int volume;
	int[] recentScores;
	int[] rankOrder;
	int[] turnOrder;
	boolean gameOver;
	int messageTimer;
	int messageIndex;
	int cardWidth;
	int scrollOffset;

	static {
		sharedHelper = new androidx.core.view.c0();
		stateMachine = new GameStateMachine();
		messageRenderer = new MessageRenderer();
		isDebugA = false;
		isDebugB = false;
		isDebugC = false;
		maxSprites = 20;
		sharedSoundPlayer = new SoundPlayer();
		inputController = new InputController();
		graphics = new Canvas();
		frameCounter = new FrameCounter();
		spriteCache = new SpriteCache();
		cardHelper = new CardHelper();
		// soundManager takes graphics, so graphics must be created before this line.
		soundManager = new SoundManager(graphics);
		// Object arrays here start with every slot null. Only the arrays are created, not their
		// elements.
		cardRecords = new CardRecord[20];
		Object messageState = MessageRenderer.state;
		boardTiles = new BoardTile[104];
		cardSlots = new CardSlot[4];
		intPair = new IntPair();
		intPairs = new IntPair[5];
		cardStack = new CardStack();
		boardSolver = new BoardSolver();
		cardHelpers = new CardHelper[3];
		cardDataGrid = new CardData[4][3];
		cardDataA = new CardData();
		cardDataB = new CardData();
		sharedValues = new int[12];
		sharedMode = 2;
		sharedLimits = new int[]{12, 0, 0, 0};
		sharedGrid = new int[4][3];
		globalFlag = false;
		sharedRowValues = new int[3];
		sharedPlayerValues = new int[4];
		sharedCursor = 0;
		sharedPlayerData = new int[4];
		sharedPairs = new int[15][2];
		// The row lengths add up to 13, one hand of cards.
		sharedSizes = new int[]{3, 5, 5};
		// This holds each value 0-8 exactly once. It has nine entries, the same count as
		// sharedSteps.
		sharedOrder2 = new int[]{0, 5, 1, 4, 3, 6, 2, 7, 8};
		sharedSteps = new int[]{2, 4, 3, 5, 5, 5, 5, 5, 1};
		// These are running totals of sharedSizes: 3, 3+5 = 8, 8+5 = 13, which matches the 13
		// entries of Arrangement.cards.
		sharedSlots = new int[]{3, 8, 13};
		sharedIndexA = 0;
		sharedIndexB = 0;
		sharedIndexC = 0;
		sharedIndexD = 0;
		sharedBuffer = new int[10];
		sharedSigns = new byte[]{1, -1, 3};
		sharedBytes = new byte[384];
		optionLevel = 1;
		optionMax = 8;
		sharedCountA = 0;
		sharedCountB = 0;
		sharedCountC = 5;
		sharedCountD = 0;
		sharedCountE = 2;
		siteUrl = "http://games.example";
		sharedOrder = new int[]{0, 1, 2, 3};
		highlightColor = Canvas.rgb(250, 216, 0);
		shadowColor = Canvas.rgb(179, 44, 0);
		colorRows = new int[][]{{0, 0, 0}, {-80, -80, -80}, {200, -100, -100}};
		sharedTimestamp = 0L;
	}

	public GameRenderer(Context context) {
		animPhase = 1;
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
						// engine is not assigned in this constructor, so messages 6, 7 and 10 need
						// it set before they arrive.
						GameRenderer.this.engine.show();
						break;
					case 7:
						GameRenderer.this.engine.hide();
						break;
					case 8:
						GameRenderer.this.processPending();
						break;
					case 10:
						GameRenderer.this.engine.refresh();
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
		pendingState = 0;
		animating = false;
		currentPhase = 3;
		cardCount = 0;
		showOptions = false;
		bidAmount = 0;
		cursorRow = 0;
		cursorColumn = 0;
		targetIndex = 0;
		scaleFactors = new float[]{1.0F, 1.0F};
		cardOverlay = 0;
		cardSelected = 0;
		wheelPhase = 0;
		scale = 1.0F;
		discardFlag = 0;
		previewCard = 0;
		useFastAnim = false;
		dealerCount = 0;
		effects = new Effect[64];
		playerCards = new int[4][13];
		playerScores = new int[4];
		handTypes = new int[5];
		handRanks = new int[5];
		positions = new int[20][2];
		positionCount = 0;
		history = new int[10];
		playerRowScores = new int[4][3];
		playerTotals = new int[4];
		pairBuffer = new int[2];
		random = new Random();
		// The initial capacity is 32 characters; the buffer grows if longer text is appended.
		textBuffer = new StringBuffer(32);
		timer = new GameTimer();
		cardLimit = 12;
		cancelled = false;
		visible = true;
		paused = false;
		localPair = new IntPair();
		textPanelA = new TextPanel();
		textPanelB = new TextPanel();
		float[][] scratch = new float[3][20];
		// The first four masks each join two of the single bits in the last four, for example 5 =
		// 1|4 and 10 = 2|8.
		directionMasks = new int[]{5, 9, 10, 6, 1, 2, 4, 8};
		// Each nonzero entry is a single bit: 2097152 = 1<<21, 4194304 = 1<<22, 8388608 = 1<<23.
		directionFlags = new int[]{0, 2097152, 4194304, 8388608, 0, 4194304, 8388608, 2097152};
		directionImages = new int[]{53, 53, 53, 53, 52, 52, 52, 52};
		// The eight direction arrays run in parallel. Entries 0-3 give diagonal steps (both
		// offsets ±1) and share image 53. Entries 4-7 give straight steps (one offset 0) and share
		// image 52.
		cardXOffsets = new int[]{-1, 1, 1, -1, 0, 0, -1, 1};
		cardYOffsets = new int[]{-1, -1, 1, 1, -1, 1, 0, 0};
		directionIndex = 0;
		directionStep = 0;
		fadeState = null;
		firstFrame = true;
		frameCount = 0;
		touchedIndex = -1;
		// Paired by index with pressedIconIds; both arrays must keep the same length.
		iconIds = new int[]{87, 88, 89, 76, 95};
		pressedIconIds = new int[]{93, 92, 90, 77, 96};
		playerOrder = new int[4];
		dialogShown = false;
		dialogTimer = 0;
		dialogX = 0;
		dialogY = 0;
		menuOpen = false;
		menuTimer = 0;
		menuX = 0;
		menuY = 0;
		scrolling = false;
		scrollTimer = 0;
		scrollX = 0;
		scrollY = 0;
		// buttonX, buttonY, buttonActions and buttonIcons are parallel arrays of seven entries.
		// Four buttons sit at y=40 and three at y=140, spaced 80 apart horizontally.
		buttonX = new int[]{20, 100, 180, 260, 50, 130, 210};
		buttonY = new int[]{40, 40, 40, 40, 140, 140, 140};
		buttonActions = new int[]{2, 3, 4, 5, 6, 7, 8};
		buttonIndex = 0;
		buttonTimer = 0;
		buttonIcons = new int[]{10, 8, 9, 11, 14, 15, 16};
		// seatX, seatY and seatImages each hold one entry per seat, for four seats.
		seatX = new int[]{20, 180, 340, 180};
		seatY = new int[]{110, 5, 110, 200};
		seatIndex = 0;
		seatTimer = 0;
		seatState = 0;
		seatImages = new byte[]{3, 0, 4, 5};
		effectValues = new int[8];
		playerFlags = new int[4];
		winCount = 0;
		loseCount = 0;
		drawCount = 0;
		totalScore = 0;
		bestScore = 0;
		roundCount = 0;
		selectedIndex = -1;
		hintShown = false;
		autoPlay = false;
		alpha = 0.7F;
		fading = false;
		handCards = new int[13];
		sortMode = 0;
		speedMode = 0;
		volume = 100;
		recentScores = new int[10];
		// Holds each value 1-7 exactly once.
		rankOrder = new int[]{5, 4, 2, 1, 6, 7, 3};
		// Holds each seat index 0-3 exactly once.
		turnOrder = new int[]{3, 0, 1, 2};
		gameOver = false;
		messageTimer = 0;
		messageIndex = 0;
		cardWidth = 48;
		scrollOffset = 0;
		// appContext is set before init() so that init() can use it. Because the field is static,
		// each new renderer replaces the context held for all of them.
		appContext = context;
		init();
	}
}
