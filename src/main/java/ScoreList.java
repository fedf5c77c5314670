/*
 * Checks a player's name, submits a finished score to a server script beside the applet's page,
 * and turns each outcome into an integer message code. Positive codes are normal states and
 * negative ones are failures; getMessage1 and getMessage2 map each code to an upper and a lower
 * display line. The rank returned by the last AddScore is kept in rank and read by getMessage1 for
 * the prize line, so that message must follow a successful send.
 */
import java.applet.Applet;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

// スコアをサーバへ送信し、結果メッセージを管理する
public class ScoreList {

	public boolean enabled;

	// メッセージ管理用のNo.
	private final static int MSGNO_OK = 1;
	private final static int MSGNO_OUT = 3;
	private final static int MSGNO_WAIT = 2;
	private final static int MSGNO_NOTBEST = 4;
	private final static int MSGNO_OVER=-1;
	private final static int MSGNO_ANY=-2;
	private final static int MSGNO_SEND=-3;
	private final static int MSGNO_ZERO=-4;
	private final static int MSGNO_TIMEOUT=-5;

	// リストメッセージ用
	private final static String STR_OK = "You are the ";
	private final static String STR_OK2 = " prize!";
	private final static String STR_OUT = "Sorry. You didn't win a prize.";
	private final static String STR_NOTBEST
			= "Sorry, It isn't your best score.";
	private final static String STR_CLICK = "Click to return";
	private final static String STR_WAIT = "Please wait...";
	private final static String STR_BADNAME1 =
			"Make it less than ";
	private final static String STR_BADNAME2 =" characters.";
	private final static String STR_BADNAME3 =
			"The characters which you can input are";
	private final static String STR_BADNAME4 =
			"a-z or A-Z or 0-9 or blank or hyphen.";
	private final static String STR_BADNAME5 =
			"Please input your name.";
	private final static String STR_SENDERR1 =
			"Data transmitting error";
	private final static String STR_SENDERR2 =
			"Please try it one more time.";
	private final static String STR_SENDERR3 =
			"It's time out.";

	private final static String CGI_SCORE ="cgi/addScoreFL.cgi";

	// ランキングの保存数
	private final static int SC_SUU = 100;

	// 最大何文字まで許すか
	private final static int NAME_LEN = 16;

	// 着順を計算
	protected static String GetLankLayout(int n){

		// Builds an ordinal with a leading space. A tens digit of 1 in n mod 100 forces "th", so
		// 12 gives " 12th" and 112 gives " 112th", while 22 gives " 22nd" and 3 gives " 3rd".
		String ret=" "+n;

		// 11〜13は th
		switch(n % 100 / 10 == 1 ? 0 : n % 10){
		case 1:
			ret+="st";
			break;
		case 2:
			ret+="nd";
			break;
		case 3:
			ret+="rd";
			break;
		default:
			ret+="th";
			break;
		}

		return ret;
	}

	private Race main;

	// current(最高の)ランク
	public int rank=SC_SUU;

	/**
	 * Indexed by the applet's lang value to fill the lang query field, so that value must be 0 or
	 * 1.
	 */
	private String LANG[] ={"","e"};

	ScoreList(Applet applet) {
		main=(Race)applet;
	}


	// 名前の書式チェック
	public int checkName(String name) {

		// Sized to NAME_LEN. The length check below must stay before getChars, or a longer name
		// would overflow this buffer with ArrayIndexOutOfBoundsException.
		char pbuf[] =new char[NAME_LEN];
		int i;

		// 前後の空白を削除する.
		name=name.trim();

		// NAME_LENまでの入力可
		if (name.length() > NAME_LEN)
			return MSGNO_OVER;

		if (name.length() == 0)
			return MSGNO_ZERO;

		// lang==0 の場合は'\u0100'以上の文字も許す
		name.getChars(0, name.length(), pbuf, 0);
		// A character is rejected when it is not a letter, digit, hyphen or space, unless lang is
		// 0 and the character is at or above U+0100. With lang 0 a kana name passes, but an
		// accented Latin letter such as U+00E9 is still refused.
		for (i = 0; i< name.length(); i++) {
			if (!((pbuf[i] >= 'a' && pbuf[i] <= 'z')
					|| (pbuf[i] >= 'A' && pbuf[i] <= 'Z')
					|| (pbuf[i] >= '0' && pbuf[i] <= '9') || (pbuf[i] == '-') ||
					(pbuf[i] == '\u0020')) &&
					(main.lang != 0 || pbuf[i] < '\u0100')) {
				return MSGNO_ANY;
			}
		}

		// この後送信するので待ちメッセージ
		return MSGNO_WAIT;
	}

	/**
	 * Lower line for a code; unknown codes give an empty string.
	 */
	public String getMessage2(int msgNo){
		switch(msgNo){
			case MSGNO_OVER:
				return STR_BADNAME1+NAME_LEN+STR_BADNAME2;
			case MSGNO_ANY:
				return STR_BADNAME4;
			case MSGNO_WAIT:
				return STR_WAIT;
			case MSGNO_ZERO:
				return STR_BADNAME5;
			case MSGNO_OK:
			case MSGNO_OUT:
			case MSGNO_NOTBEST:
				return STR_CLICK;
			case MSGNO_SEND:
			case MSGNO_TIMEOUT:
				return STR_SENDERR2;
			default:
				return "";
		}
	}

	/**
	 * Upper line. The prize text reads rank: rank 3 gives "You are the  3rd prize!" with two
	 * spaces, since GetLankLayout adds one.
	 */
	public String getMessage1(int msgNo){
		switch(msgNo){
		case MSGNO_OK:
			return STR_OK+GetLankLayout(rank)+STR_OK2;
		case MSGNO_NOTBEST:
			return STR_NOTBEST;
		case MSGNO_OUT:
			return STR_OUT;
		case MSGNO_ANY:
			return STR_BADNAME3;
		case MSGNO_SEND:
			return STR_SENDERR1;
		case MSGNO_TIMEOUT:
			return STR_SENDERR3;
		default:
			return "";
		}


	}

	// 送信待ち中の表示メッセージ
	public String getWaitMsg2(){
		return getMessage2(MSGNO_WAIT);
	}
	public String getWaitMsg1(){
		return getMessage1(MSGNO_WAIT);
	}

	// 1文字ずつURLエンコードし、一部の記号を置き換える
	public String encode2(String str){
		// Encodes one character at a time with URLEncoder.encode(String), which uses the platform
		// default encoding, and swaps two specific encoded results for fixed sequences.
		String ret="";
		String tmp;
		for (int i = 0; i < str.length(); i++) {
			tmp = URLEncoder.encode(str.substring(i,i+1));
			if (tmp.equals("%5C")) tmp = "%81%95";
			if (tmp.equals("%3F")) tmp = "%81%60";
			ret += tmp;
		}
		return ret;
	}

	//アップロードするための関数
	public int AddScore(String tim, String str, int c_no, String c_nml) {
		// Blocking GET: the score, course number, course script name, language and encoded name go
		// into the query string. The name is cut to 16 characters and then trimmed; the score and
		// course name are added unencoded.
		main.showStatus("NOW SENDING ...");

		String name=str;
		if(name.length()>NAME_LEN){
			name=name.substring(0,NAME_LEN);
		}
		try {
			String delimiter = "&";
			String send = "mode=YOUR_MODE_KEY";

			send += delimiter;
			send += "score=";
			send += tim;

			send += delimiter;
			send += "no=";
			send += c_no;

			send += delimiter;
			send += "csnm=";
			send += c_nml;

			send += delimiter;
			send += "lang=";
			send += LANG[main.lang];

			send += delimiter;
			send += "name=";
			send += encode2(name.trim());

			// Resolved against the page's document base, so the script path is relative to the
			// page.
			URL url=new URL(main.getDocumentBase(),CGI_SCORE+"?"+send);
			URLConnection urlc = url.openConnection();
			urlc.setDoInput(true);
			urlc.setUseCaches(false);

			DataInputStream dis
					= new DataInputStream(urlc.getInputStream());
			// The first line of the reply must be an integer rank. A missing line or a non-number
			// throws, and is reported as a send error like any I/O failure.
			String line=dis.readLine();
			dis.close();
			rank=Integer.parseInt(line);

			main.showStatus(" ");

		}
		catch (Exception e) {
			System.out.println("ScoreList: error");
			main.showStatus("ScoreList: error");
			return MSGNO_SEND;
		}

		// Server rank codes: above 100 is outside the list, 0 means no better than the player's
		// stored best, -1 is a time-out, and any other value is a placing.
		if(rank>SC_SUU){
			//ランク外
			return MSGNO_OUT;
		}else if(rank==0){
			//自己ベストより遅い
			return MSGNO_NOTBEST;
		}
		else if(rank==-1){
			//タイムアウト
			return MSGNO_TIMEOUT;
		}

		return MSGNO_OK;
	}

	// 送信エラーか判定
	public boolean errorTrans(int msgNo){
		// Only these two codes count as transmission failures that can be retried; name errors are
		// negative too but return false here.
		if(msgNo==MSGNO_SEND || msgNo==MSGNO_TIMEOUT){
			return true;
		}
		return false;
	}


}
