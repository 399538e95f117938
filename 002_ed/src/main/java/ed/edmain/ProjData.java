/*
 * Keeps the project's settings in static fields shared by the whole program, read and written
 * through static getters and setters. setStartupPath records the working directory and seeds the
 * initial path. ResetNames empties the name and result fields and puts the initial path back at
 * the startup path, while clear restores the output options to their defaults. Several getters
 * derive values from initialPath, so they depend on it holding a '/'-separated path.
 */
package ed.edmain;

import ed.edmain.html.Html;

import java.io.File;
import java.nio.file.Paths;

import javax.swing.JOptionPane;

public class ProjData {
	
	public enum HtmlScrolling{Yes,No}

	
	static String fileName="";
	public static String getFileName(){
		return(fileName);
	}
	public static void setFileName(String _fileName){
		fileName=_fileName;
	}
	
	static String startupPath="";
	public static String getStartupPath(){
		return(startupPath);
	}
	
	/**
	 * Resolves the working directory to its canonical form with '/' separators and uses it as the
	 * initial path when none is set yet; getStartupPath and ResetNames rely on it having run.
	 */
	public static void  setStartupPath(){
		File f=null;
		try{
			f = new File(".");
			startupPath = f.getCanonicalPath().replace("\\","/");//java.io
			
			if (initialPath.length()==0)
				initialPath=startupPath;
			
		} catch (Exception ex){
			JOptionPane.showMessageDialog(null, "Can't set starup path: "+f.getName(), "Error",
	        		JOptionPane.PLAIN_MESSAGE);
		}
	}
	
	static String initialPath="";
	public static String getInitialPath(){
		return(initialPath);
	}
	
	public static void setInitialPath(String _initialPath){
		initialPath=_initialPath;
	}

	/**
	 * Returns only the last path element, for example "proj" for "/home/user/proj".
	 */
	public static String getInitialFolder() {
		return(Paths.get(initialPath).getFileName().toString());
	}
	/**
	 * Returns the last two path elements with their leading slash. For "/home/user/proj" the last
	 * '/' comes before "proj" and the one before it precedes "user", so the result is
	 * "/user/proj". A path with fewer than two '/' characters throws.
	 */
	public static String getHtmlFolder() throws Exception {
		String folder=initialPath;
		int lastIndex1=folder.lastIndexOf("/");
		
		if (lastIndex1==-1)
			throw new Exception("ProjData.getHtmlFolder: can't find html path\nMust be <user>/<folderName>\n"
					+ initialPath);
		
		int lastIndex2=folder.lastIndexOf("/",lastIndex1-1);

		if (lastIndex2==-1)
			throw new Exception("ProjData.getHtmlFolder: can't find html path\nMust be <user>/<folderName>\n"
					+ initialPath);
		
		return(initialPath.substring(lastIndex2));
		
	}
	
	static String projectName="";
	public static String getProjectName(){
		return(projectName);
	}
	public static void setProjectName(String _projectName){
		projectName= _projectName;
	}
	/**
	 * Expects a non-empty name, since substring(0, 1) needs at least one character; "proj" gives
	 * "Proj".
	 */
	public static String getProjectNameCapitalized(){
		return(projectName.substring(0, 1).toUpperCase()+projectName.substring(1));
	}

	static String resultFolder="";
	public static String getResultFolder(){
		return(resultFolder);
	}
	public static void setResultFolder(String _folder){
		resultFolder=_folder.replace("\\","/");
	}

	static String resultFileName="";
	public static String getResultFileName(){
		return(resultFileName);
	}
	public static void setResultFileName(String _fileName){
		resultFileName=_fileName;
	}

	/**
	 * Removes the startup path text wherever it occurs: with startup "/a/b", initial "/a/b/proj"
	 * gives "/proj".
	 */
	public static String getInitialFolderRelative(){
		return(getInitialPath().replace(getStartupPath(),""));
	}
	
	static boolean truncateLists=false;
	
	public static void setTruncateLists(boolean value){
		truncateLists=value;
	}
	
	public static boolean getTruncateLists(){
		return(truncateLists);
	}

	/**
	 * Defaults to the last entry of Html.edWebServerVersions; clear restores the same default.
	 */
	static String edWebServerVersion=Html.edWebServerVersions[Html.edWebServerVersions.length-1];
		
	public static void setEDWebServerVersion(String value){
		edWebServerVersion=value;
	}

	public static String getEDWebServerVersion(){
		return(edWebServerVersion);
	}

	static String edWebVersion=Html.edWebVersions[Html.edWebVersions.length-1];
		
	public static void setEDWebVersion(String value){
		edWebVersion=value;
	}

	public static String getEDWebVersion(){
		return(edWebVersion);
	}

	
	static String redirectURL="";
		
	public static void setRedirectURL(String url){
		redirectURL=url;
	}

	public static String getRedirectURL(){
		return(redirectURL);
	}

	static String urlParams="";
	
	public static void setURLParams(String url){
		urlParams=url;
	}
	
	public static String getURLParams(){
		return(urlParams);
	}


	static HtmlScrolling htmlScrolling=HtmlScrolling.No;
	public static void setHtmlScrolling(HtmlScrolling scrolling){
		htmlScrolling=scrolling;
	}
	
	public static HtmlScrolling getHtmlScrolling(){
		return(htmlScrolling);
		
	}
		
	static String defaultBackGroundColorStr="WHITE";
	/**
	 * Strips a "Color." prefix, so "Color.RED" and "RED" both store "RED".
	 */
	public static void setDefaultBackGroundColorAsString(String colorStr){
		if (colorStr.startsWith("Color."))
			defaultBackGroundColorStr=colorStr.substring(6);
		else 
			defaultBackGroundColorStr=colorStr;
		
	}
	
	public static  String getDefaultBackGroundColorAsString(){
		return(defaultBackGroundColorStr);
	}

	
	public static void ResetNames() {
		setInitialPath(getStartupPath());
		setProjectName("");
		setFileName("");
		setResultFolder("");
		setResultFileName("");
	}
	
	/**
	 * Resets only the list, version, redirect and background options; names, result fields, URL
	 * parameters, scrolling and result headers keep their values.
	 */
	public static void clear(){//doesn't clear result
		truncateLists=false;
		edWebServerVersion=Html.edWebServerVersions[Html.edWebServerVersions.length-1];
		edWebVersion=Html.edWebVersions[Html.edWebVersions.length-1];
		redirectURL="";
		defaultBackGroundColorStr="WHITE";
	}

	static String resultHeaders="";

	public static String getResultHeaders(){
		return(resultHeaders);
	}
	
	public static void setResultHeaders(String newResultHeaders){
		resultHeaders=newResultHeaders;
	}
	
	public static String getResultHeadersFromRoot(){
		// replaceAll takes a regular expression, so the dot matches any one character after
		// "Root"; "Root.A Root.B" becomes "A B".
		return(resultHeaders.replaceAll("Root.","").trim());
	}
	

	
}
