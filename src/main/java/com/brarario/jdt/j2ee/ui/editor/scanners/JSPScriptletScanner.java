/*
 * Colours the Java inside JSP declarations, expressions and scriptlets. Rules are tried in list
 * order at each position: line comments, block comments, strings, the four JSP bracket forms, then
 * a word rule. The word rule gives each entry of KEYWORDS the Java keyword colour and every other
 * word the TEXT token.
 */
package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Colours declarations, expressions and scriptlets: the JSP brackets and the Java inside them.
 */
public class JSPScriptletScanner extends ColoringScanner {

	/**
	 * Besides the reserved words, this list holds the literals true, false and null, so they get
	 * the keyword colour too.
	 */
	private static final String[] KEYWORDS = { "abstract", "assert", "boolean", "break", "byte", "case",
			"catch", "char", "class", "const", "continue", "default", "do", "double", "else", "enum",
			"extends", "false", "final", "finally", "float", "for", "goto", "if", "implements", "import",
			"instanceof", "int", "interface", "long", "native", "new", "null", "package", "private",
			"protected", "public", "return", "short", "static", "strictfp", "super", "switch",
			"synchronized", "this", "throw", "throws", "transient", "true", "try", "void", "volatile",
			"while" };

	public JSPScriptletScanner(ColorManager cManager) {
		super(cManager, "jsp_background");
		List rules = new ArrayList();
		// A line comment ends at the end of its line. A block comment may span lines, so it is
		// matched as a whole even when it crosses "%>".
		rules.add(new EndOfLineRule("//", token("java_single_line_comment")));
		rules.add(new MultiLineRule("/*", "*/", token("java_multi_line_comment")));
		addStringRules(rules, token("java_string"));
		rules.add(symbols(new String[] { "<%", "<%=", "<%!", "%>" }, token("jsp_brackets")));
		// Words not in KEYWORDS get TEXT, the default token of this word rule.
		WordRule words = new WordRule(new Words("", true), token(TEXT));
		IToken keyword = token("java_keyword");
		for (int i = 0; i < KEYWORDS.length; i++)
			words.addWord(KEYWORDS[i], keyword);
		rules.add(words);
		setRules(rules);
	}
}
