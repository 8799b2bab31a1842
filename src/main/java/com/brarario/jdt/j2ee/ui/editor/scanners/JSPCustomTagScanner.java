package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours custom tags (prefix:name): brackets, the tag name, attribute names and values.
 */
public class JSPCustomTagScanner extends ColoringScanner {

	public JSPCustomTagScanner(ColorManager cManager) {
		super(cManager, "jsp_background");
		List rules = new ArrayList();
		addStringRules(rules, token("jsp_string"));
		rules.add(symbols(new String[] { "<", ">", "/>" }, token("jsp_brackets")));
		rules.add(names(token("jsp_tag"), token("jsp_variables")));
		setRules(rules);
	}
}
