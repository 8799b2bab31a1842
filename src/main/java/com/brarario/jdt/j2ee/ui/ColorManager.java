/*
 * Keeps one SWT Color per RGB value, created on the default display the first time it is asked
 * for. Every Color it hands out stays owned by this manager until dispose is called.
 */
package com.brarario.jdt.j2ee.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Hands out one Color per RGB and disposes them all together.
 */
public class ColorManager {

	private Map colors = new HashMap();

	public Color getColor(RGB rgb) {
		Color color = (Color) colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	/**
	 * Disposes every Color handed out so far, so callers must not use them afterwards. The map is
	 * then cleared, so a later getColor creates fresh colours.
	 */
	public void dispose() {
		for (Iterator i = colors.values().iterator(); i.hasNext();)
			((Color) i.next()).dispose();
		colors.clear();
	}
}
