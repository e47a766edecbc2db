/*
 * Maps single-letter color codes to integer color values through two parallel arrays.
 */
package unnamed;

public abstract class CharUtil {
	public static final int[] colors = { 16114335,
			0, 16777215, 16711680, 65280, 16776960 };

	public static final char[] colorCodes = { 'D', 'B', 'W', 'R', 'G', 'Y' };

	/**
	 * This is a linear search. For example, 'R' gives 3, and colors[3] holds its value; an unknown
	 * letter gives -1.
	 */
	public static int colorIndex(char c) {
		for (int i = 0; i < colorCodes.length; i++) {
			if (colorCodes[i] == c) {
				return i;
			}
		}
		return -1;
	}
}
