/*
 * Holds the rows of one document as an in-memory list of TableItem records, appended by add and
 * iterated in that order; the table's own file name is kept apart from each row's file name.
 */
package cyvavo.engine.utils.textTools.concordance;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Concordance table for one document
 * Documents are stored as memory tables
 */
public class CTable implements Iterable<TableItem>{

	public ArrayList<TableItem> list = new ArrayList<TableItem>();
	
	public String fileName;
	
	public CTable(String fileName){
		this.fileName = fileName;
	}
	
	/**
	 * Each call appends one new row and keeps duplicates.
	 */
	public void add(String indentifier,String text,String fileName,int lineNumber){
		list.add(new TableItem(indentifier,text,fileName,lineNumber));
	}

	public Iterator<TableItem> iterator() {
		return list.iterator();
	}
}
