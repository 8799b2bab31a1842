package com.brarario.jasper;

/**
 * A position in a JSP or in its generated Java source: line and column count from 0, the cursor is
 * the absolute offset.
 */
public class SourceRegion {

	private int line;

	private int column;

	private int cursor;

	public SourceRegion(int line, int column, int cursor) {
		this.line = line;
		this.column = column;
		this.cursor = cursor;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public int getCursor() {
		return cursor;
	}
}
