/*
 * Stand-in for Apache Jasper's org.apache.jasper.compiler.Mark (a position in a JSP source), written
 * from this plug-in's callers. Lines and columns count from 1, the cursor is the absolute offset.
 */
package org.apache.jasper.compiler;

public final class Mark {

	private String file;
	private int line;
	private int col;
	private int cursor;

	public Mark(String file, int line, int col) {
		this(file, line, col, 0);
	}

	public Mark(String file, int line, int col, int cursor) {
		this.file = file;
		this.line = line;
		this.col = col;
		this.cursor = cursor;
	}

	public String getFile() {
		return file;
	}

	public int getCursor() {
		return cursor;
	}

	/** Jasper's message form "file(line,col)". */
	public String toString() {
		return file + "(" + line + "," + col + ")";
	}
}
