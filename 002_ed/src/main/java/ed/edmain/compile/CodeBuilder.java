/*
 * Each add overload appends text to one StringBuilderLineIndex and records one Lookup per added
 * line. A Lookup pairs a tab name and the line's number inside that tab with its position in the
 * combined code. Debug later reads this list at the compiler's line number minus one, so lookups
 * must stay in step with the appended lines.
 */
package ed.edmain.compile;

import java.util.ArrayList;

// Builds the generated Java code and keeps a lookup from its lines to the code editor's lines.
public class CodeBuilder
{
	StringBuilderLineIndex code;
	ArrayList<Lookup> lookup;
	
	public CodeBuilder()
	{
		code = new StringBuilderLineIndex();
		lookup = new ArrayList<Lookup>();
	}
	
	public StringBuilderLineIndex getCode() { return code; }
	
	/**
	 * Text and lookup are cleared together so their indexes stay aligned.
	 */
	public void clear() { code.setLength(0); lookup.clear(); }
	
	public void add(StringBuilderLineIndex sb)
	{
		// Taken before appending, so recorded positions continue after the lines already present.
		int pos = code.getLineCount();
		code.append(sb);
		
		for (int i = 0; i < sb.getLineCount(); i++)
		{
			// 'Internal' marks generated lines, which Debug does not jump to.
			lookup.add(new Lookup("Internal", i, pos++));
		}		
	}
	
	public void add(StringBuilderLineIndex sb, String name, int startIndex)
	{
		int pos = code.getLineCount();
		code.append(sb);
		
		for (int i = 0; i < sb.getLineCount(); i++)
		{
			lookup.add(new Lookup(name, startIndex + i, pos++));
		}		
	}
	
	// Global line number of every added line is left at 0.
	public void add(StringBuilderLineIndex sb, String tabName)
	{
		code.append(sb);
		
		for (int i = 0; i < sb.getLineCount(); i++)
		{
			lookup.add(new Lookup(tabName, i, 0));
		}		
	}
	
	public void add(String []s, String tabName)
	{
		int pos = code.getLineCount();
		
		for (int i = 0; i < s.length; i++)
		{
			// Each entry gets its own newline, so one Lookup matches one appended line.
			code.append(s[i] + "\n");
			lookup.add(new Lookup(tabName, i, pos++));
		}
	}
	
	public void add(String line, String tabName, int lineNum)
	{
		int pos = code.getLineCount();
		
		code.append(line);
		
		// Line number 0 also forces the recorded combined position to 0.
		if (lineNum == 0) pos = 0;
		
		lookup.add(new Lookup(tabName, lineNum, pos));
	}
	
	public int length() { return code.length(); }
}
