/*
 * Static helpers used across the engine. They cover string slicing and reversal, rounding through
 * BigDecimal, number parsing with fallback defaults, array shuffling and sequence checks, regex
 * extraction of tagged blocks, and reading and writing line lists. readList and writeList resolve
 * names under a "stimuli/" folder, while loadListBOM opens its path as given. loadInstr chains
 * readList into extractAllTags with "<!" as the block opener. The rest is normal-distribution
 * math, colour parsing and rectangle overlap. colorMap is the only field and is immutable, and
 * asyncSleepEndPage is the only method whose effect happens later, on another thread.
 */
package cyvavo.engine.utils;

import cyvavo.engine.controls.Page;
import cyvavo.engine.io.BomInputStream;
import cyvavo.engine.utils.randomize.RandomizeNoConsecutives3;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools
{
    /**
     * Direction for checkConsecutive: Asc expects each element above its predecessor and Desc
     * expects each element below it.
     */
    public enum ConsecutiveType {
        Asc,
        Desc}

    public static String repeatString(String s, int repeat){
        return s.repeat(repeat);
    }

    /**
     * new BigDecimal(double) takes the exact binary value of d, so round(2.675, 2) gives 2.67,
     * because the stored double lies just under 2.675.
     */
    public static double round(double d, int precision){
        return(new BigDecimal(d).setScale(precision, RoundingMode.HALF_UP)).doubleValue();
    }

    public static String roundAsString(double d, int precision){
        return(new BigDecimal(d).setScale(precision, RoundingMode.HALF_UP)).toString();
    }

    /**
     * Parsing the decimal text avoids the binary error of the double overload, so "2.675" with
     * precision 2 gives "2.68"; text that is not a number throws NumberFormatException.
     */
    public static String roundAsString(String s, int precision){
        return(new BigDecimal(s).setScale(precision, RoundingMode.HALF_UP)).toString();
    }


    /**
     * A positive count keeps the first count characters. Zero or a negative count drops -count
     * characters from the end, so left("abcdef", -2) is "abcd" and a count of 0 returns the whole
     * string. A count beyond the length throws StringIndexOutOfBoundsException.
     */
    public static String left(String src, int count){
        if(count > 0){
            return src.substring(0, count);
        }
        else{
            return src.substring(0, src.length()+count);
        }
    }

    /**
     * Keeps the last count characters, so right("abcdef", 2) is "ef"; a count larger than the
     * length throws.
     */
    public static String right(String src, int count){
        return src.substring(src.length()-count);
    }

    public static String skipFirst(String src, int start){
        return src.substring(start);
    }

    /**
     * Reverses each line on its own and keeps the line order, so "ab\ncd" becomes "ba\ndc". split
     * drops trailing empty strings, so a final "\n" is not kept.
     */
    public static String reverse(String s){
        String[] lines = s.split("\n");
        for(int i=0; i<lines.length; i++){
            lines[i] = new StringBuilder(lines[i]).reverse().toString();
        }
        return String.join("\n", lines);
    }

    /**
     * Null-safe equality: two nulls are equal, and exactly one null is unequal.
     */
    public static boolean equals(Object val1, Object val2){
        if(val1 == null || val2 == null){
            return val1 == val2;
        }
        else{
            return val1.equals(val2);
        }
    }

    /**
     * Java's % keeps the sign of the dividend, so modEquals(-3, 2, 1) is false because -3 % 2 is
     * -1.
     */
    public static boolean modEquals(int value, int modValue, int eqValue) {
        if ((value % modValue) == eqValue){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException for non-numeric text; that exception is not
     * caught here.
     */
    public static boolean modEquals(String value, int modValue, int eqValue) {
        if ((Integer.valueOf(value)  % modValue) == eqValue){
            return true;
        }
        else {
            return false;
        }
    }

    public static int mod(int value, int modValue) {
        return value % modValue;
    }

    public static int mod(String value, int modValue) {
        return Integer.valueOf(value)  % modValue;
    }

    /**
     * Maps 1-based values into 1..modValue instead of 0..modValue-1. mod2("4", 3) gives (3 % 3) +
     * 1 = 1, and mod2("3", 3) gives 2 + 1 = 3.
     */
    public static int mod2(String value, int modValue) {
        return (Integer.valueOf(value)-1)  % modValue + 1;
    }

    /**
     * Cycles through 1..modValue, so each value occurs equally often when count is a multiple of
     * modValue. count 5 with modValue 3 gives [1, 2, 3, 1, 2].
     */
    public static int[] fillArrayBalanced(int count, int modValue) {
        int[] randAr = new int[count];
        for(int i = 0; i<count; i++){
            randAr[i] = (i % modValue)+1;
        }
        return randAr;
    }

    /**
     * Fisher–Yates shuffle done in place: each pass swaps slot i with a random slot in 0..i. The
     * returned array is the argument itself, so the caller's array is reordered.
     */
    public static int[] randomizeArray(int[] array) {
        Random rand = new Random();

        for (int i = array.length - 1; i > 0; i--)
        {
            int j = rand.nextInt(i + 1);
            int tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
        return array;
    }

    public static String[] randomizeArray(String[] array) {
        Random rand = new Random();

        for (int i = array.length - 1; i > 0; i--)
        {
            int j = rand.nextInt(i + 1);
            String tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
        return array;
    }

    /**
     * toArray copies into a new array, so the list keeps its order and only the returned array is
     * shuffled.
     */
    public static String[] randomizeArray(ArrayList<String> list) {
        String[] array =list.toArray(new String[0]);
        return randomizeArray(array);
    }

    public static String[] randomizeArray(List<String> list) {
        String[] array =list.toArray(new String[0]);
        return randomizeArray(array);
    }

    /**
     * Both bounds are inclusive: for min 1 and max 3, floor(r * 3) + 1 yields 1, 2 or 3.
     */
    public static int getRandomNumber(int min, int max) {
        return (int) Math.floor(Math.random() * (max - min + 1)) + min;
    }

    /**
     * Any exception thrown by findSequence propagates to the caller unchanged.
     */
    public static List<String> randomizeNoConsecutives3(List<String> list, int count, int indexCount) throws Exception {
            RandomizeNoConsecutives3 rnc3 = new RandomizeNoConsecutives3(list, count, indexCount);
            List<String> ar3 = rnc3.findSequence();
            return ar3;
    }

    /**
     * A non-zero dist requires an exact step, so [2, 4, 6] with dist 2 and Asc is true. A dist of
     * 0 only requires strict ordering. Arrays with fewer than two elements return true.
     */
    public static boolean checkConsecutive(int[] ar, int dist, ConsecutiveType consecutiveType){
        for(int i=1; i < ar.length; i++){
            if(dist != 0) {
                if(consecutiveType == ConsecutiveType.Asc){
                    if(ar[i-1]+dist != ar[i]){
                        return false;
                    }
                }
                else{
                    if(ar[i-1]-dist != ar[i]){
                        return false;
                    }
                }
            }else{
                if(consecutiveType == ConsecutiveType.Asc){
                    if(ar[i-1] >= ar[i]){
                        return false;
                    }
                }
                else {
                    if(ar[i-1] <= ar[i]){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static String reverseString(String s)
    {
        StringBuffer sBuf = new StringBuffer(s);
        return sBuf.reverse().toString();
    }

    /**
     * Gets the length of object (string, array, list)
     * @param s
     * @return
     */

    public static int getLength(Object s)
    {
        // Specific types are checked before the generic array branch. A null argument throws
        // NullPointerException at getClass, and unlisted types such as a Set return -1.
        if (s.getClass() == String.class){
            return ((String)s).length();
        }
        else if (s.getClass() == String[].class){
            return ((String[])s).length;
       }
        else if (s.getClass() == int[].class){
            return ((int[])s).length;
        }
        else if (s.getClass() == double[].class){
            return ((double[])s).length;
        }
        else if (s.getClass() == long[].class){
            return ((long[])s).length;
        }
        else if (s.getClass().isArray()) {
            return ((Object[])s).length;
        }
        else if (List.class.isInstance(s)) {
            return ((List<?>)s).size();
        }
        else if (HashMap.class.isInstance(s)){
            return ((HashMap<?,?>)s).size();
        }
        else if (Hashtable.class.isInstance(s)){
            return ((Hashtable<?,?>)s).size();
        }
        else{
            return -1;
        }
    }

    /**
     * Gets the error message by exception
     * @param ex
     * @return
     */
    public static String getError(Exception ex)
    {
        // Prefers the message; when it is null, toString still yields the exception's class name.
        if (ex == null){
            return null;
        }
        else if(ex.getMessage() != null){
            return ex.getMessage();
        }
        else{
            return ex.toString();
        }
    }

    public static int stringToInt(String value){
        return Integer.valueOf(value);
    }

    public static double stringToDouble(String value){
        return Double.valueOf(value);
    }

    public static double stringToLong(String value){
        return Long.valueOf(value);
    }

    /**
     * The default is returned only when parsing throws NumberFormatException, which
     * Integer.parseInt and Long.parseLong also throw for null.
     */
    public static int stringToInt(String value, int defaultVal){
        return tryParse(value,defaultVal);
    }

    public static double stringToDouble(String value, double defaultVal){
        return tryParse(value,defaultVal);
    }

    public static long stringToLong(String value, long defaultVal){
        return tryParse(value,defaultVal);
    }

    public static int tryParse(String value, int defaultVal) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * Double.parseDouble throws NullPointerException for null, which this catch does not handle,
     * so a null value propagates instead of yielding defaultVal.
     */
    public static double tryParse(String value, double defaultVal) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    public static long tryParse(String value, long defaultVal) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * The arrayList* wrappers return the list they were given, so calls can be chained on the same
     * instance.
     */
    public static <T> ArrayList<T> arrayListClear(ArrayList<T> list){
        list.clear();
        return list;
    }

    public static <T> ArrayList<T> arrayListAdd(ArrayList<T> list, T item){
        list.add(item);
        return list;
    }

    public static <T> boolean arrayListEquals(ArrayList<T> list1, ArrayList<T> list2){
        return list1.equals(list2);
    }

    public static <T> int arrayListSize(ArrayList<T> list1){
        return list1.size();
    }

    public static <T> T arrayListGetItem(ArrayList<T> list1, int index){
        return list1.get(index);
    }

    /**
     * Returns at once. The ENDED status is written ms milliseconds later on the executor's single
     * thread. shutdown right after schedule still lets the already-delayed task run under the
     * executor's default policy, after which the thread ends.
     */
    public static void asyncSleepEndPage(Page page, int ms){
        ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
        exec.schedule(new Runnable(){
            @Override
            public void run(){
                page.status = Page.Status.ENDED;
            }
        }, ms, TimeUnit.MILLISECONDS);
        exec.shutdown();
    }
    public static String capitalizeFirstChar(String inStr)
    {
        // "hELLO wORLD" becomes "Hello world". An empty string throws
        // StringIndexOutOfBoundsException at substring(0, 1).
        return inStr.substring(0,1).toUpperCase() + inStr.substring(1).toLowerCase();
    }

    public static ArrayList<String> extractBetweenTags(String tagStart, String tagEnd, String str){
        return extractBetweenTags(tagStart, tagEnd, str, true);
    }
    public static ArrayList<String> extractBetweenTags(String tagStart, String tagEnd, String str, boolean removeTags)
    {
        ArrayList<String> found = new ArrayList<>();
        // The tags are inserted into the regex unescaped, so metacharacters in them act as regex
        // syntax. The lazy .+? stops at the nearest end tag, and DOTALL lets content span lines.
        // extractBetweenTags("<b>", "</b>", "<b>x</b><b>y</b>") gives [x, y]. Group 2 is the inner
        // text and group 1 includes the tags.
        Pattern expr = Pattern.compile(String.format("(%s(.+?)%s)", tagStart, tagEnd), Pattern.DOTALL);
        Matcher match = expr.matcher(str);
        while (match.find())
        {
            if (removeTags){
                found.add(match.group(2));
            }
            else{
                found.add(match.group(1));
            }
        }
        return found;
    }

    public static Map<String,String> extractAllTags(String str) {
        return extractAllTags(str, "<");
    }

    public static Map<String,String> extractAllTags(String str, String tagStart) {
        Map<String,String> found = new HashMap<String,String>();
        // Matches blocks laid out as an opening line, content lines, then a line starting with
        // tagStart and ending with '>'. With "<!", the text "<!intro>\nHello\n<!/intro>" gives key
        // "intro" and value "Hello". A later block with the same key overwrites an earlier one,
        // and literal backslash-n pairs in the content become newlines.
        Pattern expr = Pattern.compile(String.format("(?m)\\%1$s(.*?)\\>\n(.*?)\n\\%1$s.*?\\>", tagStart), Pattern.DOTALL);
        Matcher match = expr.matcher(str);
        while (match.find())
        {
            if (match.groupCount() > 1){
                found.put(match.group(1),match.group(2).replace("\\n", "\n"));
            }
        }
        return found;
    }

    public static ArrayList<String> extractBetweenTags(String tagStart, String tagEnd, List<String> str, boolean removeTags)
    {
        return extractBetweenTags(tagStart, tagEnd, String.join("\n", str), removeTags);
    }

    public static ArrayList<String> extractBetween(String separator, String str)
    {
        // Handles empty input first because split would return [""]. The separator is a regex.
        if(str.length() == 0) {
            return new ArrayList<>();
        }
        else {
            return new ArrayList<String>(Arrays.asList(str.split(separator)));
        }
    }

    /**
     * Removes quotes from a string if are on start and end
     * @param s
     * @return string without quotes or the same string if quotes not at both start and end
     */
    public static String removeQuotes(String s){
        // Requires length above 2, so a bare "\"\"" stays unchanged while "\"a\"" becomes a.
        if(s.length() > 2 && s.charAt(0) == '"' && s.charAt(s.length() -1) == '"'){
            return s.substring(1, s.length()-1);
       }
       return s;
    }

    /**
     * Copies each row into a new LinkedHashMap before shuffling, so the source list keeps its
     * order and its row maps are not shared with the result.
     */
    public static ArrayList<LinkedHashMap<String,String>> getRandomizedList(ArrayList<LinkedHashMap<String, String>> srcList){
        ArrayList<LinkedHashMap<String,String>> destList = new ArrayList<>();
        for(int i=0; i< srcList.size(); i++){
            destList.add(new LinkedHashMap<>(srcList.get(i)));
        }
        Collections.shuffle(destList);
        return destList;
    }

    /**
     * Return list of rows where key = value
     * @param srcList
     * @param key
     * @param value
     * @return
     */
    public static List<LinkedHashMap<String,String>> getSubList(List<LinkedHashMap<String, String>> srcList, String key, String value){
        List<LinkedHashMap<String,String>> list = new ArrayList<>();
        for(int i=0; i< srcList.size(); i++){
           // A row without the key yields null from get, and calling equals on it throws
           // NullPointerException.
           if (srcList.get(i).get(key).equals(value)){
               list.add(srcList.get(i));
           }
        }
        return list;
    }
    /**
     * Keeps first-seen order and skips rows lacking the key; list.contains scans the list
     * linearly.
     */
    public ArrayList<String> getDistinctItems(ArrayList<LinkedHashMap<String, String>> srcList, String key){
        ArrayList<String> list = new ArrayList<>();
        for(int i=0; i< srcList.size(); i++){
            if(srcList.get(i).containsKey(key) && !list.contains(srcList.get(i).get(key))) {
                list.add(srcList.get(i).get(key));
            }
        }
        return list;
    }

    /**
     * The lines are joined back with "\n" because extractAllTags matches across line boundaries. A
     * failure is rethrown as a plain Exception prefixed with the path, keeping only the original
     * message.
     */
    public static Map<String,String> loadInstr(String path) throws Exception{
        try {
            ArrayList<String> lines = readList(path);
            return extractAllTags(String.join("\n", lines), "<!") ;
        }
        catch(Exception ex) {
            throw new Exception("loadInstr: " + path + "\n" + ex.getMessage());
        }
    }

    public static ArrayList<String> loadListBOM(String path) throws Exception{
        return loadListBOM(path, false);
    }

    /**
     * Unlike readList, the path is opened as given, not under "stimuli/". The stream from skipBom
     * is decoded as UTF-8. The finally block closes reader, BOM stream and file stream in that
     * order.
     */
    public static ArrayList<String> loadListBOM(String path, boolean removeLineBreaks) throws Exception{
        BufferedReader text = null;
        InputStream stream = null;
        BomInputStream bis = null;

        try {
            ArrayList<String> lines = new ArrayList<>();
            stream = new FileInputStream(path);
            bis = new BomInputStream(stream);
            text = new BufferedReader(new InputStreamReader(bis.skipBom(), "UTF-8"));

            String s;
            // Joins the file and merges a quoted value that breaks across a line, so "ab followed
            // by cd" on the next line becomes "ab##cd". Without DOTALL, . never matches a newline,
            // so each match spans exactly one line break. Literal backslash-n pairs are not
            // converted in this branch.
            if(removeLineBreaks){
                StringBuilder sb = new StringBuilder();
                while ((s = text.readLine()) != null)
                {
                    sb.append(s);
                    sb.append("\n");
                }
                Pattern p = Pattern.compile("\"(.*)\\n(.*)\"");
                Matcher m = p.matcher(sb);
                s = m.replaceAll("\"$1##$2\"");
                return new ArrayList<>(Arrays.asList(s.split("\n")));
            }
            else{
                while ((s = text.readLine()) != null)
                {
                    // Backslash-n pairs become real newlines inside the element, which still
                    // counts as one list entry.
                    s = s.replace("\\n", "\n");
                    lines.add(s);
                }
                return lines;
            }
        } catch(Exception ex) {
            throw new Exception("loadListBOM: " + path + "\n" + ex.getMessage());
        } finally {
            if (text != null){
                text.close();
            }
            if(bis != null){
                bis.close();
            }
            if(stream != null){
                stream.close();
            }
        }
    }

    /**
     * Load list of strings from path
     */


    public static ArrayList<String> loadList(String fileName) throws Exception
    {
        return readList(fileName);
    }

    public static ArrayList<String> readList(String fileName) throws Exception
    {
        try {
            // The path is resolved against the working directory, inside "stimuli/".
            return new ArrayList<>(Files.readAllLines(Paths.get("stimuli/" + fileName), StandardCharsets.UTF_8));
        } catch(Exception ex) {
            throw new Exception("readList: " + fileName + "\n" + ex.getMessage());
    }
    }
    public static void writeList(String fileName, List<String> list) throws Exception
    {
        try {
            Files.write(Paths.get("stimuli/" + fileName), list, StandardCharsets.UTF_8);
        } catch(Exception ex) {
            throw new Exception("writeList: " + fileName + "\n" + ex.getMessage());
        }
}


    public static  String getDateTime()
    {
        // Uses underscores only, with a double underscore between date and time, so the result can
        // be used in file names.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd__HH_mm_ss"));
    }

    public static String getCurrentPath() {
        // The absolute path of the empty path is the JVM's working directory.
        return new File("").getAbsolutePath();
    }

   /**
    * Shows only the word at index and masks every other word with mask repeated to its length.
    * ["The", "cat"] with index 1 and mask "-" gives "--- cat " with a trailing space. An index
    * outside the list masks every word.
    */
   public static String getSelfPacedString(List<String> lines, int index, String mask) {
        String s = "";
        for (int i = 0; i < lines.size(); i++) {
            if (i == index){
                s+= lines.get(i) + " ";
            }
            else{
                s+= repeatString(mask,lines.get(i).length()) + " ";
            }
        }
        return s;
    }

    /**
     * Normal density at each x; sd must be non-zero, or the division yields NaN or infinity.
     */
    public static double[] pdf(double[] x, double mu, double sd) {
        double[] r = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            r[i] = Math.exp(-0.5*(x[i] - mu)*(x[i] - mu) / (sd*sd)) / (sd * Math.sqrt(2 * Math.PI));
        }
        return r;
    }

    /**
     * An empty array returns NEGATIVE_INFINITY, and NaN entries are never greater, so they are
     * skipped.
     */
    public static double max(double[] ar) {
        double m = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < ar.length; i++)
        {
            if (ar[i] > m){
                m = ar[i];
            }
        }
        return m;
    }

    /**
     * Strict > keeps the first index on ties; an empty or all-NaN array returns -1.
     */
    public static int maxIndex(double[] ar) {
        double m = Double.NEGATIVE_INFINITY;
        int index = -1;
        for (int i = 0; i < ar.length; i++)
        {
            if (ar[i] > m){
                m = ar[i];
                index = i;
            }
        }
        return index;
    }

    public static double min(double[] ar) {
        double m = Double.POSITIVE_INFINITY;
        for (int i = 0; i < ar.length; i++)
        {
            if (ar[i] < m){
                m = ar[i];
            }
        }
        return m;
    }

    public static int minIndex(double[] ar) {
        double m = Double.POSITIVE_INFINITY;
        int index = -1;
        for (int i = 0; i < ar.length; i++)
        {
            if (ar[i] < m){
                m = ar[i];
                index = i;
            }
        }
        return index;
    }


    /**
     * Keys are uppercase, and colorFromRGB uppercases names before lookup.
     */
    static Map<String, Color> colorMap = Map.ofEntries(
            Map.entry("BLACK",        Color.BLACK),
            Map.entry("RED"  ,        Color.RED),
            Map.entry("GREEN",        Color.GREEN),
            Map.entry("BLUE" ,        Color.BLUE),
            Map.entry("YELLOW",       Color.YELLOW),
            Map.entry("WHITE",        Color.WHITE),
            Map.entry("GRAY",         Color.GRAY),
            Map.entry("CYAN",         Color.CYAN),
            Map.entry("DARK_GRAY",    Color.DARK_GRAY),
            Map.entry("MAGENTA",      Color.MAGENTA),
            Map.entry("ORANGE",       Color.ORANGE),
            Map.entry("PINK",         Color.PINK)
    );

    /**
     * Returns Color class defined by RGB string
     * @param colorStr
     * @return Color class defined by RGB string
     */
    public static Color colorFromRGB(String colorStr)
    {
        // "255, 0, 0", with or without quotes, gives Color(255, 0, 0). Comma text that does not
        // match returns null. A component above 255 makes the Color constructor throw
        // IllegalArgumentException. An unknown name returns null from the map.
        if (colorStr.contains(",")) {
            colorStr = colorStr.replace("\"","");
            Pattern p = Pattern.compile("([0-9]+), *([0-9]+), *([0-9]+)");
            Matcher m = p.matcher(colorStr);
            if (m.matches()) {
                return new Color(Integer.valueOf(m.group(1)), Integer.valueOf(m.group(2)), Integer.valueOf(m.group(3)));
            }else {
                return null;
            }
        }
        else{
            colorStr = colorStr.toUpperCase();
            return colorMap.get(colorStr);
        }
    }
    /**
     * Gives overlap between two RectangleD
     * @param rect1
     * @param rect2
     * @return
     */
    public static double rectangleOverlap(RectangleD rect1, RectangleD rect2){
        // Intersection over union, with intersection width and height clamped at 0. Rectangles
        // (0,0,2,2) and (1,1,2,2) overlap by 1, the union is 4 + 4 - 1 = 7, and the result is
        // about 0.143. Two zero-area rectangles give 0/0, which is NaN.
        double aoi = Math.max(0, Math.min(rect1.x+ rect1.width, rect2.x+rect2.width) - Math.max(rect1.x, rect2.x)) *
                Math.max(0, Math.min(+ rect1.y+ rect1.height, rect2.y + rect2.height) - Math.max(rect1.y, rect2.y));
        double aou = rect1.width* rect1.height + rect2.width* rect2.height- aoi;
        return aoi/aou;
    }

    /**
     * Normal cumulative distribution function
     * @param x
     * @param mean
     * @param std
     * @return
     */
    public static double cumulativeProbability(double x, double mean, double std) {
        // Dividing by std times sqrt(2) turns x into the argument of the standard error function.
        double parameter = (x - mean) / (std * Math.sqrt(2));
       return 0.5 * (1.0 + erf(parameter));
    }

    /**
     * Normal cumulative distribution function
     * @param z
     * @return
     */
    public static double cumulativeProbability(double z) {
        // z is already a standard score, so cumulativeProbability(0) is about 0.5.
        double parameter = z / Math.sqrt(2);
        return 0.5 * (1.0 + erf(parameter));
    }

    /**
     * Error function
     * @param z
     * @return
     */
    public static double erf(double z) {
        // The approximation is built for |z| through t and then negated for z below 0, since the
        // error function is odd.
        double t = 1.0 / (1.0 + 0.5 * Math.abs(z));

        // use Horner's method
        double ans = 1 - t * Math.exp( -z*z - 1.26551223 +
                t * ( 1.00002368 +
                        t * ( 0.37409196 +
                                t * ( 0.09678418 +
                                        t * (-0.18628806 +
                                                t * ( 0.27886807 +
                                                        t * (-1.13520398 +
                                                                t * ( 1.48851587 +
                                                                        t * (-0.82215223 +
                                                                                t * ( 0.17087277))))))))));
        if (z >= 0) return  ans;
        else        return -ans;
    }

}
