/*
 * Holds a delimited text table in memory as a header list plus a list of string rows, where each
 * row is meant to carry one value per header, and offers loading, saving, editing, filtering and
 * shuffling of it. Files are read through Tools.loadListBOM and split by load(lines, delimiter),
 * whose first line becomes the headers; save and toString write the same layout back. Most edits
 * find columns by header name through getColIndexFromHeader, which throws on an unknown name, and
 * rethrow failures with the table name prefixed to the message. Rows returned by getRow and rows
 * passed to appendRow or addRow are shared lists, so later edits to them show in the table.
 */
package cyvavo.engine.utils;

import cyvavo.engine.utils.randomize.RandomizeNoConsecutives2;
import cyvavo.engine.utils.randomize.RandomizeNoConsecutives4;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;

public class Table {

    /**
     * Path exactly as given to the last load(path, ...) call, before any stimuli/ prefix; save()
     * reuses it and load reports it in error messages.
     */
    String path;
    /**
     * Used only to label error messages and copied by clone; may stay null when a constructor
     * without a name is used.
     */
    String name;

    /**
     * Chooses whether a file path gets a stimuli/ prefix: load adds it for AUTO and STIMULI, save
     * adds it only for STIMULI, and CUSTOM never gets it.
     */
    public enum RelativePath {
        AUTO,
        STIMULI,
        CUSTOM
    }

    /**
     * Separator written after every field by save and toString, and used as the split pattern by
     * load; TAB is the field default.
     */
    public enum Delimiter {
        CSV(","),
        TAB("\t");

        private final String delimiter;

        Delimiter(String input) {
            this.delimiter = input;
        }

        public String getValue() {
            return delimiter;
        }
    }

    Delimiter delimiter = Delimiter.TAB;
    /**
     * Maximum number of data rows to read after the header line; -1 means no limit.
     */
    int truncateListValue = -1;
    RelativePath relativePath = RelativePath.AUTO;

    public Table(String name) {
        this.name = name;
    }

    public Table(String name, RelativePath relativePath) {
        this.name = name;
        this.relativePath = relativePath;
    }

    public Table() {
    }

    public Table(RelativePath relativePath) {
        this.relativePath = relativePath;
    }

    public Table(Table.Delimiter delimiter) {
        this.delimiter = delimiter;
    }

    public Table(Table.Delimiter delimiter, RelativePath relativePath) {
        this.delimiter = delimiter;
        this.relativePath = relativePath;
    }

    public Table(String name, Table.Delimiter delimiter) {
        this.name = name;
        this.delimiter = delimiter;
    }

    public Table(String name, Table.Delimiter delimiter, RelativePath relativePath) {
        this.name = name;
        this.delimiter = delimiter;
        this.relativePath = relativePath;
    }

    /**
     * Stores the caller's list itself as headers, so later changes to that list change this
     * table's columns.
     */
    public Table(List<String> headers) {
        this.headers = headers;
    }

    public Table(List<String> headers, RelativePath relativePath) {
        this.headers = headers;
        this.relativePath = relativePath;
    }

    public Table(List<String> headers, Table.Delimiter delimiter) {
        this.headers = headers;
        this.delimiter = delimiter;
    }

    public Table(List<String> headers, Table.Delimiter delimiter, RelativePath relativePath) {
        this.headers = headers;
        this.delimiter = delimiter;
        this.relativePath = relativePath;
    }

    // ## RelativePath ##
    public void setRelativePath(RelativePath relativePath) {
        this.relativePath = relativePath;
    }

    /**
     * Takes effect on the next load; a value of 10 makes load read the header line plus at most 10
     * following lines.
     */
    public void setTruncateListValue(int value) {
        truncateListValue = value;
    }

    // ## Content
    public List<List<String>> table = new ArrayList<>();
    /**
     * Column names in display order; row values are matched to them by position, so every row
     * should have headers.size() entries.
     */
    public List<String> headers = new ArrayList<>();

    // ## Getters
    public String getName() {
        return name;
    }

    public List<String> getHeaders() {
        return headers;
    }

    /**
     * Returns the live row list, so changes made through it act directly on this table.
     */
    public List<List<String>> getTable() {
        return table;
    }


    // ## SETTERS
    public void setDelimiter(Delimiter delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * Replaces the header list without touching rows, so rows are not realigned to the new names.
     */
    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    /**
     * Appends the names in the set's sort order after the existing headers; names already present
     * are added again.
     */
    public void addHeaders(SortedSet<String> headers) {
        this.headers.addAll(new ArrayList(headers));
    }


    // ## TABLE OPERATIONS

    public void addContentWithoutHeaders(List<List<String>> table) {
        // Replaces all rows with the given list as is, keeping headers, with no check that row
        // lengths match the header count.
        this.table = table;
    }

    /**
     * Appends one row per map, building each row in the current header order, so headers must be
     * set before this call. A key missing from a map becomes "", and keys that are not headers are
     * dropped; with headers [a, b] and map {b=2, c=3} the row is ["", "2"].
     */
    public void addContent(List<TreeMap<String, String>> results) {
        // Parse results to the table.
        for (int i = 0; i < results.size(); i++) {
            TreeMap<String, String> tm = results.get(i);
            ArrayList rows = new ArrayList();
            for (String header : headers) {
                if (tm.containsKey(header)) {
                    rows.add(tm.get(header));
                } else {
                    rows.add("");
                }
            }
            table.add(rows);
        }
    }

    /**
     * Throws on empty input so data.get(0) below is always valid; the first map's key order
     * defines the columns.
     */
    public void setContent(List<LinkedHashMap<String, String>> data) throws Exception {
        if (data.size() == 0)
            throw new Exception("setContent:\nData is empty.");
        // Only the rows are cleared; headers is not, so the first map's keys are appended to
        // whatever names it already holds.
        table.clear();
        for (String header : data.get(0).keySet()) {
            headers.add(header);
        }

        // Parse results to the table.
        for (int i = 0; i < data.size(); i++) {
            // Each map is read by header name, so later maps may have keys in any order; missing
            // keys become "" and extra keys are ignored.
            LinkedHashMap<String, String> tm = data.get(i);
            ArrayList rows = new ArrayList();
            for (String header : headers) {
                if (tm.containsKey(header)) {
                    rows.add(tm.get(header));
                } else {
                    rows.add("");
                }
            }
            table.add(rows);
        }

    }

    /**
     * Copies each row into a new list, so the caller can change rows or the outer list without
     * affecting the table; the strings themselves are shared.
     */
    public List<List<String>> getList() {
        List<List<String>> list = new ArrayList<>();
        for (int i = 0; i < table.size(); i++) {
            list.add(new ArrayList(table.get(i)));
        }
        return list;
    }

    public boolean headersContains(String header) {
        if (headers.indexOf(header) > -1) return true;
        return false;
    }

    /**
     * Returns the first position of the header and throws when it is absent, so callers never
     * receive -1 from it.
     */
    public int getColIndexFromHeader(String header) throws Exception {
        int index = headers.indexOf(header);
        if (index < 0) {
            throw new Exception("Can't find header: " + header);
        }
        return headers.indexOf(header);
    }

    /**
     * Compares whole cell values with equals, so a partial or differently cased value does not
     * match; throws when the column does not exist.
     */
    public boolean columnContains(String column, String value) throws Exception {
        int colIndex = getColIndexFromHeader(column);
        for (int row = 0; row < table.size(); row++) {
            if (table.get(row).get(colIndex).equals(value)) return true;
        }
        return false;
    }

    // ## Externals
    static public String getStimuliPath() {
        // Builds the path from the process working directory, taken as the absolute form of an
        // empty file name.
        return new File("").getAbsolutePath() + "/stimuli";
    }

    // ## Load
    public void load(List<String> lines) throws Exception {
        // Uses the table's current delimiter field.
        load(lines, delimiter);
    }

    /**
     * Splits on commas outside double quotes while keeping the quote characters in the fields:
     * a,"b,c",d gives [a, "b,c", d]. A trailing comma yields a final empty field, and empty input
     * yields one empty string.
     */
    public String[] splitCSV(String input) {
        List<String> result = new ArrayList<String>();
        int start = 0;
        boolean inQuotes = false;
        for (int current = 0; current < input.length(); current++) {
            // Each quote flips the state, so a comma between an opening and closing quote stays
            // part of the field.
            if (input.charAt(current) == '\"')
                inQuotes = !inQuotes; // toggle state
            else if (input.charAt(current) == ',' && !inQuotes) {
                result.add(input.substring(start, current));
                start = current + 1;
            }
        }
        // Adds the text after the last separator, which is why the result always has one more
        // entry than the separators found.
        result.add(input.substring(start));

        return result.toArray(new String[0]);
    }

    public void load(List<String> lines, Table.Delimiter delimiter) throws Exception {
        try {
            table.clear();
            int maxItems = lines.size();
            if (truncateListValue > -1) {
                maxItems = Math.min(truncateListValue + 1, lines.size());
            }
            for (int i = 0; i < maxItems; i++) {
                // The lookahead splits only where an even number of double quotes follows, so
                // delimiters inside quoted text are kept; limit -1 keeps trailing empty fields so
                // every column stays in place.
                String[] items = lines.get(i).split(delimiter.getValue() + "(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                // Empty fields stay "", a field starting with a backtick loses that one character
                // and is not trimmed, and every other field is trimmed, e.g. "` x " becomes " x "
                // while " x " becomes "x".
                Arrays.parallelSetAll(items, x -> items[x].length() > 0 ? items[x].substring(0, 1).equals("`") ? items[x].substring(1) : items[x].trim() : "");
                if (i > 0) {
                    // Rows whose fields are all empty after cleaning are dropped, so blank lines
                    // do not become rows.
                    Boolean containValue = Arrays.stream(items).anyMatch(x -> x.length() != 0);
                    if (containValue) {
                        table.add(new ArrayList(Arrays.asList(items)));
                    }
                } else {
                    // The header list is replaced by a new list for each load, so a list passed in
                    // earlier is no longer shared.
                    headers = new ArrayList(Arrays.asList(items));
                }
            }

        } catch (Exception ex) {
            // Any failure during parsing is reported with the stored path field, not the cause's
            // message.
            throw new Exception("Table.load: " + getName() + "\nCan't read file:\n" + path);
        }
    }

    public void load(String path, boolean removeLineBreaks) throws Exception {
        load(path, this.delimiter, removeLineBreaks);
    }

    public void load(String path) throws Exception {
        load(path, this.delimiter, false);
    }

    public void load(String path, Table.Delimiter delimiter) throws Exception {
        load(path, delimiter, false);
    }

    public void load(String path, Table.Delimiter delimiter, boolean removeLineBreaks) throws Exception {
        // The path is saved before the stimuli/ prefix is added, so save() later receives the
        // unprefixed path.
        this.path = path;
        try {
            if (relativePath == RelativePath.AUTO || relativePath == Table.RelativePath.STIMULI) {
                path = "stimuli/" + path;
            }

            // Lines come from Tools.loadListBOM, which receives the removeLineBreaks flag, and are
            // then parsed with the chosen delimiter.
            List<String> lines = Tools.loadListBOM(path, removeLineBreaks);
            load(lines, delimiter);
        } catch (Exception ex) {
            throw new Exception("Table.load: " + getName() + "\nCan't read file:\n" + path + "\n" + ex.getMessage());
        }
    }

    // ## SAVE

    public void save() throws Exception {
        // Writes to the path of the last load; with no load, path is null and save(path,
        // relativePath) fails on path.length().
        save(this.path);
    }

    public void save(String path) throws Exception {
        save(path, this.relativePath);
    }

    /**
     * Throws before opening anything when the path is empty.
     */
    public void save(String path, RelativePath relativePath) throws Exception {
        if (path.length() == 0) throw new Exception("Path is empty.");
        // Unlike load, AUTO adds no prefix here, so only STIMULI writes under stimuli/.
        if (relativePath == RelativePath.STIMULI) {
            path = "stimuli/" + path;
        }

        Writer writer = null;
        try {
            // Writes UTF-8 text through a buffer, creating or overwriting the file.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "utf-8"));
            for (String header : headers) {
                // Every header and value is followed by the delimiter, so each written line ends
                // with one trailing delimiter.
                writer.write(header + delimiter.getValue());
            }
            // Uses the platform line separator, so files differ between systems.
            writer.write(System.lineSeparator());
            for (int row = 0; row < table.size(); row++) {
                for (int col = 0; col < table.get(row).size(); col++) {
                    writer.write(table.get(row).get(col) + delimiter.getValue());
                }
                writer.write(System.lineSeparator());
            }
        } catch (Exception ex) {
            throw new Exception("Table.save: " + getName() + "\nCan't save file:\n" + path);
        } finally {
            // The writer is closed in finally so the file handle is released on both success and
            // failure; close also flushes the buffer.
            if (writer != null)
                writer.close();
        }
    }

    // # TO STRING()
    public String toString() {
        // Produces the same text that save writes, including the trailing delimiter after each
        // field.
        String s = "";
        for (String header : headers) {
            s += header + delimiter.getValue();
        }
        s += System.lineSeparator();

        for (int row = 0; row < table.size(); row++) {
            for (int col = 0; col < table.get(row).size(); col++) {
                s += table.get(row).get(col) + delimiter.getValue();
            }
            s += System.lineSeparator();
        }
        return s;
    }

    // ## CLONE
    public Table clone() {
        try {
            // Copies the header list and every row into new lists, so edits to the clone's
            // structure do not affect this table; delimiter, relativePath, truncateListValue and
            // path are not copied and take their defaults.
            Table curTable = new Table(new ArrayList(headers));
            for (int i = 0; i < table.size(); i++) {
                // appendRow checks each row against the copied header count, so a row whose length
                // differs makes clone return null.
                List<String> l = getRow(i);
                curTable.appendRow(new ArrayList(l));
            }
            curTable.name = this.getName();
            return curTable;
        } catch (Exception ex) {
            return null;
        }
    }

    // ## RANDOMIZE

    public void randomize() {
        // Shuffles the row order in place; headers and values within a row are unchanged.
        Collections.shuffle(table);
    }

    /**
     * Reshuffles a clone until no value in the field repeats in more than count consecutive rows,
     * then takes the clone's rows. With count 1, A A B passes nowhere a shuffle keeps A A
     * adjacent; up to 1,000,000 shuffles are tried before it throws.
     */
    public void randomizeNoConsecutives(int count, String field) throws Exception {

        try {
            // Shuffles a copy so this table keeps its original rows if no arrangement is found.
            Table list = this.clone();

            boolean wrong = true;
            int colIndex = getColIndexFromHeader(field);

            // Counts shuffles; the exception is thrown only when it reaches 0 while the last
            // shuffle is still rejected.
            int tries = 1000000;
            while (wrong) {
                tries--;
                wrong = true;
                list.randomize();

                // Each start position i compares row i with the next count rows; i stops at size -
                // count so i + 1 + j stays in range.
                for (int i = 0; i < list.size() - count; i++) {
                    wrong = true;
                    for (int j = 0; j < count; j++) {
                        // A single different value among the next count rows clears wrong, so
                        // wrong stays true only for a run of count + 1 equal values.
                        if (!list.table.get(i).get(colIndex).equals(list.table.get(i + 1 + j).get(colIndex))) {
                            wrong = false;
                            break;
                        }
                    }
                    if (wrong) break;
                }
                if (!wrong) {
                    // Takes the clone's row list itself; the rows were already copied by clone, so
                    // nothing is shared with the old rows.
                    this.table = list.table;
                } else if (tries == 0) {
                    throw new Exception("Can't find a suitable randomization.");
                }
            }
        } catch (Exception ex) {
            if (this.getName() != null && this.getName().length() > 0) {
                throw new Exception("Table: " + this.getName() + "\nRandomizeNoConsecutives: " + ex.getMessage());
            } else {
                throw new Exception("Table:\nRandomizeNoConsecutives: " + ex.getMessage());
            }
        }

    }

    /**
     * Same search as the single-field version, but a shuffle is rejected if any of the listed
     * fields has more than count equal consecutive values.
     */
    public void randomizeNoConsecutives(int count, String[] fields) throws Exception {

        try {
            Table list = this.clone();

            boolean wrong = true;

            int tries = 1000000;
            while (wrong) {
                tries--;
                wrong = true;
                list.randomize();

                // Column indexes are looked up per field inside the loop, so an unknown field name
                // throws on the first checked position.
                for (int i = 0; i < list.size() - count; i++) {
                    // For each position, fields are checked in turn and the first field with a run
                    // of count + 1 equal values rejects the shuffle.
                    for (int k = 0; k < fields.length; k++) {
                        wrong = true;
                        int colIndex = getColIndexFromHeader(fields[k]);

                        for (int j = 0; j < count; j++) {
                            if (!list.table.get(i).get(colIndex).equals(list.table.get(i + 1 + j).get(colIndex))) {
                                wrong = false;
                                break;
                            }
                        }
                        if (wrong) break;
                    }
                    // Leaving the position loop as soon as one run is found skips the remaining
                    // checks for this shuffle.
                    if (wrong) break;
                }
                if (!wrong) {
                    this.table = list.table;
                } else if (tries == 0) {
                    throw new Exception("Can't find a suitable randomization.");
                }
            }
        } catch (Exception ex) {
            if (this.getName() != null && this.getName().length() > 0) {
                throw new Exception("Table: " + this.getName() + "\nRandomizeNoConsecutives: " + ex.getMessage());
            } else {
                throw new Exception("Table:\nRandomizeNoConsecutives: " + ex.getMessage());
            }
        }

    }

    // Randomize second variation
    public void randomizeNoConsecutives2(int count, String field) throws Exception {
        // Builds the sequence with RandomizeNoConsecutives2 from this table, the field and count,
        // and then replaces the rows with the list it returns; headers are unchanged.
        RandomizeNoConsecutives2 rnc2 = new RandomizeNoConsecutives2(this, field, count);
        List<List<String>> ar2 = rnc2.findSequence();
        addContentWithoutHeaders(ar2);
    }

    // Randomize fourth variation
    public void randomizeNoConsecutives4(int count, String field, ArrayList<String> consecutivesNotAllowed) throws Exception {
        // Like randomizeNoConsecutives2 but also passes consecutivesNotAllowed to
        // RandomizeNoConsecutives4, then replaces the rows with the returned list.
        RandomizeNoConsecutives4 rnc4 = new RandomizeNoConsecutives4(this, field, count, consecutivesNotAllowed);
        List<List<String>> ar4 = rnc4.findSequence();
        addContentWithoutHeaders(ar4);
    }


    // ## Edit table

    public int getLastRow() {
        // Returns -1 for an empty table.
        return this.size() - 1;
    }

    /**
     * Returns a new row with one "" per header, so it always fits the current column count.
     */
    public List<String> getEmptyRow() {
        List<String> cols = new ArrayList<>();
        for (int col = 0; col < headers.size(); col++) {
            cols.add("");
        }
        return cols;
    }

    /**
     * Rejects a row whose length differs from the header count; the list is stored itself, not
     * copied.
     */
    public void addRow(int index, List<String> row) throws Exception {
        try {
            if (headers.size() != row.size()) {
                throw new Exception("addRow:\nlength of headers and input isn't equal.");
            }

            // An index at or beyond the row count appends, so addRow(size(), row) and addRow(1000,
            // row) both add at the end; a negative index throws from List.add and is rethrown with
            // the table name.
            if (index < this.size()) {
                table.add(index, row);
            } else {
                table.add(row);
            }

        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }

    }

    /**
     * Inserts an empty row at index, or at the end when index is at or beyond the row count.
     */
    public void addRow(int index) throws Exception {
        try {

            if (index < this.size()) {
                table.add(index, getEmptyRow());
            } else {
                table.add(getEmptyRow());
            }

        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }

    }

    /**
     * Appends the given list itself after checking its length against the headers.
     */
    public void appendRow(List<String> row) throws Exception {
        try {
            if (headers.size() != row.size()) {
                throw new Exception("addRow:\nlength of headers and input isn't equal.");
            }

            table.add(row);

        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    public void appendRow() throws Exception {
        try {
            table.add(getEmptyRow());
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Adds a row from a map, creating columns for unknown keys. The empty row is appended first so
     * that appendColumn, which pads every row, also pads it; values are then placed by header name
     * in the new last row.
     */
    public void appendRow(LinkedHashMap<String, String> row) throws Exception {
        try {

            appendRow();
            for (String header : row.keySet()) {
                if (!headersContains(header)) {
                    appendColumn(header);
                }
            }

            // setItem uses the header name, so the map's key order does not need to match the
            // column order.
            for (Map.Entry<String, String> entry : row.entrySet()) {
                setItem(size() - 1, entry.getKey(), entry.getValue());
            }

        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    //# New Col
    public void addColumn(int index, String column) throws Exception {
        addColumn(index, column, "");
    }

    /**
     * Inserts a column at index and gives every existing row the same value there; a name that
     * already exists is refused.
     */
    public void addColumn(int index, String column, String value) throws Exception {
        try {
            if (headers.indexOf(column) > -1) {
                throw new Exception("Table.addColumn: " + this.getName() + "\nColumn already exists: " + column);
            }
            // An index past the end appends the column instead of failing.
            if (index < headers.size()) {
                headers.add(index, column);
            } else {
                headers.add(column);
            }

            for (int i = 0; i < table.size(); i++) {
                // This check runs after the header was added, so an index equal to the old column
                // count passes it and add(index, value) puts the value at the end of each row,
                // matching the appended header.
                if (index < headers.size()) {
                    table.get(i).add(index, value);
                } else {
                    table.get(i).add(value);
                }
            }
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }

    }

    /**
     * Adds the column after all existing ones, with every row set to value.
     */
    public void appendColumn(String column, String value) throws Exception {
        addColumn(headers.size(), column, value);
    }

    public void appendColumn(String column) throws Exception {
        addColumn(headers.size(), column, "");
    }

    public void addContentOverAllRows(LinkedHashMap<String, String> content) throws Exception {
        addContentOverAllRows(0, content);
    }

    /**
     * Adds one column per map entry at consecutive positions from index, each filled with its
     * entry's value on every row. With index 2 and {a=1, b=2}, a lands at 2 and b at 3; any
     * existing name stops the loop after earlier entries were already added.
     */
    public void addContentOverAllRows(int index, LinkedHashMap<String, String> content) throws Exception {
        try {
            for (Map.Entry<String, String> entry : content.entrySet()) {
                addColumn(index++, entry.getKey(), entry.getValue());
            }
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }

    }

    /**
     * Inserts the new columns at the header's current position, so that header and all columns
     * after it move to the right.
     */
    public void addContentOverAllRows(String header, LinkedHashMap<String, String> content) throws Exception {

        int colIndex = this.getColIndexFromHeader(header);

        addContentOverAllRows(colIndex, content);
    }

    /**
     * Copies the first non-empty value found in the column, scanning from the top, into every row
     * of that column.
     */
    public void extendContentOverAllRows(String colName) throws Exception {
        try {

            String value = "";
            int colIndex = this.getColIndexFromHeader(colName);
            if (colIndex == -1)
                throw new Exception("extendContentOverAllRows:\nCan't find column: " + colName);
            for (int row = 0; row < table.size(); row++) {
                if (table.get(row).get(colIndex).length() > 0) {
                    value = table.get(row).get(colIndex);
                    break;
                }
            }
            // An empty table or a column with only empty cells leaves value as "", which is
            // reported as an error rather than written.
            if (value.length() == 0)
                throw new Exception("extendContentOverAllRows:\nCan't find value in column: " + colName);
            for (int row = 0; row < table.size(); row++) {
                table.get(row).set(colIndex, value);
            }
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Writes value into the target column of every row whose source cell is non-empty; rows with
     * an empty source are left unchanged.
     */
    public void populateColumnBasedOn(String srcHeader, String targetHeader, String value) throws Exception {

        int colSrcIndex = this.getColIndexFromHeader(srcHeader);
        int colTargetIndex = this.getColIndexFromHeader(targetHeader);

        if (colSrcIndex == -1) throw new Exception("populateColumnBasedOn:\nCan't find column: " + srcHeader);
        if (colTargetIndex == -1) throw new Exception("populateColumnBasedOn:\nCan't find column: " + targetHeader);

        for (int row = 0; row < table.size(); row++) {
            if (!table.get(row).get(colSrcIndex).isEmpty()) {
                table.get(row).set(colTargetIndex, value);
            }
        }
    }

    /**
     * Removes rows whose cells are all empty, ignoring columns named in skipItems; null checks
     * every column.
     */
    public void removeEmptyRows(List<String> skipItems) throws Exception {

        // Walks from the last row down so a removal does not shift rows that are still to be
        // checked.
        for (int row = table.size() - 1; row >= 0; row--) {
            boolean empty = true;
            for (int col = 0; col < headers.size(); col++) {
                // A column in skipItems can hold text without keeping the row, e.g. a row that has
                // only an id in a skipped id column counts as empty.
                if (skipItems == null || !skipItems.contains(headers.get(col))) {
                    if (!table.get(row).get(col).isEmpty()) {
                        empty = false;
                        break;
                    }
                }
            }
            if (empty) removeRow(row);
        }
    }

    public void removeEmptyRows() throws Exception {
        removeEmptyRows(null);
    }

    //# Delete

    public void removeRow(int index) throws Exception {
        try {
            if (index < 0 || index >= table.size())
                throw new Exception("Table.deleteRow: " + this.getName() + "\nIndex exceeds boundaries.");
            table.remove(index);
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Removes the cell at index from every row, then the header at that position; an index past
     * the last column throws before anything changes.
     */
    public void removeColumn(int index) throws Exception {
        try {
            if (index >= headers.size())
                throw new Exception("Table.deleteColumn: " + this.getName() + "\nIndex exceeds number of columns.");
            for (int i = 0; i < table.size(); i++) {
                table.get(i).remove(index);
            }
            headers.remove(headers.get(index));
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Removes the first column with this name; throws if none has it.
     */
    public void removeColumn(String colName) throws Exception {

        int index = headers.indexOf(colName);
        if (index == -1)
            throw new Exception("Table.deleteColumn: " + this.getName() + "\nCan't find column: " + colName);
        removeColumn(index);

    }

    /**
     * Removes columns in list order; an unknown name throws after earlier names were already
     * removed.
     */
    public void removeColumns(List<String> cols) throws Exception {
        for (String s : cols) {
            removeColumn(s);
        }
    }

    /**
     * Removes every header not listed in cols; names in cols that are not headers are ignored, and
     * the kept columns stay in their existing order.
     */
    public void keepColumns(List<String> cols) throws Exception {

        List<String> toRemove = new ArrayList<>(headers);
        toRemove.removeAll(cols);
        removeColumns(toRemove);

    }

    // Return list of items in column
    public List<String> getColumn(String col) throws Exception {
        // Returns a new list of the column's values in row order; changing it does not change the
        // table.
        List<String> colList = new ArrayList<>();

        int colIndex = getColIndexFromHeader(col);
        for (int row = 0; row < table.size(); row++) {
            colList.add(table.get(row).get(colIndex));
        }
        return colList;
    }

    /**
     * Note the argument order: the new name comes first. Only the first header equal to oldName is
     * renamed, and row values are untouched.
     */
    public void renameColumn(String newName, String oldName) throws Exception {
        try {

            if (oldName.length() == 0 || newName.length() == 0)
                throw new Exception("renameColumn:\nOne or more inputs are empty.");
            if (!headers.contains(oldName))
                throw new Exception("renameColumn:\nCan't find column name: " + oldName);

            int index = headers.indexOf(oldName);
            headers.set(index, newName);
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }

    }

    /**
     * Joins col2 into col1: each row's col1 value gets the col2 value appended and col2 is
     * removed, e.g. "ab" and "cd" give "abcd". col2 must exist.
     */
    public void mergeColumns(String col1, String col2) throws Exception {
        try {

            // If the new column does not exists, rename the old one
            int c2 = headers.indexOf(col2);
            if (c2 == -1) {
                throw new Exception("mergeColumns\nCan't find header: " + col1);
            }
            int c1 = headers.indexOf(col1);
            if (c1 == -1) {
                // When col1 does not exist, col2 is simply renamed to col1, keeping its position
                // and values.
                renameColumn(col1, col2);
            } else {
                for (int row = 0; row < table.size(); row++) {
                    table.get(row).set(c1, table.get(row).get(c1) + table.get(row).get(c2));
                }
                removeColumn(c2);
            }
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Merges headers as an ordered union, existing names first, then appends newTable's rows.
     */
    public void concat(Table newTable) {
        Set<String> newHeaders = new LinkedHashSet<>(headers);
        newHeaders.addAll(newTable.headers);
        headers = new ArrayList<>(newHeaders);

        // Rows are added by reference and unchanged; their values are not moved to match the
        // merged header order.
        table.addAll(newTable.getTable());
    }

    /**
     * Appends newTable's columns that this table lacks to the right, matching rows by position;
     * both tables must have the same row count.
     */
    public void concatColumns(Table newTable) throws Exception {

        if (getRowCount() != newTable.getRowCount()) {
            throw new Exception("Tables sizes are not equal.");
        }
        // headers is replaced by a new list below, so this still refers to the names before the
        // merge and is used to skip shared columns.
        List<String> oldHeaders = headers;
        Set<String> newHeaders = new LinkedHashSet<>(headers);
        newHeaders.addAll(newTable.headers);
        headers = new ArrayList<>(newHeaders);

        for (int row = 0; row < getRowCount(); row++) {
            List<String> curRow = table.get(row);
            for (int col = 0; col < newTable.headers.size(); col++) {
                // Values from columns whose names already exist here are not copied; the existing
                // values are kept.
                if (!oldHeaders.contains(newTable.headers.get(col))) {
                    curRow.add(newTable.table.get(row).get(col));
                }
            }
            // curRow was changed in place, so this set stores the same list back.
            table.set(row, curRow);
        }

    }

    /**
     * Maps each header name to its column position; if a name appears twice, the later position
     * wins.
     */
    public Map<String, Integer> getHeaderIndexes() {
        Map<String, Integer> h = new HashMap<>();
        for (int i = 0; i < getHeaders().size(); i++) {
            h.put(headers.get(i), i);
        }
        return h;
    }

    /**
     * Appends newTable's rows matched by header name. When both header lists are equal in order,
     * it just calls concat; otherwise missing columns are added first and each value is placed
     * under its own header.
     */
    public void concatWithDiffColumns(Table newTable) throws Exception {

        List<String> newHeaders = newTable.getHeaders();
        // if headers are equal, concat the tables
        // Otherwise append the missing columns and copy each row value by header.
        if (!newHeaders.equals(headers)) {

            // Names in newTable but not here become new columns, filled with "" for existing rows.
            List<String> diff = new ArrayList<>(newHeaders);
            diff.removeAll(headers);

            for (String h : diff) {
                appendColumn(h);
            }

            // Built after the new columns were added so every newTable header has an index here.
            Map<String, Integer> headerMap = getHeaderIndexes();
            Map<String, Integer> headerNewMap = newTable.getHeaderIndexes();

            for (int row = 0; row < newTable.getRowCount(); row++) {
                // Each new row starts empty, so columns that newTable lacks stay "" in it.
                appendRow();
                int lastRow = getRowCount() - 1;
                for (Map.Entry<String, Integer> entry : headerNewMap.entrySet()) {
                    setItem(lastRow, headerMap.get(entry.getKey()), newTable.getItem(row, entry.getKey()));
                }
            }
        } else {
            concat(newTable);
        }

    }

    /**
     * Keeps only headers that newTable also has, and only rows equal to some row of newTable.
     */
    public void distinct(Table newTable) {
        headers.retainAll(newTable.headers);
        // List equality compares values position by position, so a row is kept only if newTable
        // has a row with the same values in the same order.
        table.retainAll(newTable.table);
    }


    /**
     * Row and column are checked against the row count and header count; a negative index is
     * refused by the list itself, and every error is rethrown with the table name.
     */
    public void setItem(int row, int col, String value) throws Exception {
        try {
            if (row >= table.size())
                throw new Exception("Row index exceeds number of rows.");
            if (col >= headers.size())
                throw new Exception("Col index exceeds number of columns.");
            table.get(row).set(col, value);
        } catch (Exception ex) {
            throw new Exception("Table.setItem: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Resolves the header to its first matching position and writes there; an unknown header
     * throws.
     */
    public void setItem(int row, String header, String value) throws Exception {
        int colIndex = this.getColIndexFromHeader(header);
        if (colIndex < 0)
            throw new Exception("Table.setItem: " + this.getName() + "\nCan't find header: " + header);
        setItem(row, colIndex, value);
    }

    //# getRow, getItem
    public String getItem(int row, int col) throws Exception {
        // Both indexes are checked against the row count and the header count before reading.
        try {
            if (row < 0 || row >= table.size())
                throw new Exception("Row index exceeds boundaries.");
            if (col < 0 || col >= headers.size())
                throw new Exception("Col index exceeds boundaries.");
            return table.get(row).get(col);
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    public String getItem(int row, String col) throws Exception {
        try {
            return this.getItem(row, this.getColIndexFromHeader(col));
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Returns the live row list, so changes to it change the table.
     */
    public List<String> getRow(int row) throws Exception {
        try {
            if (row < 0 || row >= table.size())
                throw new Exception("Row exceeds boundaries.");
            return table.get(row);
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Builds a map from header to value in column order; a repeated header keeps only its last
     * value.
     */
    public LinkedHashMap<String, String> getRowAsDict(int row) throws Exception {
        try {
            if (row < 0 || row >= table.size())
                throw new Exception("Table.getRow\nRow exceeds boundaries.");
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            for (int i = 0; i < headers.size(); i++) {
                map.put(headers.get(i), table.get(row).get(i));
            }
            return map;
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Splits a filter text into its comparison operator and the trimmed rest, or returns null when
     * none is present. "<= 5" gives ["<=", "5"].
     */
    public String[] splitCommand(String command) {

        // Two-character operators come before their one-character prefixes so "<=" is not read as
        // "<" followed by "=5".
        String[] options = {"<=", ">=", "<>", "<", ">", "="};
        command = command.trim();
        for (int i = 0; i < options.length; i++) {
            // The operator may appear anywhere; text before it is dropped, so "x>3" gives [">",
            // "3"].
            int index = command.indexOf(options[i]);
            if (index > -1) {
                return new String[]{options[i], command.substring(index + options[i].length()).trim()};
            }
        }

        return null;
    }

    /**
     * Returns a table with a copy of the headers and rows fromRow inclusive to toRow exclusive;
     * the rows are shared with this table, not copied.
     */
    public Table subList(int fromRow, int toRow) throws Exception {
        try {
            Table newTable = new Table(new ArrayList(headers));
            for (int row = fromRow; row < toRow; row++) {
                // getRow throws when a requested row is out of range, which ends the copy with an
                // exception.
                newTable.appendRow(getRow(row));
            }

            return newTable;

        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }

    }

    public Table subList(int fromRow) throws Exception {
        return subList(fromRow, getRowCount());
    }

    /**
     * Returns the first row, as the live list, whose value in the column equals item, or null when
     * no row matches.
     */
    public List<String> findInColumn(int col, String item) throws Exception {
        for (int row = 0; row < table.size(); row++) {
            if (table.get(row).get(col).equals(item)) {
                return getRow(row);
            }
        }
        return null;
    }

    /**
     * Same search as findInColumn but returns the row position, or -1 when not found.
     */
    public int findIndexInColumn(int col, String item) throws Exception {
        for (int row = 0; row < table.size(); row++) {
            if (table.get(row).get(col).equals(item)) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Returns a new table with the same headers and the matching rows, which are shared with this
     * table. "=" and "<>" compare text; "<", ">", "<=" and ">=" compare as integers, so ">= 18"
     * keeps a row whose cell is "20".
     */
    public Table getRowsWhere(String header, String command) throws Exception {
        try {
            String[] commands = splitCommand(command);
            int col = this.getColIndexFromHeader(header);
            if (col == -1)
                throw new Exception("getRowsWhere\nCan't find header: " + header);
            Table newTable = new Table(new ArrayList(headers));
            for (int row = 0; row < table.size(); row++) {
                // Without an operator the whole command must equal the cell, so "abc" matches only
                // cells that are exactly "abc".
                if (commands == null) {
                    if (table.get(row).get(col).equals(command)) {
                        newTable.appendRow(table.get(row));
                    }
                } else {
                    boolean add = false;
                    switch (commands[0]) {
                        case "=":
                            add = table.get(row).get(col).equals(commands[1]) ? true : false;
                            break;
                        case "<>":
                            add = table.get(row).get(col).equals(commands[1]) ? false : true;
                            break;
                        case "<=":
                        case ">=":
                        case "<":
                        case ">":
                            // Both the limit and each cell are parsed as integers, so any
                            // non-numeric value throws and the whole call fails.
                            int value = Integer.parseInt(commands[1]);
                            switch (commands[0]) {
                                case "<=":
                                    add = Integer.parseInt(table.get(row).get(col)) <= value;
                                    break;
                                case ">=":
                                    add = Integer.parseInt(table.get(row).get(col)) >= value;
                                    break;
                                case "<":
                                    add = Integer.parseInt(table.get(row).get(col)) < value;
                                    break;
                                case ">":
                                    add = Integer.parseInt(table.get(row).get(col)) > value;
                                    break;
                            }
                            break;
                    }
                    if (add) {
                        newTable.appendRow(table.get(row));
                    }
                }
            }
            return newTable;
        } catch (Exception ex) {
            throw new Exception("Table: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Builds a table from the given row positions in the order listed; a position may appear more
     * than once and any out-of-range one throws.
     */
    public Table getRowsWithIndex(Integer[] rows) throws Exception {
        Table t = new Table(new ArrayList(headers));
        for (int index : rows) {
            t.appendRow(getRow(index));
        }
        return t;
    }

    public int getRowCount() {
        return table.size();
    }

    public int getColCount() {
        return headers.size();
    }

    public int size() {
        return table.size();
    }

    /**
     * Empties both rows and headers.
     */
    public void clear() {
        table.clear();
        headers.clear();
    }

    // Collects every combination of data.length distinct values from start..end, in ascending order.
    private void combinationRecursive(List<int[]> combinations, int[] data, int start, int end, int index) {
        // A full selection is recorded as a clone because data is reused and overwritten by later
        // branches.
        if (index == data.length) {
            int[] combination = data.clone();
            combinations.add(combination);
        } else if (start <= end) {
            // Includes start at this position, then on return tries the same position without it;
            // this order yields results in lexicographic order, e.g. n 4, r 2 gives [0,1], [0,2],
            // [0,3], [1,2], [1,3], [2,3].
            data[index] = start;

            combinationRecursive(combinations, data, start + 1, end, index + 1);

            combinationRecursive(combinations, data, start + 1, end, index);
        }
    }

    /**
     * Returns every choice of r distinct indexes from 0 to n - 1, C(n, r) arrays in total; r 0
     * gives one empty array and r greater than n gives none.
     */
    public List<int[]> generateAllCombinations(int n, int r) {
        List<int[]> combinations = new ArrayList<>();
        combinationRecursive(combinations, new int[r], 0, n - 1, 0);
        return combinations;
    }

    /**
     * Builds numOfBlocks random mappings of 0..maxNum-1 onto itself, each using every number once
     * with no number mapped to itself and no two numbers mapped to each other. A later mapping
     * also may not give any number the partner it had before, or map it back from an earlier
     * partner. Throws when the required count is not reached.
     */
    public static ArrayList<Map<Integer, Integer>> getRandomPairsFromArray(int maxNum, int maxTries, int numOfBlocks) throws Exception {

        Map<Integer, Integer> blockAr = new HashMap<>();
        ArrayList<Map<Integer, Integer>> blocks = new ArrayList<>();

        try {

            // Each outer pass adds at most one mapping, so at most maxTries mappings can be
            // produced and a numOfBlocks larger than that always fails.
            for (int k = 0; k < maxTries; k++) {
                boolean found = false;
                int attempts = 0;
                // Up to maxTries candidates are drawn per pass; the loop stops at the first
                // accepted one.
                while (!found && attempts++ < maxTries) {
                    found = true;

                    // Generate a random list
                    ArrayList<Integer> usedAr = new ArrayList<>();
                    for (int i = 0; i < maxNum; i++) {
                        usedAr.add(i);
                    }
                    // A fresh pool of 0..maxNum-1 and an empty mapping are used for every
                    // candidate.
                    blockAr = new HashMap<>();

                    for (int i = 0; i < maxNum; i++) {
                        // Draws a position in the remaining pool by calling Tools.getRandomNumber
                        // with 0 and the last pool index.
                        int num = Tools.getRandomNumber(0, usedAr.size() - 1);

                        if (i < maxNum - 1) {
                            // Redraws while the drawn number equals i; before the last step at
                            // least two numbers remain and only one can equal i, so another can
                            // always be drawn.
                            while (usedAr.get(num) == i) {
                                num = Tools.getRandomNumber(0, usedAr.size() - 1);
                            }
                            blockAr.put(i, usedAr.get(num));
                            usedAr.remove(num);
                        } else {
                            // At the last step one number remains; if it is i itself, it is
                            // swapped with a randomly chosen earlier entry so no number maps to
                            // itself.
                            if (usedAr.get(num) == i) {

                                // get the new number from the lower possible range (maxNum - 2 range)
                                num = Tools.getRandomNumber(0, maxNum - 2);
                                // The earlier key gets the leftover value, maxNum - 1, which
                                // differs from its own key because that key is at most maxNum - 2;
                                // the last key gets the earlier value, which cannot be maxNum - 1
                                // because that value was still in the pool.
                                int temp = blockAr.get(num);

                                // set output as the last num that was generated
                                blockAr.put(num, usedAr.get(0));

                                // and set the previous number as the new num (from lower range 1)
                                blockAr.put(i, temp);
                            } else {
                                blockAr.put(i, usedAr.get(num));
                            }
                        }
                    }

                    if (blocks.size() == 0) {
                        for (int j = 0; j < maxNum; j++) {
                            int p1 = blockAr.get(j);
                            // Rejects a mapping where j goes to p1 and p1 back to j; this also
                            // catches j mapped to itself. With maxNum 2 the only arrangement
                            // without self-maps swaps 0 and 1, so it is always rejected here.
                            if (blockAr.get(p1) == j) {
                                found = false;
                                break;
                            }
                        }
                    } else {
                        // Each candidate is compared with every accepted mapping, rejecting shared
                        // partners, pairs that map back to each other, and pairs an earlier
                        // mapping already had in reverse.
                        for (int n = 0; n < blocks.size(); n++) {
                            for (int j = 0; j < maxNum; j++) {
                                // Does the number's pair exists ?
                                // j = num, p1 = pair
                                int p1 = blockAr.get(j);
                                int p2 = blocks.get(n).get(j);

                                if (p1 == p2 || blockAr.get(p1) == j || blocks.get(n).get(p1) == j) {
                                    found = false;
                                    break;
                                }
                            }
                            if (!found) break;
                        }
                    }

                    if (found) {
                        // Final check that no number maps to itself before the candidate is
                        // accepted.
                        for (int i = 0; i < blockAr.size(); i++) {
                            if (blockAr.get(i) == i) {
                                found = false;
                                break;
                            }
                        }
                        if (found) {
                            blocks.add(blockAr);
                        }
                    }
                }

                // Stops as soon as the requested number of mappings exists; otherwise the next
                // outer pass searches for one more.
                if (blocks.size() == numOfBlocks) {
                    break;
                }
            }

            if (blocks.size() != numOfBlocks) {
                throw new Exception("Can't create random lists, program will exit.");
            }

            return blocks;

        } catch (Exception ex) {
            throw new Exception("getRandomPairsFromArray()\n" + ex.getMessage());
        }
    }

}
