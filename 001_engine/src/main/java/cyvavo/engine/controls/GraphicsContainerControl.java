/*
 * Collects drawing primitives into one control: each draw method creates a new unnamed
 * GraphicsControl, passes the shape's parameters to the matching method on it, and appends it to a
 * list. The container keeps no geometry of its own. init with reInit true is passed on to every
 * child. getGraphicUpdatedControl updates each child in the order its draw call was made. Every
 * draw call adds an entry and none removes one, so repeating a call records the shape twice.
 */
package cyvavo.engine.controls;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class GraphicsContainerControl extends BaseControl {
	public GraphicsContainerControl(String name) {
		super(ControlType.GRAPHICS_CONTAINER, name);
	}
	
	/**
	 * Children in the order their draw calls were made; this order is the order in which they are
	 * updated.
	 */
	List<GraphicsControl> graphicsControl = new ArrayList<>();	
	
	public void drawLine(double x1, double y1, double x2, double y2, int lineWidth, Color lineColor) {
		// Each shape gets its own child with an empty name rather than sharing one
		// GraphicsControl.
		GraphicsControl g = new GraphicsControl("");
		g.drawLine(x1, y1, x2, y2, lineWidth, lineColor);
		graphicsControl.add(g);
	}
	
	public void drawRectangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor) {
		GraphicsControl g = new GraphicsControl("");
		g.drawRectangle(x, y, width, height, backColor, lineWidth, lineColor);
		graphicsControl.add(g);		
	}
	
	/**
	 * Same as the plain rectangle but with the alignment values passed on, so the child places the
	 * shape relative to x and y by them.
	 */
	public void drawRectangle(double x, double y, double width, double height, XAlign xAlign, YAlign yAlign, Color backColor, int lineWidth, Color lineColor) {
		GraphicsControl g = new GraphicsControl("");
		g.drawRectangle(x, y, width, height, xAlign, yAlign, backColor, lineWidth, lineColor);
		graphicsControl.add(g);			
	}
	
	public void drawRectangleRounded(double x, double y, double width, double height, double radius, Color backColor, int lineWidth, Color lineColor) {
		GraphicsControl g = new GraphicsControl("");
		g.drawRectangleRounded(x, y, width, height, radius, backColor, lineWidth, lineColor);
		graphicsControl.add(g);		
	}
	
	/**
	 * Rounded rectangle with explicit alignment, recorded as one more child like every other
	 * shape.
	 */
	public void drawRectangleRounded(double x, double y, double width, double height, double radius, XAlign xAlign, YAlign yAlign, Color backColor, int lineWidth, Color lineColor) {
		GraphicsControl g = new GraphicsControl("");
		g.drawRectangleRounded(x, y, width, height, radius, xAlign, yAlign, backColor, lineWidth, lineColor);
		graphicsControl.add(g);			
	}	
	
	public void drawTriangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor) {
		GraphicsControl g = new GraphicsControl("");
		g.drawTriangle(x, y, width, height, backColor, lineWidth, lineColor);
		graphicsControl.add(g);			
	}
	
	public void drawTriangle(double x, double y, double width, double height, XAlign xAlign, YAlign yAlign, Color backColor, int lineWidth, Color lineColor) {
		GraphicsControl g = new GraphicsControl("");
		g.drawTriangle(x, y, width, height, xAlign, yAlign, backColor, lineWidth, lineColor);
		graphicsControl.add(g);			
	}	
	
	public void drawCircle(double x, double y, double radius, Color backColor, int lineWidth, Color lineColor) {
		GraphicsControl g = new GraphicsControl("");
		g.drawCircle(x, y, radius, backColor, lineWidth, lineColor);
		graphicsControl.add(g);			
	}
	
	@Override
	public void init(boolean reInit) { 
		// A call with reInit false does nothing here, so children are only re-initialised when a
		// re-init is requested.
		if (reInit) {
			for (GraphicsControl g : graphicsControl) 
				g.init(reInit);
		}
	}
	
	@Override
	public void getGraphicUpdatedControl() throws Exception {
		// An exception from one child leaves the loop, so children after it are not updated in
		// that pass.
		for (GraphicsControl g : graphicsControl) 
			g.getGraphicUpdatedControl();		
	}		
}
