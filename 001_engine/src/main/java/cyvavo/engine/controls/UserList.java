/*
 * Runs one list of trials: a table of rows is stepped through one row at a time, and for each row
 * the child controls (pages or nested lists) are visited in the order they were added. next()
 * moves the page index, goes into nested lists, skips pages that option rules hide, and calls
 * incTrial when the pages run out. incTrial and saveSubTrial write the row, and the indexes of the
 * enclosing lists, to experiment.results; incTrial then moves to the next row. The first next()
 * after construction or reset() runs resetList, which calls the hooks on listParent, so
 * setListParent must be called first.
 */
package cyvavo.engine.controls;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.utils.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserList extends BaseControlInt {

    /**
     * Supplies the truncation setting and the results store; the trial-navigation and recording
     * methods dereference experiment.results.
     */
    ExperimentBuild experiment;
    /**
     * parent is the enclosing list, used for the dotted full name, option-page lookups and
     * recording outer indexes; listParent is the object whose initFunc, afterInitFunc and
     * finishFunc hooks this list calls.
     */
    UserList parent, listParent;

    public static enum Randomization {
        SEQUENTIAL,
        RANDOM
    }

    /**
     * Zero-based row in table; values written to results are this plus one.
     */
    protected int trialIndex = 0; // current trial index
    protected int pageIndex = 0; // track page index in the current trial
    /**
     * Child controls in visiting order, as appended by add().
     */
    protected ArrayList<BaseControl> pages = new ArrayList<BaseControl>(); // array controls for trial, pages/list
    protected BaseControl curPage; // track current page/control
    /**
     * Checked only when a list is loaded, so changing it after loading has no effect until the
     * next load.
     */
    Randomization randomization = Randomization.SEQUENTIAL;
    protected boolean finished = false;
    String fileName;
    Table table; // list

    /**
     * The full name joins the parent's full name with a dot, e.g. parent "block" and name "trial"
     * give "block.trial"; incTrial and resetList use it as the prefix of results keys.
     */
    public UserList(String name, ExperimentBuild experimentBuild, UserList parent) {
        super(ControlType.LIST, name, experimentBuild);

        this.experiment = experimentBuild;
        this.parent = parent;

        table = new Table(name);
        if (this.experiment != null)
            table.setTruncateListValue(this.experiment.getTruncateListValue());

        if (parent != null) {
            setFullName(parent.getFullName() + "." + name);
        } else {
            // top-level list
            setFullName(name);
        }
    }

    public UserList getParent() {
        return this.parent;
    }

    public ExperimentBuild getExperiment() {
        return experiment;
    }

    /**
     * Passed to results.addTrial and also stored for outer lists under the single key
     * "listStatus"; as the outward walk overwrites that key, the outermost list's value is the one
     * kept.
     */
    String listStatus = "";

    public void setListStatus(String status) {
        listStatus = status;
    }

    public int getCurTrialIndex() {
        return this.trialIndex;
    }

    public int getCurPageIndex() {
        return this.pageIndex;
    }

    public int getPageCount() {
        return this.pages.size();
    }

    public BaseControl getPage(int index) {
        return this.pages.get(index);
    }

    /**
     * Only the upper bound of trialIndex is checked here; a column missing from the row makes the
     * table return null, which is turned into an exception.
     */
    public String getTrialItem(int trialIndex, String item) throws Exception {
        if (table.size() == 0) {
            throw new Exception("UserList: " + this.name + "\nEmpty list.");
        }
        if (trialIndex > table.size() - 1)
            throw new Exception("UserList: " + this.name + "\nTrial index exceeds number of rows.");
        String retItem = table.getItem(trialIndex, item);
        if (retItem == null)
            throw new Exception("Can't find item in list:\n" + item + "\nAt index: " + String.valueOf(trialIndex));
        else
            return retItem;
    }

    /**
     * The empty-table check happens in getCurTrialItems; a key absent from the current row throws.
     */
    public String getCurTrialItem(String item) throws Exception {
        String retItem = getCurTrialItems().get(item);
        if (retItem == null)
            throw new Exception("Can't find item in list:\n" + item);
        else
            return retItem;
    }

    public void setTrialItem(int trialIndex, String item, String value) throws Exception {
        table.setItem(trialIndex, item, value);
    }

    // add column, set the item, value pair at column for every row
    public void setTrialItemForEveryRow(String item, String value) throws Exception {
        table.appendColumn(item, value);
    }

    public LinkedHashMap<String, String> getCurTrialItems() throws Exception {
        if (table.size() == 0) {
            throw new Exception("UserList: " + this.name + "\nEmpty list.");
        }

        return table.getRowAsDict(trialIndex);
    }

    /**
     * Unlike appendColumn, an unknown key is added as a new column silently, and only the current
     * row gets the value.
     */
    public void setCurTrialItem(String key, String value) throws Exception {
        if (table.headersContains(key)) {
            table.setItem(trialIndex, key, value);
        } else {
            table.appendColumn(key);
            table.setItem(trialIndex, key, value);
        }
    }

    public int getTrialCount() {
        return table.size();
    }

    public int size() {
        return table.size();
    }

    public int getTrialIndex() {
        return this.trialIndex;
    }

    public Table getTrialList() {
        return table;
    }

    public void setTrialList(List<LinkedHashMap<String, String>> list) throws Exception {
        table.setContent(list);
    }

    public Table getRowsWhere(String header, String command) throws Exception {
        return table.getRowsWhere(header, command);
    }

    public Randomization getRandomization() {
        return randomization;
    }

    public void setRandomization(Randomization value) {
        this.randomization = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    @Override
    public void setListParent(UserList userList) {
        this.listParent = userList;
    }

    /**
     * These hooks do nothing here; resetList and incTrial call them on listParent, not on this
     * object.
     */
    public void initFunc() throws Exception {
    }

    public void afterInitFunc() throws Exception {
    }

    public void frameFunc() throws Exception {
    }

    public void finishFunc() throws Exception {
    }

    /**
     * Replaces the table object outright, so the truncation setting applied in the constructor is
     * not carried to the new table.
     */
    public void loadList(Table table) {
        this.table = table;
        if (this.randomization == Randomization.RANDOM)
            table.randomize();
    }

    /**
     * Reloads the stored fileName, tab-delimited.
     */
    public void loadList() throws Exception {
        loadList(this.fileName, Table.Delimiter.TAB);
    }

    public void loadList(String fileName) throws Exception {
        loadList(fileName, Table.Delimiter.TAB);
    }

    /**
     * fileName is stored before loading, so it stays set even if loading fails; any failure,
     * including during randomizing, is rethrown with a message naming stimuli/ plus the file name,
     * and the original message is dropped.
     */
    public void loadList(String fileName, Table.Delimiter delimiter) throws Exception {
        try {
            this.fileName = fileName;
            table.load(fileName, delimiter);
            if (this.randomization == Randomization.RANDOM)
                table.randomize();
        } catch (Exception ex) {
            throw new Exception("UserList: " + this.name + "\nError when loading: stimuli/" + fileName);
        }
    }

    public void clearList() {
        table.clear();
    }

    public Table getList() {
        return table;
    }

    public Table getListClone() {
        return table.clone();
    }

    public void concatList(Table table) {
        this.table.concat(table);
    }

    public void distinct(Table table) {
        this.table.distinct(table);
    }

    // methods
    public void appendColumn(String column) throws Exception {
        if (table.headersContains(column)) {
            throw new Exception("UserList.appendColumn: " + getName() +
                    "\nColumn already exists: " + column);
        } else {
            table.appendColumn(column);
        }
    }

    public void removeColumn(String column) throws Exception {
        if (!table.headersContains(column)) {
            throw new Exception("UserList.removeColumn: " + getName() +
                    "\nColumn doesn't exists: " + column);
        } else {
            table.removeColumn(column);
        }
    }

    public void removeRow(int index) throws Exception {
        table.removeRow(index);
    }

    /**
     * Parses "[key:value]" groups, e.g. "[word:cat][rt:0]" gives a row {word=cat, rt=0}; text
     * outside brackets is ignored, "[]" does not match at all, and a repeated key keeps its last
     * value.
     */
    public void appendRow(String rowStr) throws Exception {
        try {
            LinkedHashMap<String, String> ht = new LinkedHashMap<>();

            Pattern pattern = Pattern.compile("(\\[[^\\]]+\\])");
            Matcher m = pattern.matcher(rowStr);
            while (m.find()) {
                // Get kv
                String groupStr = m.group(1).substring(1, m.group(1).length() - 1);
                // A value containing a colon gives three parts and is rejected; "[a:]" also fails,
                // since split drops the trailing empty string and leaves one part.
                String[] kv = groupStr.split(":");
                if (kv.length != 2) {
                    throw new Exception("wrong key value pair [key:value]: " + groupStr);
                }

                ht.put(kv[0], kv[1]);

            }

            // Input with no bracketed pair at all is an error rather than an empty row.
            if (ht.size() == 0)
                throw new Exception("no items to append: " + rowStr);

            table.appendRow(ht);

        } catch (Exception ex) {
            // Wraps every parse error with the list name.
            throw new Exception("UserList.appendRow: " + getName() +
                    "\n" + ex.getMessage());
        }
    }

    public void randomize() {
        table.randomize();
    }

    public void randomizeNoConsecutives(int count, String field) throws Exception {
        table.randomizeNoConsecutives(count, field);
    }

    public void randomizeNoConsecutives2(int count, String field) throws Exception {
        table.randomizeNoConsecutives2(count, field);
    }

    public void saveList(String path) throws Exception {
        table.save(path);
    }

    public void saveList(String path, Table.RelativePath relativePath) throws Exception {
        table.save(path, relativePath);
    }

    public void add(BaseControl baseControl) {
        pages.add(baseControl);
    }

    // init flag
    boolean hasInitialized = false;

    // optionPages
    Hashtable<String, OptionPageRec> optionPages;

    /**
     * Follows nested lists down through their own pageIndex, so the result is the innermost
     * current control, never a UserList.
     */
    public BaseControl getCurPage() throws Exception {
        if (pages.get(pageIndex).controlType == ControlType.LIST) {
            UserList list = (UserList) pages.get(pageIndex);
            return list.getCurPage();
        } else {
            return pages.get(pageIndex);
        }
    }

    // set the pageIndex to the attached page to "curpage"
    public void jumpTo(String targetObject) throws Exception {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getName().equals(targetObject)) {
                this.next(i);
                break;
            }
        }
    }

    /**
     * The flag makes the following next() step past the last page without saving a sub-trial or
     * descending into a nested list, so that call reaches incTrial.
     */
    public void jumpToEndTrial() throws Exception {
        pageIndex = pages.size() - 1;
        endTrialDueToJump = true;
    }

    public BaseControl getPageByName(String name) {
        for (BaseControl page : pages) {
            if (page.name.equals(name)) {
                return page;
            }
        }
        return null;
    }

    /**
     * Searches only the pages that are direct children; controls inside nested lists are not
     * found.
     */
    public BaseControl getControlByName(String name) throws Exception {
        for (BaseControl bc : pages) {
            if (bc.controlType == ControlType.PAGE) {
                BaseControl control = ((Page) bc).getControlByName(name);
                if (control != null)
                    return control;
            }
        }
        return null;
    }

    public class OptionPageRec {
        public String pageName;
        /**
         * checkOptionPages steps up one parent for each unit below zero, so -1 means the parent
         * and any value of 0 or more means this list.
         */
        public int parentBack;  // 0 or more - this list, -1 - parent, -2 - parent.parent, etc
        public int[] trialIndexes;

        public OptionPageRec() {
        }

        public OptionPageRec(String pageName, int parentBack, int[] trialIndexes) {
            this.pageName = pageName;
            this.parentBack = parentBack;
            this.trialIndexes = trialIndexes;
        }
    }

    public void setOptionPages(Hashtable<String, OptionPageRec> optionPages) {
        this.optionPages = optionPages;
    }

    /**
     * Replaces any previous rules; e.g. "[p1, -1, (0,2)]" makes page p1 show only when the parent
     * list's zero-based trial index is 0 or 2, and a later entry with the same page name replaces
     * an earlier one.
     */
    public void setOptionPages(String s) throws Exception {
        try {
            this.optionPages = new Hashtable<String, OptionPageRec>();
            Pattern p1 = Pattern.compile("\\[\\s*(.*?)\\s*\\]");
            Matcher m1 = p1.matcher(s);
            while (m1.find()) {
                // The third group is everything inside the parentheses; it is split on commas and
                // each part trimmed, and a non-number throws a NumberFormatException that is
                // wrapped below.
                Pattern p2 = Pattern.compile("(.*?)\\s*,\\s*(.*?)\\s*,\\s*\\(\\s*(.*?)\\s*\\)");
                Matcher m2 = p2.matcher(m1.group(1));
                while (m2.find()) {
                    OptionPageRec opr = new OptionPageRec();
                    opr.pageName = m2.group(1);
                    opr.parentBack = Integer.valueOf(m2.group(2));
                    String[] items = m2.group(3).split(",");
                    opr.trialIndexes = new int[items.length];
                    for (int i = 0; i < items.length; i++) {
                        opr.trialIndexes[i] = Integer.valueOf(items[i].trim());
                    }
                    optionPages.put(opr.pageName, opr);
                }
            }
        } catch (Exception ex) {
            throw new Exception("SetOptionPage:\n" + ex.getMessage());
        }
    }

    /**
     * Pages without a rule are always shown; for a ruled page the list reached by walking
     * parentBack steps up is found, and the page is shown only if that list's current trial index
     * is among trialIndexes.
     */
    public boolean checkOptionPages(Page page) throws Exception {
        try {
            // walk up to the outer list given by parentBack, then check its current trial index
            if (optionPages != null && optionPages.containsKey(page.getName())) {
                OptionPageRec opr = optionPages.get(page.getName());

                UserList cParent = this;

                // The null check comes before each step and again after the loop, so walking past
                // the top-level list throws instead of returning false.
                for (int i = opr.parentBack; i < 0; i++) {
                    if (cParent == null) {
                        throw new Exception("No outer list with index: " + String.valueOf(opr.parentBack));
                    }
                    cParent = cParent.getParent();
                }

                UserList prevParent = cParent;
                if (prevParent == null) {
                    throw new Exception("No outer list with index: " + String.valueOf(opr.parentBack));
                }

                if (Arrays.stream(opr.trialIndexes).anyMatch(x -> x == prevParent.getCurTrialIndex())) {
                    return true;
                }
                return false;
            }
            return true;
        } catch (Exception ex) {
            throw new Exception("checkOptionPage:\n" + page.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Depth-first: deeper lists are reset before their own list, and reset only clears
     * hasInitialized so each list runs resetList again when next entered.
     */
    void resetSubLists(UserList userList) throws Exception {
        for (int i = 0; i < userList.pages.size(); i++) {
            BaseControl cur = userList.pages.get(i);

            if (cur.controlType == ControlType.LIST) {
                this.resetSubLists((UserList) cur);
                ((UserList) cur).reset();
            }
        }
    }

    /**
     * The cast requires the current control, after going into nested lists, to be a Page; the
     * trial's stored results are cleared so it can be run again.
     */
    public void gotoPrevTrial() throws Exception {
        if (this.trialIndex == 0)
            throw new Exception("TrialIndex is 0, can't goto previous trial");

        this.trialIndex--;
        this.pageIndex = 0;

        ((Page) this.getCurPage()).setStatus(Page.Status.INIT);
        experiment.results.clearTrialResults();
    }

    public void gotoFirstTrial() throws Exception {
        this.trialIndex = 0;
        this.pageIndex = 0;

        ((Page) this.getCurPage()).setStatus(Page.Status.INIT);
        experiment.results.clearTrialResults();
    }

    /**
     * Bounds are checked against the row count, so, unlike gotoPrevTrial, any valid row can be
     * chosen.
     */
    public void gotoTrial(int trialIndex) throws Exception {
        if (trialIndex < 0 || trialIndex >= this.table.size())
            throw new Exception("gotoTrial: trial index exceeds number of trials.");

        this.trialIndex = trialIndex;
        this.pageIndex = 0;
        ((Page) this.getCurPage()).setStatus(Page.Status.INIT);
        experiment.results.clearTrialResults();
    }

    /**
     * Nested lists are reset so they start over when entered again; hasInitialized stays true
     * here, so resetList does not run on the next step.
     */
    public void endListImmediately() throws Exception {
        resetSubLists(this);
        finished = true;
        pageIndex = pages.size() - 1;    // go to end
    }

    // supports finishing current list after the completion of the current trial
    boolean waitingForEnding = false;

    /**
     * Deferred ending: incTrial checks this flag after the current trial completes.
     */
    public void endList() {
        waitingForEnding = true;
    }

    boolean endTrialDueToJump = false;

    public boolean next() throws Exception {
        return next(-1);
    }

    // advance to the next page (or to newIndex when it is not -1); returns false when the list is finished
    public boolean next(int newIndex) throws Exception {
        if (hasInitialized) {
            if (endTrialDueToJump) {
                endTrialDueToJump = false;
                pageIndex++;
            } else {
                // If the nested list still has pages, this list stays on the same child.
                if (pages.get(pageIndex).controlType == ControlType.LIST) {
                    if (((UserList) pages.get(pageIndex)).next()) {
                        return true;
                    }
                }

                saveSubTrial();

                if (newIndex == -1) {
                    pageIndex++;
                } else {
                    pageIndex = newIndex;
                }
            }
        } else {
            // newIndex is ignored on the initializing call; pageIndex stays 0 after resetList.
            resetList();
        }

        // Running past the last page finishes the trial; incTrial sets pageIndex back to 0, or
        // marks the list finished, in which case false tells the caller to move on.
        if (pageIndex >= pages.size()) {
            incTrial();
            if (finished)
                return false;
        }

        // Entering a nested list starts it; as its hasInitialized is false (new, reset, or
        // finished earlier), next(0) runs its resetList.
        if ((pages.get(pageIndex).controlType == ControlType.LIST)) {
            UserList ul = (UserList) pages.get(pageIndex);
            ul.next(0); // start the sublist
        }

        // Pages hidden by option rules are skipped one by one, rolling into the next trial if
        // needed; landing on a nested list starts it and stops the loop without an option check.
        if (getCurPage().controlType == ControlType.PAGE) {
            while (true) {
                if (checkOptionPages((Page) getCurPage())) {
                    getCurPage().setIsInit(false);
                    return true;
                }
                pageIndex++;
                if (pageIndex >= pages.size()) {
                    incTrial();
                    if (finished)
                        return false;
                }
                if ((pages.get(pageIndex).controlType == ControlType.LIST)) {
                    UserList ul = (UserList) pages.get(pageIndex);
                    ul.next(0);
                    break;
                }
            }
        } else {
            getCurPage().setIsInit(false);
            return true;
        }
        return true;
    }

    /**
     * Moves only this list's index, clamped at 0; nested lists keep their own positions.
     */
    public void prev() throws Exception {
        prev(-1);
    }

    public void prev(int newIndex) throws Exception {
        if (newIndex == -1) {
            pageIndex--;
        } else {
            pageIndex = newIndex;
        }

        if (pageIndex < 0)
            pageIndex = 0;

        getCurPage().setIsInit(false);
    }

    /**
     * True when any child is a nested list; incTrial uses it to decide whether it records the
     * trial itself.
     */
    public boolean hashSubList() {
        for (int i = 0; i < pages.size(); i++) {
            BaseControl cur = pages.get(i);

            if (cur.controlType == ControlType.LIST) {
                return true;
            }
        }
        return false;
    }

    // save the current trial when this list contains sublists
    public void saveSubTrial() throws Exception {
        // go thru each page and see whether it's a list
        boolean hashList = false;

        for (int i = 0; i < pages.size(); i++) {
            BaseControl cur = pages.get(i);

            if (cur.controlType == ControlType.LIST) {
                hashList = true;
                break;
            }
        }
        if (hashList && (pages.get(pageIndex).controlType != ControlType.LIST)) {
            if (!experiment.results.hashTrialResults()) {
                return;
            }

            BaseControl curParent = parent;
            // collect the trial indexes of all outer lists
            Hashtable<String, String> parentTrialItems = new Hashtable<String, String>();
            while (curParent != null) {
                // Outer lists' trial indexes are stored one-based, e.g. a parent on its third row
                // is stored as "3".
                parentTrialItems.put(curParent.name + ".index", Integer.toString(((UserList) curParent).trialIndex + 1));
                parentTrialItems.put("listStatus", (((UserList) curParent).listStatus));
                curParent = ((UserList) curParent).parent;
            }
            experiment.results.storeParentTrialItems(parentTrialItems);

            // store the current trial items
            experiment.results.storeTrialItems(this.name, getCurTrialItems());
            experiment.results.storeTrialItem(this.name + ".index", this.trialIndex + 1);

            experiment.results.addTrial(listStatus);
        }
    }

    /**
     * Lists without nested lists record the finished trial here; lists with them record through
     * saveSubTrial instead.
     */
    public void incTrial() throws Exception {
        try {
            if (!hashSubList()) {
                BaseControl curParent = parent;
                Hashtable<String, String> parentTrialItems = new Hashtable<String, String>();
                while (curParent != null) {
                    parentTrialItems.put(curParent.name + ".index", Integer.toString(((UserList) curParent).trialIndex + 1));
                    parentTrialItems.put("listStatus", (((UserList) curParent).listStatus));

                    curParent = ((UserList) curParent).parent;
                }
                experiment.results.storeParentTrialItems(parentTrialItems);
                experiment.results.storeTrialItems(this.getFullName(), getCurTrialItems());
                experiment.results.storeTrialItem(this.getFullName() + ".index", this.trialIndex + 1);
                experiment.results.addTrial(listStatus);
            }
            trialIndex++;

            // With 3 rows, after the third trial trialIndex becomes 3, which is not below 3, so
            // the list finishes, clears hasInitialized so the next entry starts over, and calls
            // the finish hook.
            if (waitingForEnding || trialIndex >= table.size()) {
                finished = true;
                hasInitialized = false;
                waitingForEnding = false;
                listParent.finishFunc();
            }
            pageIndex = 0;
        } catch (Exception ex) {
            throw new Exception("UserList: " + this.getName() + "\n" + ex.getMessage());
        }
    }

    /**
     * Only marks the list for re-initialization; indexes change on the next call to next().
     */
    public void reset() throws Exception {
        hasInitialized = false;
    }

    public void resetList() throws Exception {
        finished = false;
        pageIndex = 0;
        trialIndex = 0;
        waitingForEnding = false;
        hasInitialized = true;
        endTrialDueToJump = false;

        // initFunc runs before the row count check, so that hook can load or fill the table; an
        // empty table then throws before afterInitFunc runs.
        listParent.initFunc();

        if (getTrialCount() == 0)
            throw new Exception("UserList: " + this.name + "\nNo file loaded.");
        listParent.afterInitFunc();

        // store the fileName
        experiment.results.storeTrialItem(this.getFullName() + ".fileName", fileName);
    }
}
