/*
 * Holds the file name chosen for saving. setFileName validates and normalizes it, commit copies it
 * into ProjData and the status label, and clear empties the project names and user data. The
 * static edMain is set by the constructor, so clear needs a FileName to have been created first.
 */
package ed.edmain;

import cyvavo.engine.userdata.UserData;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileName{
	public String currentFileName;
	String initialFolder;

	static EDmain edMain;
		
	public FileName (EDmain edMain){
		FileName.edMain=edMain;
		currentFileName=ProjData.getFileName();
	}

	public void setFileName(File fileToSave) throws Exception{
    	// Only letters, digits and underscores may appear in the name without its extension; for
    	// example "my-file" is rejected because of the hyphen.
    	Pattern p = Pattern.compile("[^a-z0-9_]", Pattern.CASE_INSENSITIVE);
    	Matcher m = p.matcher(EDTools.getFileNameWithoutExtension(fileToSave.getName()));
    	boolean b = m.find();
    	if (b){
    		throw new Exception("Special characters in filename are not allowed.");
    	}

    	currentFileName=fileToSave.getAbsolutePath().replace("\\","/"); 		    	
    	
    	// The ".edb" check is case-sensitive: "/tmp/proj" becomes "/tmp/proj.edb", "/tmp/proj.edb"
    	// stays as it is, and "/tmp/proj.EDB" still gets ".edb" appended.
    	String ext=".edb";

    	//if edb ext was given
    	if ((currentFileName.length()>4 && currentFileName.substring(currentFileName.length()-4).equals(".edb")))
    		ext="";

    	currentFileName=currentFileName+ext;
    	
    	//fileToSave is File type, which overwrites fileToSave.getPath with "\" (windows)
    	initialFolder=fileToSave.getParentFile().getPath().replace("\\","/");
	}
 
	public void commit(){
		ProjData.setProjectName(EDTools.getFileNameWithoutExtension(currentFileName));
		ProjData.setInitialPath(initialFolder);
		ProjData.setFileName(currentFileName);

		edMain.setStatusLabel(currentFileName);
	}
	
	public static void clear(){
		ProjData.setFileName("");
		ProjData.setProjectName("");
		edMain.setStatusLabel("");
		UserData.clear();
		ProjData.setInitialPath(ProjData.getStartupPath());			
	}
	
	
}
