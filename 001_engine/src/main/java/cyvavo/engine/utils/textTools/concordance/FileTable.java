package cyvavo.engine.utils.textTools.concordance;

/**
 * Concordance file handling
 * Documents are stored as text files
 */

public class FileTable {

	String fileName;
	String[] lines;
	
	public FileTable(String fileName,String[] lines){
		this.fileName = fileName;
		this.lines = lines;
	}
}
