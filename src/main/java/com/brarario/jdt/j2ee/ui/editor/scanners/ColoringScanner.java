package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.ColorManager;
import com.brarario.jdt.j2ee.ui.preferences.EditorPreferencePage;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Common part of the JSP editor's scanners: tokens whose colour and bold flag are read from the
 * keys EditorPreferencePage stores, each time the text is coloured, so that a change shows as soon
 * as the editor repaints. The background comes from a background key unless its "_default" flag is
 * set.
 */
public class ColoringScanner extends RuleBasedScanner {

	public static final String TEXT = "AbstractTextEditor.Color.Foreground";

	protected ColorManager cManager;

	private String backgroundKey;

	public ColoringScanner(ColorManager cManager, String backgroundKey) {
		this.cManager = cManager;
		this.backgroundKey = backgroundKey;
		setDefaultReturnToken(token(TEXT));
	}

	protected IToken token(final String key) {
		return new Token(null) {
			public Object getData() {
				return getAttribute(key);
			}
		};
	}

	TextAttribute getAttribute(String key) {
		IPreferenceStore store = J2EEPlugin.getDefault().getPreferenceStore();
		Color fg = null;
		if (!key.equals(TEXT) || !store.getBoolean(TEXT + ".SystemDefault"))
			fg = cManager.getColor(PreferenceConverter.getColor(store, key));
		Color bg = null;
		if (backgroundKey != null && !store.getBoolean(backgroundKey + "_default"))
			bg = cManager.getColor(PreferenceConverter.getColor(store, backgroundKey));
		return new TextAttribute(fg, bg, store.getBoolean(key + EditorPreferencePage.BOLD) ? SWT.BOLD : SWT.NORMAL);
	}

	/** A rule for any of the given words made of symbols, e.g. "<%@" and "%>". */
	protected IRule symbols(String[] words, IToken t) {
		StringBuffer chars = new StringBuffer();
		for (int i = 0; i < words.length; i++)
			chars.append(words[i]);
		WordRule rule = new WordRule(new Words(chars.toString(), false));
		for (int i = 0; i < words.length; i++)
			rule.addWord(words[i], t);
		return rule;
	}

	/** Strings in double or single quotes, with backslash escapes. */
	protected void addStringRules(List rules, IToken t) {
		rules.add(new SingleLineRule("\"", "\"", t, '\\'));
		rules.add(new SingleLineRule("'", "'", t, '\\'));
	}

	/** A name holding a ':' (a tag such as jsp:useBean or c:out) gives tag, any other name gives other. */
	protected IRule names(final IToken tag, final IToken other) {
		return new IRule() {
			public IToken evaluate(ICharacterScanner s) {
				int c = s.read();
				if (c == ICharacterScanner.EOF || !Character.isJavaIdentifierStart((char) c)) {
					s.unread();
					return Token.UNDEFINED;
				}
				boolean colon = false;
				do {
					colon |= c == ':';
					c = s.read();
				} while (c != ICharacterScanner.EOF && (Character.isJavaIdentifierPart((char) c) || c == ':' || c == '-' || c == '.'));
				s.unread();
				return colon ? tag : other;
			}
		};
	}

	protected void setRules(List rules) {
		setRules((IRule[]) rules.toArray(new IRule[rules.size()]));
	}

	/** Words made of letters, digits and the given other characters. */
	static class Words implements IWordDetector {
		private String others;
		private boolean letters;

		Words(String others, boolean letters) {
			this.others = others;
			this.letters = letters;
		}

		public boolean isWordStart(char c) {
			return letters && Character.isJavaIdentifierStart(c) || others.indexOf(c) >= 0;
		}

		public boolean isWordPart(char c) {
			return letters && Character.isJavaIdentifierPart(c) || others.indexOf(c) >= 0;
		}
	}
}
