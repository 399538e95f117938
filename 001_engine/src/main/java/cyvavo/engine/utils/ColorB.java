package cyvavo.engine.utils;

import java.awt.Color;

import org.lwjgl.nanovg.NVGColor;

/**
 *
 * A colour for NanoVG and OpenGL. The components are 0-255; the getters give
 * them as 0..1. A null Color is fully transparent (no background, no border).
 *
 */

public class ColorB {
	public int r, g, b, a;

	public ColorB(Color color) {
		if (color != null) {
			r = color.getRed();
			g = color.getGreen();
			b = color.getBlue();
			a = color.getAlpha();
		}
	}

	public ColorB(int r, int g, int b, int a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public float getR() { return r / 255f; }
	public float getG() { return g / 255f; }
	public float getB() { return b / 255f; }
	public float getA() { return a / 255f; }

	public NVGColor getNVG() {
		NVGColor color = NVGColor.create();
		color.r(getR());
		color.g(getG());
		color.b(getB());
		color.a(getA());
		return color;
	}
}
