/*
 * Wraps a StringBuilder and keeps a line counter beside it, so generated code can be assembled
 * while its line count is tracked. The count goes up per appended item, not per newline found in
 * the text.
 */
package ed.edmain.compile;

//this class keeps track of number of lines in the stringbuilder
public class StringBuilderLineIndex
{
   StringBuilder sb= new StringBuilder();
   int lineCount= 0;
   public int getLineCount()
   {
      return lineCount;
   }

   /**
    * Counts exactly one line per call, so the caller must supply a single trailing newline itself.
    */
   public void append(String s)
   {
      sb.append(s);
      lineCount++;
   }
   
   /**
    * Each element gets its own newline and counts as one line, so three strings add three lines.
    */
   public void append(String[] s)
   {
      for (String str : s)
         sb.append(str + "\n");//add \n to keep lines separated
      lineCount+= s.length;
   }
   
   public void append(StringBuilderLineIndex sb)
   {
      this.sb.append(sb.getStringBuilder());
      lineCount+= sb.getLineCount();
   }
   
   /**
    * offset is a character position, not a line number.
    */
   public void insert(int offset, StringBuilderLineIndex sb)
   {
      this.sb.insert(offset, sb.toString());
      lineCount+= sb.getLineCount();
   }
   
   public void setLength(int length)
   {
      sb.setLength(length);
      this.lineCount= length;
   }

   public void clear()
   {
      sb.setLength(0);
   }

   public void delete(int start, int end)
   {
      sb.delete(start, end);
   }

   public int length()
   {
      return sb.length();
   }
   
   public StringBuilder getStringBuilder()
   {
      return sb;
   }
   
   @Override
   public String toString()
   {
      return sb.toString();
   }

   
}
