/*
 * Checks that saving a JSP in a web module leaves problem markers on the right file and line, and
 * that those markers go away once the source is corrected. Each test takes the shared project from
 * WebFixture, writes a page or fragment under web, then reads its error markers back. Marked lines
 * count from 1, so a problem on a page's third line is expected at 3.
 */
package com.brarario.jasper.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.core.JspProblem;
import com.brarario.jdt.j2ee.core.LombozMarker;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;

import java.util.ArrayList;

import org.apache.jasper.JasperException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.junit.Test;

/** JSP problem markers made when a web module's JSP is saved (J20), and the line rules they rest on. */
public class JspProblemTest {

	@Test
	public void javaErrorIsMarkedAtItsJspLineUntilFixed() throws Exception {
		IProject p = WebFixture.project("jspproblems");
		IFile jsp = p.getFile("web/bad.jsp");
		WebFixture.write(jsp, "<html>\n<body>\n<% int x = \"a\"; %>\n</body></html>");
		IMarker[] errors = WebFixture.errors(jsp, false);
		assertEquals(1, errors.length);
		assertEquals(3, errors[0].getAttribute(IMarker.LINE_NUMBER, -1));
		// Greater than zero, so the message must have some text before "String".
		assertTrue(errors[0].getAttribute(IMarker.MESSAGE, "").indexOf("String") > 0);
		// the J2EE view's problem list reads the markers back
		WebModule module = (WebModule) Project.findProject(p).getModule(jsp);
		// Refreshed first so that the module's problem list holds the marker that was just made.
		module.refreshContainerProblems();
		LombozMarker problem = (LombozMarker) module.getProblems().get(0);
		assertEquals(jsp, problem.getFile());
		assertEquals(3, problem.getLineNo());
		// Rewriting the scriptlet with valid code must remove the earlier marker.
		WebFixture.write(jsp, "<html>\n<body>\n<% int x = 1; %>\n</body></html>");
		assertEquals(0, WebFixture.errors(jsp, true).length);
	}

	@Test
	public void jspIsReadInItsCharsetToItsEnd() throws Exception {
		IProject p = WebFixture.project("jspproblems");
		IFile jsp = p.getFile("web/utf8.jsp");
		// The page holds a non-ASCII character and a NUL between two elements; the declaration
		// after the NUL must still be translated with the character intact once the file's charset
		// is UTF-8.
		WebFixture.write(jsp, "<%-- \u00e9 --%>\0<% char c = '\u00e9'; %>");
		jsp.setCharset("UTF-8", null);
		WebModule module = (WebModule) Project.findProject(p).getModule(jsp);
		assertTrue(module.parseJSP(jsp).getJavaCode().indexOf("char c = '\u00e9';") > 0);
	}

	@Test
	public void classOfTheProjectsSourceFolderIsCompiledAgainst() throws Exception {
		IProject p = WebFixture.project("jspproblems");
		WebFixture.write(p.getFile("src/shop/CartBean.java"), "package shop;\npublic class CartBean { public int getCount() { return 3; } }");
		// The build compiles CartBean, so the JSP is compiled against a class of the project's own
		// sources.
		p.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		IFile jsp = p.getFile("web/beans.jsp");
		String page = "<%@ page language=\"java\" %>\n<jsp:useBean id=\"cart\" class=\"shop.CartBean\"/>\n<html><body>Items: <%= cart.%s() %></body></html>";
		WebFixture.write(jsp, page.replace("%s", "getCounts"));
		IMarker[] errors = WebFixture.errors(jsp, false);
		assertEquals(1, errors.length);
		assertEquals(3, errors[0].getAttribute(IMarker.LINE_NUMBER, -1));
		assertTrue(errors[0].getAttribute(IMarker.MESSAGE, "").indexOf("getCounts()") >= 0);
		WebFixture.write(jsp, page.replace("%s", "getCount"));
		assertEquals(0, WebFixture.errors(jsp, true).length);
	}

	@Test
	public void problemsOfIncludedCodeGoToTheIncludedFile() throws Exception {
		IProject p = WebFixture.project("jspproblems");
		IFile inc = p.getFile("web/sub/inc.jspf");
		WebFixture.write(inc, "<%\nundefined();\n%>");
		IFile jsp = p.getFile("web/sub/page.jsp");
		WebFixture.write(jsp, "<%@ page import=\"java.util.*\" %>\n<%@ include file=\"inc.jspf\" %>");
		IMarker[] errors = WebFixture.errors(inc, false);
		assertEquals(1, errors.length);
		assertEquals(2, errors[0].getAttribute(IMarker.LINE_NUMBER, -1));
		// the unused import is a warning on generated code, which is left out
		assertEquals(0, jsp.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length);
	}

	@Test
	public void translationErrorIsMarkedAtTheLineItsMessageNames() throws Exception {
		IProject p = WebFixture.project("jspproblems");
		IFile jsp = p.getFile("web/open.jsp");
		WebFixture.write(jsp, "a\nb\n<% open");
		IMarker[] errors = WebFixture.errors(jsp, false);
		assertEquals(1, errors.length);
		assertEquals(3, errors[0].getAttribute(IMarker.LINE_NUMBER, -1));
		assertEquals("JSP Parsing Error: Unterminated <% tag", errors[0].getAttribute(IMarker.MESSAGE, ""));
		ArrayList unplaced = JspProblem.createJspProblemMarker("JSP Parsing Error:", new JasperException("Broken"), jsp);
		assertEquals(1, ((LombozMarker) unplaced.get(0)).getLineNo());
		assertEquals("JSP Parsing Error: Broken", ((LombozMarker) unplaced.get(0)).getDetail());
	}
}
