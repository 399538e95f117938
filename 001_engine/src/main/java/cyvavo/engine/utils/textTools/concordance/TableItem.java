/*
 * Splits a pair of parallel texts (native and Russian) into words and into sentence-like lines,
 * then records where search keys occur in one side of the pair. The constructor fills the word
 * lists, line lists and per-line word maps once. FindKey and findKey each reset and refill the
 * shared searchRec list with character spans for one side, chosen by Concordance.NativeType.
 * FindKey also sets valid and validCount. findKey scans whole-text words and maps each hit back to
 * its line through linePosition. FindKey instead works line by line against grouped keys from
 * SplitsbaarRec.
 */
package cyvavo.engine.utils.textTools.concordance;

import java.awt.Point;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

//==================================================================================
public class TableItem {
    //-------------------------------------------------------------------------------
    public String native_, rus, fileName;
    /**
     * fileName and line are stored as given and are not read by the search methods.
     */
    public int line;
    /**
     * Words of the whole native and Russian texts, in text order, as cut by the word pattern in
     * the constructor.
     */
    public ArrayList<String> nativeWords = new ArrayList<String>(), rusWords = new ArrayList<String>(); 
    /**
     * Output of the last FindKey or findKey call; each entry holds an inclusive span in the whole
     * text, the same span within its line, and the line index.
     */
    public ArrayList<SearchRec> searchRec = new ArrayList<SearchRec>(); 
    /**
     * Sentence-like pieces of each text; their positions in these lists are the line indices used
     * by the maps below and by SearchRec.
     */
    public ArrayList<String> nativeLines = new ArrayList<String>();
    public ArrayList<String> rusLines = new ArrayList<String>();
    /**
     * Maps a line index to the words of that line, so nativeLinesWords.get(i) belongs to
     * nativeLines.get(i).
     */
    public TreeMap<Integer, ArrayList<String>> nativeLinesWords = new TreeMap<Integer, ArrayList<String>>();
    public TreeMap<Integer, ArrayList<String>> rusLinesWords = new TreeMap<Integer, ArrayList<String>>();
    /**
     * Cleared by FindKey when it records nothing, or when it keeps the sequence and validCount
     * stays zero; findKey resets it to true and never clears it.
     */
    public boolean valid = true;
    /**
     * Incremented by FindKey only when KeepSequence is Yes and a scan step leaves the key order
     * unbroken.
     */
    int validCount = 0;
    public ArrayList<Integer> wordsFound;
    //-------------------------------------------------------------------------------
    public TableItem(String native_, String rus, String fileName, int line) {
        this.native_ = native_;
        this.rus = rus;
        this.fileName = fileName;
        this.line = line;

        // A word is a run of non-space characters that starts and ends on a word boundary, so
        // trailing punctuation is dropped. One extra character is taken when the two characters
        // before it are a dot and a word character: "word." gives "word", but "e.g." keeps its
        // final dot.
        Matcher matchesNative = Pattern.compile("((\\b[^\\s]+\\b)((?<=\\.\\w).)?)").matcher(native_);
        while (matchesNative.find()) 
            nativeWords.add(matchesNative.group(0));
        Matcher matchesRus = Pattern.compile("((\\b[^\\s]+\\b)((?<=\\.\\w).)?)").matcher(rus);
        while (matchesRus.find()) 
            rusWords.add(matchesRus.group(0));
        // The lazy .+? ends a line at the first terminator, so "Hi. Go!" gives "Hi." and "Go!".
        // Because '.' does not match a line break, the fallback branch runs only to the end of a
        // physical line.
        String lineSplitStr = "(\\S.+?[.!?]|\\S.*)"; // the text after the last punctuation is a line too
        Matcher matchesLinesNative = Pattern.compile(lineSplitStr).matcher(native_);
        // Starts at -1 so the first map key is 0, the same index the line has in nativeLines.
        int i = -1;
        while (matchesLinesNative.find()) {
            i++;
            nativeLines.add(matchesLinesNative.group(0));
            ArrayList<String> words = new ArrayList<String>();
            // The same word pattern is reapplied to each line, so the words of a line can be
            // searched without scanning the whole text.
            Matcher mNative = Pattern.compile("((\\b[^\\s]+\\b)((?<=\\.\\w).)?)").matcher(matchesLinesNative.group(0));
            while (mNative.find()) 
                words.add(mNative.group(0));
            nativeLinesWords.put(i, words);
        }
        // Builds the Russian lines and per-line words in the same way as the native side.
        Matcher matchesLinesRus = Pattern.compile(lineSplitStr).matcher(rus);
        i = -1;
        while (matchesLinesRus.find()) {
            i++;
            rusLines.add(matchesLinesRus.group(0));
            ArrayList<String> words = new ArrayList<String>();
            Matcher mRus = Pattern.compile("((\\b[^\\s]+\\b)((?<=\\.\\w).)?)").matcher(matchesLinesRus.group(0));
            while (mRus.find()) 
                words.add(mRus.group(0));
            rusLinesWords.put(i, words);
        }
    }
    //-------------------------------------------------------------------------------
    public boolean compareStrings(String item, String key) {
        if (item.equalsIgnoreCase(key)) {
            if (Character.isUpperCase(key.charAt(0))) {
                if (item.charAt(0) == key.charAt(0)) 
                    return true;
                else 
                    return false;
            }
            else 
                return true;
        }
        return false;
    }
    //-------------------------------------------------------------------------------
    @SuppressWarnings("unused")
    public void FindKey(ArrayList<SplitsbaarRec> keys, Concordance.NativeType nativeType, Results.KeepSequence keepSequence) {
        // Resets the shared results so a second call does not add to the spans of an earlier
        // search.
        searchRec.clear();
        validCount = 0;
        valid = true;

        if (nativeType == Concordance.NativeType.Native) {
            // mainPos is an offset into the whole native_ text and carries over from line to line,
            // so each indexOf search continues after the earlier lines.
            int mainPos = 0;
            for (int i = 0; i < nativeLines.size(); i++) {
                int relPos = 0;
                // Remembered so that each candidate record for this line rescans the line from the
                // same starting offset.
                int lineMainPos = mainPos;
                ArrayList<ArrayList<String>> wordsFound = new ArrayList<ArrayList<String>>();
                for (SplitsbaarRec sr : keys) {
                    boolean found = true;
                    ArrayList<String> lineWordsFound = new ArrayList<String>();
                    int index = -1;
                    for (ArrayList<String> list : sr.lineItems) {
                        index++;
                        boolean success = false;
                        for (String s : list) {
                            // This is a case-insensitive substring test on the whole line. For a
                            // capitalised alternative, it must also equal a whole word of the line
                            // with the same first character.
                            if (StringUtils.indexOfIgnoreCase(nativeLines.get(i), s) != -1) {
                                if (Character.isUpperCase(s.charAt(0))) {
                                    for (String word : nativeLinesWords.get(i)) {
                                        if (word.equalsIgnoreCase(s) == true) 
                                            if (word.charAt(0) == s.charAt(0)) {
                                                success = true;
                                                lineWordsFound.add(s);
                                                break;
                                            }
                                    }
                                }
                                else {
                                    // A lowercase alternative counts even when it sits inside a
                                    // longer word. There is no break, so every alternative of the
                                    // group that hits is kept.
                                    success = true;
                                    lineWordsFound.add(s);
                                }
                            }
                        }
                        // Without sequence, a hit on the first group ends the check at once.
                        // Otherwise every later group must hit; a miss clears the words and marks
                        // the record not found.
                        if (keepSequence == Results.KeepSequence.No) {
                            if (index == 0) {
                                if (success)
                                    break;
                            }
                            else
                                if (success == false) {
                                    found = false;
                                    lineWordsFound.clear();
                                }
                            continue;
                        }
                        // With sequence, every group must hit. A single miss drops the record for
                        // this line, although later groups are still tested.
                        if (success == false) {
                            found = false;
                            lineWordsFound.clear();
                        }
                    }
                    if (found)
                        wordsFound.add(lineWordsFound);
                }
                if (wordsFound.size() > 0) {
                    for (ArrayList<String> recFound : wordsFound) {
                        boolean rightSequence = true;
                        int rightSeqIndex = 0;
                        // Marks where this record's spans begin in searchRec, so they can be
                        // removed together if the order breaks.
                        int searchStartIndex = searchRec.size() == 0 ? 0 : searchRec.size();
                        boolean foundSeq = false;
                        mainPos = lineMainPos;
                        relPos = 0;
                        for (int k = 0; k < nativeLinesWords.get(i).size();  k++) {
                            // indexOf from mainPos finds this word's offset in the whole text.
                            // relPos does the same within the line, so both offsets follow
                            // repeated words forward.
                            mainPos = native_.indexOf(nativeLinesWords.get(i).get(k), mainPos);
                            relPos = nativeLines.get(i).indexOf(nativeLinesWords.get(i).get(k), relPos);
                            for (String key : recFound) {
                                if (nativeLinesWords.get(i).get(k).equalsIgnoreCase(key) == true) {
                                    boolean found = true;
                                    if (Character.isUpperCase(key.charAt(0)))
                                        if (nativeLinesWords.get(i).get(k).charAt(0) != key.charAt(0))
                                            found = false;
                                    if (found) {
                                        if (keepSequence == Results.KeepSequence.Yes) {
                                            // This compares by reference, so the matched key must
                                            // be the same String object that is expected at
                                            // rightSeqIndex in recFound.
                                            if (key != recFound.get(rightSeqIndex))
                                                rightSequence = false;
                                            else
                                                rightSeqIndex++;
                                        }
                                        // Both span ends are inclusive. For example, key "cat" at
                                        // offset 4 gives the span (4, 6).
                                        searchRec.add(new SearchRec(new Point(mainPos, mainPos + key.length() - 1), new Point(relPos, relPos + key.length() - 1), i));
                                        // When KeepSequence is No, rightSeqIndex stays 0, so this
                                        // test passes only for an empty record. Every occurrence
                                        // in the line is then recorded.
                                        if (rightSeqIndex >= recFound.size()) {
                                            foundSeq = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Moves the search start one past this word's first character, so the
                            // next indexOf cannot find the same occurrence again.
                            mainPos++;
                            // On the native side, this check runs after every word. A broken order
                            // drops all spans of this record, and each intact step adds to
                            // validCount.
                            if (keepSequence == Results.KeepSequence.Yes) {
                                if (rightSequence == false) 
                                    searchRec.subList(searchStartIndex, searchRec.size()).clear();
                                else 
                                    validCount++;
                            }
                            if ((foundSeq) || (rightSequence == false))
                                break;
                        }

                    }
                }
                else {
                    // When the line has no candidate record, mainPos is still moved across its
                    // words so the next line's offsets start after them.
                    for (int k = 0; k < nativeLinesWords.get(i).size();  k++) {
                        mainPos = native_.indexOf(nativeLinesWords.get(i).get(k), mainPos);
                    }
                }
            }
            // With sequence, the search is valid only if some scan step kept the key order; in
            // every mode it also needs at least one recorded span.
            if (keepSequence == Results.KeepSequence.Yes)
                if (validCount == 0)
                    valid = false;
            if (searchRec.size() == 0)
                valid = false;
        }
        else {
            // Mirrors the native branch on the Russian text, with two differences. Hits after a
            // completed sequence are ignored, and the sequence check runs once per record instead
            // of once per word.
            int mainPos = 0;
            for (int i = 0; i < rusLines.size(); i++) {
                int relPos = 0;
                int lineMainPos = mainPos;
                ArrayList<ArrayList<String>> wordsFound = new ArrayList<ArrayList<String>>();
                for (SplitsbaarRec sr : keys) {
                    boolean found = true;
                    ArrayList<String> lineWordsFound = new ArrayList<String>();
                    int index = -1;
                    for (ArrayList<String> list : sr.lineItems) {
                        index++;
                        boolean success = false;
                        for (String s : list) {
                            if (StringUtils.indexOfIgnoreCase(rusLines.get(i), s) != -1) {
                                if (Character.isUpperCase(s.charAt(0))) {
                                    for (String word : rusLinesWords.get(i)) {
                                        if (word.equalsIgnoreCase(s) == true) 
                                            if (word.charAt(0) == s.charAt(0)) {
                                                success = true;
                                                lineWordsFound.add(s);
                                                break;
                                            }
                                    }
                                }
                                else {
                                    success = true;
                                    lineWordsFound.add(s);
                                }
                            }
                        }
                        if (keepSequence == Results.KeepSequence.No) {
                            if (index == 0) {
                                if (success)
                                    break;
                            }
                            else
                                if (success == false) {
                                    found = false;
                                    lineWordsFound.clear();
                                }
                            continue;
                        }
                        if (success == false) {
                            found = false;
                            lineWordsFound.clear();
                        }
                    }
                    if (found)
                        wordsFound.add(lineWordsFound);
                }
                if (wordsFound.size() > 0) {
                    for (ArrayList<String> recFound : wordsFound) {
                        boolean rightSequence = true;
                        int rightSeqIndex = 0;
                        int searchStartIndex = searchRec.size() == 0 ? 0 : searchRec.size();
                        boolean foundSeq = false;
                        mainPos = lineMainPos;
                        relPos = 0;
                        for (int k = 0; k < rusLinesWords.get(i).size();  k++) {
                            mainPos = rus.indexOf(rusLinesWords.get(i).get(k), mainPos);
                            relPos = rusLines.get(i).indexOf(rusLinesWords.get(i).get(k), relPos);
                            for (String key : recFound) {
                                if (rusLinesWords.get(i).get(k).equalsIgnoreCase(key) == true) {
                                    boolean found = true;
                                    if (Character.isUpperCase(key.charAt(0)))
                                        if (rusLinesWords.get(i).get(k).charAt(0) != key.charAt(0))
                                            found = false;
                                    // !foundSeq stops further spans once the whole sequence has
                                    // been matched, even for later keys of the same word.
                                    if (found && !foundSeq) {
                                        if (keepSequence == Results.KeepSequence.Yes) {
                                            if (key != recFound.get(rightSeqIndex))
                                                rightSequence = false;
                                            else
                                                rightSeqIndex++;
                                        }
                                        searchRec.add(new SearchRec(new Point(mainPos, mainPos + key.length() - 1), new Point(relPos, relPos + key.length() - 1), i));
                                        if (rightSeqIndex >= recFound.size()) {
                                            foundSeq = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            mainPos++;
                        }
                        // Runs after the whole line has been scanned for this record. A broken
                        // order removes every span this record added, and an intact order counts
                        // once.
                        if (keepSequence == Results.KeepSequence.Yes) {
                            if (rightSequence == false)
                                searchRec.subList(searchStartIndex, searchRec.size()).clear();
                            else 
                                validCount++;
                        }
                        // Once a record completes or breaks its sequence, the remaining candidate
                        // records for this line are not tried.
                        if (foundSeq || (rightSequence == false))
                            break;

                    }
                }
                else {
                    for (int k = 0; k < rusLinesWords.get(i).size();  k++) {
                        mainPos = rus.indexOf(rusLinesWords.get(i).get(k), mainPos);
                    }
                }
            }
            if (keepSequence == Results.KeepSequence.Yes)
                if (validCount == 0)
                    valid = false;
            if (searchRec.size() == 0)
                valid = false;
        }

    }
    //-------------------------------------------------------------------------------
    public void findKey( ArrayList<String> keys, Concordance.NativeType nativeType ) {
        // Records every word of the chosen text that equals any key under the same capital-letter
        // rule as compareStrings. Unlike FindKey, it ignores line grouping while matching and only
        // looks up the line afterwards.
        searchRec.clear();
        validCount = 0;
        valid = true;
        // pos walks forward through the text so that repeated words map to their own occurrences.
        int  pos = 0;

        if (nativeType == Concordance.NativeType.Native) {
            for (int i = 0; i < nativeWords.size(); i++) {
                // For "the cat the", the words are found at offsets 0, 4 and 8, because each
                // search starts one past the previous hit.
                pos = native_.indexOf(nativeWords.get(i), pos);
                // Converts the absolute offset into a line index (x) and an offset within that
                // line (y).
                Point linePos = linePosition(native_, nativeLines, pos);
                int relPos = linePos.y;
                for (String key : keys) {
                    if (nativeWords.get(i).equalsIgnoreCase(key) == true) {
                        if (Character.isUpperCase(key.charAt(0))) {
                            if (nativeWords.get(i).charAt(0) == key.charAt(0)) {
                                // A word that matches several keys gets one span for each matching
                                // key.
                                searchRec.add(new SearchRec(new Point(pos, pos + key.length() - 1), new Point(relPos, relPos + key.length() - 1), linePos.x));
                            }
                        }
                        else 
                            searchRec.add(new SearchRec(new Point(pos, pos + key.length() - 1), new Point(relPos, relPos + key.length() - 1), linePos.x));
                    }
                }
                pos++;
            }
        }
        else {
            // The same scan, run over the Russian words and lines.
            for (int i = 0; i < rusWords.size(); i++) {
                pos = rus.indexOf(rusWords.get(i), pos);
                Point linePos = linePosition(rus, rusLines, pos);
                int relPos = linePos.y;
                for (String key : keys) {
                    if (rusWords.get(i).equalsIgnoreCase(key) == true) {
                        if (Character.isUpperCase(key.charAt(0))) {
                            if (rusWords.get(i).charAt(0) == key.charAt(0)) {
                                searchRec.add(new SearchRec(new Point(pos, pos + key.length() - 1), new Point(relPos, relPos + key.length() - 1), linePos.x));
                            }
                        }
                        else 
                            searchRec.add(new SearchRec(new Point(pos, pos + key.length() - 1), new Point(relPos, relPos + key.length() - 1), linePos.x));
                    }
                }
                pos++;
            }
        }

    }

    // the line that holds position pos of text, and pos within that line
    static Point linePosition(String text, ArrayList<String> lines, int pos) {
        int start = 0;
        for (int l = 0; l < lines.size(); l++) {
            start = text.indexOf(lines.get(l), start);
            if (pos < start + lines.get(l).length())
                return new Point(l, pos - start);
            start += lines.get(l).length();
        }
        // This is reached when pos lies past every line. With no lines at all, the result is (-1,
        // 0).
        return new Point(lines.size() - 1, 0);
    }
}
