/*
 * Checks three rules without any wizard. WebModuleDDHandler must add a servlet and its mapping to
 * an existing web.xml while keeping the prolog, comments and the element order of the 2.3 DTD.
 * JSPPage must emit only non-default settings in its page directive. The MimeTypes and Encoding
 * lists must contain JSPPage's defaults.
 */
package com.brarario.ui.wizards.web.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.core.Encoding;
import com.brarario.jdt.j2ee.core.JSPPage;
import com.brarario.jdt.j2ee.core.MimeTypes;
import com.brarario.ui.wizards.web.WebModuleDDHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

/** The rules under J15 and J16: web.xml rewriting, the page directive, the content-type and encoding lists. */
public class WebRulesTest {
	@Test
	public void webXmlRewriteKeepsContentAndDtdOrder() throws Exception {
		IProject project = Ui.javaProject("webRules");
		try {
			IFile file = project.getFile("web.xml");
			String doctype = "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n";
			// The file is split into head, ending with the existing servlet, and tail, from the
			// mappings on, so the expected output can be built by inserting into it.
			String head = "<web-app>\n  <!-- shop -->\n  <filter><filter-name>f</filter-name><filter-class>F</filter-class></filter>\n"
				+ "  <servlet><servlet-name>old</servlet-name><jsp-file>/a.jsp</jsp-file></servlet>\n";
			String tail = "  <servlet-mapping><servlet-name>old</servlet-name><url-pattern>/a</url-pattern></servlet-mapping>\n"
				+ "  <taglib><taglib-uri>t</taglib-uri><taglib-location>/t.tld</taglib-location></taglib>\n</web-app>\n";
			Ui.write(file, "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + doctype + head + tail);
			WebModuleDDHandler handler = new WebModuleDDHandler(file);
			// ServletDescription is an inner class, so it is created through the handler instance.
			WebModuleDDHandler.ServletDescription servlet = handler.new ServletDescription("s", "p.S", "/s");
			// The expected text shows that an empty description writes no element while a load
			// order of 0 is still written.
			servlet.description = "";
			servlet.loadOnStartUpOrder = 0;
			handler.addServlet(servlet);
			handler.addServletMapping(servlet);
			handler.write();
			String xml = Ui.read(file);
			String added = "  <servlet>\n    <servlet-name>s</servlet-name>\n    <servlet-class>p.S</servlet-class>\n"
				+ "    <load-on-startup>0</load-on-startup>\n  </servlet>\n";
			String mapping = "  <servlet-mapping>\n    <servlet-name>s</servlet-name>\n    <url-pattern>/s</url-pattern>\n  </servlet-mapping>\n";
			// DTD order places the new servlet after the existing servlet and the new mapping
			// after the existing mapping but before taglib.
			int taglib = tail.indexOf("  <taglib>");
			assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + doctype + head + added + tail.substring(0, taglib)
				+ mapping + tail.substring(taglib), xml);
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void pageDirectiveHoldsOnlyNonDefaultSettings() {
		// A page with default settings emits only language="java".
		assertTrue(new JSPPage().getContent().startsWith("<%@ page language=\"java\" %>\n<html>"));
		JSPPage page = new JSPPage();
		page.setSuperClass("a.Base");
		page.setBufferSize("16");
		page.setErrorPage("error.jsp");
		page.setSession(false);
		page.setThreadSafe(false);
		page.setAutoFlush(false);
		page.setEncoding("UTF-8");
		// An empty bean list adds no useBean lines, so html directly follows the directive.
		page.setUseBeans(Collections.EMPTY_LIST);
		// A bare buffer size gets kb appended ("16" becomes "16kb"), and the attributes appear in
		// this fixed order.
		assertTrue(page.getContent(), page.getContent().startsWith("<%@ page language=\"java\" extends=\"a.Base\" buffer=\"16kb\""
			+ " errorPage=\"error.jsp\" session=\"false\" isThreadSafe=\"false\" autoFlush=\"false\" pageEncoding=\"UTF-8\" %>\n<html>"));
		// "none" is written as given, without kb.
		page.setBufferSize("none");
		assertTrue(page.getContent().indexOf(" buffer=\"none\" ") > 0);
	}

	@Test
	public void contentTypeAndEncodingListsHoldTheDefaults() {
		List types = Arrays.asList(MimeTypes.getAllTypes());
		assertTrue(types.contains(JSPPage.DEFAULT_CONTENT_TYPE));
		assertTrue(types.contains("audio/mpeg") && types.contains("video/mpeg") && types.contains("model/vrml"));
		// A case-insensitive sort would put batch-SMTP first; the list must have EDI-X12 earlier.
		assertTrue(types.indexOf("application/EDI-X12") < types.indexOf("application/batch-SMTP"));
		assertTrue(Arrays.asList(Encoding.getEncodings()).contains(JSPPage.DEFAULT_ENCODING));
	}
}
