package galdeNor.plot2d;

/**
 * Tick marks for a linear axis: the spacing is 1, 2 or 5 times a power of ten, giving up to ten
 * ticks over the range. Tick k lies at getNiceMin() + k*getTickSpacing().
 */
public class LinePlotNiceScale {
	private static final int MAX_TICKS = 10;

	private double niceMin = 0;
	private double tickSpacing = 1;
	private int numberOfNiceTicks = 0; // ticks after niceMin up to max

	public LinePlotNiceScale(double min, double max) {
		double range = max - min;
		// An empty, inverted or NaN range gets no ticks.
		if (!(range > 0)) {
			return;
		}
		double unit = Math.pow(10, Math.floor(Math.log10(range / MAX_TICKS)));
		double fraction = range / MAX_TICKS / unit; // in [1, 10)
		if (fraction <= 1) {tickSpacing = unit;}
		else if (fraction <= 2) {tickSpacing = 2*unit;}
		else if (fraction <= 5) {tickSpacing = 5*unit;}
		else {tickSpacing = 10*unit;}
		niceMin = Math.floor(min / tickSpacing) * tickSpacing;
		numberOfNiceTicks = (int)Math.floor((max - niceMin) / tickSpacing);
	}

	/**
	 * The largest multiple of the tick spacing at or below the range's minimum.
	 */
	public double getNiceMin() {
		return niceMin;
	}

	public double getTickSpacing() {
		return tickSpacing;
	}

	public int getNumberOfNiceTicks() {
		return numberOfNiceTicks;
	}
}
