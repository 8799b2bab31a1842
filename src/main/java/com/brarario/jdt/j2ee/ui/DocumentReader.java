package com.brarario.jdt.j2ee.ui;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Reads a document backwards, one character at a time, from a start offset. The start of the
 * document, or an offset outside it, reads as '\uffff'.
 */
public class DocumentReader {

	private IDocument document;

	private int position;

	public DocumentReader(IDocument document, int offset) {
		this.document = document;
		this.position = offset;
	}

	/**
	 * Returns the character before the current position and steps back over it.
	 */
	public char readBackward() {
		if (position <= 0) {
			return (char) -1;
		}
		try {
			char c = document.getChar(position - 1);
			position--;
			return c;
		} catch (BadLocationException e) {
			return (char) -1;
		}
	}
}
