/*
 * Reads a document one character at a time, forward or backward, inside a JSP scripting element,
 * and reports EOF at the element's delimiter: "%>" going forward, or "<%", "<%=" or "<%!" going
 * backward. One of the configure methods must be called before read(). It sets the document, the
 * start offset, the direction, and whether comments and string literals are stepped over rather
 * than returned. read() dispatches on fForward and rethrows the document's BadLocationException as
 * IOException after logging it. fOffset is the shared cursor that every skip helper moves.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.io.IOException;

import org.eclipse.jface.internal.text.html.SingleCharReader;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/*
 * JSpCodeReader
 */
public class JspCodeReader extends SingleCharReader
{
	/** Represents end of file */
	public static final int EOF = -1;

	/** Remove comments if set */
	private boolean fSkipComments = false;
	/** Remove string literals if set */
	private boolean fSkipStrings = false;
	/** Reads forward if set, backward otherwise */
	private boolean fForward = false;
	/** The used document */
	private IDocument fDocument;
	/** Current offset in document */
	private int fOffset;
	/** End of read area */
	private int fEnd = -1;
	/** the line of the current line start */
	private int fCachedLineNumber = -1;
	/** The line offset */
	private int fCachedLineOffset = -1;

	/**
	 * Returns the current offset.
	 */
	public int getOffset()
	{
		// Forward reading leaves fOffset one past the character just returned, and backward
		// reading leaves it on that character, so both give the position of the last character
		// read.
		return fForward ? fOffset - 1 : fOffset;
	}

	/**
	 * Configures the reader for this reader's forward stream.
	 */
	public void configureForwardReader(IDocument document, int offset,
			int length, boolean skipComments, boolean skipStrings)
			throws IOException
	{
		fDocument = document;
		fOffset = offset;
		fSkipComments = skipComments;
		fSkipStrings = skipStrings;
		fForward = true;
		// The end is clamped to the document length: for a 100-character document, offset 90 and
		// length 50 give fEnd 100.
		fEnd = Math.min(fDocument.getLength(), fOffset + length);
	}

	public void configureBackwardReader(IDocument document, int offset,
			boolean skipComments, boolean skipStrings) throws IOException
	{
		fDocument = document;
		fOffset = offset;
		fSkipComments = skipComments;
		fSkipStrings = skipStrings;
		fForward = false;
		try
		{
			// The starting line is cached for handleSingleLineComment; an offset outside the
			// document fails here with IOException.
			fCachedLineNumber = fDocument.getLineOfOffset(fOffset);
		}
		catch (BadLocationException ex)
		{
			J2EEPlugin.log(ex);
			throw new IOException(ex.getMessage());
		}
	}

	/*
	 * @see java.io.Reader#close
	 */
	public void close() throws IOException
	{
		fDocument = null;
	}

	/*
	 * @see java.io.Reader#read
	 */
	public int read() throws IOException
	{
		try
		{
			return (fForward ? readForwards() : readBackwards());
		}
		catch (BadLocationException ex)
		{
			J2EEPlugin.log(ex);
			throw new IOException(ex.getMessage());
		}
	}

	private void gotoCommentEnd() throws BadLocationException
	{
		while (fOffset < fEnd)
		{
			char current = fDocument.getChar(fOffset++);
			if ((current == '*') && (fOffset < fEnd)
					&& (fDocument.getChar(fOffset) == '/'))
			{
				fOffset++;
				return;
			}
		}
	}

	/**
	 * Called with fOffset just after the opening quote. A backslash skips the next character, so
	 * an escaped quote does not end the string. Leaves fOffset just past the closing quote, or at
	 * fEnd.
	 */
	private void gotoStringEnd(char string) throws BadLocationException
	{
		while (fOffset < fEnd)
		{
			char current = fDocument.getChar(fOffset++);
			if (current == '\\')
			{
				++fOffset;
				continue;
			}
			else if (current == string)
			{
				return;
			}
		}
	}

	/**
	 * Moves fOffset to the first character of the next line, dropping a // comment together with
	 * its line delimiter.
	 */
	private void gotoLineEnd() throws BadLocationException
	{
		int line = fDocument.getLineOfOffset(fOffset);
		fOffset = fDocument.getLineOffset(line + 1);
	}

	private int readForwards() throws BadLocationException
	{
		// Looping lets a skipped comment or string be followed at once by the next real character.
		do
		{
			if (fOffset >= fEnd)
			{
				return EOF;
			}
			char current = fDocument.getChar(fOffset++);
			switch (current)
			{
			case '%':
				if (fOffset < fEnd)
				{
					// "%>" is consumed and reported as EOF, so getOffset then gives the position
					// of its '>'.
					if (fDocument.getChar(fOffset) == '>')
					{
						fOffset++;
						return EOF;
					}
					return current;
				}
				return current;
			case '/':
				if (fSkipComments)
				{
					if (fOffset < fEnd)
					{
						char next = fDocument.getChar(fOffset);
						if (next == '*')
						{
							++fOffset;
							gotoCommentEnd();
							break;
						}
						else if (next == '/')
						{
							gotoLineEnd();
							break;
						}
					}
				}
				return current;
			case '"':
			case '\'':
				if (fSkipStrings)
				{
					gotoStringEnd(current);
					break;
				}
				return current;
			default:
				return current;
			}
		} while (true);
	}

	/**
	 * Runs before every backward read, whether or not comments are skipped. When reading steps
	 * onto a line earlier than the cached one, it scans that line from the current position toward
	 * its start. At the first "//" found, which is the rightmost one before the current position,
	 * it moves fOffset onto that pair's first slash, passing over the comment text after it. Each
	 * line is scanned once, because the cache then holds it.
	 */
	private void handleSingleLineComment() throws BadLocationException
	{
		int line = fDocument.getLineOfOffset(fOffset);
		if (line < fCachedLineNumber)
		{
			fCachedLineNumber = line;
			fCachedLineOffset = fDocument.getLineOffset(line);
			/* skip back to the start of a single line comment on this line */
			int i = fOffset;
			while (fCachedLineOffset < i)
			{
				char current = fDocument.getChar(i--);
				if (current == '/' && fCachedLineOffset <= i
						&& fDocument.getChar(i) == '/')
				{
					fOffset = i;
					break;
				}
			}
		}
	}

	private void gotoCommentStart() throws BadLocationException
	{
		while (fOffset > 0)
		{
			char current = fDocument.getChar(fOffset--);
			if ((current == '*') && (fOffset >= 0)
					&& (fDocument.getChar(fOffset) == '/'))
				return;
		}
	}

	/**
	 * Called with fOffset on the character before the closing quote; steps back to the opening
	 * quote, passing any quote preceded by a backslash, and leaves fOffset on it.
	 */
	private void gotoStringStart(char string) throws BadLocationException
	{
		while (fOffset > 0)
		{
			char current = fDocument.getChar(fOffset);
			if (current == string)
			{
				if ((fOffset >= 0) && (fDocument.getChar(fOffset - 1) == '\\'))
				{
					--fOffset;
					continue;
				}
				return;
			}
			--fOffset;
		}
	}

	private int readBackwards() throws BadLocationException
	{
		do
		{
			if (fOffset <= 0)
				return EOF;
			// Decrementing before the read keeps fOffset on the character just returned.
			--fOffset;
			handleSingleLineComment();
			char current = fDocument.getChar(fOffset);
			switch (current)
			{
			// A '%' preceded by '<' ends reading, leaving fOffset just before the '<'.
			case '%':
				if (fOffset > 0)
				{
					char previous = fDocument.getChar(fOffset - 1);
					if (previous == '<')
					{
						fOffset -= 2;
						return EOF;
					}
				}
				return current;
			// '=' and '!' are read before the '%' of "<%=" or "<%!", so the delimiter is
			// recognised here; all three characters are passed, leaving fOffset before the '<'.
			case '=':
			case '!':
				if (fOffset > 1)
				{
					char next = fDocument.getChar(fOffset - 1);
					char previous = fDocument.getChar(fOffset - 2);
					if (previous == '<' && next == '%')
					{
						fOffset -= 3;
						return EOF;
					}
				}
				return current;
			case '/':
				if (fSkipComments)
				{
					if ((fOffset > 1)
							&& (fDocument.getChar(fOffset - 1) == '*'))
					{
						fOffset -= 2;
						gotoCommentStart();
						break;
					}
				}
				return current;
			case '"':
			case '\'':
				if (fSkipStrings)
				{
					fOffset--;
					gotoStringStart(current);
					break;
				}
				return current;
			default:
				return current;
			}
		} while (true);
	}
}
