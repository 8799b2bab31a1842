/*
 * Colours EL text with jsp_ preference keys over the jsp background: quoted strings first, then
 * '${' and '}' as brackets, then any identifier, which takes the keyword colour when it is in
 * KEYWORDS and the variable colour otherwise.
 */
package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Colours EL expressions: ${ }, EL keywords, strings and identifiers.
 */
public class ELExpressionScanner extends ColoringScanner {

	private static final String[] KEYWORDS = { "and", "or", "not", "eq", "ne", "lt", "gt", "le", "ge",
			"div", "mod", "empty", "instanceof", "true", "false", "null" };

	public ELExpressionScanner(ColorManager cManager) {
		super(cManager, "jsp_background");
		List rules = new ArrayList();
		// String rules come first, so keywords and braces inside quotes keep the string colour.
		addStringRules(rules, token("jsp_string"));
		rules.add(symbols(new String[] { "${", "}" }, token("jsp_brackets")));
		WordRule words = new WordRule(new Words("", true), token("jsp_variables"));
		IToken keyword = token("jsp_keywords");
		for (int i = 0; i < KEYWORDS.length; i++)
			words.addWord(KEYWORDS[i], keyword);
		rules.add(words);
		setRules(rules);
	}
}
