package cyvavo.engine.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 *
 * An input stream that skips the UTF-8 byte order mark at its start, if any.
 *
 */

public class BomInputStream extends PushbackInputStream {
	static final int[] BOM = { 0xEF, 0xBB, 0xBF };

	public BomInputStream(InputStream in) {
		super(in, BOM.length);
	}

	public InputStream skipBom() throws IOException {
		byte[] head = new byte[BOM.length];
		int n = 0;
		while (n < head.length) {
			int b = read();
			if (b == -1)
				break;
			head[n++] = (byte) b;
			if (b != BOM[n - 1]) {
				unread(head, 0, n);
				return this;
			}
		}
		if (n < BOM.length)
			unread(head, 0, n);
		return this;
	}
}
