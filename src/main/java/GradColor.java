import java.awt.Color;

// 明るさに従って色合い変化するグラデーションカラー
public class GradColor {
	// 使う色成分
	private boolean r,g,b;

	protected Color[] cols;

	public GradColor(boolean r1,boolean g1,boolean b1){
		r=r1;
		g=g1;
		b=b1;
	}

	// 一番暗い色値 min から 255 までを suu 段階に分ける
	public void setCols(int min,int suu){
		cols=new Color[suu];
		for(int i=0;i<suu;i++){
			int c=min+(255-min)*i/(suu-1);
			cols[i]=new Color(r?c:0,g?c:0,b?c:0);
		}
	}

	// 明るさ akarusa (0.0～1.0) の色
	public Color getColor(double akarusa){
		return cols[(int)(akarusa*(cols.length-1))];
	}
}
