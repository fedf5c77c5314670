/*
 * Runs the end-of-race sequence. Start totals the lap times and updates the course best. Each
 * Update then counts a short delay, after which it either shows the name entry form or, for times
 * slower than MIN_SCORE, goes straight to a click-to-return message. During entry, action checks
 * the typed name through the score list, sends the score and shows the result lines. endEntry
 * leaves for the title only once a send has succeeded or been skipped. Paint reveals the total and
 * then the best time as counter grows, and draws the message lines in list mode.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.TextField;

public class Ending {
	// 入力された名前
	protected String strName;

	// 終了カウンタ
	private final static int TIME_END = 30;

	// これより遅いタイムの場合は名前入力しない
	public int MIN_SCORE;

	// タイム
	protected int totalTime;
	/**
	 * The formatted total is shown on screen and is also passed as the score to AddScore in
	 * action.
	 */
	protected String strTotalTime;
	private final static String strTotalRec = "Total: ";
	/**
	 * Pixel width of the "Total: " label, used to right-align it just to the left of the time.
	 */
	private int lenStrTotal;
	/**
	 * Set in Start; Paint uses it to choose between the new-record banner and the stored best.
	 */
	private boolean flgNewRecord;
	private final static String STR_NEWREC = "It's new record !";
	private int lenStrNew;

	private final static String strGameover = "GAME OVER";
	private final static String STR_LANKING = "Nice play !";
	private final static String STR_NAMEIN = "Please input your name.";
	private final static String strClick = "Click to return";
	/**
	 * The two message lines drawn in list mode, strLank above strNameIn; each is re-centred
	 * whenever its text changes.
	 */
	private String strLank, strNameIn;

	// 表示用カウンタ
	private int counter;
	// 終了カウンタ
	private int ctrEnd;
	private int lankX, lankY, nameX, nameY;

	// ランキング位置
	private int lank;

	// 現在の動作モード
	private int mode;
	// 終了時
	private static final int MODE_END = 0;
	// 入力ダイアログ
	private static final int MODE_LIST = 5;

	/**
	 * The applet cast to Race; the cast throws ClassCastException for any other applet.
	 */
	private Race main;
	private TextField txtName;
	private Button btnOk, btnCancel;

	// ランキング送信済
	private boolean sended;

	/**
	 * Adds the form controls to the applet once and hides them straight away; StartEntry later
	 * shows them and sizes and places them by hand with resize and move.
	 */
	public Ending(Applet applet) {
		main = (Race) applet;
		main.setLayout(new FlowLayout(FlowLayout.CENTER, 10,
				Race.height / 2));

		txtName = new TextField(16);
		btnOk = new Button("OK");
		btnCancel = new Button("Cancel");
		main.add(txtName);
		main.add(btnOk);
		main.add(btnCancel);

		strName = "";

		StopEntry();
	}

	public void Start() {
		// ゲーム終了シーケンスを開始

		// モードを初期化
		mode = MODE_END;

		// エンディングカウンタをセット
		ctrEnd = TIME_END;

		// 表示用カウンタを初期化
		counter = 0;

		// キーバッファをクリア
		main.myCar.clearKeybuf();

		// トータルタイムを計算
		totalTime = 0;
		// Sums the first suuTime lap times, so lapTime must hold at least that many entries.
		for (int i = 0; i < Race.suuTime; i++) {
			totalTime += main.lapTime[i];
		}

		// タイムの上限は59999
		if (totalTime > Race.LIMIT_TIME)
			totalTime = Race.LIMIT_TIME;

		strTotalTime = main.getStrTime(totalTime);

		lenStrTotal = Race.smallFm.stringWidth(strTotalRec);

		// ベストタイムを更新？
		if (main.bestRecord[main.courseNo] > totalTime) {
			// タイムが短いなら更新する

			main.bestRecord[main.courseNo] = totalTime;
			main.setStrBest();

			// The banner width is measured here once, so Paint can centre it without measuring it
			// on every frame.
			flgNewRecord = true;
			lenStrNew = Race.mediumFm
					.stringWidth(STR_NEWREC);
		} else {
			flgNewRecord = false;
		}
	}

	public void Stop() {
	}

	/**
	 * Switches to list mode and shows the name form. The text field is half the screen wide at 5/8
	 * of the height, OK and Cancel sit centred below it at 6/8 and 7/8, and the two message lines
	 * stack just above the field. For a 400x400 area the field is 200 wide at x=100, y=250.
	 */
	public void StartEntry() {
		mode = MODE_LIST;
		// ボタン・テキスト等の準備
		strLank = "";
		strNameIn = STR_NAMEIN;
		lankX = (Race.width - Race.lankingFm
				.stringWidth(strLank)) / 2;
		lankY = Race.height * 5 / 8 - Race.lankingFm.getHeight()
				* 2;
		nameX = (Race.width - Race.lankingFm
				.stringWidth(strNameIn)) / 2;
		nameY = Race.height * 5 / 8 - Race.lankingFm.getHeight();
		txtName.setBackground(Race.col_white);
		txtName.setForeground(Race.col_black);
		btnOk.setBackground(Race.col_gray);
		btnOk.setForeground(Race.col_black);
		btnCancel.setBackground(Race.col_gray);
		btnCancel.setForeground(Race.col_black);
		txtName.resize(Race.width / 2, Race.height * 3 / 32);
		btnOk.resize(Race.width / 4, Race.height / 16);
		btnCancel.resize(Race.width / 4, Race.height / 16);
		txtName.move(Race.width / 2 - Race.width / 4, Race.height * 5
				/ 8);
		btnOk.move(Race.width / 2 - Race.width / 8, Race.height * 6 / 8);
		btnCancel.move(Race.width / 2 - Race.width / 8,
				Race.height * 7 / 8);
		txtName.show();
		btnOk.show();
		btnCancel.show();
		txtName.enable();
		btnOk.enable();
		btnCancel.enable();
		// Pre-fills the last name tried. Focus goes to the field when it is empty, so typing can
		// start at once; otherwise it goes to OK, so the same name can be resubmitted.
		txtName.setText(strName);
		if (txtName.getText().equals("")) {
			txtName.requestFocus();
		} else {
			btnOk.requestFocus();
		}
		// Cleared so that endEntry will not leave until a send succeeds.
		sended = false;
	}

	public void StopEntry() {
		txtName.hide();
		btnOk.hide();
		btnCancel.hide();
	}

	/**
	 * Leaves for the title only in list mode with sended set; calls in any other state are
	 * ignored.
	 */
	public void endEntry() {
		if (mode == MODE_LIST && sended) {
			StopEntry();
			Stop();
			main.startTitle();
		}
	}

	/**
	 * What is drawn follows counter: the total appears after 10 updates and the best or new-record
	 * line after 20. counter stops growing once mode leaves MODE_END, so both lines stay visible
	 * during entry.
	 */
	public void Paint(Graphics g) {

		// トータルタイムを表示
		if (counter > 10) {
			g.setColor(Race.col_yellow);
			g.setFont(Race.mediumFont);
			// タイムの表示
			g.drawString(strTotalTime, Race.width - main.lenStrTime,
					main.heightStrTime
							* 5);
			g.setFont(Race.smallFont);
			g.drawString(strTotalRec,
					Race.width - main.lenStrTime - lenStrTotal,
					main.heightStrTime * 5);
		}

		// ベストタイムを表示
		if (counter > 20) {

			if (flgNewRecord) {
				g.setColor(Race.col_yellow);
				g.setFont(Race.mediumFont);
				g.drawString(STR_NEWREC,
						(Race.width - lenStrNew) / 2,
						main.heightStrTime * 6);
			} else {
				main.paintBest(g, main.heightStrTime
						* 5);
			}
		}

		switch (mode) {
		case MODE_END:
			if (counter > TIME_END) {
				//クリックメッセージを表示する
				g.setFont(Race.smallFont);
				g.setColor(Race.col_pink);
				g.drawString(strClick, (Race.width - Race.smallFm
						.stringWidth(strClick)) >> 1, Race.height * 3 / 4);
			}
			break;
		case MODE_LIST:
			g.setFont(Race.lankingFont);
			g.setColor(Color.white);
			g.drawString(strLank, lankX, lankY);
			g.drawString(strNameIn, nameX, nameY);
			break;
		}
	}

	/**
	 * Only MODE_END advances. counter and ctrEnd move in step, so the switch happens on the 30th
	 * update, when counter is 30.
	 */
	public void Update() {

		switch (mode) {
		case MODE_END:
			counter++;
			ctrEnd--;

			// 終了カウンタ終了で名前入力へ
			if (ctrEnd <= 0) {
				// 遅いタイムは入力せずに送信済扱い
				if (totalTime > MIN_SCORE) {
					// Slow times skip the form: sended is set so endEntry can return at once, and
					// the lower line becomes the click prompt.
					mode = MODE_LIST;
					sended = true;
					// 戻るにはクリック
					strLank = "";
					strNameIn = strClick;
					nameX = (Race.width - Race.lankingFm
							.stringWidth(strNameIn)) / 2;
					nameY = Race.height * 5 / 8 - Race.lankingFm.getHeight();
					// Returns so that StartEntry is not also run.
					return;
				}
				StartEntry();
			}
			break;
		}
	}

	/**
	 * Handles both buttons; any other event target returns false. While OK is disabled, which
	 * lasts from submission until a failed send re-enables it, every button event is swallowed,
	 * Cancel included.
	 */
	public boolean action(Event evt, Object arg) {
		if (evt.target instanceof Button) {
			if (btnOk.isEnabled() == false) {
				return true;
			}
			// The action argument is compared with OK's label to tell OK from Cancel; any other
			// button counts as Cancel.
			if (((String) arg).equals(btnOk.getLabel())) {
				strName = txtName.getText();
				// A negative code means the name was rejected: the message is shown and focus
				// returns to the field for correction.
				int msgno = main.sl.checkName(strName);
				setMessage(msgno);
				if (msgno < 0) {
					txtName.requestFocus();
					return true;
				}
				// All controls are disabled before the blocking send, so the isEnabled check drops
				// further clicks. A repaint is requested for the wait message.
				txtName.disable();
				btnOk.disable();
				btnCancel.disable();
				main.repaint();
				msgno = main.sl.AddScore(strTotalTime, strName, main.courseNo, main.course1.getCgiName());
				setMessage(msgno);
				// On a transmission error or timeout, OK and Cancel are re-enabled for a retry
				// while the field stays locked. Otherwise sended lets endEntry return.
				if (!main.sl.errorTrans(msgno)) {
					sended = true;
				} else {
					btnOk.enable();
					btnCancel.enable();
					btnOk.requestFocus();
				}
			} else {
				// Cancel leaves at once without sending.
				StopEntry();
				Stop();
				main.startTitle();
			}
			return true;
		} else
			return false;
	}
	
	/**
	 * Takes both lines for a message code from the score list and re-centres each; for the wait
	 * code the upper line is empty.
	 */
	private void setMessage(int msgNo) {
		strNameIn = main.sl.getMessage2(msgNo);
		nameX = (Race.width - Race.lankingFm
				.stringWidth(strNameIn)) / 2;
		strLank = main.sl.getMessage1(msgNo);
		lankX = (Race.width - Race.lankingFm
				.stringWidth(strLank)) / 2;
	}

}
