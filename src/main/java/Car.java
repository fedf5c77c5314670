/*
 * Moves the player's car each frame from the arrow-key flags set by keyboardEvent, asking
 * main.course1 whether it is on the road and which segment it is in so that laps can be counted.
 * init needs the course already built by its start, and update does nothing while main.cntDown is
 * positive. Sounds go through main.soundPlay, and paint poses tam at the car and draws it with no
 * distance limit.
 */
import java.awt.Event;
import java.awt.Graphics;

// 自車
public class Car {
	private Race main;
	private TotsuTamentai tam;

	// 位置、向き、速度 (1フレームに進む距離、2 で 1m)
	private Point3d pos = new Point3d();
	private double angZ;
	private double speed;

	// 周回数
	public int suuLap;
	// いる区間と、スタートから前に進んだ区間の数
	private int kukan;
	private int susumi;
	private boolean onRoad;

	// キー
	private boolean keyAccel, keyBrake, keyLeft, keyRight;

	// 性能
	private final static double SPEED_MAX = 7.0;
	private final static double SPEED_KUSA = 1.5;	// 芝生の上
	private final static double KASOKU = 0.07;
	private final static double BRAKE = 0.25;
	private final static double TEIKOU = 0.02;
	private final static double KAITEN = 0.05;	// ハンドル

	// 音の間隔
	private final static int CNT_SOUND = 10;
	private int cntSound;

	public Car(TotsuTamentai body, Race race) {
		tam = body;
		main = race;
	}

	// スタート位置に止める
	public void init() {
		main.course1.getPosStart(pos);
		angZ = main.course1.getAngle(0);
		speed = 0;
		suuLap = 0;
		susumi = 0;
		kukan = main.course1.getKukan(pos.x, pos.y);
		onRoad = true;
	}

	// エンジン始動
	public void start() {
		cntSound = CNT_SOUND;
		main.soundPlay(2);
	}

	public void update() {
		// GO! まで動かない
		if (main.cntDown > 0) return;

		if (keyAccel) speed += KASOKU;
		if (keyBrake) speed -= BRAKE;
		// Resistance is taken every frame before clamping to 0..SPEED_MAX, so holding accel adds a
		// net 0.05 per frame and reaches 7.0 from rest after 140 frames.
		speed = Math.max(0, Math.min(SPEED_MAX, speed - TEIKOU));
		// 芝生の上では遅くなる
		if (!onRoad && speed > SPEED_KUSA) speed = Math.max(SPEED_KUSA, speed - BRAKE);
		if (speed > 0) {
			if (keyLeft) angZ += KAITEN;
			if (keyRight) angZ -= KAITEN;
		}
		// Heading 0 moves toward -y, and angZ PI/2 moves toward +x.
		pos.add(speed * Math.sin(angZ), -speed * Math.cos(angZ), 0);

		// 道から出たらクラッシュ音
		boolean svOnRoad = onRoad;
		onRoad = main.course1.onRoad(pos.x, pos.y);
		if (svOnRoad && !onRoad) main.soundPlay(1);

		// 前に進んだ区間を数え、スタートラインを前に越えて一周したら周回
		int suu = main.course1.suuTen;
		int k = main.course1.getKukan(pos.x, pos.y);
		int d = k - kukan;
		// Wraps the segment change into about plus or minus suu/2, so passing from the last
		// segment into segment 0 counts +1, not -(suu-1); with 29 points, 28 to 0 gives -28+29=1.
		if (d > suu / 2) d -= suu;
		if (d < -suu / 2) d += suu;
		susumi += d;
		kukan = k;
		// susumi is net forward progress, so backing up takes from it, and each lap needs one more
		// full circuit than the last lap counted.
		if (susumi >= suu * (suuLap + 1)) suuLap++;

		// 速いときに曲がるとタイヤの音、走っているとエンジン音
		if (--cntSound < 0 && speed > 0) {
			cntSound = CNT_SOUND;
			if ((keyLeft || keyRight) && speed > SPEED_MAX / 2) {
				main.soundPlay(0);
			} else {
				main.soundPlay(speed < SPEED_MAX / 2 ? 2 : 3);
			}
		}
	}

	public void keyboardEvent(int key, boolean down) {
		switch (key) {
			case Event.UP:
				keyAccel = down;
				break;
			case Event.DOWN:
				keyBrake = down;
				break;
			case Event.LEFT:
				keyLeft = down;
				break;
			case Event.RIGHT:
				keyRight = down;
				break;
		}
	}

	public void clearKeybuf() {
		keyAccel = false;
		keyBrake = false;
		keyLeft = false;
		keyRight = false;
	}

	public Point3d getPos() {
		return pos;
	}

	public double getAngZ() {
		return angZ;
	}

	public double getSpeed() {
		return speed;
	}

	// 上からの視点で車体を描く
	public void paint(Graphics g, MoveCamera camera) {
		tam.pos.set(pos);
		tam.ang.z = angZ;
		tam.paint(g, camera, Integer.MAX_VALUE);
	}
}
