/*
 * Stores one triangle as three 3D vertices. Its mean z serves as the value used for colouring, and
 * toString lists the vertices in order.
 */
package galdeNor.plot3d.geometry;

/*
 * Triangle in 3D space.
 */ 
public class Triangle {
    double x1, x2, x3;
    double y1, y2, y3;
    double z1, z2, z3;

    public Triangle(double x_1, double y_1, double z_1, double x_2, double y_2, double z_2, double x_3, double y_3,
            double z_3) {
        x1 = x_1;
        x2 = x_2;
        x3 = x_3;
        y1 = y_1;
        y2 = y_2;
        y3 = y_3;
        z1 = z_1;
        z2 = z_2;
        z3 = z_3;
    }

    /**
     * For example, z values 0, 3 and 6 give 3.
     */
    public final double getHeight() {
        return (z1 + z2 + z3) / 3.0;
    }
    
    @Override
	public String toString() {
    	return "("+x1+","+y1+","+z1+")-("+x2+","+y2+","+z2+")-("+x3+","+y3+","+z3+")";
    }
}
