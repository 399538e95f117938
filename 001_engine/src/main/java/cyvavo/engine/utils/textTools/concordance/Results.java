/*
 * Flattens every row of every table in a collection into three parallel lists: the rows, their
 * native_ texts and their rus texts, in table order and then row order. remove drops the same
 * index from all three lists so they stay aligned. Each FindWords overload stores its keys and
 * asks every row to search for them.
 */
package cyvavo.engine.utils.textTools.concordance;

import java.util.ArrayList;

/**
 * Search results
 */
public class Results {

	public ArrayList<TableItem> result = new ArrayList<TableItem>();
	public ArrayList<String> native_ = new ArrayList<String>();
	public ArrayList<String> rus = new ArrayList<String>();
	
	public ArrayList<String> keys;
	public ArrayList<SplitsbaarRec> splitsbaarKeys;
	
	public Results(TableCollection<CTable> tc){
		for (CTable table:tc){
			for (TableItem ti:table){
				result.add(ti);
				native_.add(ti.native_);
				rus.add(ti.rus);
			}		
		}
	}
	
	/**
	 * Removing from only one list would shift the others out of step. An out-of-range index throws
	 * from the first remove, before any list has changed.
	 */
	public void remove(int index){
		result.remove(index);
		native_.remove(index);
		rus.remove(index);		
	}
	
	public static enum KeepSequence{Yes,No};
	public void FindWords(ArrayList<String> keys,Concordance.NativeType nativeType){
		this.keys = keys;
		for (int i=0 ; i<result.size();i++){
			result.get(i).findKey(keys,nativeType);
		}
	}
	
	public void FindWords(ArrayList<SplitsbaarRec> keys,Concordance.NativeType nativeType,KeepSequence keepSequence){
		this.splitsbaarKeys = keys;	
		for (int i=0;i<result.size();i++){
				result.get(i).FindKey(keys,nativeType,keepSequence);
		}
	}
}
