/*
 * Builds a course at scale size from the centre-line points given to setCourse: start scales them,
 * extrudes a flat road ring of half-width HABA*size, places the goal, signboards and background
 * bodies, and fits a minimap. Afterwards getKyori, getKukan and onRoad answer distance,
 * nearest-segment and on-road questions for the car, and the paint methods draw through a camera.
 * start must run after setCourse and again whenever size changes.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.net.URLEncoder;

// コース (道、ゴール、看板、背景とマップ)
public class Course {
	private Race main;
	private GradColor gcol[];

	// コースデータ (size 1 の座標)
	private String name;
	private int navi[];
	private Point3d course[];
	private int kindHaikei[];
	private Point3d posHaikei[];

	// 大きさ
	public int size;

	// 道の中心線 (size 倍)
	protected int suuTen;
	protected Point3d ten[];

	// 道
	public TotsuTamentai theTam;

	// 道幅の半分 (size 1 で)
	private final static int HABA = 4;

	// 物体 (ゴール、看板、背景) の置き場所
	private int suuButtai;
	private TotsuTamentai tamButtai[];
	private Point3d posButtai[];
	private double angButtai[];
	private double kyoriButtai[];

	// マップ
	private final static int MAP_X = 8, MAP_Y = 8, MAP_SIZE = 80;
	private int mapX[], mapY[];
	private double mapBai, mapMinX, mapMaxY;

	public Course(GradColor[] gc, Race race) {
		gcol = gc;
		main = race;
	}

	public void setCourse(String n, int[] nv, Point3d[] c, int[] kind, Point3d[] posH) {
		name = n;
		navi = nv;
		course = c;
		kindHaikei = kind;
		posHaikei = posH;
	}

	public void init() {
		size = 1;
	}

	// size 倍で道と物体を作る
	public void start() {
		suuTen = course.length;
		ten = new Point3d[suuTen];
		for (int i = 0; i < suuTen; i++) {
			ten[i] = new Point3d(course[i].x * size, course[i].y * size, 0);
		}

		// 道 (頂点 2i が左端、2i+1 が右端)
		Point3d hen[] = new Point3d[suuTen * 2];
		int men[][] = new int[suuTen][];
		// All road faces use colour index 0, since this array is left zeroed.
		int col[] = new int[suuTen];
		for (int i = 0; i < suuTen; i++) {
			Point3d mae = ten[(i + suuTen - 1) % suuTen], tugi = ten[(i + 1) % suuTen];
			double dx = tugi.x - mae.x, dy = tugi.y - mae.y;
			// l scales the chord from the previous to the next point down to length HABA*size, so
			// (-dy/l, dx/l) is a perpendicular offset of that length; with size 1 and a chord of
			// (10,0), l is 2.5 and the left edge sits 4 toward +y.
			double l = Math.sqrt(dx * dx + dy * dy) / (HABA * size);
			hen[i * 2] = new Point3d(ten[i].x - dy / l, ten[i].y + dx / l, 0);
			hen[i * 2 + 1] = new Point3d(ten[i].x + dy / l, ten[i].y - dx / l, 0);
			int j = (i + 1) % suuTen;
			// j wraps to 0, so the last quad closes the ring back to the first cross-section.
			men[i] = new int[] {i * 2 + 1, j * 2 + 1, j * 2, i * 2};
		}
		theTam = new TotsuTamentai(hen, men, col, gcol);

		// ゴール、看板 (道の左)、背景
		suuButtai = 1 + navi.length + kindHaikei.length;
		tamButtai = new TotsuTamentai[suuButtai];
		posButtai = new Point3d[suuButtai];
		angButtai = new double[suuButtai];
		kyoriButtai = new double[suuButtai];
		tamButtai[0] = main.tamGoal;
		posButtai[0] = ten[0];
		angButtai[0] = getAngle(0);
		for (int i = 0; i < navi.length; i++) {
			int n = navi[i];
			tamButtai[1 + i] = main.tamKanban1;
			posButtai[1 + i] = new Point3d(hen[n * 2]);
			// The signboard goes a further half of the left-edge offset past the edge, so it
			// stands 1.5*HABA*size from the centre line.
			posButtai[1 + i].add((hen[n * 2].x - ten[n].x) / 2, (hen[n * 2].y - ten[n].y) / 2, 0);
			angButtai[1 + i] = getAngle(n);
		}
		for (int i = 0; i < kindHaikei.length; i++) {
			int n = 1 + navi.length + i;
			tamButtai[n] = main.tamHaikei[kindHaikei[i]];
			posButtai[n] = new Point3d(posHaikei[i].x * size, posHaikei[i].y * size, 0);
		}

		// マップ
		double minX = ten[0].x, maxX = ten[0].x, minY = ten[0].y, maxY = ten[0].y;
		for (int i = 1; i < suuTen; i++) {
			minX = Math.min(minX, ten[i].x);
			maxX = Math.max(maxX, ten[i].x);
			minY = Math.min(minY, ten[i].y);
			maxY = Math.max(maxY, ten[i].y);
		}
		// The larger extent is mapped to MAP_SIZE pixels so the map keeps its aspect ratio; y is
		// flipped below so that larger y is drawn higher.
		mapBai = MAP_SIZE / Math.max(maxX - minX, maxY - minY);
		mapMinX = minX;
		mapMaxY = maxY;
		mapX = new int[suuTen];
		mapY = new int[suuTen];
		for (int i = 0; i < suuTen; i++) {
			mapX[i] = MAP_X + (int)((ten[i].x - minX) * mapBai);
			mapY[i] = MAP_Y + (int)((maxY - ten[i].y) * mapBai);
		}
	}

	// i 番目の区間 (ten[i] から ten[i+1]) の向き
	public double getAngle(int i) {
		Point3d tugi = ten[(i + 1) % suuTen];
		return Math.atan2(tugi.x - ten[i].x, ten[i].y - tugi.y);
	}

	public void getPosStart(Point3d p) {
		p.set(ten[0]);
	}

	// 点 (x,y) から i 番目の区間までの距離
	public double getKyori(double x, double y, int i) {
		Point3d a = ten[i], b = ten[(i + 1) % suuTen];
		double dx = b.x - a.x, dy = b.y - a.y;
		// t is the projection of (x,y) onto the segment as a fraction of its length, clamped to
		// 0..1 so that points beyond either end measure to the nearer endpoint.
		double t = ((x - a.x) * dx + (y - a.y) * dy) / (dx * dx + dy * dy);
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(x - a.x - dx * t, y - a.y - dy * t);
	}

	// 点 (x,y) に一番近い区間
	public int getKukan(double x, double y) {
		int kukan = 0;
		for (int i = 1; i < suuTen; i++) {
			// Ties keep the lower index; every onRoad call repeats this full scan.
			if (getKyori(x, y, i) < getKyori(x, y, kukan)) kukan = i;
		}
		return kukan;
	}

	// 道の上か
	public boolean onRoad(double x, double y) {
		return getKyori(x, y, getKukan(x, y)) <= HABA * size;
	}

	// タイトル (道だけ)
	public void paint(Graphics g, MoveCamera camera, int far) {
		theTam.paint(g, camera, far);
	}

	// 車からの視点 (面はいつもカメラの手前で切り取る)
	public void clipPaint(Graphics g, MoveCamera camera, int far) {
		paintWithHaikei(g, camera, far);
	}

	// 道の上に、物体を遠い順に描く
	public void paintWithHaikei(Graphics g, MoveCamera camera, int far) {
		theTam.paint(g, camera, far);
		for (int i = 0; i < suuButtai; i++) {
			kyoriButtai[i] = Math.hypot(posButtai[i].x - camera.wcsPos.x, posButtai[i].y - camera.wcsPos.y);
		}
		// Painter's order: each pass picks the farthest remaining body and marks it -1 so it is
		// not picked again, repeated once per body.
		for (int k = 0; k < suuButtai; k++) {
			int j = 0;
			for (int i = 1; i < suuButtai; i++) {
				if (kyoriButtai[i] > kyoriButtai[j]) j = i;
			}
			// Several slots can hold the same body, as every signboard uses main.tamKanban1, so
			// its pose is set just before each paint.
			tamButtai[j].pos.set(posButtai[j]);
			tamButtai[j].ang.z = angButtai[j];
			tamButtai[j].paint(g, camera, far);
			kyoriButtai[j] = -1;
		}
	}

	public void paintMap(Graphics g) {
		g.setColor(Race.col_white);
		g.drawPolygon(mapX, mapY, suuTen);
	}

	public void paintMapWithPoint(Graphics g, double x, double y) {
		paintMap(g);
		g.setColor(Race.col_red);
		g.fillOval(MAP_X + (int)((x - mapMinX) * mapBai) - 3, MAP_Y + (int)((mapMaxY - y) * mapBai) - 3, 6, 6);
	}

	// 名前 (x は中心) を色 col の帯の上に書く
	public void paintName(Graphics g, int x, int y, Color col) {
		g.setFont(Race.mediumFont);
		int w = Race.mediumFm.stringWidth(name);
		g.setColor(col);
		g.fillRect(x - w / 2 - 4, y - Race.mediumFm.getAscent(), w + 8, Race.mediumFm.getHeight());
		g.setColor(Race.col_white);
		g.drawString(name, x - w / 2, y);
	}

	// CGI に送る名前
	public String getCgiName() {
		return URLEncoder.encode(name);
	}
}
