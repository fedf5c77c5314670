/*
 * Runs a lap-based 3D racing game as an applet, drawing with double buffering and moving through
 * three modes: title, race and ending. init reads applet parameters, polygon data and course data
 * and builds the colours, fonts, camera, car and course objects. run loads the sounds on the
 * animation thread, enters the title, then loops forever. Each loop handles keys, updates the
 * current mode, repaints and sleeps so each loop takes about WAIT_TIME milliseconds. Key events
 * only set flags in key[]. handleKeyboard turns those flags into toggles once per loop, and
 * startTitle, startGame and endGame switch mode after resetting the state that mode reads.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class Race extends Applet implements Runnable {
	// **************************************************************************************
	// 基本定数
	// **************************************************************************************
	Thread animation;
	/**
	 * paintOffscreen draws each frame into offImage through this context, and paint then copies
	 * the finished image to the screen in one drawImage call.
	 */
	Graphics offscreen;
	Image offImage;

	// 画面サイズ
	static int width, height;

	// ウエイト時間
	long WAIT_TIME;

	// 画面更新スキップの実行カウント
	boolean paintSkip = false;
	/**
	 * When paintSkip is on this counter alternates 0,1,0,1, and run repaints only on 0, so every
	 * other loop is drawn.
	 */
	int cntPaintSkip;

	// 言語
	public int lang;

	/**
	 * The mode values are spaced apart, and MODE_READY is negative, so run can tell "not started
	 * yet" with mode < 0.
	 */
	static final int
	 MODE_TITLE = 0,
	 MODE_GAME = 5,
	 MODE_ENDING = 9;

	// モード
	int mode = MODE_READY;
	/**
	 * A compile-time constant, so the instance initializer above can use it even though it is
	 * declared later; run calls startTitle while mode is still this value.
	 */
	final static int MODE_READY = -1;

	// サウンドデータ読み込み済みフラグ
	boolean loadedSound = false;

	// ポリゴンデータ読み込み済みフラグ
	boolean loadedPolygon = false;

	// フォント
	static Font   smallFont  = new Font("TimesRoman",Font.BOLD, 16);
	static Font   mediumFont = new Font("TimesRoman",Font.BOLD, 24);
	static Font   bigFont    = new Font("TimesRoman",Font.BOLD, 32);
	static Font   messageFont= new Font("Helvetica",Font.BOLD, 32);
	static Font   titleFont  = new Font("TimesRoman",Font.BOLD | Font.ITALIC, 50);
	static Font   lankingFont= new Font("Times New Roman",Font.ITALIC, 20);

	/**
	 * Filled in init once the fonts exist; the string widths measured with them fix where the
	 * speed, time and messages are drawn.
	 */
	static FontMetrics smallFm;
	static FontMetrics mediumFm;
	static FontMetrics bigFm;
	static FontMetrics messageFm;
	static FontMetrics titleFm;
	static FontMetrics lankingFm;

	// カラー
	static Color col_cyan;
	static Color col_yellow;
	static Color col_pink;
	static Color col_white;
	static Color col_lightGray;
	static Color col_black;
	static Color col_red;
	static Color col_magenta;
	static Color col_orange;
	static Color col_green;
	static Color col_darkGreen;
	static Color col_darkGray;
	static Color col_gray;
	static Color col_blue;

	// グラデーションカラー
	static GradColor gcol[] = new GradColor[7];

	// サウンドON
	boolean soundOn = true;

	// クリップ
	AudioClip soundDori;
	AudioClip soundBaku;
	AudioClip soundEngin1;
	AudioClip soundEngin2;

	// カメラ変数
	MoveCamera camera;

	// グローバルカメラ is 車からの視点 フラグ
	boolean viewCar;

	// 自車変数
	Car myCar;
	/**
	 * Read first from tamentai.txt in readPolygon and given to the Car constructor, so readPolygon
	 * must run before myCar is built.
	 */
	TotsuTamentai tamCar;

	// 背景物体
	private static final int SUU_HAIKEI = 2;
	TotsuTamentai tamGoal;
	TotsuTamentai tamKanban1;
	/**
	 * Filled in readPolygon after tamGoal and tamKanban1, in the same stream order as the data
	 * file.
	 */
	TotsuTamentai tamHaikei[] = new TotsuTamentai[SUU_HAIKEI];

	// コース
	Course course1;
	CourseData cd;
	int courseNo;

	// タイトル
	Title title;

	// エンディング
	Ending ending;

	// ランキング
	ScoreList sl;

	// ゲームPAUSE
	boolean pause = false;

	// カウントダウン
	int cntDown, cntDownWk, cntFinish;
	/**
	 * Indexed by cntDown + 1: as cntDown falls 3,2,1,0,-1 the message shows " < 3 > ", " < 2 > ",
	 * " < 1 > ", "GO!" and finally "" to clear it.
	 */
	String strCountDown[] = {"", "GO!", " < 1 > ", " < 2 > ", " < 3 > "};

	// GAME MESSAGE
	String MSG_FINISH = "FINISH!";

	// PAUSE MESSAGE
	String STR_PAUSE = " PAUSE ";

	// サウンドON/OFF
	final static String STR_SOUNDON	  = "Sound:on  ";
	final static String STR_SOUNDOFF  = "Sound:off ";
	final static String STR_SKIPON	  = " sKip:on";
	final static String STR_SKIPOFF	  = " sKip:off";


	// メッセージ
	String msgStr;
	Color msgCol;
	Font msgFont;
	/**
	 * Current on-screen message; setMessage fills all five fields, and paintMessage draws them
	 * every race frame.
	 */
	int msgX, msgY;

	// 速度
	double speed, speedBai;
	String strSpeed;
	final static String strKmParH = " km/h ";
	int lenStrSpeed, lenStrKmParH;

	// タイム
	int time, timeAdd;
	/**
	 * Race time in hundredths of a second; 59999 is 9'59"99, the largest value getStrTime's single
	 * minute digit can show, and it also marks "no record" in bestRecord.
	 */
	final static int LIMIT_TIME = 59999;
	String strTime, strTime1, strTime2, strTime3;
	int lenStrTime, heightStrTime, lenStrLap;
	/**
	 * One entry per course, each starting at LIMIT_TIME so setStrBest shows dashes until a real
	 * time is stored.
	 */
	int bestRecord[];
	String strBest;
	final static String STR_BEST = "Your best record: ";
	int lenStrBest;
	final static int suuTime = 3;
	/**
	 * Index 0 holds the lap just finished; while laps remain, run shifts older laps up toward
	 * index 2.
	 */
	int lapTime[] = new int[suuTime];
	String lapStrTime[] = new String[suuTime];
	int lap;

	// マウスクリック
	private boolean flgClick = false;
	/**
	 * flgClick stays true from mouseDown until mouseUp, or until the ending mode consumes it in
	 * run.
	 */
	private int clickX, clickY;
	private int mouseX, mouseY;

	// キーボード入力
	final static int SUU_KEY = 20;
	/**
	 * Copies of the pause, sound, view and skip keys from the previous loop; handleKeyboard
	 * compares them with key[] to act once on release.
	 */
	boolean
	svKeyPause,
	svKeySound,
	svKeyView,
	svKeySkip;

	/**
	 * Slots 0-9 are camera keys and 12-16 the toggle and escape keys, as mapped in keyboardEvent.
	 */
	boolean key[] = new boolean[SUU_KEY];

	// カメラ
	private Point3d camPos = new Point3d();
	private Angle3d camAngle= new Angle3d();

	// パフォーマンス
	Date today;
	/**
	 * startTime and pathTime measure how long one loop's work took; sleepTime is the remainder of
	 * WAIT_TIME.
	 */
	long startTime;
	long pathTime;
	long sleepTime;

	// メッセージ 保存
	private String svMsgStr;
	/**
	 * Only the text and x position are kept while paused; colour, font and y stay as setMessage
	 * left them.
	 */
	private int svMsgX;

	// デバック用の変数
	double dbgFrame;	// 現在のフレームレート [FPS]
	/**
	 * Frame-rate statistics reset by initDebug and updated by updateDebug, in frames per second.
	 */
	double maxFrame;
	double minFrame;
	double avgFrame; 	// 平均フレームレート
	int suuFrame;  	// フレームカウンタ
	long sumFrame;

	// **************************************************************************************
	// initialize
	// **************************************************************************************
	public void init() {
		showStatus("NOW LOADING ...");
		mode = MODE_READY;
		soundBaku = null;
		soundDori = null;
		soundEngin1 = null;
		soundEngin2 = null;

		// ゲーム処理のウェイト
		String param_wait = getParameter("wait");
		// A missing parameter gives null and a non-numeric one fails to parse; both fall back to
		// the default. The race clock counts hundredths of a second, so the wait is at least 10.
		try {
			WAIT_TIME = Math.max(10, Integer.valueOf(param_wait).intValue());
		} catch (Exception e) {
			WAIT_TIME = 50;
		}

		// エンディングでランキング表示するしきい値
		int param_score;
		String scoreParam = getParameter("score");
		try {
			// A missing "score" parameter makes Integer.valueOf throw, which falls back to
			// LIMIT_TIME; the value becomes ending.MIN_SCORE below.
			param_score = Integer.valueOf(scoreParam);
		} catch (Exception e) {
			param_score = LIMIT_TIME;
		}

		// 言語
		String langStr = getParameter("lang");
		try {
			// Same fallback pattern: absent or non-numeric gives 0.
			lang = Integer.valueOf(langStr);
		} catch (Exception e) {
			lang = 0;
		}

		// Must be read before createImage below, which sizes the offscreen buffer from these.
		width = bounds().width;
		height = bounds().height;

		// カラー初期化
		col_cyan   = new Color(0, 255, 255);
		col_yellow = new Color(255, 255, 0);
		col_pink   = new Color(0xff, 0x9c, 0x9c);
		col_white  = new Color(255, 255 ,255);
		col_lightGray  = new Color(192, 192 ,192);
		col_black  = new Color(0, 0 ,0);
		col_red    = new Color(0xff, 0, 0);
		col_magenta= new Color(255, 0, 255);
		col_orange = new Color(255, 198, 0);
		col_green  = new Color(0, 255, 0);
		col_darkGreen = new Color(0, 128, 0);
		col_darkGray = new Color(66, 66, 66);
		col_gray = new Color(115, 115, 115);
		col_blue = new Color(0, 0, 255);

		// グラデーションカラー
		gcol[0] = new GradColor(true, true, true);
		gcol[1] = new GradColor(true, false, false);
		gcol[2] = new GradColor(false, true, false);
		gcol[3] = new GradColor(false, false, true);
		gcol[4] = new GradColor(true, true, false);
		gcol[5] = new GradColor(false, true, true);
		gcol[6] = new GradColor(true, false, true);
		gcol[0].setCols(75, 75);
		gcol[1].setCols(75, 75);
		gcol[2].setCols(75, 75);
		gcol[3].setCols(75, 75);
		gcol[4].setCols(75, 75);
		gcol[5].setCols(75, 75);
		gcol[6].setCols(75, 75);

		// オフスクリーン作成
		offImage = createImage(width, height);
		offscreen = offImage.getGraphics();

		// フォントオブジェクト取得
		smallFm  = getFontMetrics(smallFont);
		mediumFm = getFontMetrics(mediumFont);
		bigFm    = getFontMetrics(bigFont);
		messageFm= getFontMetrics(messageFont);
		titleFm  = getFontMetrics(titleFont);
		lankingFm  = getFontMetrics(lankingFont);


		// ポリゴンデータ読み込み
		if (!loadedPolygon) {
			readPolygon();
			loadedPolygon = true;
			InitSprite();
		}

		// WAIT_TIME is a long, so 1000 / WAIT_TIME is integer division and happens before the
		// scaling. With the default 50 ms this gives 20 * 3.6 / 2.0 = 36.0; with 30 ms it gives 33
		// * 3.6 / 2.0 = 59.4.
		speedBai = 1000 / WAIT_TIME * 3.6 / 2.0;
		lenStrSpeed = bigFm.stringWidth("000");
		lenStrKmParH = smallFm.stringWidth(strKmParH);
		// Race time is counted in hundredths of a second and advances by timeAdd each unpaused
		// frame; 50 ms gives 5.
		timeAdd = (int)WAIT_TIME / 10;
		lenStrTime = mediumFm.stringWidth("0'00\"00 ");
		heightStrTime = mediumFm.getHeight();
		lenStrLap = smallFm.stringWidth("lap0: ");
		lenStrBest = smallFm.stringWidth(STR_BEST);

		// Built after width and height are known, with π/4 as its angle argument.
		camera = new MoveCamera(width, height, Math.PI / 4.0);
		// Needs tamCar, so it comes after readPolygon.
		myCar = new Car(tamCar, this);

		// コースデータ読み込み
		try {
			// course.dat is fetched relative to the page's document base, like the other
			// resources.
			InputStream inCourse = new URL(getDocumentBase(), "course.dat").openStream();
			cd = new CourseData(inCourse);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// ベストレコード初期化
		bestRecord = new int[cd.getSuuCourse()];
		for (int i = 0; i < bestRecord.length; i++)
		bestRecord[i] = LIMIT_TIME;

		course1 = new Course(gcol, this);
		courseNo = 0;
		// With inc 0 neither bound test in selectCourse passes, so courseNo stays 0 and course 0
		// is loaded, then the title camera is set and the best-time string is prepared.
		selectCourse(courseNo);

		title = new Title(this);
		ending = new Ending(this);
		// Passes the "score" parameter on to the ending screen as its threshold.
		ending.MIN_SCORE = param_score;
		sl = new ScoreList(this);

		initDebug();
		initKey();

		// Asks for keyboard focus so key events reach this applet.
		requestFocus();
	}

	// **************************************************************************************
	// initialize sprite.
	// **************************************************************************************
	public void InitSprite() {
	}

	// **************************************************************************************
	// load sound
	// **************************************************************************************
	public void loadSound() {
		try {
			// Each clip is loaded relative to the document base and then played and stopped once;
			// soundPlay plays nothing while soundOn is false. If a load throws, the clips not yet
			// assigned stay null, which soundPlay and soundStop both check for.
			soundDori = getAudioClip(getDocumentBase(), "resource/SE_L061.au");
			soundBaku = getAudioClip(getDocumentBase(), "resource/SE_L031.au");
			soundEngin1 = getAudioClip(getDocumentBase(), "resource/Engin1.au");
			soundEngin2 = getAudioClip(getDocumentBase(), "resource/Engin2.au");
			soundPlay(0);
			soundStop();
			soundPlay(1);
			soundStop();
			soundPlay(2);
			soundStop();
			soundPlay(3);
			soundStop();
		} catch (Exception e) {
			System.out.println("G3: Sound Load Error ");
		}
	}

	// **************************************************************************************
	// read polygon data.
	// **************************************************************************************
	public void readPolygon() {
		try {
			// All bodies are read in sequence from one stream: car, goal, tamKanban1, then the
			// SUU_HAIKEI background bodies. Reordering these calls would assign the wrong data to
			// each field.
			InputStream inTxt = new URL(getDocumentBase(), "tamentai.txt").openStream();
			tamCar = new TotsuTamentai(inTxt, gcol);
			tamGoal = new TotsuTamentai(inTxt, gcol);
			tamKanban1 = new TotsuTamentai(inTxt, gcol);
			for (int i = 0; i < SUU_HAIKEI; i++) {
				tamHaikei[i] = new TotsuTamentai(inTxt, gcol);
			}
			inTxt.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// **************************************************************************************
	// タイトル画面
	// **************************************************************************************
	public void startTitle() {
		// courseInit resets the course and places the overhead title camera before the title
		// starts; mode switches last so the loop only sees the title once it is ready.
		courseInit();
		soundStop();
		title.Start();
		mode = MODE_TITLE;
	}

	// **************************************************************************************
	// コース初期化
	// **************************************************************************************
	public void courseInit() {
		// The title loop calls course1.theTam.update each frame; the speAng.z value set here is
		// the per-update angle it uses.
		course1.init();
		course1.size = 3;
		course1.start();
		course1.getPosStart(camPos);
		course1.theTam.speAng.z = (Math.PI / 60.0);
		// The x comes from the course start point, while y and z are fixed, giving a raised camera
		// tilted by π/3.
		camera.setPos(camPos.x, 1400, 1000);
		camera.setAngle(Math.PI / 3.0, 0, 0);
	}

	// **************************************************************************************
	// ゲームスタート
	// **************************************************************************************
	public void startGame() {
		requestFocus();
		// Resets the per-lap time, speed, the three lap slots, lap count and pause before the
		// countdown begins.
		time = 0;
		speed = 0.0;
		for (int i = 0; i < suuTime; i++) {
			lapTime[i] = 0;
			lapStrTime[i]  = "-------";
		}
		lap = 0;
		pause = false;
		initDebug();

		cntPaintSkip = 0;
		setMessage("");
		// cntDownWk starts far above the 100 / timeAdd threshold, so the first unpaused frame at
		// once drops cntDown to 3 and shows " < 3 > ".
		cntDown = 4;
		cntDownWk = 99999;

		viewCar = true;
		// An initial camera pose; each unpaused race frame in run replaces it with the car-based
		// view.
		camera.setPos(myCar.getPos().x, myCar.getPos().y, myCar.getPos().z + 4);
		camera.setAngle(Math.PI / 2.0, 0, myCar.getAngZ() - Math.PI);
		myCar.init();
		myCar.start();
		initKey();

		course1.init();
		course1.size = 3;
		course1.start();

		// Set last so run starts race updates only after the car, keys and course are reset.
		mode = MODE_GAME;
	}

	// **************************************************************************************
	// ゲーム終了
	// **************************************************************************************
	public void endGame() {
		// Stops all clips before the ending screen takes over.
		soundStop();
		ending.Start();
		mode = MODE_ENDING;
	}

	// **************************************************************************************
	// マウスを移動
	// **************************************************************************************
	public boolean mouseMove(Event evt, int x, int y) {
		mouseX = x;
		mouseY = y;
		return true;
	}
	public boolean mouseDrag(Event evt, int x, int y) {
		return mouseMove(evt, x, y);
	}

	// **************************************************************************************
	// マウスを押す
	// **************************************************************************************
	public boolean mouseDown(Event evt, int x, int y) {
		// Clicks are ignored while paused, so a click made during a pause is never recorded.
		if (pause) return false;
		flgClick = true;
		clickX = x;
		clickY = y;
		return true;
	}

	// **************************************************************************************
	// マウスを離す
	// **************************************************************************************
	public boolean mouseUp(Event evt, int x, int y) {
		// Clearing here ends a held click; the title reads flgClick every loop as a level, not an
		// edge.
		flgClick = false;
		return false;
	}

	// **************************************************************************************
	// キーが押された
	// **************************************************************************************
	public boolean keyDown(Event evt, int key) {
		// In the ending mode key events return false and neither this applet nor the car sees
		// them.
		if (mode == MODE_ENDING) {
			return false;
		}
		keyboardEvent(evt.key, true);
		// The same key goes both to the applet's own flags and to the car, which reads its own
		// controls from it.
		myCar.keyboardEvent(evt.key, true);
		return true;
	}

	// **************************************************************************************
	// キーから離された
	// **************************************************************************************
	public boolean keyUp(Event evt, int key) {
		if (mode == MODE_ENDING) {
			return false;
		}
		keyboardEvent(evt.key, false);
		myCar.keyboardEvent(evt.key, false);
		return true;
	}

	// **************************************************************************************
	// キーボード入力 初期化
	// **************************************************************************************
	protected void initKey() {
		// Clears every key flag and every previous-loop copy, so a key held across a mode change
		// cannot fire a toggle in the new mode.
		for (int i = 0; i < SUU_KEY; i++) {
			key[i] = false;
		}
		svKeyPause = false;
		svKeySound = false;
		svKeyView = false;
		svKeySkip = false;
	}

	// **************************************************************************************
	// キーボード入力
	// **************************************************************************************
	protected void keyboardEvent(int keyCode, boolean keyDown) {
		switch( keyCode) {
			// The camera keys match lowercase only; the toggle and escape keys below accept both
			// cases. Keys not listed leave key[] unchanged.
			case 'i':
				key[0] = keyDown;  // カメラ 前移動
				break;
			case 'l':
				key[1] = keyDown;  // カメラ 右移動
				break;
			case 'm':
				key[2] = keyDown;  // カメラ 後移動
				break;
			case 'j':
				key[3] = keyDown;  // カメラ 左移動
				break;
			case 'w':
				key[4] = keyDown;  // カメラ 上を向く
				break;
			case 'd':
				key[5] = keyDown;  // カメラ 下を向く
				break;
			case 'z':
				key[6] = keyDown;  // カメラ 右を向く
				break;
			case 'a':
				key[7] = keyDown;  // カメラ 左を向く
				break;
			case 'u':
				key[8] = keyDown;  // カメラ 上移動
				break;
			case 'o':
				key[9] = keyDown;  // カメラ 下移動
				break;

			case 'P':
			case 'p':
				key[12] = keyDown; // ゲーム一時停止
				break;
			case 'S':
			case 's':
				key[13] = keyDown; // サウンドON/OFF切り替え
				break;
			case 'V':
			case 'v':
				key[14] = keyDown; // 視点の切り替え
				break;
			case 'E':
			case 'e':
				key[15] = keyDown; // エスケープ
				break;
			case 'K':
			case 'k':
				key[16] = keyDown; // スキップ
				break;
		}
	}

	// **************************************************************************************
	// キーボードをいじる
	// **************************************************************************************
	protected void handleKeyboard() {

		// サウンドON/OFF切り替え
		if (!key[13] && svKeySound) {
			if (soundOn) {
				soundOn = false;
				// Stopping clips on mute silences any that are already playing; turning sound back
				// on starts nothing.
				soundStop();
			} else {
				soundOn = true;
			}
		}
		// スキップON/OFF切り替え
		if (!key[16] && svKeySkip) {
			if (paintSkip) {
				paintSkip = false;
			} else {
				paintSkip = true;
			}
		}

		switch (mode) {
			case MODE_TITLE:  // TITLE MODE
				// Camera controls work only on the title screen: i/l/m/j move in the horizontal
				// plane, u/o move vertically and w/d/z/a rotate, in steps of 100 units or π/120
				// radians per loop while held.
				if (key[0]) camera.move(   0,  100,    0);
				if (key[1]) camera.move( 100,    0,    0);
				if (key[2]) camera.move(   0, -100,    0);
				if (key[3]) camera.move(-100,    0,    0);
				if (key[9]) camera.move(   0,    0,  100);
				if (key[8]) camera.move(   0,    0, -100);

				if (key[6]) camera.direct(  Math.PI / 120.0,     0,                    0);
				if (key[7]) camera.direct(                0, Math.PI / 120.0,          0);
				if (key[4]) camera.direct( -Math.PI / 120.0,     0,                    0);
				if (key[5]) camera.direct(               0, -Math.PI / 120.0,          0);
				if (key[10]) camera.direct(              0,                   0,  Math.PI / 120.0);
				if (key[11]) camera.direct(              0,                   0, -Math.PI / 120.0);
				break;

			case MODE_GAME:  // GAME MODE
				// GAME PAUSE ONOFF
				if (!key[12] && svKeyPause) {
					// Pausing saves the current message before showing PAUSE; unpausing restores
					// it, so a countdown or FINISH text comes back.
					if (pause) {
						pause = false;
						loadMessage();
					} else {
						pause = true;
						saveMessage();
						setMessage(STR_PAUSE);
						soundStop();
					}
				}

				// VIEW 切り替え
				if (!key[14] && svKeyView) {
					if (viewCar) {
						viewCar = false;
					} else {
						viewCar = true;
					}
				}

				// ゲーム一時停止中にエスケープでタイトル画面に戻る
				if (key[15] && pause) {
					pause = false;
					startTitle();
					return;
					}
				break;
			}

		// １ロール前 ホールド開始
		svKeyPause = key[12];
		svKeySound = key[13];
		svKeyView = key[14];
		svKeySkip = key[16];
	}

	// **************************************************************************************
	// イベント発生
	// **************************************************************************************
	public boolean action(Event evt, Object arg) {
		if (mode == MODE_ENDING) {
			// Only the ending screen gets AWT action events; other modes report them as unhandled.
			return ending.action(evt, arg);
		}
		return false;
	}

	// **************************************************************************************
	// スレッド
	// **************************************************************************************
	public void start() {
		// Guards against a second animation thread when start is called again while one is
		// running.
		if (animation != null) return;
		animation = new Thread(this);
		if (animation != null) {
			animation.start();
		} else {
			System.out.println("Out of memory!");
		}
	}

	public void stop() {
		if (animation != null) {
			// Clearing the field lets the next start create a fresh thread, which runs run from
			// the top.
			animation.stop();
			animation = null;
		}
	}

	// **************************************************************************************
	// アップデート
	// **************************************************************************************
	public void update(Graphics g) {
		// The default Component.update clears the area before painting; calling paint directly
		// skips that, since the offscreen image covers the whole applet.
		paint(g);
	}

	// **************************************************************************************
	// ペイント
	// **************************************************************************************
	public void paint(Graphics g) {
		// Until both loads finish, a progress text is drawn on the screen directly; sound is
		// reported first because run loads it after polygons were loaded in init.
		if (!loadedSound || !loadedPolygon) {
			g.setColor(col_black);
			g.drawString("Loading... Sound data", 20, 20);
			if (!loadedSound) return;
			g.drawString("Ok", 20, 40);
			g.drawString("Loading... Polygon data", 20, 60);
			if (!loadedPolygon) return;
		}
		paintOffscreen();
		g.drawImage(offImage, 0, 0, this);
	}

	// **************************************************************************************
	// オフスクリーン描画
	// **************************************************************************************
	private void paintOffscreen() {
		switch (mode) {
			case MODE_TITLE:  // TITLE MODE
				offscreen.setColor(col_darkGreen);
				// The title frame is the course seen from the free camera, the title overlay, the
				// best time at the top, and the sound and skip states in the bottom corners.
				offscreen.fillRect(0, 0, width, height);
				course1.paint(offscreen, camera, 2000);
				title.paint(offscreen);
				paintBest(offscreen, 0);
				offscreen.setColor(Color.pink);
				offscreen.setFont(smallFont);

				if (soundOn) {
					offscreen.drawString(STR_SOUNDON, width - smallFm.stringWidth(STR_SOUNDON), height - 4);
				} else {
					offscreen.drawString(STR_SOUNDOFF, width - smallFm.stringWidth(STR_SOUNDOFF), height - 4);
				}

				if (paintSkip)
					offscreen.drawString(STR_SKIPON, 0, height - 4);
				else
					offscreen.drawString(STR_SKIPOFF, 0, height - 4);
				break;

			case MODE_GAME: // GAME MODE
			    // In the driver's view the top half is filled as sky and the bottom half as ground
			    // before clipPaint draws the course with limit 200. In the overhead view the limit
			    // is the camera height plus 200, cast to int.
			    if (viewCar) {
			        offscreen.setColor(col_blue);
			        offscreen.fillRect(0, 0, width, height >> 1);
			        offscreen.setColor(col_darkGreen);
				    offscreen.fillRect(0, height >> 1, width, height);
				    course1.clipPaint(offscreen, camera, 200);
			    } else {
			        offscreen.setColor(col_darkGreen);
				    offscreen.fillRect(0, 0, width, height);
				    course1.paintWithHaikei(offscreen, camera, (int)(camera.wcsPos.z + 200));
				}

				// The course map with the car's position is drawn over both views.
				course1.paintMapWithPoint(offscreen, myCar.getPos().x, myCar.getPos().y);
				// 車の視点でないときのみ、車を描く
				if (!viewCar) {
					myCar.paint(offscreen, camera);
				}
				paintTime(offscreen);
				paintSpeed(offscreen);
				paintMessage(offscreen);
				break;
			case MODE_ENDING: // ENDING MODE
				offscreen.setColor(col_blue);
				offscreen.fillRect(0, 0, width, height);
				paintTime(offscreen);
				course1.paintMap(offscreen);
				ending.Paint(offscreen);
				break;
		}
	}

	// **************************************************************************************
	// メッセージの描画
	// **************************************************************************************
	private void paintMessage(Graphics g) {
		g.setColor(msgCol);
		g.setFont(msgFont);
		g.drawString(msgStr, msgX, msgY);
	}

	// **************************************************************************************
	// 速度の描画
	// **************************************************************************************
	private void paintSpeed(Graphics g) {
		// Zero-pads then keeps the last three characters: speed 7 becomes "007" and 123 stays
		// "123".
		strSpeed = "00" + (int)speed;
		strSpeed = strSpeed.substring(strSpeed.length() - 3);
		g.setColor(col_red);
		g.setFont(bigFont);
		g.drawString(strSpeed, width - lenStrSpeed - lenStrKmParH, height - 8);
		g.setFont(smallFont);
		g.drawString(strKmParH, width - lenStrKmParH, height - 8);
	}

	// **************************************************************************************
	// 時間の描画
	// **************************************************************************************
	private void paintTime(Graphics g) {
		g.setColor(col_white);
		g.setFont(mediumFont);
		// Rows count down from the top in text-line heights. While racing, row 1 shows
		// lapStrTime[2], row 2 lapStrTime[1] and row 3 the running time in yellow. After the last
		// lap, all three stored laps fill rows 1-3 and the FINISH message is set each frame.
		if (lap < suuTime) {
			for (int i = 2; i > 0; i--) {
				g.drawString(lapStrTime[i], width - lenStrTime, heightStrTime * (3 - i));
			}
			g.setColor(col_yellow);
			strTime = getStrTime(time);
			g.drawString(strTime, width - lenStrTime, heightStrTime * 3);
		} else {
			for (int i = 2; i >= 0; i--) {
				g.drawString(lapStrTime[i], width - lenStrTime, heightStrTime * (3 - i));
			}
			setMessage(MSG_FINISH);
		}

		g.setFont(smallFont);
		int lap2;
		// Labels run up from row 3: with lap 1 the loop writes "lap2" at row 3 and "lap1" at row
		// 2. Once finished (lap 3), lap2 is 2 and rows 3, 2, 1 read lap3, lap2, lap1.
		if (lap < suuTime) lap2 = lap; else lap2 = lap - 1;
		for (int i = 0; i <= lap2; i++) {
			g.drawString("lap" + (lap2 - i+ 1) + ": ", width - lenStrTime - lenStrLap, heightStrTime * (3 - i));
		}
	}

	// **************************************************************************************
	// 文字列で返す。
	// **************************************************************************************
	public String getStrTime(int time) {
		// Splits hundredths into one minute digit, two second digits and two hundredth digits:
		// 12345 gives 2, (123 % 60) = 3 padded to "03", and 45, so 2'03"45.
		strTime1 = "0" + (time / 6000);
		strTime1 = strTime1.substring(strTime1.length() - 1);
		strTime2 = "00" + ((time / 100) % 60);
		strTime2 = strTime2.substring(strTime2.length() - 2);
		strTime3 = "00" + (time % 100);
		strTime3 = strTime3.substring(strTime3.length() - 2);
		return strTime1 + "'" + strTime2 + "\"" + strTime3;
	}

	// **************************************************************************************
	// ベストの描画
	// **************************************************************************************
	public void paintBest(Graphics g, int y) {
		g.setColor(col_white);
		g.setFont(mediumFont);
		// The time sits where the race time column sits, with the label drawn just to its left; y
		// shifts both down.
		g.drawString(strBest, width - lenStrTime, heightStrTime + y);
		g.setFont(smallFont);
		g.drawString(STR_BEST, width - lenStrTime - lenStrBest, heightStrTime + y);
	}

	// **************************************************************************************
	// 走る
	// **************************************************************************************
	public void run() {

		// Sound is loaded here on the animation thread, not in init; the repaints before and after
		// let paint show the loading progress.
		repaint();
		if (!loadedSound) {
			// サウンドロード
			loadSound();
			loadedSound = true;
			repaint();
		}
		showStatus(" ");
		// Only a fresh applet is still in MODE_READY; a thread restarted after stop resumes
		// whatever mode was current.
		if (mode < 0) {
			startTitle();
		}

		while (true) {

			// スタート時刻
			today = new Date();
			startTime = today.getTime();

			handleKeyboard();

			switch (mode) {
				case MODE_TITLE:  // TITLE MODE
					// Title mode calls handleKeyboard a second time in the same loop, so the held
					// camera keys move and turn the camera twice per frame.
					handleKeyboard();
					course1.theTam.update();
					camera.update();
					camPos = camera.getPos();
					camAngle = camera.getAngle();
					title.update(mouseX, mouseY, flgClick);
					break;

				case MODE_GAME: //GAME MODE
					if (!pause) {
						// Driver's view puts the camera at height 1.6 at the car and facing its
						// heading; otherwise it sits 200 units above the car with a different
						// pitch.
						if (viewCar) {
							camera.setPos(myCar.getPos().x, myCar.getPos().y, 1.6);
							camera.setAngle(Math.PI / 2.0, 0, myCar.getAngZ());
					    } else {
							camera.setPos(myCar.getPos().x, myCar.getPos().y, 200.0);
							camera.setAngle(0, 0, myCar.getAngZ());
					    }
						camera.update();
						camPos = camera.getPos();
						camAngle = camera.getAngle();

						// カウントダウン
						if (cntDown > -1) {
							cntDownWk++;
							// With timeAdd 5 the threshold is 20, so each count lasts 21 loops,
							// about 1.05 s at 50 ms.
							if (cntDownWk > (100 / timeAdd)) {
								cntDown--;
								cntDownWk = 0;
								setMessage(strCountDown[cntDown + 1]);
							}
						}
						myCar.update();
						speed = myCar.getSpeed() * speedBai;
						// The clock only runs from "GO!" on, when cntDown has reached 0 or below,
						// and is clamped to LIMIT_TIME.
						if (cntDown < 1) time = time + timeAdd;
						if (time > LIMIT_TIME) time = LIMIT_TIME;
						// When the car reports a new lap, the lap time goes into slot 0 and the
						// clock restarts, so each stored time is one lap, not a total. While laps
						// remain, older slots shift up; the else applies only to cntFinish, and
						// time = 0 runs in both cases.
						if (myCar.suuLap > lap) {
							lapTime[0] = time;
							lapStrTime[0] = getStrTime(time);
							lap = myCar.suuLap;
							if (lap < suuTime) {
								for (int i = 2; i > 0; i--) {
									lapTime[i] = lapTime[i - 1];
									lapStrTime[i] = lapStrTime[i - 1];
								}
							} else
							cntFinish = 200 / timeAdd;
							time = 0;
						}

						// After the final lap cntFinish counts down from 200 / timeAdd (40 at 50
						// ms), so the finish screen stays for 41 loops before endGame.
						if (lap >= suuTime) {
							cntFinish--;
							if (cntFinish < 0) {
								endGame();
							}
						}
					}
					break;

				case MODE_ENDING: // ENDING MODE
					// A click in the ending mode is consumed once: endEntry runs, the flag is
					// cleared and Update is skipped for that loop.
					if (flgClick) {
						ending.endEntry();
						flgClick = false;
						break;
					}
					ending.Update();
					break;
			}

			// ペイントスキップ
			if (paintSkip) {
				cntPaintSkip++;
				cntPaintSkip %= 2;
				if (cntPaintSkip == 0) repaint();
			} else {
				repaint();
			}

			Thread.yield();

			// フレームレート用チェック
			today = new Date();
			pathTime = today.getTime() - startTime;

			// 待ち時間
			sleepTime = WAIT_TIME - pathTime;
			try {
				Thread.sleep((sleepTime < 0) ? 0 : sleepTime);
			} catch (Exception e) {
				System.out.println("G3: Thread Sleep Error ");
			}
		}
	}

	// **************************************************************************************
	// コース選択
	// **************************************************************************************
	public void selectCourse(int inc) {
		// Moves by inc only if the move stays in range: with three courses, -1 at course 0 and +1
		// at course 2 leave courseNo as it is. The course is reloaded either way.
		if (
			((courseNo > 0) && (inc < 0))
			|| ((courseNo < cd.getSuuCourse() - 1) && inc > 0)
			) {
			courseNo = courseNo + inc;
		}

		course1.setCourse(
			cd.getName(courseNo),
			cd.getNavi(courseNo),
			cd.getCourse(courseNo),
			cd.getKindHaikei(courseNo),
			cd.getPosHaikei(courseNo)
		);
		courseInit();
		setStrBest();
	}

	// **************************************************************************************
	// ベスト記録のセット
	// **************************************************************************************
	public void setStrBest() {
		int best = bestRecord[courseNo];
		// LIMIT_TIME means no record yet, so dashes are shown instead of a time.
		if (best < LIMIT_TIME) {
			strBest = getStrTime(best);
		} else {
			strBest = "------- ";
		}
	}

	// **************************************************************************************
	// メッセージのセット
	// **************************************************************************************
	public void setMessage(String message) {
		setMessage(message, 0);
	}

	// **************************************************************************************
	// メッセージのセット
	// **************************************************************************************
	public void setMessage(String message, int align) {
		msgStr = message;
		msgCol = col_yellow;
		msgFont = messageFont;
		// Align 0 centres the text, 1 starts it at the centre and 2 ends it at the centre. y is
		// one line height above the middle in all three cases.
		switch (align) {
			case 1:
				msgX = width / 2;
				break;
			case 2:
				msgX = width / 2 - messageFm.stringWidth(msgStr);
				break;
			default:
				msgX = (width - messageFm.stringWidth(msgStr)) / 2;
				break;
		}
		msgY = (height >> 1) - messageFm.getHeight();
	}

	// **************************************************************************************
	// メッセージの保存
	// **************************************************************************************
	public void saveMessage () {
		svMsgStr = msgStr;
		svMsgX = msgX;
	}

	// **************************************************************************************
	// メッセージの読み込み
	// **************************************************************************************
	public void loadMessage () {
		msgStr = svMsgStr;
		msgX = svMsgX;
	}

	// **************************************************************************************
	// サウンドプレイ
	// **************************************************************************************
	public void soundPlay(int num) {
		// soundOn gates only playing; numbers outside 0-3 and clips that failed to load are
		// silently skipped.
		if (soundOn)
		switch (num) {
			case 0:
				if (soundDori != null) soundDori.play();
				break;
			case 1:
				if (soundBaku != null) soundBaku.play();
				break;
			case 2:
				if (soundEngin1 != null) soundEngin1.play();
				break;
			case 3:
				if (soundEngin2 != null) soundEngin2.play();
				break;
		}
	}

	// **************************************************************************************
	// サウンドストップ
	// **************************************************************************************
	public void soundStop() {
		// Stops every loaded clip regardless of soundOn.
		if (soundDori != null) soundDori.stop();
		if (soundBaku != null) soundBaku.stop();
		if (soundEngin1 != null) soundEngin1.stop();
		if (soundEngin2 != null) soundEngin2.stop();
	}

	// **************************************************************************************
	// デバック用初期化
	// **************************************************************************************
	private void initDebug() {
		dbgFrame = 0.0;
		maxFrame = 0.0;
		// Min starts high and max at zero so the first sample replaces them.
		minFrame = 1000.0;
		avgFrame = 0.0;
		suuFrame = 0;
		sumFrame = 0;
	}

	// **************************************************************************************
	// デバック用アップデート
	// **************************************************************************************
	private void updateDebug() {
		if (pathTime > 0) {
			// pathTime is a long, so this is integer division before the double store: 12 ms gives
			// 83.0, not 83.33.
			dbgFrame = 1000 / pathTime;
		} else {
			dbgFrame = 1000.0;
		}
		// Each sample updates at most one of min or max, because of the else.
		if (minFrame > dbgFrame) {
			minFrame = dbgFrame;
		} else if (maxFrame < dbgFrame) {
			maxFrame = dbgFrame;
		}
		suuFrame++;
		sumFrame = sumFrame + (long)dbgFrame;
		// sumFrame / suuFrame is also long division, so the average is a whole number.
		avgFrame = sumFrame / suuFrame;
		if (cntDown < 1) {
			if (Math.random() < 0.1) {
				lapTime[0] = time;
				endGame();
			}
		}
	}

	// **************************************************************************************
	// デバック
	// **************************************************************************************
	private void paintDebug(Graphics g) {
		g.setColor(col_white);
		g.setFont(smallFont);
		// Frame statistics go at the bottom left and the camera position and angle at the top
		// left.
		g.drawString(
		" min:" + minFrame
		+ " max:" + maxFrame
		+ " avg:" + avgFrame
		+ " F:" + dbgFrame
		, 16, height - smallFm.getHeight());
		g.drawString(
			" camPos:("
			+ camPos.x
			+ " , " + camPos.y
			+ " , " + camPos.z
			+ ") camAngle:("
			+ camAngle.x
			+ " , " + camAngle.y
			+ " , " + camAngle.z
			+ ")", 16, smallFm.getHeight());
	}
}
