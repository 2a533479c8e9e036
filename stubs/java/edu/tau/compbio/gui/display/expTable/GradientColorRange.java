// Stand-in for the maker's library class edu.tau.compbio.gui.display.expTable.GradientColorRange: the members this program calls.
package edu.tau.compbio.gui.display.expTable;

import java.awt.Color;

/**
 * A colour gradient over a value range: the low colour at "from" and below, the high colour at
 * "to" and above, through the middle colour (if any) at the centre. Missing values (NaN) are grey.
 */
public class GradientColorRange implements ColorRange {

	/** Colour of missing values. */
	public static final Color MISSING_COLOR = Color.GRAY;

	private final float from;
	private final float to;
	private final Color low;
	private final Color mid;
	private final Color high;

	/** @param inMid the colour at the centre of the range, or null for a straight low-to-high gradient */
	public GradientColorRange(float inFrom, float inTo, Color inLow, Color inMid, Color inHigh) {
		from = inFrom;
		to = inTo;
		low = inLow;
		mid = inMid;
		high = inHigh;
	}

	public float getFrom() {
		return from;
	}

	public float getTo() {
		return to;
	}

	public Color getColor(float inVal) {
		if (Float.isNaN(inVal))
			return MISSING_COLOR;
		float t = (to > from) ? (inVal - from) / (to - from) : (inVal >= to ? 1 : 0);
		t = Math.max(0, Math.min(1, t));
		if (mid == null)
			return mix(low, high, t);
		return (t < 0.5f) ? mix(low, mid, 2 * t) : mix(mid, high, 2 * t - 1);
	}

	private static Color mix(Color inA, Color inB, float inT) {
		return new Color(Math.round(inA.getRed() + (inB.getRed() - inA.getRed()) * inT),
				Math.round(inA.getGreen() + (inB.getGreen() - inA.getGreen()) * inT),
				Math.round(inA.getBlue() + (inB.getBlue() - inA.getBlue()) * inT));
	}
}
