package unnamed;

/**
 * Text preparation before layout: the script constants are put into the text.
 */
public class Stage {
	/** Replaces "{name}" by the script constant of that name and "{}" by the value of the owner script. */
	public static String normalize(Object owner, String text) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			int close = text.indexOf('}', i);
			if (text.charAt(i) == '{' && close > 0) {
				Object replacement = DialogManager.consts.get(text.substring(i + 1, close));
				if (close == i + 1 && owner instanceof DialogManager) replacement = new Integer(((DialogManager) owner).value);
				if (replacement != null) {
					b.append(replacement);
					i = close;
					continue;
				}
			}
			b.append(text.charAt(i));
		}
		return b.toString();
	}
}
