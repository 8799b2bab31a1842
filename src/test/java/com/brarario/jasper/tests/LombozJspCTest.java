/*
 * Runs LombozJspC on JSP text against a temporary web application that is written once before all
 * the tests: a TLD, a tag file, a web.xml mapping an older TLD, an include fragment and a jar
 * holding a TLD. Each call of parse uses a new translator over the same directories. The tests
 * check the generated servlet source, the mapping of positions between JSP and Java, and the tag
 * library data read from the TLDs.
 */
package com.brarario.jasper.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brarario.jasper.JspParseInfo;
import com.brarario.jasper.LombozJspC;
import com.brarario.jasper.SourceRegion;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

import org.apache.jasper.compiler.PageInfo;
import org.junit.BeforeClass;
import org.junit.Test;

/** The translation of a JSP to servlet source, its JSP-to-Java mapping and the TLD reading. */
public class LombozJspCTest {

	/**
	 * Set by writeWebApp, so write and parse can only be used after it has run.
	 */
	static File web;

	/**
	 * Declares the tag hello with one required and one optional attribute, plus the tag file box.
	 */
	static final String TLD = "<?xml version=\"1.0\"?>\n<!DOCTYPE taglib PUBLIC \"-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.2//EN\""
		+ " \"http://java.sun.com/dtd/web-jsptaglibrary_1_2.dtd\">\n<taglib><tlib-version>1.0</tlib-version><short-name>my</short-name>"
		+ "<uri>http://example.org/my</uri><tag><name>hello</name><tag-class>x.Hello</tag-class><body-content>empty</body-content>"
		+ "<attribute><name>name</name><required>true</required></attribute><attribute><name>color</name></attribute></tag>"
		+ "<tag-file><name>box</name><path>/WEB-INF/tags/box.tag</path></tag-file></taglib>";

	@BeforeClass
	public static void writeWebApp() throws Exception {
		web = Files.createTempDirectory("web").toFile();
		write("WEB-INF/my.tld", TLD);
		// The tag file declares a required attribute, which is read back through the tag-file
		// info.
		write("WEB-INF/tags/box.tag", "<%@ attribute name=\"title\" required=\"true\" %>${title}");
		// Maps the uri "old" to old.tld, which the taglib tests use with the prefix o.
		write("WEB-INF/web.xml", "<web-app><taglib><taglib-uri>old</taglib-uri><taglib-location>old.tld</taglib-location></taglib></web-app>");
		// Uses the older element names (shortname, tagclass, bodycontent), which must be read as
		// well.
		write("WEB-INF/old.tld", "<taglib><shortname>o</shortname><tag><name>t</name><tagclass>x.T</tagclass><bodycontent>JSP</bodycontent>"
			+ "<info>Old style</info></tag></taglib>");
		write("sub/inc.jspf", "<% int inc = 1; %>");
		// The TLD sits under META-INF in the jar, so the taglib is found through the jar and not
		// through web.xml.
		ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(web, "lib.jar")));
		jar.putNextEntry(new ZipEntry("META-INF/j.tld"));
		jar.write("<taglib><uri>urn:jar</uri><tag><name>j</name></tag></taglib>".getBytes());
		jar.close();
	}

	static void write(String path, String text) throws Exception {
		File file = new File(web, path);
		// Creates directories such as WEB-INF/tags and sub as needed.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	static JspParseInfo parse(String uri, String jsp) throws Exception {
		LombozJspC jspc = new LombozJspC();
		jspc.setUriBase(web.getPath());
		// The page text is passed in, so the JSP itself is never written to disk.
		return jspc.parse(uri, new File(web, uri), new File(web, "lib.jar").getPath(), web.getPath(), jsp);
	}

	@Test
	public void translatesEachElementKind() throws Exception {
		// One element of each kind; the space in the file name tests how the class name is made.
		JspParseInfo info = parse("/sub/my page.jsp", "<%@ page import=\"java.util.*, java.io.File\" session=\"false\" %>"
			+ "<%-- hidden --%><%! int count; %>Hi \"you\"\n<% count++; %><%= count %>${param.a}"
			+ "<jsp:useBean id=\"list\" class=\"java.util.ArrayList\" scope=\"request\"/><%@ include file=\"inc.jspf\" %>"
			+ "<jsp:include page=\"<%= \"/a\" + count %>\"/><jsp:forward page=\"/b.jsp\"/>");
		String java = info.getJavaCode();
		// The space becomes _x0020 and ".jsp" becomes "_jsp".
		assertEquals("my_x0020page_jsp", info.getClassName());
		assertTrue(java.startsWith("import javax.servlet.*;"));
		assertTrue(java.contains("import java.util.*;\nimport java.io.File;\n"));
		assertTrue(java.contains("public final class my_x0020page_jsp extends javax.servlet.http.HttpServlet"));
		// The declaration is placed at class level, before the service method.
		assertTrue(java.indexOf(" int count; ") < java.indexOf("_jspService("));
		// Template text comes out as a Java string literal with its quotes and newline escaped.
		assertTrue(java.contains("out.write(\"Hi \\\"you\\\"\\n\");"));
		assertTrue(java.contains(" count++; \n"));
		assertTrue(java.contains("out.print( count );"));
		assertTrue(java.contains("evaluate(\"${param.a}\", String.class"));
		assertTrue(java.contains("java.util.ArrayList list = (java.util.ArrayList) pageContext.getAttribute(\"list\", PageContext.REQUEST_SCOPE);"));
		assertTrue(java.contains("list = new java.util.ArrayList();"));
		assertTrue(java.contains(" int inc = 1; "));
		assertTrue(java.contains("pageContext.include( \"/a\" + count );"));
		assertTrue(java.contains("pageContext.forward(\"/b.jsp\");\nreturn;"));
		assertFalse(java.contains("hidden"));
		// session="false" leaves out the session variable.
		assertFalse(java.contains("HttpSession session"));
		// the nodes are the page's own: root, then directive, comment, declaration, text, ...
		assertEquals(12, info.getNodes().size());
		assertEquals("/sub/my page.jsp", info.getNodes().getRoot().getStart().getFile());
	}

	@Test
	public void mapsJspToJavaAndBack() throws Exception {
		String jsp = "<html>\n<% String s = request.getParameter(\"a\"); %>\n<%@ include file=\"inc.jspf\" %>\n<%= s.length() %>";
		JspParseInfo info = parse("/sub/index.jsp", jsp);
		String java = info.getJavaCode();
		int cursor = jsp.indexOf("getParameter");
		// The region ends at "getParameter" in the JSP, and the mapped cursor must point at the
		// same word in the Java, with its line equal to the number of newlines before that point.
		SourceRegion region = info.getJavaRegion(new SourceRegion(1, cursor - 7, cursor));
		assertTrue(java.startsWith("getParameter", region.getCursor()));
		assertEquals(java.substring(0, region.getCursor()).split("\n", -1).length - 1, region.getLine());
		// the end of a scripting element's code still maps into it, as code assist needs
		int end = jsp.indexOf("%>\n<%@");
		// end is the "%>" closing the scriptlet, which maps just after "; ", before the newline
		// the generator adds.
		assertEquals(java.indexOf("; \n") + 2, info.getJavaRegion(new SourceRegion(1, 0, end)).getCursor());

		int length = java.indexOf("s.length()");
		assertEquals(3, info.getJspRegion(length).getLine());
		// Lines and columns count from 0: the expression is on the fourth line, and after the four
		// characters "<%= " it starts at column 4.
		assertEquals(4, info.getJspRegion(length).getColumn());
		assertEquals("/sub/index.jsp", info.getJspFile(length));
		assertTrue(info.isJspCode(length));
		int inc = java.indexOf("inc = 1");
		assertEquals("/sub/inc.jspf", info.getJspFile(inc));
		// In the fragment, "<% int " is seven characters, so "inc" starts at column 7.
		assertEquals(7, info.getJspRegion(inc).getColumn());
		// code generated around an element maps to the element, but is not JSP code
		int print = java.indexOf("out.print(");
		// The generated print call maps to the start of the expression code, three characters
		// after "<%=".
		assertEquals(jsp.indexOf("<%=") + 3, info.getJspRegion(print).getCursor());
		assertFalse(info.isJspCode(print));
	}

	@Test
	public void readsTaglibsFromTheirTlds() throws Exception {
		JspParseInfo info = parse("/index.jsp", "<%@ taglib prefix=\"my\" uri=\"http://example.org/my\" %><%@ taglib prefix=\"o\" uri=\"old\" %>"
			+ "<%@ taglib prefix=\"j\" uri=\"urn:jar\" %><%@ taglib prefix=\"t\" tagdir=\"/WEB-INF/tags\" %>"
			+ "<%@ taglib prefix=\"x\" uri=\"urn:none\" %>");
		PageInfo page = info.getPageInfo();
		// Five directives, but urn:none has no TLD, so only four taglibs are registered and the
		// prefix x has no URI.
		assertEquals(4, page.getTaglibs().size());
		TagLibraryInfo my = page.getTaglib(page.getURI("my"));
		assertEquals("my", my.getPrefixString());
		assertEquals("my", my.getShortName());
		TagInfo hello = my.getTag("hello");
		assertEquals("x.Hello", hello.getTagClassName());
		assertEquals("empty", hello.getBodyContent());
		assertEquals(2, hello.getAttributes().length);
		// Attributes keep their TLD order, so the required name comes first.
		assertTrue(hello.getAttributes()[0].isRequired());
		assertFalse(hello.getAttributes()[1].isRequired());
		assertEquals("box", my.getTagFiles()[0].getName());
		assertEquals("title", my.getTagFiles()[0].getTagInfo().getAttributes()[0].getName());
		assertTrue(my.getTagFiles()[0].getTagInfo().getAttributes()[0].isRequired());

		TagInfo old = page.getTaglib("old").getTag("t");
		assertEquals("x.T", old.getTagClassName());
		assertEquals("Old style", old.getInfoString());
		assertNotNull(page.getTaglib("urn:jar").getTag("j"));
		// A tagdir taglib is keyed by its directory, and its tags come from the tag files there.
		assertEquals("box", page.getTaglib("/WEB-INF/tags").getTagFiles()[0].getTagInfo().getTagName());
		assertEquals(null, page.getURI("x"));
	}
}
