/*
 * Collects experiment results as rows of key-value pairs and writes them out as a delimited table.
 * Values for the current trial build up in the shared static map trialResults through the store
 * methods and addTrialItem. addTrial, addPage and addHTML each copy that map into the results
 * list, merge its keys into the sorted header set, append it to the temp file and then clear it.
 * With ONTHEFLY saving, createResultPath has to run before rows can reach the temp file, because
 * writeTmpLine quietly does nothing while no writer is open. At the end, save builds a Table from
 * headers, rows and user info, and convertTmpToEdr rebuilds the same data from a temp file.
 */
package cyvavo.engine;

import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.ButtonControl;
import cyvavo.engine.controls.DropDownControl;
import cyvavo.engine.controls.GraphicsControl;
import cyvavo.engine.controls.MultiSelectionControl;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.PictureControl;
import cyvavo.engine.controls.RatingControl;
import cyvavo.engine.controls.RecordControl;
import cyvavo.engine.controls.SelectionControl;
import cyvavo.engine.controls.SliderControl;
import cyvavo.engine.controls.SoundControl;
import cyvavo.engine.controls.TextControl;
import cyvavo.engine.controls.TextInputControl;
import cyvavo.engine.controls.VUControl;
import cyvavo.engine.controls.VideoControl;
import cyvavo.engine.utils.Table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Row list, header set and writer belong to each instance, but user info, the pending trial map,
 * the result path and both extension choices are static and shared by every instance.
 */
public class Results {

	/**
	 * The part before the underscore picks the file extension in getExt; the part after it picks
	 * the delimiter in save, where the TAB variants give tab-separated output and all others give
	 * CSV.
	 */
	public static enum Extension {
		EDR_TAB, TXT_TAB, EDR_CSV, CSV_CSV
	}
	
	/**
	 * Static, so one setting holds for all instances; it is read by getExt and save.
	 */
	public static Extension extension = Extension.EDR_TAB;
	
	/**
	 * Only getWebExt reads this, and both of its values give ".csv".
	 */
	public static enum WebExtension {
		EDR_CSV, CSV_CSV
	}
	
	public static WebExtension webExtension = WebExtension.EDR_CSV;
	
	/**
	 * ENDONLY opens no temp file, so writeTmpLine returns at once; ONTHEFLY appends each row to
	 * the temp file as soon as it is added.
	 */
	public static enum SavingOptions {
		ENDONLY, ONTHEFLY
	}
	
	SavingOptions savingOptions = SavingOptions.ONTHEFLY;
	ExperimentBuild experimentBuild;
	/**
	 * Replaced as a whole by addUserInfo and changed in place by setUserData; a LinkedHashMap
	 * keeps the keys in insertion order.
	 */
	static LinkedHashMap<String, String> userInfo = new LinkedHashMap<>();
	/**
	 * One map per emitted row, each a copy of trialResults taken at the moment the row was added,
	 * so clearing trialResults afterwards leaves the stored rows intact.
	 */
	List<TreeMap<String, String>> results = new ArrayList<TreeMap<String, String>>();
	/**
	 * Keys are compared without case, so "p1.rt" and "P1.RT" are one entry and the later put
	 * overwrites the earlier one.
	 */
	static TreeMap<String, String> trialResults = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Union of the keys of every emitted row, sorted without regard to case; these become the
	 * table columns.
	 */
	SortedSet<String> headers = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	String fileName;
	/**
	 * Set by createResultPath to the full output path including its extension.
	 */
	public static String resultPath;
	
	public static String getResultPath() {
		return resultPath;
	}
	
	/**
	 * Cuts at the last dot, so "/a/results/run_s1_T.edr" becomes "/a/results/run_s1_T"; resultPath
	 * must already be set and must contain a dot.
	 */
	public static String getResultPathWithoutExt() {
		int pointPos = resultPath.lastIndexOf(".");
		return resultPath.substring(0, pointPos);
	}
	
	/**
	 * Stays null until openTempFile runs; while it is null, both writeTmpLine methods write
	 * nothing.
	 */
	OutputStreamWriter writerTmp;

	public Results(ExperimentBuild experimentBuild, String fileName) throws Exception {
		this.experimentBuild = experimentBuild;
		this.fileName = fileName;
	}

	public Results(ExperimentBuild experimentBuild, String fileName, SavingOptions savingOptions) throws Exception {
		this(experimentBuild, fileName);
		this.savingOptions = savingOptions;
	}
		
	public static void setResultExtension(Extension ext) {
		extension = ext;
	}
	
	/**
	 * The two EDR variants share ".edr" and differ only in the delimiter chosen in save.
	 */
	public String getExt() {
		switch(extension) {
			case EDR_TAB:
				return ".edr";
			case TXT_TAB:
				return ".txt";
			case EDR_CSV:
				return ".edr";
			case CSV_CSV:
				return ".csv";
			default:
				return "*.edr";		
		}
	}
	
	public static void setWebResultExtension(WebExtension ext) {
		webExtension = ext;
	}
	
	public String getWebExt() {
		switch(webExtension) {
			case EDR_CSV:
				return ".csv";			
			case CSV_CSV:
				return ".csv";
			default:
				return "*.csv";		
		}
	}
	
	/**
	 * The caller's map becomes the shared user info itself, so later setUserData calls change that
	 * same map; a userInfo record goes to the temp file only if one is open.
	 */
	public void addUserInfo(LinkedHashMap<String, String> userInfoResult) throws Exception {
		userInfo = userInfoResult;		
		writeTmpLine(userInfo);
	}
	
	/**
	 * An empty listStatus adds no column. The order matters: copy the row, record its keys, write
	 * it, and only then clear, because clearing first would emit an empty row.
	 */
	public void addTrial(String listStatus) throws Exception {		
		if(listStatus.length() > 0) {
			headers.add("listStatus");
			trialResults.put("listStatus", listStatus);
		}
		results.add(new TreeMap<>(trialResults));
		headers.addAll(trialResults.keySet());		
		writeTmpLine(trialResults);		
		trialResults.clear();
	}
	
	/**
	 * True when values are waiting in trialResults that no add call has emitted yet.
	 */
	public boolean hashTrialResults() {
		if(trialResults.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void clearTrialResults() {
		trialResults.clear();
	}
	
	/**
	 * Returns null when the key was never set.
	 */
	public static String getUserData(String key) throws Exception {	
		return userInfo.get(key);
	}
	
	public static void setUserData(String key, String value) {
		userInfo.put(key, value);
	}
	
	public static void setUserData(String key, int value) {
		userInfo.put(key, String.valueOf(value));
	}
	
	public static void setUserData(String key, double value) {
		userInfo.put(key, String.valueOf(value));
	}
	
	public static void setUserData(String key, float value) {
		userInfo.put(key, String.valueOf(value));
	}
	
	/**
	 * Searches the emitted rows first, oldest first, and then the pending trial values; the first
	 * exact, case-sensitive key match wins, so a key repeated across trials returns the value from
	 * the earliest row.
	 */
	public String getResults(String key) {		
		for(TreeMap<String, String> tm:results) {
			for(Map.Entry<String, String> entry:tm.entrySet()) {
				if(entry.getKey().equals(key)) {
					return entry.getValue();
				}
			}			
		}
		if(trialResults.size() > 0) {
			for(Map.Entry<String, String> entry:trialResults.entrySet()) {
				if(entry.getKey().equals(key)) {
					return entry.getValue();
				}
			}
		}
		return null;
	}
	
	/**
	 * Columns are prefixed with the page's full name, so page "p1" gives "p1.start", "p1.onset"
	 * and so on, while userData keys go in unprefixed. CODE pages stop after the timing and
	 * userData columns; for other pages a null endType is set to USER on the page itself.
	 */
	TreeMap<String, String> pageInfo(Page page) throws Exception {	
		TreeMap<String, String> pageInfoAr = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		String name = page.getFullName();
		pageInfoAr.put(name + ".start", String.valueOf(page.start));
		pageInfoAr.put(name + ".onset", String.valueOf(page.onset));
		pageInfoAr.put(name + ".offset", String.valueOf(page.offset));
		pageInfoAr.put(name + ".end", String.valueOf(page.end));
		for(Map.Entry<String, String> entry: page.userData.entrySet()) {
			pageInfoAr.put(entry.getKey(), entry.getValue());
		}	
		if(page.getControlType() == BaseControl.ControlType.CODE) {
			return pageInfoAr;
		}
		pageInfoAr.put(name + ".rt", String.valueOf(page.rt));
		if(page.endType == null) {
			page.endType = Page.EndType.USER;
		}
		pageInfoAr.put(name + ".endType", page.endType.toString());
		// A single key is stored as that element's string; with several keys, the string of the
		// whole list is stored.
		if(page.keyPressed.size() > 0) {
			if(page.keyPressed.size() == 1) {
				pageInfoAr.put(name + ".keyPressed", page.keyPressed.get(0).toString());
			} else {
				pageInfoAr.put(name + ".keyPressed", page.keyPressed.toString());
			}
		} else {
			pageInfoAr.put(name + ".keyPressed", "");	
		}
		if(page.selected != null) {
			pageInfoAr.put(name + ".selected", page.selected);
		} else {
			pageInfoAr.put(name + ".selected", "");
		}
		// Controls whose logResults is false add no columns; each remaining control's columns are
		// prefixed with "page.control".
		for(BaseControl control:page.controls) {
			if(control.getLogResults() == false) {
				continue;
			}			
			String pageStr = name + "." + control.getName();
			switch(control.controlType) {
				case TEXT:
					String txt = ((TextControl) control).getText();					
					// The text is cut before newlines are replaced: a 20-character text becomes
					// its first 15 characters plus "...", 18 in all, and only newlines among those
					// 15 become "#".
					if(txt.length() > 15) {
						txt = txt.substring(0, 15) + "..."; 	
					}					
					txt = txt.replace("\n", "#");
					pageInfoAr.put(pageStr + ".text", txt);
					break;
				case TEXTINPUT:
					pageInfoAr.put(pageStr + ".textInput", ((TextInputControl) control).getTextInput());
					pageInfoAr.put(pageStr + ".textInputFull", ((TextInputControl) control).getTextInputFull());
					pageInfoAr.put(pageStr + ".textInputRT", ((TextInputControl) control).getTextInputRT());
					break;
				case TEXTLEFTRIGHT:
					break;
				case PICTURE:
					pageInfoAr.put(pageStr + ".picture", ((PictureControl) control).getPicture());
					break;
				case VIDEO:
					pageInfoAr.put(pageStr + ".video", ((VideoControl) control).getVideo());
					break;
				case SOUND:
					pageInfoAr.put(pageStr + ".sound", ((SoundControl) control).getSound());
					pageInfoAr.put(pageStr + ".onset", String.valueOf(((SoundControl) control).getOnset()));
					pageInfoAr.put(pageStr + ".offset", String.valueOf(((SoundControl) control).getOffset()));
					break;
				case GRAPHICS_CONTAINER:
					break;
				case PROGRESS:
					break;
				case GRAPHICS:
					pageInfoAr.put(pageStr + ".graphicType", ((GraphicsControl) control).graphicType.toString());					
					break;
				case RECORD:
					pageInfoAr.put(pageStr + ".record", ((RecordControl) control).getRecord());					
					break;
				case VU_METER:
					pageInfoAr.put(pageStr + ".recordLevel", ((VUControl) control).getOverallResult());					
					break;
				case VOWELSPACE:
					break;
				case AXES:
					break;
				case SELECTION:
					pageInfoAr.put(pageStr + ".selection1", ((SelectionControl) control).selectedItemsList());
					if(((SelectionControl) control).getUseOther() == true) {
						pageInfoAr.put(pageStr + ".selection2", ((SelectionControl) control).getTextInputResult());
					} else {
						pageInfoAr.put(pageStr + ".selection2", "");
					}
					break;
				case RATING:
					pageInfoAr.put(pageStr + ".rating", ((RatingControl) control).selectedItemsList());
					break;
				case BUTTON:
					pageInfoAr.put(pageStr + ".button",  ((ButtonControl) control).getText());
					break;
				case SLIDER:
					pageInfoAr.put(pageStr + ".slider", ((SliderControl) control).getSelection());
					break;
				case DROPDOWN:
					pageInfoAr.put(pageStr + ".selectedIndex", String.valueOf(((DropDownControl) control).getSelectedIndex()));
					pageInfoAr.put(pageStr + ".selectedItem", ((DropDownControl) control).getSelectedItem());
					break;
				case MULTI_SELECTION:
					pageInfoAr.put(pageStr + ".selection1", ((MultiSelectionControl) control).selectedItemsList1());
					if(((MultiSelectionControl) control).selectedItemsList2().length() > 0) {
						pageInfoAr.put(pageStr + ".selection2", ((MultiSelectionControl) control).selectedItemsList2());
					} else {
						pageInfoAr.put(pageStr + ".selection2", "");
					}					
					break;
				case EYETRACKER_TOBII_TRACKSTATUS:
					break;
				case EYETRACKER_TOBII_CALIBRATE:
					break;
				case EYETRACKER_TOBII_FIXATION:
					break;
				// Any control type without its own case here throws, so a new control type needs a
				// case, even an empty one, before it can appear on a page.
				default:
					throw new AssertionError("Results, setPageItems: " + control.controlType);
			}
		}
		
		return pageInfoAr;
	}
	
	/**
	 * Page columns overwrite pending values that have the same key; the row is then emitted and
	 * cleared exactly as in addTrial.
	 */
	public void addPage(Page page) throws Exception {
		trialResults.putAll(pageInfo(page));
		results.add(new TreeMap<>(trialResults));
		headers.addAll(trialResults.keySet());		
		writeTmpLine(trialResults);		
		trialResults.clear();
	}
	
	/**
	 * Only merges the page's columns; the row is emitted by a later addTrial, addPage or addHTML.
	 */
	public void storePage(Page page) throws Exception {
		trialResults.putAll(pageInfo(page));
	}
	
	public void storeParentTrialItems(Hashtable<String, String> parentTrialItems) {
		trialResults.putAll(parentTrialItems);
	}
	
	public void storeTrialItem(String key, Object value) {
		trialResults.put(key, String.valueOf(value));
	}

	/**
	 * Each key gets the name as a prefix, so name "q" with item "age" becomes the column "q.age".
	 */
	public void storeTrialItems(String name, LinkedHashMap<String, String> items) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		for(Map.Entry<String, String> entry: items.entrySet()) {
			ht.put(name + "." + entry.getKey(), entry.getValue());
		}
		trialResults.putAll(ht);
	}
	
	/**
	 * Each comma-separated name becomes a column with an empty value, so "a,b" gives a="" and
	 * b="", and nothing is emitted.
	 */
	public void storeHTML(String s) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		String[] items = s.split(",");
	    for(int i = 0; i < items.length; i++) {   	
	    	ht.put(items[i], "");
	    }
	    trialResults.putAll(ht);
	}
	
	/**
	 * Returns before emitting a row when s is empty; otherwise it adds the names as empty columns
	 * and emits the row like addTrial.
	 */
	public void addHTML(String s) throws Exception {
		TreeMap<String, String> tm = new TreeMap<String, String>();
		if(s.length() == 0) {
			return;
		}
		String[] items = s.split(",");
	    for(int i = 0; i < items.length; i++) {   	
	    	tm.put(items[i], "");
	    }
	    trialResults.putAll(tm);
	    results.add(new TreeMap<>(trialResults));
		headers.addAll(trialResults.keySet());		
		writeTmpLine(trialResults);		
		trialResults.clear();
	}
	
	/**
	 * Static form of storeTrialItem for callers that hold no Results instance.
	 */
	public static void addTrialItem(String key, Object value) { 	
		trialResults.put(key, String.valueOf(value));
	}
	
	/**
	 * Copies user info into every row already stored and into the headers, overwriting row values
	 * with the same key; rows added later do not get these values from here.
	 */
	public void addUserInfoToResult() {
		headers.addAll(userInfo.keySet());
		for(int i = 0; i < results.size(); i++) {
			for(Map.Entry<String, String> entry:userInfo.entrySet()) {
				results.get(i).put(entry.getKey(), entry.getValue());
			}
		}
	}
	
	/**
	 * The results folder sits under the working directory, and mkdir creates only that last level.
	 * With fileName "exp" and subject "s1", the name is "exp_s1_" plus the timestamp and
	 * extension; without a subject, that part is left out. The temp file path is derived from
	 * resultPath, so this must run before it is opened.
	 */
	public void createResultPath() throws Exception {		
		resultPath = new File("").getAbsolutePath() + "/results/";
		File directory = new File(resultPath);
		if(!directory.exists()) {
			directory.mkdir();
		}
		String subject = "";
		String subjStr = getUserData("subject");
		if(subjStr != null) {
			subject = subjStr + "_";
		}
		resultPath += fileName + "_" +
			subject + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd__HH_mm_ss")) + getExt();
		if(savingOptions == SavingOptions.ONTHEFLY) {
			openTempFile();
			if(!userInfo.isEmpty()) writeTmpLine(userInfo); // added before the file could be opened
		}		
	}
	
	public void openTempFile() throws Exception {
		openTempFile(fileName);
	}
	
	/**
	 * The temp path comes from resultPath, not from the parameter, and any failure is rethrown
	 * with a "Results.openFile()" prefix.
	 */
	public void openTempFile(String fileName) throws Exception {
		try {
			// the temp file sits next to the result file, with ".tmp" in place of its extension
			writerTmp = new OutputStreamWriter(new FileOutputStream(resultPath.substring(0, resultPath.lastIndexOf(".")) + ".tmp"), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			throw new Exception("Results.openFile()\n" + ex.getMessage());
		}
	}
	
	/**
	 * Each row becomes one text line of the form <line><pair>key,value</pair>...</line>. The
	 * reader splits each pair at its first comma, so keys must not contain commas, and neither
	 * part may contain "</pair>". Flushing after every row puts it in the file even if the run
	 * stops before closeTempFile.
	 */
	public void writeTmpLine(TreeMap<String, String> line) throws Exception {
		if(savingOptions != SavingOptions.ONTHEFLY || writerTmp == null) {
			return;
		}
		writerTmp.write("<line>");
		for(Map.Entry<String, String> entry: line.entrySet()) {
			writerTmp.write("<pair>" + entry.getKey() + "," + tmpValue(entry.getValue()) + "</pair>");
		}
		writerTmp.write("</line>\n");
		writerTmp.flush();
	}
	
	// a temp file record must stay on one line, so line breaks become "#" as in text results
	private static String tmpValue(String value) {
		return String.valueOf(value).replace("\r\n", "#").replace("\r", "#").replace("\n", "#");
	}
	
	/**
	 * A user info record has the same pair layout, wrapped in <userInfo> tags.
	 */
	public void writeTmpLine(LinkedHashMap<String, String> line) throws Exception {
		if(savingOptions != SavingOptions.ONTHEFLY || writerTmp == null) {
			return;
		}
		writerTmp.write("<userInfo>");
		for(Map.Entry<String, String> entry: line.entrySet()) {
			writerTmp.write("<pair>" + entry.getKey() + "," + entry.getValue() + "</pair>");
		}
		writerTmp.write("</userInfo>\n");
		writerTmp.flush();
	}
	
	public void closeTempFile() throws Exception {
		if(writerTmp != null) {
			writerTmp.close();
		}		
	}
	
	/**
	 * Rebuilds a table from a temp file and saves it next to that file with getExt's extension.
	 * The local headers and userInfo hide the fields, so this instance's own state is untouched.
	 */
	public void convertTmpToEdr(String path) throws Exception {
		BufferedReader reader = null;
		try {	        	 
			Pattern pattern = Pattern.compile("<pair>(.*?)</pair>");			 
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
			String line;
			ArrayList<TreeMap<String, String>> list = new ArrayList<TreeMap<String,String>>();
			TreeSet<String> headers = new TreeSet<String>();
			LinkedHashMap<String, String> userInfo = new LinkedHashMap<String, String>();
			// Lines starting with neither tag are skipped, and when several userInfo records
			// appear, later values overwrite earlier ones.
			while ((line = reader.readLine()) != null) {
				Matcher m = pattern.matcher(line);
				TreeMap<String, String> tm = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				while(m.find()) {
					// A limit of 2 keeps commas inside values, so "a.b,x,y" gives key "a.b" and
					// value "x,y".
					String[] items = m.group(1).split(",", 2); 
					tm.put(items[0], items[1]);
					if (!line.startsWith("<userInfo>")) // user info goes in front of the result columns
						headers.add(items[0]);
				}
				if(line.startsWith("<line>")) {
					list.add(tm);
				} else if(line.startsWith("<userInfo>")){
					userInfo.putAll(tm);
				}
			}
			save(path.substring(0, path.lastIndexOf(".")) + getExt(), headers, userInfo, list);
		} catch (Exception ex) {
			throw ex;
		} finally {
			if(reader != null) {
				reader.close();
			}			
		}
	}
	
	/**
	 * Returns a snapshot in sorted header order; later rows do not change it.
	 */
	public List<String> getHeaders() {	
		return Arrays.asList(headers.toArray(new String[headers.size()]));  
	}
	
	/**
	 * An empty path makes the full save use the static resultPath.
	 */
	public void save() throws Exception {
		save("", headers, userInfo, results);
	}
	
	public void save(String fileName) throws Exception {
		save(fileName, headers, userInfo, results);
	}
	
	/**
	 * The delimiter follows the static extension setting. When experimentBuild supplies a list of
	 * selected headers, only those columns are kept; any failure is rethrown as a plain Exception
	 * with a "Results.save()" prefix.
	 */
	public void save(String path, SortedSet<String> headers, LinkedHashMap<String, String> userInfo, 
		List<TreeMap<String, String>> results) throws Exception {
		try {
			String resultPath = Results.resultPath;		
			if(path.length() > 0) {
				resultPath = path;
			}
			Table.Delimiter td;
			if(extension == Extension.EDR_TAB || extension == Extension.TXT_TAB) {
				td = Table.Delimiter.TAB;
			} else {
				td = Table.Delimiter.CSV;
			}
			Table table = new Table(td);
			table.addHeaders(headers);				
			table.addContent(results);
			table.addContentOverAllRows(0, userInfo);
			List<String> selHeaders = experimentBuild == null ? null : experimentBuild.getSelectedResultHeaders(); // null: converting a .tmp from ED
			if(selHeaders != null) {
				table.keepColumns(selHeaders);
			}			
			table.save(resultPath);
		} catch (Exception ex) {
			throw new Exception("Results.save()\n" + ex.getMessage());
		}		
	}
}
