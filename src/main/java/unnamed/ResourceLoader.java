package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Opens resources as in-memory streams and wraps text to a pixel width.
 */
public class ResourceLoader {

	/** The whole resource read into memory, so available() is the rest of the file. */
	public static DataInputStream openStream(String path) throws IOException {
		InputStream in = ResourceLoader.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
	}

	/** Greedy wrap to width pixels; '|' forces a break and the last line is always kept. */
	public static String[] wrapText(Font font, String text, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '|' || (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width)) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if (c != '|') {
				line.append(c);
			}
		}
		lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
