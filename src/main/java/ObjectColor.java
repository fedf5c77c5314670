/*
 * Holds an RGB colour, given as three numbers or read from a token stream, plus a 16-step ramp of
 * shades built once when the object is constructed. Slot 8 is the colour itself, slots 9 to 15
 * raise each channel and slots 7 down to 0 lower it, so getColor(z) can pick a shade by distance.
 */
import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;

public class ObjectColor {
	public int r,g,b;
	
	protected Color col;
	
	// 距離に従って色合い変化
	protected final static int SUU_COL=16;
	protected final static int MAX_AIDA=SUU_COL;
	protected int aida;
	protected Color[] cols=new Color[SUU_COL];
	
	public ObjectColor(int r1,int g1,int b1){
		r=r1;
		g=g1;
		b=b1;
		
		// 色はオブジェクト生成時に１回だけ
		col=new Color(r,g,b);
		
		setCols();
	}
	
	public ObjectColor(InputStream objIs) throws IOException{
		fromString(objIs);
		col=new Color(r,g,b);
		setCols();
	}
	
	/**
	 * The step is each channel divided by 7. With r=140 the step is 20: slot 15 would reach 280
	 * and is clipped to 255, and slot 1 reaches 0. Slot 0 repeats the last dark value, so it
	 * equals slot 1.
	 */
	protected void setCols(){
	 // 実体色
	 cols[8]=new Color(r,g,b);
	 
		// 色値(到達色)
		double drF=r;
		double dgF=g;
		double dbF=b;
		
		// ステップ幅
		double dr=(double)r/(SUU_COL/2-1);
		double dg=(double)g/(SUU_COL/2-1);
		double db=(double)b/(SUU_COL/2-1);
		
		for(int i=SUU_COL/2+1;i<SUU_COL;i++){
			drF+=dr;
			dgF+=dg;
			dbF+=db;
			if(drF>255){
				drF=255;
			}
			if(dgF>255){
				dgF=255;
			}
			if(dbF>255){
				dbF=255;
			}
			cols[i]=new Color((int)drF,(int)dgF,(int)dbF);
		}
		
		// 色値(到達色)
		drF=r;
		dgF=g;
		dbF=b;
		for(int i=SUU_COL/2-1;i>0;i--){
			drF-=dr;
			dgF-=dg;
			dbF-=db;
			if(drF<0){
				drF=0;
			}
			if(dgF<0){
				dgF=0;
			}
			if(dbF<0){
				dbF=0;
			}
			cols[i]=new Color((int)drF,(int)dgF,(int)dbF);
		}
		cols[0]=new Color((int)drF,(int)dgF,(int)dbF);
	}
	
	public Color getColor(){
		return col;
	}
	
	public Color getColor(int z){
		// z is divided by 16, so z from 0 to 255 selects slots 0 to 15. A z of 256 or more, or of
		// -16 or less, throws ArrayIndexOutOfBoundsException.
		return cols[z/MAX_AIDA];
	}
	
	public String toString(){
		return " "+r+" "+g+" "+b+" ";
	}
	
	/**
	 * Reads the first three numeric tokens as r, g and b, skipping any text after '#'; the stream
	 * is not closed here.
	 */
	protected void fromString(InputStream objIs) throws IOException{
		StreamTokenizer fTok;
		fTok= new StreamTokenizer(objIs);
		fTok.commentChar('#');
		fTok.nextToken();
		r=(int)fTok.nval;
		fTok.nextToken();
		g=(int)fTok.nval;
		fTok.nextToken();
		b=(int)fTok.nval;
	
	}
	
	/**
	 * Rebuilds from r, g and b, so the copy gets its own Color and its own ramp.
	 */
	public ObjectColor getCopy(){
		return new ObjectColor(r,g,b);
	}
}
