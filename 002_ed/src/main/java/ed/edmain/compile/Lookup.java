package ed.edmain.compile;

// Maps a line of the generated Java code to a line in a code tab.
public class Lookup
{
	public String tabName;
	public int localLineNum;
	
	public int globalLineNum; // line number in the generated Java code.
	
	public Lookup(String tabName, int localLineNum, int globalLineNum)
	{
		this.tabName = tabName;
		this.localLineNum = localLineNum;
		this.globalLineNum = globalLineNum;
	}
}
