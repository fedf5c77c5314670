/**
 * Three rotation angles about the x, y and z axes, all starting at zero.
 */
public class Angle3d {
	public double x,y,z;

	public Angle3d(){
		x=0;
		y=0;
		z=0;
	}
}
