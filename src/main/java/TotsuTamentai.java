/*
 * Draws a convex body with flat shading. paint places every vertex in world coordinates from ang
 * and pos and converts it through the camera; then each face is skipped if it points away or its
 * centre is beyond far, clipped at depth NEAR, and filled from its GradColor at a brightness set
 * by how it faces a fixed light. update only adds speAng to ang.
 */
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;

// 凸多面体 (裏向きの面を描かなければ隠面消去になる)
public class TotsuTamentai {
	// 頂点
	protected int suuTen;
	protected Point3d ten[];

	// 面 (外から見て左回りの頂点番号) と色番号
	protected int suuMen;
	protected int men[][];
	protected int colMen[];
	protected GradColor gcol[];

	// 位置と角度、１回の更新で回る角度
	public Point3d pos=new Point3d();
	public Angle3d ang=new Angle3d();
	public Angle3d speAng=new Angle3d();

	// ワールド座標とカメラ座標の頂点
	private Point3d wTen[];
	private Point3d cTen[];

	// 光の向き
	private final static double HIKARI_X=0.48,HIKARI_Y=0.64,HIKARI_Z=0.6;

	// 描画用
	private int xs[]=new int[16];
	private int ys[]=new int[16];
	private Point3d wk=new Point3d();

	// 頂点数、座標、面数、面ごとに 色番号 頂点数 頂点番号 を読む
	public TotsuTamentai(InputStream objIs,GradColor[] gc) throws IOException{
		StreamTokenizer fTok=new StreamTokenizer(objIs);
		fTok.commentChar('#');
		ten=new Point3d[nextInt(fTok)];
		for(int i=0;i<ten.length;i++){
			ten[i]=new Point3d(nextInt(fTok),nextInt(fTok),nextInt(fTok));
		}
		men=new int[nextInt(fTok)][];
		colMen=new int[men.length];
		for(int i=0;i<men.length;i++){
			colMen[i]=nextInt(fTok);
			men[i]=new int[nextInt(fTok)];
			for(int j=0;j<men[i].length;j++){
				men[i][j]=nextInt(fTok);
			}
		}
		// The stream is left just after the last face, so several bodies can be read one after
		// another from one stream.
		init(gc);
	}

	public TotsuTamentai(Point3d[] t,int[][] m,int[] c,GradColor[] gc){
		ten=t;
		men=m;
		colMen=c;
		init(gc);
	}

	private void init(GradColor[] gc){
		gcol=gc;
		suuTen=ten.length;
		suuMen=men.length;
		wTen=new Point3d[suuTen];
		cTen=new Point3d[suuTen];
		for(int i=0;i<suuTen;i++){
			wTen[i]=new Point3d();
			cTen[i]=new Point3d();
		}
	}

	private int nextInt(StreamTokenizer fTok) throws IOException{
		if(fTok.nextToken()!=StreamTokenizer.TT_NUMBER){
			throw new IOException("tamentai: number expected, "+fTok);
		}
		return (int)fTok.nval;
	}

	public void update(){
		ang.x+=speAng.x;
		ang.y+=speAng.y;
		ang.z+=speAng.z;
	}

	// 描画 (far より遠い面は描かない)
	public void paint(Graphics g,MoveCamera camera,int far){
		double sx=Math.sin(ang.x),cx=Math.cos(ang.x);
		double sy=Math.sin(ang.y),cy=Math.cos(ang.y);
		double sz=Math.sin(ang.z),cz=Math.cos(ang.z);
		for(int i=0;i<suuTen;i++){
			Point3d t=ten[i];
			// x,y,z 軸の順に回して位置を足す
			double y1=cx*t.y-sx*t.z;
			double z1=sx*t.y+cx*t.z;
			double x2=cy*t.x+sy*z1;
			wTen[i].set(cz*x2-sz*y1+pos.x,sz*x2+cz*y1+pos.y,-sy*t.x+cy*z1+pos.z);
			camera.henkan(wTen[i],cTen[i]);
		}
		for(int i=0;i<suuMen;i++){
			int m[]=men[i];
			Point3d a=wTen[m[0]],b=wTen[m[1]],c=wTen[m[2]];
			// 法線
			double nx=(b.y-a.y)*(c.z-a.z)-(b.z-a.z)*(c.y-a.y);
			double ny=(b.z-a.z)*(c.x-a.x)-(b.x-a.x)*(c.z-a.z);
			double nz=(b.x-a.x)*(c.y-a.y)-(b.y-a.y)*(c.x-a.x);
			// 裏向きの面
			if(nx*(a.x-camera.wcsPos.x)+ny*(a.y-camera.wcsPos.y)+nz*(a.z-camera.wcsPos.z)>=0){
				continue;
			}
			// 中心までの距離
			wk.init();
			for(int j=0;j<m.length;j++){
				wk.add(cTen[m[j]]);
			}
			double kyori=Math.sqrt(wk.x*wk.x+wk.y*wk.y+wk.z*wk.z)/m.length;
			if(kyori>far){
				continue;
			}
			// カメラの手前で切り取る
			int suu=0;
			for(int j=0;j<m.length;j++){
				Point3d p=cTen[m[j]],q=cTen[m[(j+1)%m.length]];
				if(p.z>=MoveCamera.NEAR){
					xs[suu]=camera.screenX(p);
					ys[suu++]=camera.screenY(p);
				}
				if((p.z>=MoveCamera.NEAR)!=(q.z>=MoveCamera.NEAR)){
					// r is where the edge crosses depth NEAR; p.z 0 and q.z 3 give r 1/3, and the
					// crossing point is added right after p.
					double r=(MoveCamera.NEAR-p.z)/(q.z-p.z);
					wk.set(p.x+(q.x-p.x)*r,p.y+(q.y-p.y)*r,MoveCamera.NEAR);
					xs[suu]=camera.screenX(wk);
					ys[suu++]=camera.screenY(wk);
				}
			}
			if(suu<3){
				continue;
			}
			double akarusa=(nx*HIKARI_X+ny*HIKARI_Y+nz*HIKARI_Z)/Math.sqrt(nx*nx+ny*ny+nz*nz);
			// The light vector has length 1, so brightness runs from 0.3 for faces turned away
			// from it up to 1.0 for a face facing it fully.
			g.setColor(gcol[colMen[i]].getColor(0.3+0.7*Math.max(0,akarusa)));
			g.fillPolygon(xs,ys,suu);
		}
	}
}
