package com.brarario.jdt.j2ee.ui.editor.partitioner;

import org.apache.jasper.compiler.Mark;

/**
 * Reads a JSP held in a string, from a start offset up to an end offset. Its marks carry the
 * absolute cursor besides line and column (both counted from 1).
 */
public class JspReader {

  private String file;

  private String text;

  private int cursor;

  private int end;

  // line and line start of lineAt, so counting lines goes on from the last mark
  private int lineAt = 0;

  private int line = 1;

  private int lineStart = 0;

  public JspReader(String text, int start, int end) {
    this("", text, start, end);
  }

  public JspReader(String file, String text, int start, int end) {
    this.file = file;
    this.text = text;
    this.cursor = start;
    this.end = end;
  }

  public boolean hasMoreInput() {
    return cursor < end;
  }

  public int getCursor() {
    return cursor;
  }

  public String getText() {
    return text;
  }

  public Mark mark() {
    if (cursor < lineAt) {
      lineAt = 0;
      line = 1;
      lineStart = 0;
    }
    for (; lineAt < cursor; lineAt++) {
      if (text.charAt(lineAt) == '\n') {
        line++;
        lineStart = lineAt + 1;
      }
    }
    return new Mark(file, line, cursor - lineStart + 1, cursor);
  }

  /** The character at the cursor, or -1 at the end. */
  public int peekChar() {
    return peekChar(0);
  }

  public int peekChar(int ahead) {
    return cursor + ahead < end ? text.charAt(cursor + ahead) : -1;
  }

  public int nextChar() {
    return hasMoreInput() ? text.charAt(cursor++) : -1;
  }

  /** Whether the input at the cursor starts with s; if so the cursor moves past it. */
  public boolean matches(String s) {
    if (!lookingAt(s))
      return false;
    cursor += s.length();
    return true;
  }

  public boolean lookingAt(String s) {
    return cursor + s.length() <= end && text.startsWith(s, cursor);
  }

  public void skipSpaces() {
    while (hasMoreInput() && Character.isWhitespace(text.charAt(cursor)))
      cursor++;
  }

  /**
   * Moves the cursor past the next occurrence of limit and returns the offset where limit begins,
   * or -1 (cursor at the end) if it does not occur.
   */
  public int skipUntil(String limit) {
    int i = text.indexOf(limit, cursor);
    if (i < 0 || i + limit.length() > end) {
      cursor = end;
      return -1;
    }
    cursor = i + limit.length();
    return i;
  }

  /** Name characters: letters, digits, '_', '-', '.'. Returns "" if none is at the cursor. */
  public String parseName() {
    int start = cursor;
    while (hasMoreInput()) {
      char c = text.charAt(cursor);
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.')
        break;
      cursor++;
    }
    return text.substring(start, cursor);
  }

  public String getText(int from, int to) {
    return text.substring(from, to);
  }
}
