/*
 * Plays the whole game through its user interface: game starts a ScoreServer serving
 * target/classes, opens a Race through AppletViewer with wait, score and lang parameters, and
 * waits for the title, once for all tests including RuleTest. The tests run in the order given and
 * share that race, each starting where the previous one left it, and drive it with synthetic key
 * and mouse events and sleeps while checking its fields and the pixels of its off-screen image.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AudioClip;
import java.awt.Button;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// README の通りに代役のサーバとビューアで動かしたゲームを、キーとマウスで遊んで確かめる
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameTest {
	static ScoreServer server;
	static Race race;
	static int port;

	// ゲームを一度だけ起動する (RuleTest も使う)
	static synchronized Race game() throws Exception {
		if (race == null) {
			server = new ScoreServer(0, new File("target/classes"));
			server.start();
			// The actual port is kept so that the server can be restarted on the same address
			// during the race test.
			port = server.ss.getLocalPort();
			race = new AppletViewer(new String[] {"http://127.0.0.1:" + port + "/", "wait=10", "score=40000", "lang=0"}).applet;
			matsu(() -> race.mode == Race.MODE_TITLE);
		}
		return race;
	}

	static void matsu(BooleanSupplier b) throws Exception {
		// Polls every 10 ms for up to 3000 tries, about 30 seconds, then asserts, so a timeout
		// fails with the condition still false.
		for (int i = 0; i < 3000 && !b.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(b.getAsBoolean());
	}

	static void key(int code, char c, boolean down) {
		race.dispatchEvent(new KeyEvent(race, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
			System.currentTimeMillis(), 0, code, c));
	}

	static void tap(char c) throws Exception {
		key(KeyEvent.getExtendedKeyCodeForChar(c), c, true);
		Thread.sleep(60);
		key(KeyEvent.getExtendedKeyCodeForChar(c), c, false);
		Thread.sleep(60);
	}

	static void mouse(int id, int x, int y) {
		race.dispatchEvent(new MouseEvent(race, id, System.currentTimeMillis(),
			id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static void click(int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_MOVED, x, y);
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		Thread.sleep(60);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
		Thread.sleep(60);
	}

	// タイトルのボタン (Title と同じ位置)
	static void clickStart() throws Exception {
		click(Race.width / 2, Race.height - Race.smallFm.getHeight() * 3 - 4);
	}

	static void clickNext(boolean next) throws Exception {
		// next picks the right-hand button at three quarters of the width, otherwise the left one
		// at a quarter.
		click(Race.width * (next ? 3 : 1) / 4, Race.height - Race.smallFm.getHeight() * 5 - 6);
	}

	// 道の先を目指して矢印キーで走る
	static void drive() throws Exception {
		Car car = race.myCar;
		for (int i = 0; i < 6000 && race.mode == Race.MODE_GAME; i++) {
			Point3d p = car.getPos();
			Course c = race.course1;
			// Aims at the centre-line point two ahead of the current segment, wrapping past the
			// end.
			Point3d m = c.ten[(c.getKukan(p.x, p.y) + 2) % c.suuTen];
			// IEEEremainder folds the heading error into -PI..PI; a positive error presses left,
			// which in Car adds to angZ.
			double d = Math.IEEEremainder(Math.atan2(m.x - p.x, p.y - m.y) - car.getAngZ(), 2 * Math.PI);
			key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, d > 0.05);
			key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, d < -0.05);
			key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED, car.getSpeed() < 5);
			Thread.sleep(5);
		}
	}

	static String ending(String name) throws Exception {
		// Reads a private field of race.ending by reflection; name must match the field exactly.
		Field f = Ending.class.getDeclaredField(name);
		f.setAccessible(true);
		return (String)f.get(race.ending);
	}

	// 灰色 (道) か赤 (車) の点の数
	static int pixels(int x0, int y0, int x1, int y1, boolean grey) {
		BufferedImage img = (BufferedImage)race.offImage;
		int suu = 0;
		for (int x = x0; x < x1; x++) for (int y = y0; y < y1; y++) {
			int c = img.getRGB(x, y);
			int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
			// Grey means equal components strictly between 130 and 250; red means red above 100
			// with green and blue below 50.
			if (grey ? r == g && g == b && r > 130 && r < 250 : r > 100 && g < 50 && b < 50) suu++;
		}
		return suu;
	}

	// 鳴らした回数を数えるクリップ
	static class Clip implements AudioClip {
		int suu;
		public void play() { suu++; }
		public void loop() {}
		public void stop() {}
	}

	@Test @Order(1)
	void loading() throws Exception {
		game();
		assertEquals(10, race.WAIT_TIME);
		assertEquals(40000, race.ending.MIN_SCORE);
		assertEquals(0, race.lang);
		assertEquals(3, race.cd.getSuuCourse());
		assertNotNull(race.tamHaikei[1]);
		assertNotNull(race.soundEngin2);
	}

	@Test @Order(2)
	void titleTurnsCourseAndButtonsChooseIt() throws Exception {
		double ang = race.course1.theTam.ang.z;
		Thread.sleep(100);
		// The title view turns the course body, so its angle grows within 100 ms.
		assertTrue(race.course1.theTam.ang.z > ang);
		assertTrue(pixels(0, Race.height / 2, Race.width, Race.height, true) > 200, "the course is drawn");
		clickNext(false);
		assertEquals(0, race.courseNo);
		// Course numbers stop at 2 and at 0: three clicks to the right give 1, 2, 2.
		for (int i = 1; i <= 3; i++) {
			clickNext(true);
			assertEquals(Math.min(i, 2), race.courseNo);
		}
		clickNext(false);
		assertEquals(1, race.courseNo);
		clickNext(false);
		assertEquals(0, race.courseNo);
	}

	@Test @Order(3)
	void titleCameraKeys() throws Exception {
		double y = race.camera.wcsPos.y, ax = race.camera.getAngle().x;
		tap('i');
		assertTrue(race.camera.wcsPos.y < y);
		tap('w');
		assertTrue(race.camera.getAngle().x < ax);
		tap('k');
		assertTrue(race.paintSkip);
		tap('k');
		assertFalse(race.paintSkip);
	}

	@Test @Order(4)
	void raceToTheEndingAndRankingEntry() throws Exception {
		Clip clip[] = {new Clip(), new Clip(), new Clip(), new Clip()};
		race.soundDori = clip[0];
		race.soundBaku = clip[1];
		race.soundEngin1 = clip[2];
		race.soundEngin2 = clip[3];
		clickStart();
		assertEquals(Race.MODE_GAME, race.mode);
		List<String> msg = new ArrayList<>();
		// Collects each distinct countdown message, checking that the time stays 0 until cntDown
		// reaches 0, and stops once it is -1.
		while (race.cntDown > -1) {
			if (!msg.contains(race.msgStr)) msg.add(race.msgStr);
			if (race.cntDown > 0) assertEquals(0, race.time);
			Thread.sleep(1);
		}
		assertEquals(List.of(" < 3 > ", " < 2 > ", " < 1 > ", "GO!"), msg.subList(msg.size() - 4, msg.size()));

		// 走って、一時停止、視点の切り替え
		key(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED, true);
		Thread.sleep(300);
		assertTrue(race.speed > 20);
		// At least 91 of these 100 pixels just above the bottom centre must be road grey.
		assertTrue(pixels(Race.width / 2 - 5, Race.height - 40, Race.width / 2 + 5, Race.height - 30, true) > 90, "road ahead");
		tap('p');
		int time = race.time;
		Thread.sleep(100);
		assertEquals(" PAUSE ", race.msgStr);
		assertEquals(time, race.time);
		tap('p');
		tap('v');
		Thread.sleep(50);
		assertFalse(race.viewCar);
		// After the view switch, the car body shows as red pixels around the screen centre.
		assertTrue(pixels(Race.width / 2 - 30, Race.height / 2 - 30, Race.width / 2 + 30, Race.height / 2 + 30, false) > 50, "the car seen from above");
		drive();

		// ３周でエンディング、新記録
		assertEquals(3, race.myCar.suuLap);
		assertEquals(Race.MODE_ENDING, race.mode);
		assertTrue(race.lapTime[0] > 0 && race.lapTime[1] > 0 && race.lapTime[2] > 0);
		// The total is the sum of the three laps, and it becomes best record 0 and the best-time
		// string.
		assertEquals(race.lapTime[0] + race.lapTime[1] + race.lapTime[2], race.ending.totalTime);
		assertEquals(race.ending.totalTime, race.bestRecord[0]);
		assertEquals(race.getStrTime(race.ending.totalTime), race.strBest);
		assertTrue(clip[2].suu + clip[3].suu > 10, "engine sound");

		// 名前の入力
		TextField txt = (TextField)race.getComponent(0);
		Button ok = (Button)race.getComponent(1);
		matsu(txt::isVisible);
		// Each invalid name gets its own message: empty, 17 characters, and a symbol outside the
		// allowed set.
		String names[] = {"", "abcdefghijklmnopq", "a!"};
		String msgs[] = {"Please input your name.", "Make it less than 16 characters.", "a-z or A-Z or 0-9 or blank or hyphen."};
		for (int i = 0; i < names.length; i++) {
			txt.setText(names[i]);
			ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
			assertEquals(msgs[i], ending("strNameIn"));
		}
		assertEquals("The characters which you can input are", ending("strLank"));

		// サーバが止まっていると送信エラーで、OK がまた押せる
		txt.setText("Tester");
		// Closing the server socket makes the next submission fail; a new server on the same port
		// then accepts the retry.
		server.ss.close();
		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
		assertEquals("Data transmitting error", ending("strLank"));
		assertTrue(ok.isEnabled());
		server = new ScoreServer(port, new File("target/classes"));
		server.start();
		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
		assertEquals("You are the  1st prize!", ending("strLank"));
		assertEquals("Click to return", ending("strNameIn"));
		click(10, 10);
		assertEquals(Race.MODE_TITLE, race.mode);
	}

	@Test @Order(5)
	void serverRanksEachScore() throws Exception {
		String cs = race.course1.getCgiName();
		// Tester already holds first place from the race, so a 9-minute time comes second, a
		// slower Tester time is not a personal best, and a faster time takes first.
		assertEquals("You are the  2nd prize!", race.sl.getMessage1(race.sl.AddScore("9'00\"00", "Other", 0, cs)));
		assertEquals("Sorry, It isn't your best score.", race.sl.getMessage1(race.sl.AddScore("9'10\"00", "Tester", 0, cs)));
		assertEquals("You are the  1st prize!", race.sl.getMessage1(race.sl.AddScore("0'00\"01", "Other", 0, cs)));
		// The same 9-minute time ranks first under third argument 1, unlike under 0.
		assertEquals("You are the  1st prize!", race.sl.getMessage1(race.sl.AddScore("9'00\"00", "Other", 1, cs)));
		// After 100 faster entries under index 2, a 2-second time gets no prize.
		for (int i = 0; i < 100; i++) race.sl.AddScore("0'01\"00", "N" + i, 2, cs);
		assertEquals("Sorry. You didn't win a prize.", race.sl.getMessage1(race.sl.AddScore("0'02\"00", "Last", 2, cs)));
	}

	@Test @Order(6)
	void pauseEscapeAndSlowFinish() throws Exception {
		clickStart();
		tap('p');
		tap('e');
		assertEquals(Race.MODE_TITLE, race.mode);

		// 音を消して、score より遅いゴール
		tap('s');
		assertFalse(race.soundOn);
		Clip clip = new Clip();
		race.soundEngin1 = race.soundEngin2 = clip;
		// With MIN_SCORE 100 this finish gets no ranking text and no name field, as checked below.
		race.ending.MIN_SCORE = 100;
		int best = race.bestRecord[0];
		clickStart();
		matsu(() -> race.cntDown < 0);
		drive();
		for (int i = 0; i < 300 && !"".equals(ending("strLank")); i++) Thread.sleep(10);
		assertEquals("", ending("strLank"));
		assertFalse(race.getComponent(0).isVisible());
		// The best record keeps the smaller of the old best and the new total.
		assertEquals(Math.min(best, race.ending.totalTime), race.bestRecord[0]);
		// With sound off, the engine clip is never played.
		assertEquals(0, clip.suu);
		click(10, 10);
		assertEquals(Race.MODE_TITLE, race.mode);
		tap('s');
		assertTrue(race.soundOn);
	}
}
