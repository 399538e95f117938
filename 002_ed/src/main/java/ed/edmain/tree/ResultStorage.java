package ed.edmain.tree;

import java.util.ArrayList;

public class ResultStorage {
	
	public ResultStorage(String[] keys) {
		create(keys);
	}
	
	/**
	 * The resultStorage class stores the keys in a list of simple structures. Keys
	 * can have a varrying depth: A = ab.ac.ad.e; B = ab; C = ab.ac; D = ab.ac.f. 
	 * Items can be removed from the resultStorage once they are processed.
	 */
	class Item {
		String key;		// full key
		String value;	// last part of the key: ab, f, etc
		String[] parts;	// key split by points (.)
		
		public Item(String key, String value, String[] parts) {
			this.key = key;
			this.value = value;
			this.parts = parts;
		}
	}
	ArrayList<Item> items = new ArrayList<Item>();
	
	/**
	 * Create a resultList with all keys in a string array
	 */
	public void create(String[] g) {
		for (String h : g) {
			// split returns an empty array only for keys made of dots alone, and such an Item gets
			// null parts.
			String s[] = h.split("\\.");
			if (s.length > 0) {
				items.add(new Item(h, s[s.length - 1],  s));
			} else {
				items.add(new Item(h, h, null));
			}
			
		}
	}
	
	public void removeItem(Item i) {
		// Item does not override equals, so this removes that exact instance.
		items.remove(i);
	}
	
	/**
	 * Find all items whose key begins with the parts of keyName.
	 */
	
	public ArrayList<Item> findSet(String keyName) {
		// Matching is on whole parts: "trial" matches "trial" and "trial.onset" but not
		// "trials.x". A new list is returned, so callers can remove items from the storage while
		// looping over it.
		String[] searchKeys = keyName.split("\\.");
		ArrayList<Item> al = new ArrayList<Item>();

		for (int i = 0; i < items.size(); i++) {
			boolean b = true;
			for (int k = 0; k < searchKeys.length; k++) {
				if (k >= items.get(i).parts.length || items.get(i).parts[k].equals(searchKeys[k]) == false) {
					b = false;
					break;
				}
			}
			if (b) al.add(items.get(i));
		}
		
		
		return al;
	}
}
