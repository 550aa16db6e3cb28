package galdeNor.plot3d.geometry;

/*
 * Text anchored at a point in 3D space, in data coordinates.
 */
public class Label {
    String text;
    double x, y, z;

    public Label(String text, double x, double y, double z) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
