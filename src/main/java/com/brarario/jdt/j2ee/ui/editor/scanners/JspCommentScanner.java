package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

/**
 * Colours a JSP comment (<%-- --%>) as a whole.
 */
public class JspCommentScanner extends ColoringScanner {

	public JspCommentScanner(ColorManager cManager) {
		super(cManager, "jsp_background");
		setDefaultReturnToken(token("jsp_comments"));
	}
}
