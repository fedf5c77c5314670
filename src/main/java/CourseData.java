/*
 * Parses course definitions from a token stream in which # starts a comment: a course count, then
 * for each course a name token, a signboard count with point numbers, a centre-line point count
 * with x y pairs, and a background count with kind x y triples. All of it is read in the
 * constructor, and the getters return the stored arrays by course index.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;

// コースデータ (course.dat) を読む
public class CourseData {
	private int suuCourse;
	private String name[];
	// 看板を立てる中心線の点番号
	private int navi[][];
	// 道の中心線
	private Point3d course[][];
	// 背景物体の種類と位置
	private int kindHaikei[][];
	private Point3d posHaikei[][];

	public CourseData(InputStream is) throws IOException{
		StreamTokenizer fTok=new StreamTokenizer(is);
		fTok.commentChar('#');
		suuCourse=nextInt(fTok);
		name=new String[suuCourse];
		navi=new int[suuCourse][];
		course=new Point3d[suuCourse][];
		kindHaikei=new int[suuCourse][];
		posHaikei=new Point3d[suuCourse][];
		for(int i=0;i<suuCourse;i++){
			fTok.nextToken();
			name[i]=fTok.sval;
			navi[i]=new int[nextInt(fTok)];
			for(int j=0;j<navi[i].length;j++){
				navi[i][j]=nextInt(fTok);
			}
			course[i]=new Point3d[nextInt(fTok)];
			for(int j=0;j<course[i].length;j++){
				course[i][j]=new Point3d(nextInt(fTok),nextInt(fTok),0);
			}
			kindHaikei[i]=new int[nextInt(fTok)];
			posHaikei[i]=new Point3d[kindHaikei[i].length];
			for(int j=0;j<kindHaikei[i].length;j++){
				kindHaikei[i][j]=nextInt(fTok);
				posHaikei[i][j]=new Point3d(nextInt(fTok),nextInt(fTok),0);
			}
		}
	}

	private int nextInt(StreamTokenizer fTok) throws IOException{
		if(fTok.nextToken()!=StreamTokenizer.TT_NUMBER){
			throw new IOException("course.dat: number expected, "+fTok);
		}
		// The tokenizer parses numbers as doubles and the cast truncates them toward zero, so 2.7
		// reads as 2.
		return (int)fTok.nval;
	}

	public int getSuuCourse(){
		return suuCourse;
	}

	public String getName(int i){
		return name[i];
	}

	public int[] getNavi(int i){
		return navi[i];
	}

	public Point3d[] getCourse(int i){
		return course[i];
	}

	public int[] getKindHaikei(int i){
		return kindHaikei[i];
	}

	public Point3d[] getPosHaikei(int i){
		return posHaikei[i];
	}
}
