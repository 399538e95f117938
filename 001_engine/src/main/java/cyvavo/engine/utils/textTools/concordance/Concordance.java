/*
 * Loads a folder of text files into tables, one per file and one row per line, then searches them
 * and writes every hit to an RTF report. loadFiles fills tableCollection; the first constructor
 * calls it itself, while the second leaves it to the caller, and it must run before execute.
 * execute turns the search strings into plain keys or word-sequence records, depending on
 * searchType. It passes them with the tables to Search and filters the hits through Results. It
 * then prints each match with its hit ranges in red. keySplitsbaar and tmpList are instance fields
 * that execute rebuilds on each run, and recursiveProc reads and fills them.
 */
package cyvavo.engine.utils.textTools.concordance;

import cyvavo.engine.utils.textTools.InProgress;
import cyvavo.engine.utils.textTools.LoadDocs;
import cyvavo.engine.utils.textTools.TextTools;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Concordance class
 * Object structure:
 * 	Concordance holds an array of tables (documents)
 * 	Table stores everything line by line
 *  Line stores the original string and the list of found key strings
 */
public class Concordance{

	public static enum ShowErrorType{Show,Hide};
	/**
	 * With NonNative, the second column of a double-language file is printed under the first and
	 * the red hit ranges are placed in it.
	 */
	public static enum NativeType{Native,NonNative};
	public static enum FileType{SingleLanguage,DoubleLanguage};

	NativeType nativeType = NativeType.Native;
	SplitsbaarRec.SearchType searchType = SplitsbaarRec.SearchType.Meervoudig;
	TableCollection<CTable> tableCollection = new TableCollection<CTable>();
	
	/**
	 * String.split takes a regex, so the pipe separator is kept escaped.
	 */
	String splitItem = "\\|";
	String resultName;
	String[] searchStr;
	
	ShowErrorType showErrorType = ShowErrorType.Hide;
	FileType fileType = FileType.SingleLanguage;
	
	ArrayList<SplitsbaarRec> keySplitsbaar = new ArrayList<SplitsbaarRec>();
	
	/**
	 * Constructor
	 * @param resultName - name to save the concordance
	 * @param textFolder - name of the folder with files to be analysed
	 * @param search - list of search items
	 * @param searchType - search type
	 * @param fileType - file type
	 * @param nativeType - native type
	 * @param splitItem - how to split items
	 * @throws Exception
	 */
	public Concordance(String resultName,String textFolder,String[] search,SplitsbaarRec.SearchType searchType, FileType fileType, NativeType nativeType,String splitItem,ShowErrorType showErrorType) throws Exception{
		
		// The extension is dropped because execute appends ".rtf" when saving.
		this.resultName = TextTools.getFileNameWithoutExtension(resultName);		
		this.searchStr = search;
		this.searchType = searchType;
		this.fileType = fileType;
		this.nativeType = nativeType;
		// An unescaped "|" is an empty alternation in a regex and would split between every
		// character, so it is escaped here.
		if ("|".equals(splitItem)){
			splitItem = "\\|";
		}
		this.splitItem = splitItem;
		this.showErrorType = showErrorType;
		
		loadFiles(textFolder);
	}

	/**
	 * Constructor without loading files
	 * @param resultName - result name
	 * @param search - search items
	 * @param searchType - search type
	 * @param fileType - file type
	 * @param nativeType - native type
	 * @param splitItem - how to split items
	 */
	public Concordance(String resultName,String[] search,SplitsbaarRec.SearchType searchType, FileType fileType, NativeType nativeType,String splitItem,ShowErrorType showErrorType){
		
		this.resultName = TextTools.getFileNameWithoutExtension(resultName);
		this.searchStr = search;
		this.searchType = searchType;
		this.fileType = fileType;
		this.nativeType = nativeType;
		if ("|".equals(splitItem)){
			splitItem = "\\|";
		}
		this.splitItem = splitItem;
		this.showErrorType = showErrorType;
	}

	/**
	 * Load files from given directory 
	 * @param folder - directory
	 * @throws Exception
	 */
	public void loadFiles(String folder) throws Exception{

		String[] lines;
		int index,lineNum;
		CTable table;
		String[] str;
		String shortFileName,file,currentFile;
	
		InProgress inProgress = new InProgress();
		lineNum = -1;
		currentFile = "";
		try{
			// Reloading replaces all earlier tables rather than adding to them.
			tableCollection.clear();

			inProgress.setText("Busy", "");
			index = 0;
			// A single-language file has no second column, so the native text is the only text to
			// search.
			if (fileType == FileType.SingleLanguage){
				nativeType = NativeType.Native;
			}
			String[] files = TextTools.getFiles(folder);
			// Used for the progress text, e.g. "3 of 10".
			String maxStr = String.valueOf(files.length);
			for (String ff:files){
				currentFile = file = ff;
				index ++;
				inProgress.setText("Busy", String.valueOf(index) + " of "+maxStr);
				shortFileName = file;
				table = new CTable(shortFileName);
				lines = LoadDocs.readDoc(folder+"/"+file);
				lineNum = 0;
				for (String line:lines){
					str = line.split(splitItem);
					lineNum++;
					// Only the first column is kept; a line made only of separators splits to an
					// empty array and is skipped, but lineNum still counts it so numbers match the
					// file.
					if (fileType == FileType.SingleLanguage){
						if (str.length != 0)
							table.add(str[0],"",shortFileName,lineNum);
					}else{
						// Each line must split into exactly two fields; "a|b|c" or "a|" fails the
						// whole load.
						if (str.length != 2)
							throw(new Exception("Problems reading file: "+shortFileName));
						table.add(str[0],str[1],shortFileName,lineNum);
					}
				}
				tableCollection.add(table);
			}
		}catch(Exception ex)
		{
			// All failures are rewrapped with folder, file and line; a line number of -1 means the
			// failure came before any file was read.
			throw(new Exception("Concordance.loadFiles: "+folder+"\nFile: "+currentFile+"\nLine number: "+String.valueOf(lineNum)+"\n"+ex.getMessage()));
		}finally{
			// Runs on success and failure alike, so the progress window is always closed.
			inProgress.disposeWindow();
			inProgress = null;
		}
	}

	/**
	 * Holds one list of word alternatives per sequence position for a collocation search;
	 * recursiveProc reads it.
	 */
	ArrayList<ArrayList<String>> tmpList = new ArrayList<ArrayList<String>>();
	/**
	 * Execute search for all tables and save the results
	 * @throws Exception
	 */
	public void execute() throws Exception{
	
		// Filled only for Meervoudig; the other modes put their keys in keySplitsbaar.
		ArrayList<String> keys = new ArrayList<String>();
		try{
			// Cleared so a repeated execute does not add to the records of the last run.
			keySplitsbaar.clear();
			if (searchStr.length > 0){
				for (int i=0;i<searchStr.length;i++){
					String s = searchStr[i].trim();
					// Blank entries are skipped because this if guards the whole switch.
					if (s.length() > 0)
					switch(searchType){

					case Meervoudig:
						// E.g. "lo[o|e]p" becomes the three keys "loop", "loep" and "lop".
						if (s.contains("["))
							keys.addAll(expand(s));
						else
							keys.add(s);
						break;
					case Splitsbaar:
						ArrayList<ArrayList<String>> listItems = expandSplitsbaar(s);
						keySplitsbaar.add(new SplitsbaarRec(listItems));
						break;
					case Collocatie:
						ArrayList<ArrayList<String>> listItemsCollocatie = expandSplitsbaar(s);
						if (s.contains("/"))
							listItemsCollocatie.remove(0); // the joined form belongs to Splitsbaar
						keySplitsbaar.add(new SplitsbaarRec(listItemsCollocatie));
						break;
					}
				}

				//Try to expand collocation search sequence
				if (searchType == SplitsbaarRec.SearchType.Collocatie){
					if (keySplitsbaar.size() == 0){
						throw(new Exception("Can't build collocation search sequence."));
					}
					//Take all variations avalable from collocation sequence
					ArrayList<SplitsbaarRec> tmp = keySplitsbaar;
					
					tmpList.clear();
					
					// E.g. "a/b" and "c" give records [[a],[b]] and [[c]], so tmpList becomes
					// [[a],[b],[c]]; each alternative is split on splitItem and duplicates are
					// dropped.
					for (int i=0;i<tmp.size();i++){
						for (ArrayList<String> list : tmp.get(i).lineItems){
							ArrayList<String> s = new ArrayList<String>();
							for (String item:list){
								String[] splitItems = item.split(splitItem);
								for (String si:splitItems){
									String temp = si.trim();
									if (!s.contains(temp))
										s.add(temp);
								}
							}
							tmpList.add(s);
						}
					}
					
					keySplitsbaar.clear();
					// Rebuilds keySplitsbaar with one record for every choice of one word per
					// position.
					recursiveProc(0,new ArrayList<String>());
				}
				
				Search search = new Search(keys,keySplitsbaar,tableCollection,nativeType,searchType);
				search.exec(); 
			
				if (search.results.list.size() > 0){
		
					Results results = new Results(search.results);
					switch(searchType){
		
					case Meervoudig:
						results.FindWords(keys,nativeType);		
						break;
					case Splitsbaar:
						results.FindWords(keySplitsbaar,nativeType,Results.KeepSequence.No);	
						// Iterates over an array copy so removing from result does not disturb the
						// loop.
						for (TableItem rec:results.result.toArray(new TableItem[results.result.size()])){
							if (!rec.valid){
								results.result.remove(rec);
							}
						}
						if (results.result.size() == 0)
							throw(new Exception("No results found"));
						break;
					case Collocatie:
						results.FindWords(keySplitsbaar,nativeType,Results.KeepSequence.Yes);	
						// Walks backwards so removals keep the remaining indices valid in all
						// three parallel lists.
						for (int i=results.result.size()-1;i>=0;i--){
							if (!results.result.get(i).valid){
								results.result.remove(i);
								results.native_.remove(i);
								results.rus.remove(i);
							}
						}
						if (results.result.size() == 0)
							throw(new Exception("No results found"));
						break;
					}
			
					//Remove duplicates
					if (results.result.size() > 1){
						for (int i=results.result.size()-1;i>0;i--){
							// Compares references, so only neighbouring entries that are the same
							// object are dropped.
							if (results.result.get(i) == results.result.get(i-1)){
								results.result.remove(i);
								results.native_.remove(i);
								results.rus.remove(i);
							}
						}
					}
		
					//Get the output
					RichTextBox rtb = new RichTextBox();
		
					String sent;
					for (int i=0;i<results.result.size();i++){

						rtb.appendText("File: "+results.result.get(i).fileName+"\n",Color.BLUE,Color.WHITE);
						rtb.appendText("Line: "+String.valueOf(results.result.get(i).line)+"\n",Color.BLUE,Color.WHITE);

						// start is the report offset that the hit positions are added to.
						int lineNum,lastIndex = 0,start = rtb.length();
						rtb.appendText(results.result.get(i).native_+"\n",Color.BLACK,Color.WHITE);
					
						if (nativeType != NativeType.Native){
							rtb.appendText("--------------------------\n",Color.BLACK,Color.WHITE);
							// start is moved so the highlights fall in the second-column text.
							start = rtb.length();
							rtb.appendText(results.result.get(i).rus+"\n",Color.BLACK,Color.WHITE);
						}
						ArrayList<String> outputLine = new ArrayList<String>(); 
						
						lastIndex = lineNum = 0;					
						
						//Create the output string with organised search results
						for (SearchRec sr:results.result.get(i).searchRec){

							// globalStart holds an inclusive range, so x=4 and y=7 colour 4
							// characters.
							rtb.selectText(start+sr.globalStart.x,sr.globalStart.y-sr.globalStart.x+1,Color.RED,Color.WHITE);							
							
							if (lineNum != 0 && lineNum!=sr.lineNum){
								outputLine.add(results.result.get(i).nativeLines.get(lineNum).substring(lastIndex));
								lastIndex = 0;
							}

							lineNum = sr.lineNum;
							sent = results.result.get(i).nativeLines.get(sr.lineNum).substring(lastIndex,Math.max(lastIndex,sr.relativeStart.x-1));
							outputLine.add(sent);
							outputLine.add(results.result.get(i).nativeLines.get(sr.lineNum).substring(sr.relativeStart.x+sr.length-1));

							lastIndex = sr.relativeStart.x+sr.length;
						}
						if (outputLine.size() > 0)
							outputLine.add(results.result.get(i).nativeLines.get(lineNum).substring(lastIndex));

						// The translation is shown as plain text under the native line, without
						// highlights.
						if (nativeType == NativeType.Native && fileType == FileType.DoubleLanguage){
							rtb.appendText("--------------------------\n",Color.BLACK,Color.WHITE);
							rtb.appendText(results.result.get(i).rus+"\n",Color.BLACK,Color.WHITE);
						}						
						rtb.appendText("==========================\n",Color.BLACK,Color.WHITE);
						rtb.appendText("\n",Color.BLACK,Color.WHITE);
					}
					rtb.saveFile(resultName+".rtf");
				} else{
					// Search found no raw hits at all.
					throw(new Exception("No results found"));
				}
			}else{
				throw(new Exception("Missing search item"));
			}
		}catch(Exception ex){
			// Every message, including "No results found", reaches the caller with a "Concordance:
			// " prefix.
			throw(new Exception("Concordance: "+ex.getMessage()));
		}
	}	
	
	/**
	 * Get search items ready for splitsbaar and collocation search
	 * @param s - search items
	 * @return splitted search items
	 */
	ArrayList<ArrayList<String>> expandSplitsbaar(String s){
		
		ArrayList<ArrayList<String>> resultLine = new ArrayList<ArrayList<String>>();
		// E.g. "op/bellen" gives [[opbellen],[op],[bellen]]; without "/" it gives a single list
		// holding s, so the joined form is at index 0 only when "/" is present.
		String[] items = s.split("/");
		if (s.contains("/")){
			String s1 = s.replace("/","");
			if (s1.contains("["))
				resultLine.add(expand(s1));
			else
				resultLine.add(new ArrayList<String>(Arrays.asList(s1)));
		}
		for (String item:items){
			if (item.contains("["))
				resultLine.add(expand(item));
			else
				resultLine.add(new ArrayList<String>(Arrays.asList(item.trim())));
		}		
		return resultLine;
	}
	
	/**
	 * Expand custom glossaries for search items
	 * @param s - string
	 * @return all expanded combinations
	 */
	public ArrayList<String> expand(String s){
		ArrayList<String> combinations = new ArrayList<String>();
		ArrayList<ArrayList<String>> exp = new ArrayList<ArrayList<String>>();
		Matcher m = null;
		// ".+?" needs at least one character, so "[]" or an unclosed "[" is not a group, and then
		// expand returns an empty list.
		Pattern regex = Pattern.compile("\\[.+?\\]");
		boolean found;
		do{
			m = regex.matcher(s);
			if (found = m.find()){
				String mStr = m.group(0);
				mStr = mStr.substring(1,mStr.length()-1);
				ArrayList<String> parts = new ArrayList<String>(Arrays.asList(mStr.split("\\|")));
				// The empty version lets each bracket group be left out.
				parts.add(""); //add empty version
				// Only when the content is nothing but "|" characters does the split give no
				// parts, and the raw content is added instead.
				if (parts.size() == 1){
					parts.add(mStr);
				}
				exp.add(parts);					
				// Groups are numbered from 1 in match order, so placeholder {n} refers to
				// exp.get(n-1).
				s = s.substring(0,m.start())+"{"+String.valueOf(exp.size())+"}"+ s.substring(m.end());
			}
		}while(found);
		if (exp.size() > 0)
			combinations.add(s);
		// Builds the cartesian product, so two groups of three options yield nine strings.
		for (int i=0;i<exp.size();i++)
		{
			ArrayList<String> next = new ArrayList<String>();
			for (String c:combinations){
				for (int k=0;k<exp.get(i).size();k++){
					next.add(c.replace("{"+String.valueOf(i+1)+"}",exp.get(i).get(k)));
				}
			}
			combinations = next;
		}
		return combinations; 
	}

	/**
	 * Recursive procedure for splitting collocation search items
	 * @param depth
	 * @param s
	 */
	void recursiveProc(int depth,ArrayList<String> s){
		// Once every position has a word, the chosen sequence becomes a new record.
		if (depth == tmpList.size()){
			ArrayList<ArrayList<String>> lineItems = new ArrayList<ArrayList<String>>(); // each word of the sequence is required
			for (String word:s)
				lineItems.add(new ArrayList<String>(Arrays.asList(word)));
			SplitsbaarRec sbr = new SplitsbaarRec(lineItems);
			keySplitsbaar.add(sbr);
		}else{
			// s works as a stack; removing the last word after each call restores it, so
			// [[a,b],[c]] yields [a,c] and [b,c], and an empty position yields no records.
			for (int i=0;i<tmpList.get(depth).size();i++){
				s.add(tmpList.get(depth).get(i));
				recursiveProc(depth+1,s);
				s.remove(s.size()-1);
			}
		}
	}
}
