package unnamed;

/**
 * Text preparation before layout.
 */
public class Stage {
	/** The text is laid out as it is written. */
	public static String normalize(Object context, String text) {
		return text;
	}
}
