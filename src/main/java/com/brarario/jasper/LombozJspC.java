/*
 * Turns the text of one JSP into servlet source plus a JspParseInfo that maps between the two.
 * parse resets the per-call state, then read walks the JSP one element at a time through
 * JspNonXmlParser, inlining static includes recursively and feeding taglib directives to taglib
 * and page directive attributes into pageAttributes and importDirectives. generate then writes the
 * class from the collected elements in passes (imports, declarations, the _jspService body), and
 * region records each element's Java span in info as soon as it is written. uriBase is used as the
 * file-system prefix for includes, web.xml, WEB-INF TLDs and tag files, so it is set before parse.
 */
package com.brarario.jasper;

import com.brarario.jdt.j2ee.ui.editor.partitioner.JspNonXmlParser;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.jsp.tagext.FunctionInfo;
import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagFileInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.jasper.JasperException;
import org.apache.jasper.compiler.Mark;
import org.apache.jasper.compiler.Node;
import org.apache.jasper.compiler.PageInfo;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Translates a JSP, as text, to the Java source of its servlet, the way Jasper does for a
 * container, and keeps which Java came from which JSP text. Static includes are read from under the
 * web root; taglibs are read from their TLDs (web.xml mappings, the TLDs under WEB-INF and in the
 * jars of the classpath) or tag directories. Nothing is compiled.
 */
public class LombozJspC {

	/**
	 * File-system path of the web root, concatenated as a string with web paths that begin with
	 * '/', e.g. "/w" and "/inc/a.jsp" give "/w/inc/a.jsp".
	 */
	private String uriBase;

	/**
	 * Entries of the class path given to parse; findLibrary scans the ones ending in .jar for
	 * TLDs.
	 */
	private String[] classpath;

	/**
	 * Page info of the current parse: taglib adds libraries and prefix mappings to it, and it is
	 * handed to the JspParseInfo.
	 */
	private PageInfo pageInfo;

	/**
	 * Result of the current parse: read registers each file's text in it, and region adds the
	 * Java-to-JSP regions as generate writes.
	 */
	private JspParseInfo info;

	/** Page directive attributes; imports are kept as their directives. */
	private Map pageAttributes;

	/**
	 * Page directive nodes that carry an import attribute, in document order with included files'
	 * directives in place; generate turns each into import lines.
	 */
	private List importDirectives;

	public void setUriBase(String uriBase) {
		this.uriBase = uriBase;
	}

	/**
	 * Every field is replaced at the start, so one instance can parse JSPs one after another, but
	 * the fields are shared, so two parses must not overlap.
	 */
	public JspParseInfo parse(String jspUri, File jspFile, String classpath, String projectLocation, String jspCode) throws JasperException {
		// An empty class path gives a single empty entry, which findLibrary passes over because it
		// does not end in .jar.
		this.classpath = classpath.split(File.pathSeparator);
		pageInfo = new PageInfo();
		pageAttributes = new java.util.HashMap();
		importDirectives = new ArrayList();
		Node.Nodes nodes = new Node.Nodes(new Node.Root(new Mark(jspUri, 1, 1, 0), null, false));
		info = new JspParseInfo(jspUri, nodes, pageInfo);
		List elements = new ArrayList();
		// Collects every element into one flat list, each included file's elements spliced in just
		// before the include directive that names them.
		read(jspUri, jspCode, nodes, elements);
		// With no '/' in jspUri, lastIndexOf gives -1 and the whole URI is the name;
		// "/dir/index.jsp" gives "index.jsp" and then the class "index_jsp".
		String name = jspUri.substring(jspUri.lastIndexOf('/') + 1);
		String className = javaIdentifier(name);
		// Generation waits until the whole page, includes too, has been read, so page attributes
		// and imports from anywhere apply to the class header.
		info.setJavaCode(generate(className, elements), className);
		return info;
	}

	/** Parses a JSP or included file into elements (includes in place), taking in its directives. */
	private void read(String uri, String text, Node.Nodes nodes, List elements) throws JasperException {
		// The text is registered before parsing, so getJspRegion can turn offsets in this file
		// into lines.
		info.addSource(uri, text);
		JspReader reader = new JspReader(uri, text, 0, text.length());
		while (reader.hasMoreInput()) {
			// Only the first node of each parse is kept; the loop relies on the shared reader
			// having moved past that node before hasMoreInput is checked again.
			Node n = new JspNonXmlParser(reader, reader.mark()).parse().getBody().getNode(0);
			// nodes is null for included files, so their elements reach elements only and not the
			// node tree.
			if (nodes != null)
				nodes.add(n);
			// An include directive without a file attribute inlines nothing and is just kept as an
			// element.
			if (n instanceof Node.IncludeDirective && n.getAttributeValue("file") != null) {
				// Relative include paths resolve against the including file, so "/a/b.jsp"
				// including "c.jspf" reads "/a/c.jspf", and nested includes resolve against their
				// own folder.
				String included = resolve(uri, n.getAttributeValue("file"));
				File file = new File(uriBase + included);
				// A missing include stops the whole parse, with the directive's start mark in the
				// message.
				if (!file.isFile())
					throw new JasperException(n.getStart() + " File \"" + included + "\" not found");
				read(included, readText(file), null, elements);
			} else if (n instanceof Node.TaglibDirective) {
				// taglib swallows every failure, so a taglib directive never stops the parse.
				taglib(uri, n);
			} else if (n instanceof Node.PageDirective) {
				// Every attribute but import overwrites an earlier value of the same name, so the
				// last page directive wins; import keeps the whole directive node instead.
				for (Iterator i = n.getAttributes().entrySet().iterator(); i.hasNext();) {
					Map.Entry e = (Map.Entry) i.next();
					if ("import".equals(e.getKey()))
						importDirectives.add(n);
					else
						pageAttributes.put(e.getKey(), e.getValue());
				}
			}
			// Directives are kept in elements too; generate writes nothing for the kinds it does
			// not handle.
			elements.add(n);
		}
	}

	/**
	 * Each piece is recorded through region right after it is appended, so regions come out sorted
	 * by Java start, which regionAt in JspParseInfo relies on.
	 */
	private String generate(String className, List elements) {
		StringBuffer java = new StringBuffer("import javax.servlet.*;\nimport javax.servlet.http.*;\nimport javax.servlet.jsp.*;\n");
		for (Iterator i = importDirectives.iterator(); i.hasNext();) {
			Node n = (Node) i.next();
			// The import list splits on commas, e.g. "java.util.*, java.io.File" gives two trimmed
			// import lines, and one region covers all lines of the directive.
			String[] imports = n.getAttributeValue("import").split(",");
			int start = java.length();
			for (int j = 0; j < imports.length; j++)
				java.append("import ").append(imports[j].trim()).append(";\n");
			region(n, start, java, false);
		}
		// extends only replaces HttpServlet as the superclass; the class implements HttpJspPage
		// either way.
		String superClass = (String) pageAttributes.get("extends");
		java.append("\npublic final class ").append(className).append(" extends ")
			.append(superClass != null ? superClass : "javax.servlet.http.HttpServlet")
			.append(" implements javax.servlet.jsp.HttpJspPage {\n\nprivate static final long serialVersionUID = 1L;\n\n");
		for (Iterator i = elements.iterator(); i.hasNext();) {
			Node n = (Node) i.next();
			// Declarations become class members ahead of the methods, wherever they stand in the
			// page.
			if (n instanceof Node.Declaration) {
				int start = java.length();
				java.append(n.getText());
				// The region ends before the newline, so only the declaration's own characters
				// count as copied.
				region(n, start, java, true);
				java.append('\n');
			}
		}
		String errorPage = (String) pageAttributes.get("errorPage");
		String buffer = (String) pageAttributes.get("buffer");
		// Only the literal "false" turns the session off, which also leaves out the session
		// variable below.
		boolean session = !"false".equals(pageAttributes.get("session"));
		// Builds getPageContext from page attributes: buffer absent gives 8192, "none" gives 0,
		// otherwise its digits times 1024, e.g. "16kb" gives 16384; autoFlush is true unless
		// "false". The exception variable exists only when isErrorPage is "true", and contentType
		// defaults to ISO-8859-1 HTML.
		java.append("\npublic void jspInit() {\n}\n\npublic void jspDestroy() {\n}\n\n"
			+ "protected void service(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {\n"
			+ "_jspService(request, response);\n}\n\n"
			+ "public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {\n"
			+ "JspFactory _jspxFactory = JspFactory.getDefaultFactory();\n"
			+ "PageContext pageContext = _jspxFactory.getPageContext(this, request, response, ")
			.append(errorPage == null ? "null" : literal(errorPage)).append(", ").append(session).append(", ")
			.append(buffer == null ? 8192 : "none".equals(buffer) ? 0 : 1024 * Integer.parseInt(buffer.replaceAll("\\D", "")))
			.append(", ").append(!"false".equals(pageAttributes.get("autoFlush"))).append(");\n"
				+ "ServletContext application = pageContext.getServletContext();\n"
				+ "ServletConfig config = pageContext.getServletConfig();\n"
				+ (session ? "HttpSession session = pageContext.getSession();\n" : "")
				+ "JspWriter out = pageContext.getOut();\nObject page = this;\n"
				+ ("true".equals(pageAttributes.get("isErrorPage"))
					? "Throwable exception = (Throwable) request.getAttribute(\"javax.servlet.jsp.jspException\");\n" : "")
				+ "response.setContentType(")
			.append(literal(pageAttributes.containsKey("contentType") ? (String) pageAttributes.get("contentType") : "text/html; charset=ISO-8859-1"))
			.append(");\ntry {\n");
		// With isELIgnored "true", ${...} is written out as text instead of being evaluated.
		boolean elIgnored = "true".equals(pageAttributes.get("isELIgnored"));
		// Second pass over the same list, writing each element's code into the try block;
		// declarations were written in the first pass and are skipped here.
		for (Iterator i = elements.iterator(); i.hasNext();) {
			Node n = (Node) i.next();
			// start marks where this element's Java begins, for the region recorded after it.
			int start = java.length();
			if (n instanceof Node.Scriptlet) {
				java.append(n.getText());
				region(n, start, java, true);
				java.append('\n');
			} else if (n instanceof Node.Expression) {
				// An expression gives two regions: the out.print( wrapper maps to the element's
				// start, then the expression text maps character by character.
				java.append("out.print(");
				region(n, start, java, false);
				start = java.length();
				java.append(n.getText());
				region(n, start, java, true);
				java.append(");\n");
			} else if (n instanceof Node.TemplateText || n instanceof Node.ELExpression && elIgnored) {
				// The condition groups as TemplateText, or ELExpression together with elIgnored;
				// ignored EL is written back as its ${...} text.
				java.append("out.write(").append(literal(n instanceof Node.TemplateText ? n.getText() : "${" + n.getText() + "}")).append(");\n");
				region(n, start, java, false);
			} else if (n instanceof Node.ELExpression) {
				// EL is evaluated at run time through the page context's ExpressionEvaluator and
				// cast to String.
				java.append("out.write((String) pageContext.getExpressionEvaluator().evaluate(").append(literal("${" + n.getText() + "}"))
					.append(", String.class, pageContext.getVariableResolver(), null));\n");
				region(n, start, java, false);
			} else if (n instanceof Node.UseBean) {
				useBean(n, java);
				region(n, start, java, false);
			} else if (n instanceof Node.IncludeAction && n.getAttributeValue("page") != null) {
				// A request-time page value becomes code through value; an include or forward
				// without a page attribute writes nothing.
				java.append("pageContext.include(").append(value(n.getAttributeValue("page"))).append(");\n");
				region(n, start, java, false);
			} else if (n instanceof Node.ForwardAction && n.getAttributeValue("page") != null) {
				// Wrapping the return in if (true) keeps the statements written after it
				// reachable, so the generated source still compiles.
				java.append("if (true) {\npageContext.forward(").append(value(n.getAttributeValue("page"))).append(");\nreturn;\n}\n");
				region(n, start, java, false);
			}
		}
		// Any Throwable from the page body goes to handlePageException, and the page context is
		// released in the finally block.
		java.append("} catch (Throwable t) {\npageContext.handlePageException(t);\n} finally {\n"
			+ "_jspxFactory.releasePageContext(pageContext);\n}\n}\n}\n");
		return java.toString();
	}

	/**
	 * Spans javaStart to the current end of the buffer and takes the file and offset from the
	 * element's start mark, so included elements map to their own file.
	 */
	private void region(Node n, int javaStart, StringBuffer java, boolean verbatim) {
		info.addRegion(n.getStart().getFile(), n.getStart().getCursor(), javaStart, java.length(), verbatim);
	}

	/** A bean from its scope, made there when it is missing, as Jasper generates it. */
	private void useBean(Node n, StringBuffer java) {
		String id = n.getAttributeValue("id");
		String beanClass = n.getAttributeValue("class");
		// type falls back to class; without an id or either of them, the tag writes no code.
		String type = n.getAttributeValue("type") != null ? n.getAttributeValue("type") : beanClass;
		if (id == null || type == null)
			return;
		String scope = n.getAttributeValue("scope");
		// The scope becomes a PageContext constant, e.g. "session" gives
		// PageContext.SESSION_SCOPE, and no scope gives PAGE_SCOPE.
		scope = "PageContext." + (scope == null ? "page" : scope).toUpperCase() + "_SCOPE";
		java.append(type).append(' ').append(id).append(" = (").append(type).append(") pageContext.getAttribute(\"").append(id)
			.append("\", ").append(scope).append(");\nif (").append(id).append(" == null) {\n");
		// A missing bean is created from class, else through Beans.instantiate from beanName, else
		// the generated code throws InstantiationException.
		if (beanClass != null)
			java.append(id).append(" = new ").append(beanClass).append("();\n");
		else if (n.getAttributeValue("beanName") != null)
			java.append(id).append(" = (").append(type).append(") java.beans.Beans.instantiate(getClass().getClassLoader(), ")
				.append(value(n.getAttributeValue("beanName"))).append(");\n");
		else
			java.append("throw new InstantiationException(\"bean ").append(id).append(" not found within scope\");\n");
		// Storing happens inside the null check, so a bean already in the scope is kept.
		java.append("pageContext.setAttribute(\"").append(id).append("\", ").append(id).append(", ").append(scope).append(");\n}\n");
	}

	/** An attribute value as Java: the code of a request-time "<%= %>" value, else a string literal. */
	private static String value(String attribute) {
		String v = attribute.trim();
		// Only a value that is a single "<%= ... %>" after trimming is code, e.g. "<%= url %>"
		// gives " url "; any other value becomes a literal of its untrimmed text.
		return v.startsWith("<%=") && v.endsWith("%>") ? v.substring(3, v.length() - 2) : literal(attribute);
	}

	private static String literal(String text) {
		StringBuffer s = new StringBuffer("\"");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Escapes quote, backslash, newline, carriage return and tab; every other character is
			// copied as is.
			s.append(c == '"' ? "\\\"" : c == '\\' ? "\\\\" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : c == '\t' ? "\\t" : String.valueOf(c));
		}
		return s.append('"').toString();
	}

	/** Jasper's class name of a JSP file: "index.jsp" gives "index_jsp". */
	static String javaIdentifier(String name) {
		StringBuffer id = new StringBuffer();
		// An empty name or one whose first character cannot start an identifier gets a leading
		// '_', e.g. "1.jsp" gives "_1_jsp".
		if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0)))
			id.append('_');
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Dots become '_'; any other invalid character becomes "_x" and four hex digits, e.g.
			// '-' (0x2d) gives "_x002d", because OR-ing with 0x10000 yields five digits and the
			// first is dropped.
			if (Character.isJavaIdentifierPart(c))
				id.append(c);
			else if (c == '.')
				id.append('_');
			else
				id.append("_x").append(Integer.toHexString(0x10000 | c).substring(1));
		}
		return id.toString();
	}

	/** A path relative to the file of uri, or a path from the web root. */
	private static String resolve(String uri, String path) {
		// A relative path keeps uri's folder with its slash, e.g. "/a/b.jsp" and "c.tld" give
		// "/a/c.tld"; with no '/' in uri the path is returned unchanged.
		return path.startsWith("/") ? path : uri.substring(0, uri.lastIndexOf('/') + 1) + path;
	}

	private static String readText(File file) throws JasperException {
		try {
			// Decodes with the platform's default charset, 4096 characters at a time until read
			// reports the end.
			Reader in = new InputStreamReader(new FileInputStream(file));
			StringBuffer text = new StringBuffer();
			char[] buffer = new char[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				text.append(buffer, 0, n);
			in.close();
			return text.toString();
		} catch (Exception e) {
			// Any read failure becomes a JasperException carrying the file's path.
			throw new JasperException(file.getPath(), e);
		}
	}

	/**
	 * Adds the library of a taglib directive to the page info. A library that cannot be found is
	 * left out, so the rest of the page still translates.
	 */
	private void taglib(String uri, Node n) {
		String prefix = n.getAttributeValue("prefix");
		String libraryUri = n.getAttributeValue("uri");
		String tagdir = n.getAttributeValue("tagdir");
		TagLibraryInfo library = null;
		try {
			if (tagdir != null) {
				// A tag directory library is keyed by its tagdir path, which also serves as its
				// URI for the mapping below.
				library = new Library(prefix, libraryUri = tagdir, null);
				// Only direct .tag and .tagx files count, named without the extension, e.g.
				// "box.tag" gives tag "box"; a missing folder lists as null and gives an empty
				// library.
				File[] files = new File(uriBase + tagdir).listFiles();
				ArrayList tagFiles = new ArrayList();
				for (int i = 0; files != null && i < files.length; i++) {
					String name = files[i].getName();
					if (name.endsWith(".tag") || name.endsWith(".tagx")) {
						name = name.substring(0, name.lastIndexOf('.'));
						tagFiles.add(tagFile(name, tagdir + "/" + files[i].getName(), library));
					}
				}
				((Library) library).setTags(new ArrayList(), tagFiles);
			} else if (prefix != null && libraryUri != null) {
				// A uri directive needs both prefix and uri; otherwise library stays null and
				// nothing is added.
				library = findLibrary(prefix, libraryUri, uri);
			}
		} catch (Exception e) {
			// A failure reading web.xml, a TLD, a tag file or a jar leaves the prefix unmapped.
			library = null;
		}
		if (library != null) {
			// Registering under libraryUri and mapping the prefix to that same URI is what lets
			// tags with this prefix find the library.
			pageInfo.addTaglib(libraryUri, library);
			pageInfo.addPrefixMapping(prefix, libraryUri);
		}
	}

	/**
	 * The TLD of a taglib URI: mapped in web.xml, a path in the web application (a TLD, or a jar
	 * holding META-INF/taglib.tld), or the TLD under WEB-INF or in a jar that declares that URI.
	 */
	private TagLibraryInfo findLibrary(String prefix, String libraryUri, String pageUri) throws Exception {
		String location = null;
		File webXml = new File(uriBase + "/WEB-INF/web.xml");
		// web.xml mappings are checked first; when several taglib entries share the URI, the last
		// one wins.
		if (webXml.isFile()) {
			NodeList taglibs = parseXml(new FileInputStream(webXml)).getElementsByTagName("taglib");
			for (int i = 0; i < taglibs.getLength(); i++) {
				if (libraryUri.equals(text((Element) taglibs.item(i), "taglib-uri"))) {
					// A missing taglib-location gives the text "null", which names no file, so the
					// searches below still run.
					location = String.valueOf(text((Element) taglibs.item(i), "taglib-location"));
					// A taglib-location without a leading '/' is taken from under /WEB-INF/.
					location = location.startsWith("/") ? location : "/WEB-INF/" + location;
				}
			}
		}
		// A URI without ':' is taken as a path in the web application, relative to the page unless
		// it starts with '/'.
		if (location == null && libraryUri.indexOf(':') < 0)
			location = resolve(pageUri, libraryUri);
		if (location != null) {
			File file = new File(uriBase + location);
			// A jar location is read through its META-INF/taglib.tld; a location naming no file
			// falls through to the searches below.
			if (file.isFile() && location.endsWith(".jar"))
				return findLibrary(prefix, libraryUri, file, "META-INF/taglib.tld");
			if (file.isFile())
				return library(prefix, libraryUri, parseXml(new FileInputStream(file)));
		}
		// Next, every .tld below WEB-INF at any depth; the first whose uri element equals the URI
		// wins, in listing order.
		ArrayList tlds = new ArrayList();
		listTlds(new File(uriBase + "/WEB-INF"), tlds);
		for (Iterator i = tlds.iterator(); i.hasNext();) {
			Element tld = parseXml(new FileInputStream((File) i.next()));
			if (libraryUri.equals(text(tld, "uri")))
				return library(prefix, libraryUri, tld);
		}
		// Last, each existing jar on the class path, searched for a META-INF TLD declaring the
		// URI.
		for (int i = 0; i < classpath.length; i++) {
			if (classpath[i].endsWith(".jar") && new File(classpath[i]).isFile()) {
				TagLibraryInfo library = findLibrary(prefix, libraryUri, new File(classpath[i]), null);
				if (library != null)
					return library;
			}
		}
		// null here makes taglib add no library for the directive.
		return null;
	}

	/** The library of the named TLD in a jar, or of the jar's META-INF TLD that declares the URI. */
	private TagLibraryInfo findLibrary(String prefix, String libraryUri, File jar, String entryName) throws Exception {
		ZipFile zip = new ZipFile(jar);
		try {
			for (Enumeration e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				String name = entry.getName();
				// With entryName, only that exact entry counts and its TLD is used whatever its
				// uri; without it, any .tld under META-INF qualifies but must declare libraryUri.
				if (entryName != null ? name.equals(entryName) : name.startsWith("META-INF/") && name.endsWith(".tld")) {
					Element tld = parseXml(zip.getInputStream(entry));
					if (entryName != null || libraryUri.equals(text(tld, "uri")))
						return library(prefix, libraryUri, tld);
				}
			}
		} finally {
			// Closes the jar on every path, a return from inside the loop included.
			zip.close();
		}
		return null;
	}

	private static void listTlds(File folder, List tlds) {
		// listFiles gives null for a missing folder, which leaves the list unchanged; folders are
		// searched depth first.
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory())
				listTlds(files[i], tlds);
			else if (files[i].getName().endsWith(".tld"))
				tlds.add(files[i]);
		}
	}

	/** Reads a TLD (JSP 1.1 to 2.0 element names) into the JSP API's types. */
	private TagLibraryInfo library(String prefix, String libraryUri, Element tld) {
		// The constructor reads the TLD's header fields; the tags and tag files are attached after
		// the loop.
		Library library = new Library(prefix, libraryUri, tld);
		ArrayList tags = new ArrayList();
		ArrayList tagFiles = new ArrayList();
		// Only direct children of the root are read as tag and tag-file elements.
		for (org.w3c.dom.Node child = tld.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element))
				continue;
			Element tag = (Element) child;
			if (localName(tag).equals("tag")) {
				ArrayList attributes = new ArrayList();
				for (org.w3c.dom.Node a = tag.getFirstChild(); a != null; a = a.getNextSibling()) {
					if (a instanceof Element && localName((Element) a).equals("attribute"))
						attributes.add(new TagAttributeInfo(text((Element) a, "name"), isTrue(text((Element) a, "required")),
							text((Element) a, "type"), isTrue(text((Element) a, "rtexprvalue"))));
				}
				// Falls back to the JSP 1.1 names, such as bodycontent, tagclass and info; a
				// missing body content defaults to "JSP".
				String body = text(tag, "body-content", "bodycontent");
				tags.add(new TagInfo(text(tag, "name"), text(tag, "tag-class", "tagclass"), body == null ? "JSP" : body,
					text(tag, "description", "info"), library, null,
					(TagAttributeInfo[]) attributes.toArray(new TagAttributeInfo[attributes.size()]), text(tag, "display-name"), null, null,
					null));
			} else if (localName(tag).equals("tag-file")) {
				tagFiles.add(tagFile(text(tag, "name"), text(tag, "path"), library));
			}
		}
		library.setTags(tags, tagFiles);
		return library;
	}

	/** A tag file, with the attributes its attribute directives declare. */
	private TagFileInfo tagFile(String name, String path, TagLibraryInfo library) {
		ArrayList attributes = new ArrayList();
		File file = new File(uriBase + path);
		try {
			// A tag file that is not there reads as empty text, giving a tag with no attributes.
			String text = file.isFile() ? readText(file) : "";
			JspReader reader = new JspReader(path, text, 0, text.length());
			while (reader.hasMoreInput()) {
				// Parses the tag file element by element like read but keeps only attribute
				// directives; rtexprvalue is true unless "false", while a TLD attribute needs
				// "true" or "yes".
				Node n = new JspNonXmlParser(reader, reader.mark()).parse().getBody().getNode(0);
				if (n instanceof Node.AttributeDirective)
					attributes.add(new TagAttributeInfo(n.getAttributeValue("name"), isTrue(n.getAttributeValue("required")),
						n.getAttributeValue("type"), !"false".equals(n.getAttributeValue("rtexprvalue"))));
			}
		} catch (JasperException e) {
			// the attributes read so far
		}
		// A tag file's tag has no tag class, body content "scriptless" and its own name as display
		// name.
		TagInfo tag = new TagInfo(name, null, "scriptless", null, library, null,
			(TagAttributeInfo[]) attributes.toArray(new TagAttributeInfo[attributes.size()]), name, null, null, null);
		return new TagFileInfo(name, path, tag);
	}

	private static boolean isTrue(String value) {
		// Case-insensitive "true" or "yes"; null or any other value gives false.
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
	}

	private static Element parseXml(InputStream in) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// TLDs name their DTD by a URL; it is not fetched.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			// The stream is closed here on every path, so callers pass it freshly opened and do
			// not close it.
			in.close();
		}
	}

	private static String localName(Element e) {
		// Strips a namespace prefix, e.g. "tld:tag" gives "tag"; with no ':' indexOf is -1 and the
		// whole name is kept.
		return e.getNodeName().substring(e.getNodeName().indexOf(':') + 1);
	}

	/** The trimmed text of the first child element of one of the names, or null. */
	private static String text(Element parent, String name) {
		return text(parent, name, name);
	}

	private static String text(Element parent, String name, String oldName) {
		// Returns the first direct child carrying either name, so a TLD that mixes old and new
		// names yields whichever comes first.
		for (org.w3c.dom.Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (localName((Element) child).equals(name) || localName((Element) child).equals(oldName)))
				return child.getTextContent().trim();
		}
		return null;
	}

	/** The JSP API's tag library, filled in from a TLD or a tag directory. */
	static class Library extends TagLibraryInfo {
		Library(String prefix, String uri, Element tld) {
			super(prefix, uri);
			// An empty function array means the library offers no EL functions; with a null TLD,
			// as for a tag directory, the header fields stay unset.
			functions = new FunctionInfo[0];
			if (tld != null) {
				shortname = text(tld, "short-name", "shortname");
				tlibversion = text(tld, "tlib-version", "tlibversion");
				jspversion = text(tld, "jsp-version", "jspversion");
				urn = text(tld, "uri");
				info = text(tld, "description", "info");
			}
		}

		void setTags(List tagList, List tagFileList) {
			// Replaces the tag and tag file arrays with the lists' contents, in list order.
			tags = (TagInfo[]) tagList.toArray(new TagInfo[tagList.size()]);
			tagFiles = (TagFileInfo[]) tagFileList.toArray(new TagFileInfo[tagFileList.size()]);
		}
	}
}
