/*
 * Scans script lines for sections that open with a tag such as <Frame>, <Init>, <Font> or
 * <Imports> at the very start of a line, and stores each section as a BlockCode keyed by its tag
 * name. The constructor does all the work: it walks the lines with the shared cursor i, and
 * retrieveBlock advances that cursor from an opening tag to its closing tag. Afterwards every
 * captured line range, tags included, is overwritten with empty strings, so the remaining code
 * keeps its original line count and numbering. getFuncDict and getCode expose the two results.
 */
package ed.edmain.compile;

import java.util.LinkedHashMap;
import java.util.Map;

//pulls out functions from script file code
public class ParseFunc
{
   String[] code;
   /**
    * Blocks are kept in the order their tags appear; a tag that occurs twice replaces the earlier
    * entry's value.
    */
   Map<String, BlockCode> funcDict= new LinkedHashMap<String, BlockCode>();
   /**
    * Cursor shared with retrieveBlock, which leaves it on the closing-tag line.
    */
   int i;
   
   public ParseFunc(String[] code) throws Exception
   {
      this.code= code;
      i= 0;
      while (i < code.length)
      {
         // startsWith means a tag preceded by spaces is not recognised and its lines stay in the
         // code.
         if (code[i].startsWith("<Frame>"))
            funcDict.put("Frame", retrieveBlock("</Frame>"));
         else if (code[i].startsWith("<Finish>"))
            funcDict.put("Finish", retrieveBlock("</Finish>"));
         else if (code[i].startsWith("<Init>"))
            funcDict.put("Init", retrieveBlock("</Init>"));
         else if (code[i].startsWith("<AfterInit>"))
            funcDict.put("AfterInit", retrieveBlock("</AfterInit>"));
         else if (code[i].startsWith("<GlobalsCode>"))
            funcDict.put("GlobalsCode", retrieveBlock("</GlobalsCode>"));
         else if (code[i].startsWith("<GlobalsFunc>"))
            funcDict.put("GlobalsFunc", retrieveBlock("</GlobalsFunc>"));
         else if (code[i].startsWith("<Font>"))
            funcDict.put("Font", retrieveBlock("</Font>"));
         else if (code[i].startsWith("<BeforeFinish>"))
            funcDict.put("BeforeFinish", retrieveBlock("</BeforeFinish>"));
         else if (code[i].startsWith("<UserInitCode>"))
            funcDict.put("UserInitCode", retrieveBlock("</UserInitCode>"));
         else if (code[i].startsWith("<Font>"))
            funcDict.put("Font", retrieveBlock("</Font>"));
         else if (code[i].startsWith("<Imports>"))
            funcDict.put("Imports", retrieveBlock("</Imports>"));
         // After a block this steps past the closing-tag line, so scanning resumes on the next
         // line.
         i++;
      }
      //remove blocks, leaving empty line to keep all line numbers the same before and after
      for (Map.Entry<String, BlockCode> entry : funcDict.entrySet())
         this.code= removeSubset(this.code, entry.getValue().start, entry.getValue().end);
   }
   
	public Map<String, BlockCode> getFuncDict()
	{
		return funcDict;
	}
   
   public String[] removeSubset(String[] src, int start, int end)
   {  //fill empty lines to keep line numbers correct
      for (int i = start; i <= end; i++)
         src[i]= "";
      return src;
   }
    
   public BlockCode retrieveBlock(String endCode) throws Exception
   {
      // start records the opening-tag line; the search for the end tag begins on the line after
      // it.
      int start= i;
      i++;
      while (i < code.length)
      {
         if (code[i].startsWith(endCode))
            break;
         i++;
      }
      // If the array runs out before a line starts with endCode, the whole parse fails with this
      // exception.
      if (i < code.length && code[i].startsWith(endCode))
         return new BlockCode(code, start, i);
      else
         throw new Exception("ParseFunc:\nCan't find end token (starting spaces are not allowed): " + endCode);
   }
   
   public String[] getCode()
   {
      return code;
   }
   
}
