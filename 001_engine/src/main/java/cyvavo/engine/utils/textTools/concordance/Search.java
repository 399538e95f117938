/*
 * Runs one concordance search over a collection of tables and gathers the matching items of each
 * table. exec walks every table and every TableItem in it and dispatches on searchType. Meervoudig
 * tests each plain search string with searchMeervoudig, while Splitsbaar and Collocatie test each
 * SplitsbaarRec with searchSplitsbaar. Both search methods take the result table built so far for
 * the current table and return it, creating it on the first hit, so one CTable per source table
 * collects its matches. Tables without a hit are left out of results, which exec rebuilds on each
 * call.
 */
package cyvavo.engine.utils.textTools.concordance;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

//-----------------------------------------------------------------------------------
class Search {
    /**
     * Plain search strings, read only by the Meervoudig branch.
     */
    ArrayList<String> searchCollection;
    TableCollection<CTable> tableCollection;
    /**
     * Chooses whether the native_ text or the rus text of each item is searched.
     */
    Concordance.NativeType nativeType;
    SplitsbaarRec.SearchType searchType;
    /**
     * Grouped search words, read by the Splitsbaar and Collocatie branches.
     */
    ArrayList<SplitsbaarRec> searchSplitCollection;
    /**
     * Null until exec has run.
     */
    public TableCollection<CTable> results;
    //-------------------------------------------------------------------------------
    public Search(ArrayList<String> searchCollection, ArrayList<SplitsbaarRec> searchSplitCollection, TableCollection<CTable> tableCollection, Concordance.NativeType nativeType, SplitsbaarRec.SearchType searchType) {
        this.searchCollection = searchCollection;
        this.tableCollection = tableCollection;
        this.nativeType = nativeType;
        this.searchType = searchType;
        this.searchSplitCollection = searchSplitCollection;
    }
    //-------------------------------------------------------------------------------
    public void exec() {
        // A fresh collection on each call, so a second exec keeps no hits from the first.
        results = new TableCollection<CTable>();
        for (CTable table : tableCollection) {
            // resultTable lives across all items of one table, so every matching item of that
            // table lands in the same CTable; it stays null while nothing has matched.
            CTable resultTable = null;
            CTable result = null;
            for (TableItem tableItem : table.list) {
                switch (searchType) {
                    case Meervoudig:
                        {
                            for (String searchStr : searchCollection) {
                                result = searchMeervoudig(table.fileName, resultTable, tableItem, searchStr, nativeType);
                                // The search methods return the table passed in, or a new one on a
                                // first hit, so a null result only means no hit yet for this
                                // table.
                                if (result != null)
                                    resultTable = result;
                            }
                        }
                    break;
                case Splitsbaar:
                    {
                        for (SplitsbaarRec searchRec : searchSplitCollection) {
                            // searchType is passed on because searchSplitsbaar treats the first
                            // word group differently for Splitsbaar and Collocatie.
                            result = searchSplitsbaar(table.fileName, resultTable, tableItem, searchRec, nativeType, searchType);
                            if (result != null)
                                resultTable = result;
                        }
                    }
                    break;
                case Collocatie:
                    {
                        for (SplitsbaarRec searchRec : searchSplitCollection) {
                            result = searchSplitsbaar(table.fileName, resultTable, tableItem, searchRec, nativeType, searchType);
                            if (result != null)
                                resultTable = result;
                        }
                    }
                    break;
                }
            }
            // Only tables with at least one matching item enter results.
            if (resultTable != null)
                results.add(resultTable);
        }
    }
    //-------------------------------------------------------------------------------
    @SuppressWarnings("unused")
    CTable searchSplitsbaar(String tableFileName, CTable resultTable, TableItem tableItem, SplitsbaarRec searchRec, Concordance.NativeType nativeType, SplitsbaarRec.SearchType searchType) {
        // Tests the item one sentence at a time; a group of searchRec.lineItems is found when any
        // of its alternatives equals, ignoring case, a whole word of that sentence. For Collocatie
        // every group must be found in the same sentence. For Splitsbaar a hit on the first group
        // is enough, and if the first group misses, every later group must hit. Example with
        // groups [[up], [call, calls]] and the sentence 'Call me.': Splitsbaar misses on 'up',
        // then hits 'call' and matches, while Collocatie stops at the first miss. An empty
        // lineItems leaves found false.
        if (nativeType == Concordance.NativeType.Native) {
            for (int i = 0; i < tableItem.nativeLines.size(); i++) {
                boolean found = false;
                int index = -1;
                for (ArrayList<String> items : searchRec.lineItems) {
                    index++;
                    found = false;
                    for (String item : items) {
                        // Entry i of nativeLinesWords holds the words of sentence i of
                        // nativeLines.
                        ArrayList<String> al = (ArrayList<String>)tableItem.nativeLinesWords.get(i);
                        for (int j = 0; j < al.size(); j++) {
                            if (item.equalsIgnoreCase(al.get(j))) {
                                found = true;
                                break;
                            }
                        }
                        if (found)
                            break;
                    }
                    // Splitsbaar stops at a hit on the first item, otherwise a miss stops the scan
                    if (searchType == SplitsbaarRec.SearchType.Splitsbaar && index == 0) {
                        if (found)
                            break;
                    }
                    else
                        if (found == false)
                            break;
                }
                // The first matching sentence adds the item and ends the scan; the contains test
                // stops a second add when another record of the same search already matched this
                // item.
                if (found) {
                    if (resultTable == null)
                        resultTable = new CTable(tableFileName);
                    if (!resultTable.list.contains(tableItem))
                        resultTable.list.add(tableItem);
                    break;
                }
            }
        }
        else {
            // Same scan over the rus sentences and their word lists.
            for (int i = 0; i < tableItem.rusLines.size(); i++) {
                boolean found = false;
                int index = -1;
                for (ArrayList<String> items : searchRec.lineItems) {
                    index++;
                    found = false;
                    for (String item : items) {
                        ArrayList<String> al = (ArrayList<String>)tableItem.rusLinesWords.get(i);
                        for (int j = 0; j < al.size(); j++) {
                            if (item.equalsIgnoreCase(al.get(j))) {
                                found = true;
                                break;
                            }
                        }
                        if (found)
                            break;
                    }
                    // Splitsbaar stops at a hit on the first item, otherwise a miss stops the scan
                    if (searchType == SplitsbaarRec.SearchType.Splitsbaar && index == 0) {
                        if (found)
                            break;
                    }
                    else
                        if (found == false)
                            break;
                }
                if (found) {
                    if (resultTable == null)
                        resultTable = new CTable(tableFileName);
                    if (!resultTable.list.contains(tableItem))
                        resultTable.list.add(tableItem);
                    break;
                }
            }
        }
        return resultTable;
    }
    //-------------------------------------------------------------------------------
    CTable searchMeervoudig( String tableFileName, CTable resultTable, TableItem tableItem, String searchStr, Concordance.NativeType nativeType ) {
        // A case-insensitive substring test on the whole text comes first, and findAllItems then
        // looks for whole words, so a hit such as 'cat' inside 'category' gives an empty list and
        // the item is not added.
        if (nativeType == Concordance.NativeType.Native) {
            if (StringUtils.indexOfIgnoreCase(tableItem.native_, searchStr) != -1) {
                ArrayList<Integer> found = findAllItems(tableItem.nativeWords, searchStr);
                // If an earlier search string already put the item into this table's results, the
                // new positions are appended; otherwise wordsFound is replaced, which drops
                // positions from an earlier exec.
                if (resultTable != null && resultTable.list.contains(tableItem))
                    tableItem.wordsFound.addAll(found);
                else
                    tableItem.wordsFound = found;
                if (tableItem.wordsFound.size() > 0) {
                    if (resultTable == null)
                        resultTable = new CTable(tableFileName);
                    if (!resultTable.list.contains(tableItem))
                        resultTable.list.add(tableItem);
                }
            }
        }
        else {
            // Same steps on the rus text and rusWords.
            if (StringUtils.indexOfIgnoreCase(tableItem.rus, searchStr) != -1) {
                ArrayList<Integer> found = findAllItems(tableItem.rusWords, searchStr);
                if (resultTable != null && resultTable.list.contains(tableItem))
                    tableItem.wordsFound.addAll(found);
                else
                    tableItem.wordsFound = found;
                if (tableItem.wordsFound.size() > 0) {
                    if (resultTable == null)
                        resultTable = new CTable(tableFileName);
                    if (!resultTable.list.contains(tableItem))
                        resultTable.list.add(tableItem);
                }
            }
        }
        return resultTable;
    }
    //-------------------------------------------------------------------------------
    ArrayList<Integer> findAllItems(ArrayList<String> source, String searchStr) {
        // Positions are 1-based because wordIndex is raised before the comparison, and a
        // capitalised searchStr must also match the first character exactly. Example: with source
        // [The, cat, the], 'the' gives [1, 3] and 'The' gives [1].
        ArrayList<Integer> result = new ArrayList<Integer>();
        int wordIndex = 0;
        for (String word : source) {
            wordIndex++;
            if (word.equalsIgnoreCase( searchStr )) {
                if (Character.isUpperCase(searchStr.charAt(0))) {
                    if (searchStr.charAt(0) == word.charAt(0))
                        result.add(wordIndex);
                }
                else
                    result.add(wordIndex);
            }
        }
        return result;
    }

}
