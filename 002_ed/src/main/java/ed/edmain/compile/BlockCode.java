/*
 * Holds a slice of source lines lying strictly between two delimiter indices, plus the span's
 * inclusive length.
 */
package ed.edmain.compile;

public class BlockCode
{
	public int start, end;
	public int length;
	public String []block;

	public int debugStart;

	public BlockCode(String []code, int start, int end)
	{
		this.start = start;
		this.end = end;		
		this.length = end - start + 1;
		this.debugStart = this.start - 2;
		
		// With start=3 and end=7, this copies indices 4 to 6, three lines, leaving out both
		// delimiter lines.
		block = new String[end - start - 1];
		System.arraycopy(code, start + 1, block, 0, end - start - 1);
	}
}
