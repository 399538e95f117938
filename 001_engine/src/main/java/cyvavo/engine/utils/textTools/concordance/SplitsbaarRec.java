/*
 * Holds one search query as groups of alternative words, read by Search.searchSplitsbaar and
 * TableItem.FindKey; SearchType picks the mode that Search.exec applies.
 */
package cyvavo.engine.utils.textTools.concordance;

import java.util.ArrayList;

//==================================================================================
public class SplitsbaarRec {
    public static enum SearchType { Meervoudig, Splitsbaar, Collocatie};
    //-------------------------------------------------------------------------------
    public SplitsbaarRec(ArrayList<ArrayList<String>> lineItem) { this.lineItems = lineItem; }
    //-------------------------------------------------------------------------------
    public ArrayList<ArrayList<String>> lineItems;
    //-------------------------------------------------------------------------------
}
