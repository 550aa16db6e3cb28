package galdeNor.plot2d;

/**
 * A text shown in a frame at a position in data coordinates.
 */
public class LinePlotText {
	private double x, y;
	private String text;

	public LinePlotText(double x, double y, String text) {
		this.x = x;
		this.y = y;
		this.text = text;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public String getText() {
		return text;
	}
}
