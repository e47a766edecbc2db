package unnamed;

/**
 * Text preparation before layout: the script constants are put into the text.
 */
public class Stage {
	/** Replaces "{name}" by the script constant of that name and "{}" by the value of the owner script. */
	public static String normalize(Object owner, String text) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			int e = text.indexOf('}', i);
			if (text.charAt(i) == '{' && e > 0) {
				Object v = DialogManager.consts.get(text.substring(i + 1, e));
				if (e == i + 1 && owner instanceof DialogManager) v = new Integer(((DialogManager) owner).value);
				if (v != null) {
					b.append(v);
					i = e;
					continue;
				}
			}
			b.append(text.charAt(i));
		}
		return b.toString();
	}
}
