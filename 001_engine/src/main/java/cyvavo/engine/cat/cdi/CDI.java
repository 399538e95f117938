/*
 * Runs an adaptive vocabulary checklist: it picks words one at a time by item information,
 * collects yes/no responses, and turns them into a score from age- and gender-specific normative
 * tables. init loads the word list and item parameters and clears the history. Each later
 * getNextItem call re-estimates ability with HillClimbingEstimator from all responses so far and
 * appends the next item, so a response must be recorded for every administered item before the
 * next call. estimate and getResultAsTable then read the parallel lists of items, words, responses
 * and thetas built by that sequence.
 */
package cyvavo.engine.cat.cdi;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.utils.Matrix;
import cyvavo.engine.utils.Table;
import cyvavo.engine.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CDI extends ExperimentBuild {

    public enum Gender {Female, Male};

    Table.Delimiter delimiter = Table.Delimiter.CSV;

    public CDI() {
    }

    /**
     * Field initializers have already built these tables with the CSV delimiter, so this
     * constructor rebuilds each one with the requested delimiter. The itemParams matrix is not
     * touched.
     */
    public CDI(Table.Delimiter delimiter) {
        this.delimiter = delimiter;
        tableAllWords = new Table("words", delimiter);
        tableItemParams = new Table("itemParams", delimiter);
        table_lm_np_mean = new Table("lm_np_mean", delimiter);
        table_lm_np_sd = new Table("lm_np_sd", delimiter);
        table_lm_p_mean = new Table("lm_p_mean", delimiter);
        table_lm_p_sd = new Table("lm_p_sd", delimiter);
        table_bmin = new Table("bmin", delimiter);
        table_slope = new Table("slope", delimiter);
    }

    /**
     * Holds the last score from estimate, which getResultAsTable prints in its final row.
     */
    double estimate;
    /**
     * Pairs each administered word with its response in administration order, then scores the
     * pairs.
     */
    public double getEstimate() throws Exception {
        LinkedHashMap<String, Boolean> cdi_results = new LinkedHashMap<String, Boolean>();
        for (var item = 0; item < responses.size(); item++)
            cdi_results.put(administeredWords.get(item), responses.get(item));

        estimate = estimate(cdi_results);
        return estimate;
    }

    @Override
    public void run() {
        try {
            // Fixed demo pattern of ten answers: items 1 to 3, 6 to 8 and 10 get a yes, and the
            // others get a no.
            int[] pattern = new int[10];
            pattern[0] = 1;
            pattern[1] = 1;
            pattern[2] = 1;
            pattern[5] = 1;
            pattern[6] = 1;
            pattern[7] = 1;
            pattern[9] = 1;

            init();
            for (var i = 0; i < pattern.length; i++) {
                // The first pass returns the starting item because init sets irt_run to -1. Each
                // response is recorded before the next call, which keeps responses and
                // administeredItems the same length as the estimator requires.
                getNextItem();
                setResponse(pattern[i] == 1);
            }
            var cdi_results = new LinkedHashMap<String, Boolean>();
            for (var item = 0; item < responses.size(); item++)
                cdi_results.put(administeredWords.get(item), responses.get(item));

            estimate(cdi_results);
            Table table = getResultAsTable();
            table.toString();
        } catch (Exception ex) {
            showError(ex);
        }
    }
    /**
     * Ranks all items by the information each one gives at its own peak ability from
     * IRT.maxInfoHPC; inf_hpc evaluates row by row because theta has one value per item. The
     * values are negated so that an ascending index sort lists the highest information first.
     */
    public Integer[] sortItems(Matrix m) {
        double[] f = IRT.inf_hpc(IRT.maxInfoHPC(m), m);
        for (int i = 0; i < f.length; i++)
            f[i] *= -1.0;
        return Matrix.sortVectorByIndices(f);
    }

    /**
     * Column 1 of tableAllWords holds the word text. itemParams is the matrix used for both item
     * selection and ability estimation.
     */
    Table tableAllWords = new Table("words", delimiter);
    Table tableItemParams = new Table("itemParams", delimiter);
    Matrix itemParams = new Matrix();
    double estTheta;
    Integer[] administeredItems;
    ArrayList<String> administeredWords = new ArrayList<String>();
    /**
     * Counts the items chosen after the first one. The value -1, set by init, makes the next
     * getNextItem return the starting item.
     */
    int irt_run = 0;
    ArrayList<Boolean> responses = new ArrayList<>();

    /**
     * Normative table paths for girls, loaded by estimate when gender is Female.
     */
    String path_f_lm_np_mean = "lists/np_m-female-english_(australian)-ws.csv";
    String path_f_lm_np_sd = "lists/np_sd-female-english_(australian)-ws.csv";
    String path_f_lm_p_mean = "lists/p_m-female-english_(australian)-ws.csv";
    String path_f_lm_p_sd = "lists/p_sd-female-english_(australian)-ws.csv";
    String path_f_bmin = "lists/bmin-female-english_(australian)-ws.csv";
    String path_f_slope = "lists/slope-female-english_(australian)-ws.csv";
    public void setPath_f_lm_np_mean(String value) {
        this.path_f_lm_np_mean = value;
    }

    public void setPath_f_lm_np_sd(String value) {
        this.path_f_lm_np_sd = value;
    }

    public void setPath_f_lm_p_mean(String value) {
        this.path_f_lm_p_mean = value;
    }

    public void setPath_f_lm_p_sd(String value) {
        this.path_f_lm_p_sd = value;
    }

    public void setPath_f_bmin(String value) {
        this.path_f_bmin = value;
    }

    public void setPath_f_slope(String value) {
        this.path_f_slope = value;
    }

    /**
     * The same set of tables for boys, used for any gender other than Female.
     */
    String path_m_lm_np_mean = "lists/np_m-male-english_(australian)-ws.csv";
    String path_m_lm_np_sd = "lists/np_sd-male-english_(australian)-ws.csv";
    String path_m_lm_p_mean = "lists/p_m-male-english_(australian)-ws.csv";
    String path_m_lm_p_sd = "lists/p_sd-male-english_(australian)-ws.csv";
    String path_m_bmin = "lists/bmin-male-english_(australian)-ws.csv";
    String path_m_slope = "lists/slope-male-english_(australian)-ws.csv";

    public void setPath_m_lm_np_mean(String value) {
        this.path_m_lm_np_mean = value;
    }

    public void setPath_m_lm_np_sd(String value) {
        this.path_m_lm_np_sd = value;
    }

    public void setPath_m_lm_p_mean(String value) {
        this.path_m_lm_p_mean = value;
    }

    public void setPath_m_lm_p_sd(String value) {
        this.path_m_lm_p_sd = value;
    }

    public void setPath_m_bmin(String value) {
        this.path_m_bmin = value;
    }

    public void setPath_m_slope(String value) {
        this.path_m_slope = value;
    }

    /**
     * These tables are reloaded on every estimate call from the gender-specific paths. Their
     * columns are looked up by age as text, e.g. "20".
     */
    Table table_lm_np_mean = new Table("lm_np_mean", delimiter);
    Table table_lm_np_sd = new Table("lm_np_sd", delimiter);
    Table table_lm_p_mean = new Table("lm_p_mean", delimiter);
    Table table_lm_p_sd = new Table("lm_p_sd", delimiter);
    Table table_bmin = new Table("bmin", delimiter);
    Table table_slope = new Table("slope", delimiter);

    String pathWords = "lists/word_list-English_(Australian)-WS-production_IdentifiedClass_AllPossible_Corrected.csv";
    String pathItemParams = "lists/irt_parameters-english_(australian)-ws.csv";
    public void setPath_words(String value) {
        this.pathWords = value;
    }
    public void setPath_irtParams(String value) {
        this.pathItemParams = value;
    }

    Gender gender = Gender.Female;
    public void setGender(Gender gender) {
        this.gender = gender;
    }
    public Gender getGender() {
        return this.gender;
    }
    public String getGenderAsString() {
        return gender.toString();
    }

    /**
     * age picks the column read from the normative tables, and minAge and maxAge bound what setAge
     * accepts.
     */
    int age = 20;
    int minAge = 12;
    int maxAge = 30;
    public void setMinAge(int minAge) { this.minAge = minAge; }
    public void setMaxAge(int maxAge) { this.maxAge = maxAge; }
    public int getAge() {
        return this.age;
    }
    public String getAgeAsString() {
        return String.valueOf(age);
    }
    /**
     * Returns an error message instead of throwing, and an empty string on success. With the
     * default bounds, age 11 is rejected and the previous age stays in place.
     */
    public String setAge(int age) {
        if ((age<minAge) || (age>maxAge)) return "setAge:\nAge not within bounds: " + String.valueOf(minAge) + " - " + String.valueOf(maxAge);
        this.age = age;
        return "";
    }
    /**
     * Text that is not a number yields a parse message. A parsed number is then checked against
     * the bounds exactly like the int overload.
     */
    public String setAge(String ageStr) {
        int age;
        try {
            age = Integer.parseInt(ageStr);
        } catch (Exception ex) {
            return "setAge:\nCan't parse age: " + ageStr;
        }
        return setAge(age);
    }

    int maxWords = 25;
    public void setMaxWords(int maxWords) { this.maxWords = maxWords; }
    public int getMaxWords() {
        return this.maxWords;
    }
    /**
     * Writes one row per administered item with its index, word, response as 1 or 0, and the theta
     * in force when the item was chosen. Infinite thetas from all-equal answers are written as
     * PosInf or NegInf. A final extra row holds only the score, and every administered item needs
     * a recorded response.
     */
    public Table getResultAsTable() throws Exception {
        Table table = new Table("result", Table.Delimiter.TAB);
        List<String> headers = new ArrayList<String>();
        int maxCols = 5;
        headers.add("Items");
        headers.add("Words");
        headers.add("Responses");
        headers.add("Theta");
        headers.add("Score");
        table.setHeaders(headers);
        for (var r = 0; r < administeredItems.length; r++) {
            table.appendRow();
            table.setItem(r, 0, String.valueOf(administeredItems[r]));
            table.setItem(r, 1, administeredWords.get(r));
            table.setItem(r, 2, responses.get(r) ? "1" : "0");
            double theta = thetaList.get(r);
            if (theta == Double.POSITIVE_INFINITY) table.setItem(r, 3, "PosInf");
            else if (theta == Double.NEGATIVE_INFINITY) table.setItem(r, 3, "NegInf");
            else table.setItem(r, 3, String.valueOf(thetaList.get(r)));
        }
        table.appendRow();
        // maxCols - 1 is index 4, the Score column.
        table.setItem(table.getRowCount() - 1, maxCols - 1, String.valueOf(estimate));
        return table;
    }
    /**
     * Scores vocabulary size by likelihood. For each candidate size x from 0 to the number of
     * norm-table rows, it sums the log of Tools.pdf at x over the answered words. Each term uses
     * the produced or not-produced mean and sd for that word at the child's age. The best x is
     * then mapped through the age's bmin and slope.
     */
    public double estimate(LinkedHashMap<String, Boolean> cdi_results) throws Exception {
        // Reset first, so a failed table load leaves a score of 0 rather than a stale value.
        estimate = 0;
        try {
            if (gender == Gender.Female) {
                table_lm_np_mean.load(path_f_lm_np_mean);
                table_lm_np_sd.load(path_f_lm_np_sd);
                table_lm_p_mean.load(path_f_lm_p_mean);
                table_lm_p_sd.load(path_f_lm_p_sd);
                table_bmin.load(path_f_bmin);
                table_slope.load(path_f_slope);
            } else {
                table_lm_np_mean.load(path_m_lm_np_mean);
                table_lm_np_sd.load(path_m_lm_np_sd);
                table_lm_p_mean.load(path_m_lm_p_mean);
                table_lm_p_sd.load(path_m_lm_p_sd);
                table_bmin.load(path_m_bmin);
                table_slope.load(path_m_slope);
            }
        } catch (Exception ex) {
            throw new Exception("CDI.estimate:\nCan't load table: " + ex.getMessage());
        }

        // Candidate sizes run from 0 to instr_num_words, one more than the number of word rows.
        var instr_num_words = table_lm_np_mean.getRowCount();

        double[] basis = Matrix.ones(instr_num_words + 1, 1).getVector(0);
        double[] min_score = Matrix.ones(instr_num_words + 1, 1).getVector(0);
        double[] max_score = Matrix.ones(instr_num_words + 1, 1).getVector(0);
        double[] x_values = Matrix.arange(instr_num_words + 1).getVector(0);
        for (Map.Entry<String, Boolean> cr : cdi_results.entrySet()) {
            // Maps the word text through the word list to the identifier in the row's first cell.
            // That identifier is then looked up in column 0 of the norm tables.
            List<String> indexRow = tableAllWords.findInColumn(1, cr.getKey());
            if (indexRow == null) throw new Exception("CDI.estimate:\nCan't find key: " + cr.getKey());
            int word_idx = table_lm_np_mean.findIndexInColumn(0, indexRow.get(0));
            double[] pdf_np = Tools.pdf(x_values, Double.valueOf(table_lm_np_mean.getItem(word_idx, String.valueOf(age))), Double.valueOf(table_lm_np_sd.getItem(word_idx, String.valueOf(age))));
            double[] pdf_p = Tools.pdf(x_values, Double.valueOf(table_lm_p_mean.getItem(word_idx, String.valueOf(age))), Double.valueOf(table_lm_p_sd.getItem(word_idx, String.valueOf(age))));
            for (var j = 0; j < basis.length; j++) {
                var np = Math.log(pdf_np[j]);
                var p = Math.log(pdf_p[j]);
                // A yes adds the log density of the produced model and a no adds that of the
                // not-produced model. min_score and max_score collect the all-no and all-yes
                // totals.
                if (cr.getValue()) basis[j] += p;
                else basis[j] += np;
                min_score[j] += np;
                max_score[j] += p;
            }
        }
        int maxIndex = Tools.maxIndex(basis);
        // Example: a best size of 300 with bmin 100 and slope 20 for this age gives (300 - 100) /
        // 20 = 10. Only row 0 of the bmin and slope tables is read.
        estimate = (maxIndex - Double.valueOf(table_bmin.getItem(0, String.valueOf(age)))) / Double.valueOf(table_slope.getItem(0, String.valueOf(age)));

        return estimate;
    }
    public void init() throws Exception {
        try {
            tableAllWords.load(pathWords);
            tableItemParams.load(pathItemParams);
            itemParams.load(tableItemParams, 1, 4);
        } catch (Exception ex) {
            throw new Exception("CDI.run:\nCan't load table: " + ex.getMessage());
        }
        // The history is cleared only after all loads succeed, so a failed init keeps the previous
        // session.
        thetaList.clear();
        responses.clear();
        administeredWords.clear();
        irt_run = -1;
    }

    public String getFirstItem() throws Exception {
        // The starting item is chosen before any response exists, so its theta is recorded as 0.0.
        thetaList.add(0.0);
        irt_run = 0;
        // The starting item is the top entry of the static information ranking.
        administeredItems = Arrays.copyOfRange(sortItems(itemParams), 0, 1);
        administeredWords.add(tableAllWords.getItem(administeredItems[administeredItems.length  - 1], 1));
        return administeredWords.get(administeredWords.size()-1);  // return first item
    }

    public void setResponse(boolean resp) {
        responses.add(resp);
    }
    /**
     * Records the answer to the current item, then selects the next one.
     */
    public void getNextItem(boolean resp) throws Exception {
        responses.add(resp);
        getNextItem();
    }
    /**
     * Holds the theta in force when each item was chosen, kept parallel to administeredWords.
     */
    ArrayList<Double> thetaList = new ArrayList<>();
    public String getNextItem() throws Exception {
        if (irt_run == -1) return getFirstItem();

        irt_run++;

        HillClimbingEstimator hillClimbingEstimator = new HillClimbingEstimator(itemParams, administeredItems, responses, estTheta);
        estTheta = hillClimbingEstimator.estimate();
        // Infinite estimates occur while the answers are all yes or all no. In that case the next
        // item is just the next one in the static ranking, so at irt_run 2 the top three ranked
        // items are administered.
        if ((estTheta == Double.POSITIVE_INFINITY) || (estTheta == Double.NEGATIVE_INFINITY)) {
            administeredItems = Arrays.copyOfRange(sortItems(itemParams), 0, irt_run+1);
        } else {
            int item_index = MaxInfoSelector.select(itemParams, administeredItems, estTheta);
            ArrayList<Integer> arList = new ArrayList<>(Arrays.asList(administeredItems));
            arList.add(item_index);
            // Because the old array is one element too short, toArray returns a new array sized to
            // the list.
            administeredItems = arList.toArray(administeredItems);
        }
        // The new item's word comes from column 1 of the word list at the last administered index.
        administeredWords.add(tableAllWords.getItem(administeredItems[administeredItems.length  - 1], 1));
        thetaList.add(estTheta);
        return administeredWords.get(administeredWords.size()-1);  // return latest item
    }

}
