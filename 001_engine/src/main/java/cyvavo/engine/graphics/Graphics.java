package cyvavo.engine.graphics;

import cyvavo.engine.graphics.IGraphics.GraphicsDriver;
import cyvavo.engine.graphics.IGraphics.VertSync;

/**
 *
 * The graphics settings of an experiment. The generated init code extends this
 * class and sets them; the engine reads them back when it opens the window.
 * A width or height below 1 is a fraction of the monitor, 0 is automatic.
 * The graphics driver writes the real window size back.
 *
 */

public class Graphics {
	static GraphicsDriver graphicsDriver = GraphicsDriver.OPENGL_NVG;
	static boolean fullScreen = false;
	static double screenWidth = 0;
	static double screenHeight = 0;
	static VertSync vertSync = VertSync.WAIT_1;

	public static void setGraphicsDriver(GraphicsDriver driver) {
		graphicsDriver = driver;
	}

	public static GraphicsDriver getGraphicsDriver() {
		return graphicsDriver;
	}

	public static void setFullScreen(boolean value) {
		fullScreen = value;
	}

	public static boolean getFullScreen() {
		return fullScreen;
	}

	public static void setScreenWidth(double width) {
		screenWidth = width;
	}

	public static double getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenHeight(double height) {
		screenHeight = height;
	}

	public static double getScreenHeight() {
		return screenHeight;
	}

	public static void setVertSync(VertSync value) {
		vertSync = value;
	}

	public static VertSync getVertSync() {
		return vertSync;
	}
}
