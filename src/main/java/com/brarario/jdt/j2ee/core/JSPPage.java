package com.brarario.jdt.j2ee.core;

import java.util.Iterator;
import java.util.List;

/**
 * Content model of a new JSP: the page directive options and the useBean entries chosen in the
 * new-JSP wizard. getContent renders the initial file; only attributes that differ from the JSP
 * defaults are written.
 */
public class JSPPage {
	public static final String DEFAULT_CONTENT_TYPE = "text/html";
	public static final String DEFAULT_ENCODING = "ISO-8859-1";

	private boolean session = true, threadSafe = true, autoFlush = true, isErrorPage = false;
	private String bufferSize, contentType, encoding, errorPage, superClass;
	private List useBeans;

	public boolean isSession() { return session; }
	public boolean isThreadSafe() { return threadSafe; }
	public boolean isAutoFlush() { return autoFlush; }
	public boolean isErrorPage() { return isErrorPage; }
	public void setSession(boolean session) { this.session = session; }
	public void setThreadSafe(boolean threadSafe) { this.threadSafe = threadSafe; }
	public void setAutoFlush(boolean autoFlush) { this.autoFlush = autoFlush; }
	public void setIsErrorPage(boolean isErrorPage) { this.isErrorPage = isErrorPage; }
	public void setBufferSize(String bufferSize) { this.bufferSize = bufferSize; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public void setEncoding(String encoding) { this.encoding = encoding; }
	public void setErrorPage(String errorPage) { this.errorPage = errorPage; }
	public void setSuperClass(String superClass) { this.superClass = superClass; }
	public void setUseBeans(List useBeans) { this.useBeans = useBeans; }

	private static void attribute(StringBuffer buf, String name, String value) {
		if (value != null)
			buf.append(' ').append(name).append("=\"").append(value).append('"');
	}

	public String getContent() {
		StringBuffer buf = new StringBuffer("<%@ page language=\"java\"");
		attribute(buf, "extends", superClass);
		// The wizard takes a plain number of kilobytes; the directive wants "8kb" or "none".
		attribute(buf, "buffer", bufferSize == null || bufferSize.equals("none") ? bufferSize : bufferSize + "kb");
		attribute(buf, "errorPage", errorPage);
		attribute(buf, "isErrorPage", isErrorPage ? "true" : null);
		attribute(buf, "session", session ? null : "false");
		attribute(buf, "isThreadSafe", threadSafe ? null : "false");
		attribute(buf, "autoFlush", autoFlush ? null : "false");
		attribute(buf, "contentType", contentType);
		attribute(buf, "pageEncoding", encoding);
		buf.append(" %>\n");
		for (Iterator i = useBeans == null ? null : useBeans.iterator(); i != null && i.hasNext();) {
			String className = ((Bean) i.next()).getClassName();
			// The id is the simple class name with a lower-case first letter, e.g. a.b.CartBean -> cartBean.
			String id = className.substring(className.lastIndexOf('.') + 1);
			id = Character.toLowerCase(id.charAt(0)) + id.substring(1);
			buf.append("<jsp:useBean id=\"").append(id).append("\" class=\"").append(className).append("\"/>\n");
		}
		buf.append("<html>\n<head>\n<title>New JSP</title>\n</head>\n<body>\n\n</body>\n</html>\n");
		return buf.toString();
	}
}
