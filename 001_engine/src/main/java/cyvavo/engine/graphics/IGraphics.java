/*
 * Declares what a graphics back end offers the engine: window and cursor state, and a per-frame
 * cycle of begin, draw, end and swap. It also covers an off-screen framebuffer path and drawing
 * primitives, each in an AWT Color and a ColorB variant. Text can be measured and drawn, and
 * fonts, images and text blocks are loaded and released by name or numeric id. OPENGL_NVG is the
 * only driver enumerated. The VSyncListenerInitiator obtained here queues work for the moment
 * right after the next buffer swap.
 */
package cyvavo.engine.graphics;

import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.TextControl;
import cyvavo.engine.graphics.vsynclistener.VSyncListenerInitiator;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;

/**
 *
 * The drawing surface of an experiment: the window, its frame loop and
 * everything the controls draw. GraphicsNanoVG implements it.
 *
 */

public interface IGraphics {
	/**
	 * Graphics.graphicsDriver defaults to this single value.
	 */
	enum GraphicsDriver { OPENGL_NVG }

	/**
	 * Graphics.vertSync defaults to WAIT_1.
	 */
	enum VertSync { OFF, WAIT_1, WAIT_2 }

	void setFinished(boolean value);
	void cleanup() throws Exception;
	void checkForEnd();
	boolean checkForExit();
	int getWidth();
	int getHeight();
	void hideCursor();
	void disableCursor();
	void showCursor();
	Point getCursorPosition();
	int getRefreshRate();
	void init(boolean debugGraphic) throws Exception;
	/**
	 * Each listener queued here runs only once: VSyncListenerInitiator.executeAll copies and
	 * clears its list under the lock, then runs the copy, so listeners added during a run wait for
	 * the next swap.
	 */
	VSyncListenerInitiator getVSyncListenerInitiator();
	void setContinuousRenderingBusy(boolean value);
	boolean getRepaint();
	void renderLoop() throws Exception;
	void setScreenShot();
	void clearFrame() throws Exception;
	void clearFrame(Color color);
	/**
	 * fboCreate and fboDelete create and delete the off-screen buffer that fboBeginFrame and
	 * fboEndFrame work on.
	 */
	void fboCreate();
	void fboDelete();
	void fboBeginFrame(ColorB color);
	void fboBeginFrame();
	void fboEndFrame();
	void imageToFBO();
	void fillPaint();
	void fill();
	void setSwap(boolean isSwap);
	void beginFrame();
	void endFrame();
	void copyBuffer();
	void swapBuffers() throws Exception;
	void pollEvents();
	/**
	 * Each shape comes as a Color and a ColorB overload; a ColorB built from a null Color has
	 * every component 0, so that fill or line is fully transparent.
	 */
	void drawLine(double x, double y, double width, double height, int lineWidth, Color lineColor);
	void drawLine(double x, double y, double width, double height, int lineWidth, ColorB lineColor);
	void drawRectangle(RectangleD rect, Color backColor, int lineWidth, Color lineColor);
	void drawRectangle(RectangleD rect, ColorB backColor, int lineWidth, ColorB lineColor);
	void drawRectangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor);
	void drawRectangle(double x, double y, double width, double height, ColorB backColor, int lineWidth, ColorB lineColor);
	void drawRectangleGradient(RectangleD rect, Color backColorStart, Color backColorEnd, int lineWidth, Color lineColor);
	void drawRectangleGradient(RectangleD rect, ColorB backColorStart, ColorB backColorEnd, int lineWidth, ColorB lineColor);
	void drawRectangleRounded(double x, double y, double width, double height, double radius, Color backColor, int lineWidth, Color lineColor);
	void drawRectangleRounded(double x, double y, double width, double height, double radius, ColorB backColor, int lineWidth, ColorB lineColor);
	void drawTriangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor, int rotate);
	void drawTriangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor);
	void drawTriangle(double x, double y, double width, double height, ColorB backColor, int lineWidth, ColorB lineColor);
	void drawTriangle(double x, double y, double width, double height, ColorB backColor, int lineWidth, ColorB lineColor, int rotate);
	void drawCircle(double x, double y, double radius, Color backColor, int lineWidth, Color lineColor);
	void drawCircle(double x, double y, double radius, ColorB backColor, int lineWidth, ColorB lineColor);
	void drawSlider(float pos, float x, float y, float w, float h, ColorB backColor, ColorB knobColor, ColorB knobLineColor, int knobLineWidth) throws Exception;
	void drawLabel(String text, float x, float y, float w, float h, TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign, Font font, ColorB textColor);
	void drawTextBox(String text, double x, double y, double width, double height, Font font, Color textColor, Color backColor);
	void drawTextBox(String text, double x, double y, double width, double height, Font font, ColorB textColor, ColorB backColor);
	RectangleD measureDropDown(String name, double x, double y, double width, double height, Font font, TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign);
	RectangleD measureText(String text, double width, Font font, TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign);
	RectangleD measureText(String name, double x, double y, double width, double height, Font font, TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign);
	RectangleD drawText(String name, double x, double y, double width, double height, Font font, ColorB textColor, ColorB backColor, TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign, ColorB borderColor, int borderWidth);
	RectangleD drawText(String name, double x, double y, double width, double height, BaseControl.XAlign xAlign, BaseControl.YAlign yAlign, Font font, ColorB textColor, ColorB backColor, TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign, ColorB borderColor, int borderWidth, double marginHoriz, double marginVert, boolean useMetrics);
	/**
	 * Text blocks are keyed by name, the same name that getTextFromTextBlock and removeTextBlock
	 * take.
	 */
	void addTextBlock(String name, String text) throws Exception;
	String getTextFromTextBlock(String name) throws Exception;
	RectangleD getBounds(double x, double y, double width, Font font, String text);
	void removeTextBlock(String name);
	void removeImage(int imageID);
	/**
	 * FontPreload produces the name and path pairs: the path lies under lib/fonts/ and ends in
	 * .ttf, or in .otf when only the .otf file exists.
	 */
	void addFont(String name, String fontPath) throws Exception;
	ArrayList<Integer> getImageSize(int imageID);
	/**
	 * The returned int id is what drawImage, getImageSize and removeImage take.
	 */
	int addImage(String path) throws Exception;
	void drawImage(int imageID, double x, double y, double w, double h, ColorB backColor, float r);
	/**
	 * FontPreload.getFonts is a LinkedHashMap, so the fonts come in the order they were first
	 * added.
	 */
	void preloadFonts(FontPreload fontPreload) throws Exception;
}
