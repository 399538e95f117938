/*
 * Draws one bordered square anchored to the right screen edge as a sync marker, which setEnable
 * switches between a black (ON) and a white (OFF) fill. setPosition moves it to the top, middle or
 * bottom of that edge. The fill is read only when init draws the rectangle, so colour or position
 * changes show after the next init.
 */
package cyvavo.engine.controls;

import java.awt.Color;

public class VSyncControl extends GraphicsControl {

	public enum Position {
		TOP, CENTER, BOTTOM, CUSTOM
	}

	public enum Enable {
		ON, OFF
	}

	/**
	 * Only stores the last requested position; CUSTOM keeps whatever alignment and y the caller
	 * set.
	 */
	Position position = Position.CENTER;
	Color colorOn = Color.BLACK;
	Color colorOff = Color.WHITE;
	/**
	 * Current fill colour painted by init; starts as the OFF colour.
	 */
	Color _backColor = colorOff;

	public VSyncControl(String name) {
		super(name);
		setXAlign(XAlign.RIGHT);
		setYAlign(YAlign.CENTER);
		// x = 1 with right alignment and y = 0.5 with centre alignment put the box flush right and
		// vertically centred.
		setX(1);
		setY(0.5);
		setWidth(200);
		setHeight(200);
	}

	public void setPosition(Position position) {
		this.position = position;
		switch (position) {
		case TOP:
			setYAlign(YAlign.TOP);
			setY(0);
			break;
		case CENTER:
			setYAlign(YAlign.CENTER);
			setY(0.5);
			break;
		case BOTTOM:
			setYAlign(YAlign.BOTTOM);
			setY(1.0);
			break;
		default:
			break;
		}
	}

	@Override
	public void setBackColor(Color backColor) {
		// Stored in _backColor rather than passed to the base class, so a later setEnable call
		// overwrites it.
		this._backColor = backColor;
	}

	public void setEnable(Enable enable) {
		switch (enable) {
		case ON:
			_backColor = colorOn;
			break;
		case OFF:
			_backColor = colorOff;
			break;
		default:
			break;
		}
	}

	@Override
	public void init(boolean reInit) {
		super.init(reInit);
		drawRectangle(x, y, w, h, _backColor, 0, Color.BLACK);
	}

}
