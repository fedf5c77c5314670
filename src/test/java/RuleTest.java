/*
 * Each test builds its own camera, bodies, car or button and uses the race from GameTest.game only
 * for loaded colours, fonts, data and its current course. Expected numbers are worked out from the
 * code, so the tests pin down exact geometry and counts.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// ゲームの決まり: 投影、隠面、遠近の切り取り、データの読み込み、道と芝生、周回、ボタン
class RuleTest {
	static Race race;

	@BeforeAll
	static void junbi() throws Exception {
		race = GameTest.game();
	}

	// 高さ 10 で水平に -y を向くカメラ
	static MoveCamera kamera() {
		// 200 by 100 pixels with a right-angle view give bai 100, centred at (100,50).
		MoveCamera cam = new MoveCamera(200, 100, Math.PI / 2);
		cam.setPos(0, 0, 10);
		cam.setAngle(Math.PI / 2, 0, 0);
		cam.update();
		return cam;
	}

	@Test
	void cameraProjectsRelativeToItsPlaceAndAngle() {
		MoveCamera cam = kamera();
		// 水平で -y を向く: 右は -x、上は +z
		Point3d c = new Point3d();
		cam.henkan(new Point3d(-20, -50, 20), c);
		// Relative to the camera the point is 20 right, 10 up and 50 ahead, so x is
		// 100+20*100/50=140 and y is 50-10*100/50=30.
		assertEquals(140, cam.screenX(c));
		assertEquals(30, cam.screenY(c));
		cam.move(0, 50, 0);
		assertEquals(-50, cam.wcsPos.y, 1e-9);
		// 真下を向き、向き PI/2 では画面の上が +x (Car.getAngZ と同じ向き)
		cam.setAngle(0, 0, Math.PI / 2);
		cam.update();
		// The offset is (30,0,-10): right is -y so 0, up is +x so 30, and forward is down so the
		// depth is 10.
		cam.henkan(new Point3d(30, -50, 0), c);
		assertEquals(0, c.x, 1e-9);
		assertEquals(30, c.y, 1e-9);
		assertEquals(10, c.z, 1e-9);
	}

	// 面を描いて、点 (x,y) が塗られたか
	static boolean nuru(TotsuTamentai tam, MoveCamera cam, int far, int x, int y) {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		tam.paint(g, cam, far);
		return img.getRGB(x, y) != Color.black.getRGB();
	}

	@Test
	void bodiesAreCulledFarLimitedAndClippedAtTheCamera() {
		MoveCamera cam = kamera();
		// カメラの 50 先で +y (カメラ) を向く正方形
		Point3d kabe[] = {new Point3d(-10, 0, 10), new Point3d(10, 0, 10), new Point3d(10, 0, -10), new Point3d(-10, 0, -10)};
		TotsuTamentai tam = new TotsuTamentai(kabe, new int[][] {{0, 1, 2, 3}}, new int[] {1}, Race.gcol);
		tam.pos.set(0, -50, 10);
		// The centre distance of 50 passes far 100 but not far 40; turned by PI about z, the
		// square faces away and is culled.
		assertTrue(nuru(tam, cam, 100, 100, 50));
		assertFalse(nuru(tam, cam, 40, 100, 50));
		tam.ang.z = Math.PI;
		assertFalse(nuru(tam, cam, 100, 100, 50));
		// カメラの下を通る地面: 手前で切り取れば下半分だけ
		Point3d jimen[] = {new Point3d(-10, 50, 0), new Point3d(10, 50, 0), new Point3d(10, -50, 0), new Point3d(-10, -50, 0)};
		tam = new TotsuTamentai(jimen, new int[][] {{3, 2, 1, 0}}, new int[] {0}, Race.gcol);
		// The ground behind the camera is clipped at NEAR, so only rows below the horizon at y 50
		// are painted.
		assertTrue(nuru(tam, cam, 100, 100, 95));
		assertFalse(nuru(tam, cam, 100, 100, 40));
	}

	@Test
	void dataFilesAreReadInOrder() throws Exception {
		InputStream in = new FileInputStream("target/classes/tamentai.txt");
		int suu[][] = {{8, 6}, {8, 6}, {8, 6}, {5, 5}, {8, 6}};
		for (int i = 0; i < suu.length; i++) {
			TotsuTamentai tam = new TotsuTamentai(in, Race.gcol);
			assertEquals(suu[i][0], tam.suuTen);
			assertEquals(suu[i][1], tam.suuMen);
		}
		CourseData cd = new CourseData(new FileInputStream("target/classes/course.dat"));
		assertEquals("Clover", cd.getName(2));
		assertArrayEquals(new int[] {7, 14, 24, 31}, cd.getNavi(1));
		assertEquals(29, cd.getCourse(0).length);
		assertEquals(-45, cd.getCourse(0)[0].x);
		assertEquals(1, cd.getKindHaikei(0)[0]);
		assertEquals(20, cd.getPosHaikei(0)[1].y);
	}

	@Test
	void courseStartAndRoad() {
		Course c = race.course1;
		Point3d p = new Point3d();
		c.getPosStart(p);
		assertTrue(p.equals(new Point3d(-135, 120, 0)));
		assertEquals(Math.PI / 2, c.getAngle(0), 1e-9);
		assertEquals(5, c.getKukan(mid(c, 5).x, mid(c, 5).y));
		// Points 11 and 13 in y from the middle of segment 1 fall either side of the road edge.
		assertTrue(c.onRoad(mid(c, 1).x, mid(c, 1).y + 11));
		assertFalse(c.onRoad(mid(c, 1).x, mid(c, 1).y + 13));
	}

	static Point3d mid(Course c, int i) {
		Point3d p = new Point3d(c.ten[i]);
		p.add(c.ten[(i + 1) % c.suuTen]);
		return new Point3d(p.x / 2, p.y / 2, 0);
	}

	static void oku(Car car, Point3d p) {
		car.getPos().set(p);
		car.update();
	}

	@Test
	void lapsCountOnlyFullLapsForwardOverTheLine() {
		Course c = race.course1;
		Car car = new Car(race.tamCar, race);
		car.init();
		car.update();
		// 後ろへ越えて戻っても数えない
		oku(car, mid(c, c.suuTen - 1));
		oku(car, mid(c, 0));
		assertEquals(0, car.suuLap);
		// Going forward to the last segment gives susumi suuTen-1, one short of a lap; the next
		// step onto segment 0 makes it suuTen.
		for (int i = 1; i < c.suuTen; i++) oku(car, mid(c, i));
		assertEquals(0, car.suuLap);
		oku(car, mid(c, 0));
		assertEquals(1, car.suuLap);
		// 逆回りの一周は、次の一周で取り消される
		for (int i = c.suuTen - 1; i >= 0; i--) oku(car, mid(c, i));
		for (int i = 1; i <= c.suuTen; i++) oku(car, mid(c, i % c.suuTen));
		assertEquals(1, car.suuLap);
	}

	@Test
	void grassSlowsTheCarAndCrashes() {
		Car car = new Car(race.tamCar, race);
		car.init();
		Point3d start = new Point3d(car.getPos());
		GameTest.Clip baku = new GameTest.Clip();
		race.soundOn = true;
		race.soundBaku = baku;
		car.keyboardEvent(Event.UP, true);
		// Held at the start point, which is on the road, accel reaches top speed 7.0 within 200
		// frames.
		for (int i = 0; i < 200; i++) oku(car, start);
		assertEquals(7.0, car.getSpeed(), 1e-9);
		assertEquals(0, baku.suu);
		// 50 in y from the start is off the road: the crash plays once, and speed falls by a net
		// 0.2 per frame to the 1.5 floor.
		for (int i = 0; i < 50; i++) oku(car, new Point3d(start.x, start.y + 50, 0));
		assertEquals(1.5, car.getSpeed(), 1e-9);
		assertEquals(1, baku.suu);
	}

	@Test
	void buttonClicksOnceAndNotWhenInactive() {
		Botan b = new Botan(100, 100, "START", Race.smallFont, Race.smallFm, Color.green, Color.cyan, Color.white);
		b.init();
		// (100,95) is inside the label; a held press and a press begun off the label both give no
		// further click.
		assertTrue(b.update(100, 95, true));
		assertFalse(b.update(100, 95, true));
		b.update(100, 95, false);
		assertFalse(b.update(300, 95, true));
		assertFalse(b.update(100, 95, true));
		b.update(100, 95, false);
		b.deactive();
		assertFalse(b.update(100, 95, true));
		b.update(100, 95, false);
		b.active();
		assertTrue(b.update(100, 95, true));
	}
}
