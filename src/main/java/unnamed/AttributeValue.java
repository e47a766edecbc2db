/*
 * Stores two integers read from a stream, along with a writable flag the caller supplies;
 * attribute changes only print a notice.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class AttributeValue {
	public int low;
	public int high;
	public boolean writable;

	public void readFrom(DataInputStream inData, boolean writable)
			throws IOException {

		// Reads the two ints in stream order. The writable flag comes from the caller, not from
		// the stream.
		low = inData.readInt();
		high = inData.readInt();
		this.writable = writable;
	}

	public void warnUnsupported() {
		System.out.println("暂不支持属性更改。");
	}
}
