package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours jsp: actions and JSP end tags: brackets, the tag name, attribute names and values.
 */
public class JSPActionScanner extends ColoringScanner {

	public JSPActionScanner(ColorManager cManager) {
		super(cManager, "jsp_background");
		List rules = new ArrayList();
		addStringRules(rules, token("jsp_string"));
		rules.add(symbols(new String[] { "<", "</", ">", "/>" }, token("jsp_brackets")));
		rules.add(names(token("jsp_tag"), token("jsp_variables")));
		setRules(rules);
	}
}
