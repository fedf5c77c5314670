/**
 * Mutable 3D point or vector of doubles: the constructors and set copy coordinates in, add
 * translates in place, and maxXYZ gives the largest component. equals compares all three
 * components exactly, with no tolerance, and it overloads rather than overrides Object.equals, so
 * hash-based collections won't use it.
 */
public  class Point3d {
	public double x,y,z;

	public Point3d(double xx,double yy,double zz){
		set(xx,yy,zz);
	}

	public Point3d(){
		init();
	}

	public Point3d(Point3d p0){
		set(p0);
	}

	public void init(){
		x=0;
		y=0;
		z=0;
	}
	
	double maxXYZ(){
		return Math.max(Math.max(x,y),z);
	}

	public boolean equals(Point3d p0){
		if(p0.x==x && p0.y==y && p0.z==z){
			return true;
		}
		else{
			return false;
		}
	}

	public void set(double xx,double yy,double zz){
		x=xx;
		y=yy;
		z=zz;
	}

	public void set(Point3d p0){
		x=p0.x;
		y=p0.y;
		z=p0.z;
	}

	public void add(double x0,double y0,double z0){
		x+=x0;
		y+=y0;
		z+=z0;
	}

	public void add(Point3d p0){
		x+=p0.x;
		y+=p0.y;
		z+=p0.z;
	}
}
