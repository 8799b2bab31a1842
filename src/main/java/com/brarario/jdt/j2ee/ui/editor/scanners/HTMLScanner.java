/*
 * Colours HTML template text with xml_ preference keys. The comment and declaration rules run
 * first, then TagRule, which keeps two flags between calls to tell tag names and attribute values
 * from plain text. Anything no rule claims gets ColoringScanner's default text token.
 */
package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Colours template text as HTML: comments, declarations, tag brackets and names, attribute values
 * inside tags, and entities.
 */
public class HTMLScanner extends ColoringScanner {

	private IToken brackets = token("xml_brackets");
	private IToken tag = token("xml_tag");
	private IToken string = token("xml_string");
	private IToken entity = token("xml_entity");

	/** Between "<name" and ">", and right after "<" or "</". */
	private boolean inTag, afterOpen;

	public HTMLScanner(ColorManager cManager) {
		super(cManager, "xml_background");
		setRules(new IRule[] {
				new MultiLineRule("<!--", "-->", token("xml_comment")),
				new MultiLineRule("<?", "?>", token("xml_processing")),
				new MultiLineRule("<!", ">", token("xml_processing")),
				new TagRule() });
	}

	/**
	 * Clearing both flags makes each range start outside a tag, whatever the last range ended
	 * with.
	 */
	public void setRange(IDocument document, int offset, int length) {
		super.setRange(document, offset, length);
		inTag = afterOpen = false;
	}

	private class TagRule implements IRule {
		public IToken evaluate(ICharacterScanner s) {
			// afterOpen holds for one call only, so only the token right after '<' or '</' is
			// coloured as a name.
			boolean open = afterOpen;
			afterOpen = false;
			int c = s.read();
			if (c == '<') {
				int reads = 1;
				int n = s.read();
				if (n == '/') {
					n = s.read();
					reads++;
				}
				// Only the letter is put back: the token is '<' or '</', and the name comes on the
				// next call.
				s.unread();
				if (Character.isLetter((char) n)) {
					inTag = afterOpen = true;
					return brackets;
				}
				// Not a tag opener: every character read is put back and the rule declines.
				for (; reads > 0; reads--)
					s.unread();
			} else if (open && Character.isLetter((char) c)) {
				while (isNamePart(s.read()))
					;
				s.unread();
				return tag;
			} else if (inTag && (c == '>' || c == '/' && peek(s) == '>')) {
				if (c == '/')
					s.read();
				inTag = false;
				return brackets;
			} else if (inTag && (c == '"' || c == '\'')) {
				// A value runs to the matching quote or the end of input, with no escapes.
				for (int q = s.read(); q != c && q != ICharacterScanner.EOF; q = s.read())
					;
				return string;
			} else if (c == '&') {
				int reads = 1;
				int e;
				do {
					e = s.read();
					reads++;
				} while (isNamePart(e) || e == '#');
				// Needs at least one character between '&' and ';': '&amp;' gives reads 5 and is
				// an entity, while '&;' gives 2 and is put back.
				if (e == ';' && reads > 2)
					return entity;
				for (; reads > 0; reads--)
					s.unread();
			} else {
				// Put back so the scanner's default token takes the character.
				s.unread();
			}
			return Token.UNDEFINED;
		}
	}

	private static int peek(ICharacterScanner s) {
		int c = s.read();
		s.unread();
		return c;
	}

	private static boolean isNamePart(int c) {
		return c != ICharacterScanner.EOF && (Character.isLetterOrDigit((char) c) || c == '-' || c == '_' || c == ':' || c == '.');
	}
}
