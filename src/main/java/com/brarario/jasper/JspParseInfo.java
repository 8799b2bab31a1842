package com.brarario.jasper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.jasper.compiler.Node;
import org.apache.jasper.compiler.PageInfo;

/**
 * What LombozJspC made of one JSP: its nodes and page info, the generated servlet source, and which
 * parts of that source came from which parts of the JSP (and of the files it includes).
 */
public class JspParseInfo {

	private String jspUri;

	private Node.Nodes nodes;

	private PageInfo pageInfo;

	private String javaCode;

	private String className;

	/** Regions of the Java source, in source order: {javaStart, javaEnd, jspStart, verbatim}. */
	private ArrayList regions = new ArrayList();

	private ArrayList regionFiles = new ArrayList();

	/** The text of the JSP and of each included file, by URI. */
	private Map sources = new HashMap();

	JspParseInfo(String jspUri, Node.Nodes nodes, PageInfo pageInfo) {
		this.jspUri = jspUri;
		this.nodes = nodes;
		this.pageInfo = pageInfo;
	}

	void setJavaCode(String javaCode, String className) {
		this.javaCode = javaCode;
		this.className = className;
	}

	void addSource(String uri, String text) {
		sources.put(uri, text);
	}

	/**
	 * Records that javaStart..javaEnd was generated for the JSP text of file at jspStart: copied
	 * from it character by character when verbatim, else generated for the element there.
	 */
	void addRegion(String file, int jspStart, int javaStart, int javaEnd, boolean verbatim) {
		regions.add(new int[] { javaStart, javaEnd, jspStart, verbatim ? 1 : 0 });
		regionFiles.add(file);
	}

	public String getJavaCode() {
		return javaCode;
	}

	public String getClassName() {
		return className;
	}

	public Node.Nodes getNodes() {
		return nodes;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	/**
	 * Maps a position in the JSP to the generated source. A position inside the code of a
	 * scripting element (its end included) maps into the copy of that code; any other maps to the
	 * end of the code copied last before it.
	 */
	public SourceRegion getJavaRegion(SourceRegion jsp) {
		int cursor = jsp.getCursor();
		int java = 0;
		for (int i = 0; i < regions.size(); i++) {
			int[] r = (int[]) regions.get(i);
			if (r[3] == 0 || !jspUri.equals(regionFiles.get(i)) || r[2] > cursor)
				continue;
			java = Math.min(r[1], r[0] + cursor - r[2]);
		}
		return region(javaCode, java);
	}

	/** The index of the last region starting at or before the Java offset; -1 if none. */
	private int regionAt(int javaOffset) {
		int found = -1;
		for (int i = 0; i < regions.size() && ((int[]) regions.get(i))[0] <= javaOffset; i++)
			found = i;
		return found;
	}

	/** The file (the JSP's URI or an included file's) the Java offset was generated from. */
	public String getJspFile(int javaOffset) {
		int i = regionAt(javaOffset);
		return i < 0 ? jspUri : (String) regionFiles.get(i);
	}

	/** Maps a position in the generated source back to its file (see getJspFile). */
	public SourceRegion getJspRegion(int javaOffset) {
		int i = regionAt(javaOffset);
		if (i < 0)
			return new SourceRegion(0, 0, 0);
		int[] r = (int[]) regions.get(i);
		int jsp = r[3] == 1 ? r[2] + Math.min(javaOffset, r[1]) - r[0] : r[2];
		return region((String) sources.get(regionFiles.get(i)), jsp);
	}

	/** Whether the Java offset lies in code copied from the JSP, rather than generated around it. */
	public boolean isJspCode(int javaOffset) {
		int i = regionAt(javaOffset);
		if (i < 0)
			return false;
		int[] r = (int[]) regions.get(i);
		return r[3] == 1 && javaOffset >= r[0] && javaOffset <= r[1];
	}

	private static SourceRegion region(String text, int offset) {
		int line = 0;
		int lineStart = 0;
		for (int i = 0; i < offset && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				line++;
				lineStart = i + 1;
			}
		}
		return new SourceRegion(line, offset - lineStart, offset);
	}
}
