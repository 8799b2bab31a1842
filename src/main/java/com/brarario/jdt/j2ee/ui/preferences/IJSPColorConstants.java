/*
 * Default RGB values for the colour settings of the JSP and XML editors, in two groups. The JSP
 * group covers the normal and invalid backgrounds, tags, brackets, strings, variables, comments
 * and keywords. The XML group covers the background, brackets, processing instructions, comments,
 * tags, strings and entities.
 */
package com.brarario.jdt.j2ee.ui.preferences;

import org.eclipse.swt.graphics.RGB;

/**
 * Default colours of the JSP editor (see EditorPreferencePage.initDefaults).
 */
public interface IJSPColorConstants {
	RGB JSP_BACKGROUND_COLOR = new RGB(255, 255, 230);
	RGB JSP_TAG_COLOR = new RGB(0, 128, 128);
	RGB JSP_BRACKETS_COLOR = new RGB(191, 95, 0);
	RGB JSP_INVALID_BACKGROUND_COLOR = new RGB(255, 210, 210);
	RGB JSP_STRING_COLOR = new RGB(42, 0, 255);
	RGB JSP_VARIABLES_COLOR = new RGB(127, 0, 127);
	RGB JSP_COMMENTS_COLOR = new RGB(63, 95, 191);
	RGB JSP_KEYWORDS_COLOR = new RGB(127, 0, 85);

	RGB XML_BACKGROUND_COLOR = new RGB(255, 255, 255);
	RGB XML_BRACKETS_COLOR = new RGB(0, 0, 128);
	RGB XML_PROCESSING_COLOR = new RGB(128, 128, 128);
	RGB XML_COMMENT_COLOR = new RGB(128, 0, 0);
	RGB XML_TAG_COLOR = new RGB(0, 0, 128);
	RGB XML_STRING_COLOR = new RGB(0, 128, 0);
	RGB XML_ENTITY_COLOR = new RGB(128, 64, 0);
}
