package eyetracking.tobii;

import java.io.File;
import java.io.PrintWriter;

/**
 * Stand-in for the Tobii eye tracker library (tobii.jar): writes gaze samples,
 * with the experiment's own fields, as tab separated lines to a gaze file in results/.
 */
public class TobiiData {
	public enum UsePupil { YES, NO }

	static String headers;
	static UsePupil usePupil;
	static PrintWriter writer;

	public TobiiData(String headers, UsePupil usePupil) {
		TobiiData.headers = headers;
		TobiiData.usePupil = usePupil;
	}

	public static void openFile(String fileName) throws Exception {
		File file = new File("results", fileName);
		file.getParentFile().mkdirs();
		writer = new PrintWriter(file, "UTF-8");
		writer.println(String.join("\t", "TimeStamp", "X", "Y", "LeftValid", "RightValid", "LeftX", "LeftY", "RightX", "RightY", "Distance", headers));
	}

	public static void write(TobiiResearchGazeData data, String userFields) throws Exception {
		if (writer == null)
			throw new Exception("TobiiData: no file open.");
		writer.println(String.join("\t", String.valueOf(data.timeStamp), String.valueOf(data.x), String.valueOf(data.y),
				String.valueOf(data.leftEyeGazeValid), String.valueOf(data.rightEyeGazeValid),
				String.valueOf(data.leftEyeGazeX), String.valueOf(data.leftEyeGazeY),
				String.valueOf(data.rightEyeGazeX), String.valueOf(data.rightEyeGazeY),
				String.valueOf(data.rightEyeBoxGazeZ), userFields));
	}

	public static void closeFile() throws Exception {
		if (writer != null)
			writer.close();
		writer = null;
	}
}
