// カメラ
// 角度 (0,0,0) で真下を向き、画面の上が -y 方向。x で上を向き (PI/2 で水平)、z で向きを変える。
public class MoveCamera {
	// 画面の中心と拡大率
	private int centerX,centerY;
	private double bai;

	// 位置と角度
	public Point3d wcsPos=new Point3d();
	private Angle3d angle=new Angle3d();

	// カメラの右・前・上の向き (ワールド座標)
	private Point3d migi=new Point3d();
	private Point3d mae=new Point3d();
	private Point3d ue=new Point3d();

	// これより近い点は描かない
	final static double NEAR=1.0;

	public MoveCamera(int width,int height,double shikaku){
		centerX=width/2;
		centerY=height/2;
		// bai is the focal length in pixels, so a point at the edge of the view angle lands
		// centerX from the centre; a width of 200 and a right angle give tan(PI/4)=1 and bai 100.
		bai=centerX/Math.tan(shikaku/2.0);
		update();
	}

	public void setPos(double x,double y,double z){
		wcsPos.set(x,y,z);
	}

	/**
	 * setAngle and direct only store angles; update must run before move or henkan see them.
	 */
	public void setAngle(double ax,double ay,double az){
		angle.x=ax;
		angle.y=ay;
		angle.z=az;
	}

	// カメラから見て 右 dx、前 dy、下 dz だけ移動
	public void move(double dx,double dy,double dz){
		wcsPos.add(
			dx*migi.x+dy*mae.x-dz*ue.x,
			dx*migi.y+dy*mae.y-dz*ue.y,
			dx*migi.z+dy*mae.z-dz*ue.z);
	}

	// 角度を加える
	public void direct(double dax,double day,double daz){
		angle.x+=dax;
		angle.y+=day;
		angle.z+=daz;
	}

	// 角度から向きを計算
	public void update(){
		double sx=Math.sin(angle.x),cx=Math.cos(angle.x);
		double sy=Math.sin(angle.y),cy=Math.cos(angle.y);
		double sz=Math.sin(angle.z),cz=Math.cos(angle.z);
		// With x at 0, forward is (0,0,-1), straight down; at x PI/2 it is horizontal along (sin
		// z, -cos z), the same as the car's direction of travel.
		mae.set(sz*sx,-cz*sx,-cx);
		// 傾ける前の右と上を、前の向きの回りに y だけ回す
		double rx=-cz,ry=-sz;
		double ux=sz*cx,uy=-cz*cx,uz=sx;
		migi.set(cy*rx+sy*ux,cy*ry+sy*uy,sy*uz);
		ue.set(-sy*rx+cy*ux,-sy*ry+cy*uy,cy*uz);
	}

	public Point3d getPos(){
		return wcsPos;
	}

	public Angle3d getAngle(){
		return angle;
	}

	// ワールド座標 p をカメラ座標 c (x:右, y:上, z:奥行き) へ
	public void henkan(Point3d p,Point3d c){
		double dx=p.x-wcsPos.x;
		double dy=p.y-wcsPos.y;
		double dz=p.z-wcsPos.z;
		c.set(dx*migi.x+dy*migi.y+dz*migi.z,
			dx*ue.x+dy*ue.y+dz*ue.z,
			dx*mae.x+dy*mae.y+dz*mae.z);
	}

	// カメラ座標の点の画面座標
	public int screenX(Point3d c){
		// Callers pass points with depth at least NEAR, as TotsuTamentai does after clipping.
		return centerX+(int)(c.x*bai/c.z);
	}

	public int screenY(Point3d c){
		return centerY-(int)(c.y*bai/c.z);
	}
}
