package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Edits a web module's web.xml: adds servlets and their mappings in the order the web-app DTD
 * requires, keeping everything already in the file, and writes it back.
 */
public class WebModuleDDHandler {
	/** Children of web-app in DTD order. */
	private static final List ORDER = Arrays.asList(new String[] { "icon", "display-name", "description",
		"distributable", "context-param", "filter", "filter-mapping", "listener", "servlet", "servlet-mapping",
		"session-config", "mime-mapping", "welcome-file-list", "error-page", "taglib", "resource-env-ref",
		"resource-ref", "security-constraint", "login-config", "security-role", "env-entry", "ejb-ref", "ejb-local-ref" });

	private File file;
	private Document doc;

	public WebModuleDDHandler(IFile webXml) {
		file = webXml.getLocation().toFile();
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The DTD is not fetched; the DOCTYPE itself is kept and written back.
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			doc = builder.parse(file);
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
	}

	public class ServletDescription {
		public String servletName, servletClass, mappingURL, description, displayName;
		/** Integer.MIN_VALUE leaves load-on-startup out. */
		public int loadOnStartUpOrder = Integer.MIN_VALUE;
		public Map initParams;

		public ServletDescription(String servletName, String servletClass, String mappingURL) {
			this.servletName = servletName;
			this.servletClass = servletClass;
			this.mappingURL = mappingURL;
		}
	}

	public void addServlet(ServletDescription servlet) {
		Element e = doc.createElement("servlet");
		add(e, "servlet-name", servlet.servletName, "\n    ");
		add(e, "display-name", servlet.displayName, "\n    ");
		add(e, "description", servlet.description, "\n    ");
		add(e, "servlet-class", servlet.servletClass, "\n    ");
		for (Iterator i = servlet.initParams == null ? null : servlet.initParams.entrySet().iterator(); i != null && i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			Element param = child(e, "init-param", "\n    ");
			// Both are required, so they are written even when empty.
			child(param, "param-name", "\n      ").appendChild(doc.createTextNode((String) entry.getKey()));
			child(param, "param-value", "\n      ").appendChild(doc.createTextNode((String) entry.getValue()));
			param.appendChild(doc.createTextNode("\n    "));
		}
		if (servlet.loadOnStartUpOrder != Integer.MIN_VALUE)
			add(e, "load-on-startup", String.valueOf(servlet.loadOnStartUpOrder), "\n    ");
		insert(e);
	}

	public void addServletMapping(ServletDescription servlet) {
		Element e = doc.createElement("servlet-mapping");
		add(e, "servlet-name", servlet.servletName, "\n    ");
		add(e, "url-pattern", servlet.mappingURL, "\n    ");
		insert(e);
	}

	/** Appends child name with the text after the indent; empty text leaves it out. */
	private void add(Element parent, String name, String text, String indent) {
		if (text != null && text.length() > 0)
			child(parent, name, indent).appendChild(doc.createTextNode(text));
	}

	private Element child(Element parent, String name, String indent) {
		Element child = doc.createElement(name);
		parent.appendChild(doc.createTextNode(indent));
		parent.appendChild(child);
		return child;
	}

	/** Puts e after the last web-app child that may precede it in the DTD. */
	private void insert(Element e) {
		e.appendChild(doc.createTextNode("\n  "));
		Element root = doc.getDocumentElement();
		int rank = ORDER.indexOf(e.getTagName());
		Node before = null;
		for (Node n = root.getFirstChild(); n != null && before == null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && ORDER.indexOf(n.getNodeName()) > rank)
				before = n;
		}
		if (before != null) {
			root.insertBefore(e, before);
			root.insertBefore(doc.createTextNode("\n  "), before);
			return;
		}
		// Appended after the last element, before the text that puts the closing tag on its own line.
		Node last = root.getLastChild();
		before = last != null && last.getNodeType() == Node.TEXT_NODE ? last : null;
		root.insertBefore(doc.createTextNode("\n  "), before);
		root.insertBefore(e, before);
	}

	public void write() throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		DocumentType type = doc.getDoctype();
		if (type != null) {
			if (type.getPublicId() != null)
				t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, type.getPublicId());
			if (type.getSystemId() != null)
				t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, type.getSystemId());
		}
		String encoding = doc.getXmlEncoding() == null ? "UTF-8" : doc.getXmlEncoding();
		t.setOutputProperty(OutputKeys.ENCODING, encoding);
		// The declaration is written here so that the DOCTYPE gets a line of its own.
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n").getBytes(encoding));
			t.transform(new DOMSource(doc), new StreamResult(out));
			out.write('\n');
		} finally {
			out.close();
		}
	}
}
