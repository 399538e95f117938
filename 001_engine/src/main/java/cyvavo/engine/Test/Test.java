/*
 * Counts how often each picture or sound stimulus appears in the tab-separated result file at
 * Results.resultPath and writes that tally to a second file. createUsedStimuli reads the file and
 * treats its first line as the header. It tallies non-empty cells from the qualifying columns in a
 * sorted map, then hands the formatted rows to save. save writes a header line followed by one row
 * per stimulus in UTF-8.
 */
package cyvavo.engine.Test;

import cyvavo.engine.Results;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class Test extends Object {

    public Test() {
    }

    public void createUsedStimuli() throws Exception {
        BufferedReader fileReader = null;
        try {
            String path = Results.resultPath;
            fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));

            String line;
            String[] header = null;
            // The TreeMap keeps stimuli sorted by their full path, and that order becomes the row
            // order of the output file.
            TreeMap<String, Integer> data = new TreeMap<String, Integer>();
            while ((line = fileReader.readLine()) != null) {
                String[] items = line.split("\t");
                if (header == null) {
                    header = items;
                    continue;
                }
                for (int col = 0; col < items.length; col++) {
                    if (header[col].endsWith(".picture") || header[col].endsWith(".sound")) {
                        if (items[col].length() == 0) continue;
                        // A column counts only if its header holds at least two dots, so a header
                        // with a single dot before "picture" or "sound" is skipped.
                        if (header[col].chars().filter(ch -> ch == '.').count() < 2) continue;

                        if (data.containsKey(items[col])) {
                            data.put(items[col], data.get(items[col]) + 1);
                        } else {
                            data.put(items[col], 1);
                        }
                    }
                }
            }

            TreeMap<String, String> dataStr = new TreeMap<String, String>();
            for (Map.Entry<String, Integer> entry : data.entrySet()) {
                // Backslashes become slashes so the file name after the last separator is found
                // for either style: "img\\cat.png" gives "cat.png". A separator at position 0
                // leaves the path unchanged.
                String stimPath = entry.getKey().replace("\\", "/");
                int index = stimPath.lastIndexOf("/");
                if (index > 0) {
                    stimPath = stimPath.substring(index + 1);
                }
                String s = entry.getKey() + "\t" + stimPath + "\t" + String.valueOf(entry.getValue());
                dataStr.put(entry.getKey(), s);
            }
            if (data.size() > 0) {
                // The output sits next to the input with the extension swapped, e.g. "run.txt"
                // becomes "run.tst". Nothing is written when no stimulus was counted.
                save(path.substring(0, path.lastIndexOf(".")) + ".tst", dataStr, new String[]{"StimPath", "Stimuli", "Count"});
            }

        } catch (Exception ex) {
            throw ex;
        } finally {
            if (fileReader != null) fileReader.close();
        }

    }

    public void save(String path, TreeMap<String, String> data, String[] headers) throws Exception {
        try {
            String resultPath = Results.resultPath;
            // An empty path falls back to the result file path itself.
            if (path.length() > 0) resultPath = path;
            OutputStreamWriter outStreamWriter = new OutputStreamWriter(new FileOutputStream(resultPath), StandardCharsets.UTF_8);
            for (int col = 0; col < headers.length; col++) {
                if (col > 0) outStreamWriter.write("\t");
                outStreamWriter.write(headers[col]);
            }
            outStreamWriter.write("\n");
            for (Map.Entry<String, String> entry : data.entrySet()) {
                outStreamWriter.write(entry.getValue());
                outStreamWriter.write("\n");
            }
            outStreamWriter.close();
        } catch (Exception ex) {
            // Any failure is rethrown with the target path prefixed to the message, so the caller
            // sees which file could not be written.
            throw new Exception("Test file:\n" + path + "\n" + ex.getMessage());
        }
    }
}
