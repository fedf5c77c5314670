import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.util.Date;

public class Title {
	private final static String titleStr ="FASTEST LAP";
	private final static String strSub ="3D drive simulation";

	// copyright情報を表示
	private final static String STR_COPY = "Copyright ";
	private final static String STR_HN = " NORTHWIND";
	private String strCopyright;

	// copyrightの開始年
	private final static int YEAR = 1999;

	private int mode;
	private final static int MODE_TITLE =0;
	// ランキング表示
	private final static int MODE_LIST =5;

	// カレント点滅点灯カウンタ
	private final static int CNT_MAX =20;
	private int count;
	// 表示非表示状態
	private boolean flgBlink;
	// タイトル座標
	private int titleX,titleY;
	// index,文字長
	private int titleIndex,titleLen;

	private int mh;

	private Botan btnStart, btnPrev, btnNext;

	private Race main;

	public Title(Applet applet) {
		main = (Race)applet;

		mh = Race.smallFm.getHeight();
		btnStart=new Botan(Race.width/2,Race.height-mh*3,"START",
				Race.smallFont, Race.smallFm,
				Color.green, Color.cyan, Color.white);
		btnPrev=new Botan(Race.width/4,Race.height-mh*5,"PREV",
				Race.mediumFont, Race.mediumFm,
				Color.green, Color.cyan, Color.white);
		btnNext=new Botan(Race.width*3/4,Race.height-mh*5,"NEXT",
				Race.mediumFont, Race.mediumFm,
				Color.green, Color.cyan, Color.white);
	}

	public void Start() {
		mode= MODE_TITLE;

		// カウント初期化
		count = CNT_MAX;
		// タイトル座標
		titleX = (Race.width - Race.titleFm.stringWidth(titleStr)
				)>>1;
		titleY = (Race.height >> 1) - Race.titleFm.getHeight();
		// index初期化
		titleIndex = 0;
		// 文字長
		titleLen = titleStr.length();
		flgBlink = true;

		btnStart.init();
		btnPrev.init();
		btnNext.init();
		btnActive();

		// copyright情報を設定
		int yyyy = getYYYY();
		strCopyright = STR_COPY+String.valueOf(YEAR);
		if(yyyy>YEAR){
			strCopyright += "-" + String.valueOf(yyyy);
		}
		strCopyright += STR_HN;
	}

	private int getYYYY() {
		Date date = new Date();
		// Date.getYear counts from 1900, hence the addition.
		int year = date.getYear();
		year+=1900;
		return year;
	}

	public void Stop() {
	}

	/**
	 * Always allows leaving, whatever force is.
	 */
	public boolean EndOk(boolean force) {
		Stop();
		return true;
	}

	public void paint(Graphics g) {

		switch (mode) {
		case MODE_TITLE:
			g.setFont(Race.titleFont);
			g.setColor(Race.col_yellow);
			g.drawString(titleStr,titleX,titleY);

			// サブタイトル表示
			g.setFont(Race.smallFont);
			g.setColor(Race.col_white);
			g.drawString(strSub,
				(Race.width - Race.smallFm.stringWidth(strSub)) >> 1,
					Race.height >> 1);

			g.setFont(Race.smallFont);
			g.setColor(Race.col_white);
			g.drawString(strCopyright,
				(Race.width - Race.smallFm.stringWidth(strCopyright)) >> 1, Race.height - mh);
			btnStart.paint(g);
			btnPrev.paint(g);
			btnNext.paint(g);
			main.course1.paintName(g, Race.width>>1, Race.height-mh*7,
				Race.col_darkGreen);
			break;
		}
	}

	/**
	 * Each button is checked on its own, so one call could act on more than one of them. After a
	 * course change btnActive refreshes which step buttons are enabled.
	 */
	public void update(int mouseX, int mouseY, boolean pressed) {
		switch (mode) {
		case MODE_TITLE:
			if(btnStart.update(mouseX, mouseY, pressed)){
				main.startGame();
			}
			if(btnPrev.update(mouseX, mouseY, pressed)){
				main.selectCourse(-1);
				btnActive();
			}
			if(btnNext.update(mouseX, mouseY, pressed)){
				main.selectCourse(1);
				btnActive();
			}
			count--;
			if (count < 0) {
				count = CNT_MAX;
				// 切替え
				if (flgBlink) {
					flgBlink = false;
				}
				else {
					flgBlink = true;
				}
			}
			break;
		}
	}

	/**
	 * PREV is disabled on the first course and NEXT on the last; with only one course both are
	 * disabled.
	 */
	protected void btnActive(){
		if(main.courseNo==0){
			btnPrev.deactive();
		}else{
			btnPrev.active();
		}
		if(main.courseNo==main.cd.getSuuCourse()-1){
			btnNext.deactive();
		}else{
			btnNext.active();
		}
	}

}
