/*
 * Colours a JSP directive. At each position the rules are tried in list order: quoted strings
 * first, so attribute values keep the string colour even when they contain a keyword; then the
 * "<%@" and "%>" brackets; then one word rule. That word rule gives directive attribute names the
 * variables colour and directive names the keywords colour, and every other word the TEXT token.
 */
package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;
import com.brarario.jdt.j2ee.ui.editor.assist.JspDirectiveKeywords;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Colours directives: brackets, the directive name, attribute names and values.
 */
public class JSPDirectiveScanner extends ColoringScanner {

	public JSPDirectiveScanner(ColorManager cManager) {
		super(cManager, "jsp_background");
		List rules = new ArrayList();
		addStringRules(rules, token("jsp_string"));
		rules.add(symbols(new String[] { "<%@", "%>" }, token("jsp_brackets")));
		WordRule words = new WordRule(new Words("-", true), token(TEXT));
		String[] names = JspDirectiveKeywords.getAllInnerKeywords();
		IToken token = token("jsp_variables");
		for (int i = 0; i < names.length; i++)
			words.addWord(names[i], token);
		// Directive names are added after the attribute names. WordRule keeps one token per word,
		// so a word in both lists ends up with the keywords colour.
		names = JspDirectiveKeywords.getTags();
		token = token("jsp_keywords");
		for (int i = 0; i < names.length; i++)
			words.addWord(names[i], token);
		rules.add(words);
		setRules(rules);
	}
}
