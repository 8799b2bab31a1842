package com.brarario.jdt.j2ee.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;

/**
 * In-memory model of an application.xml: the modules (types 0 web, 1 ejb, 2 java client), the
 * security roles (type 4) and the EAR's own element (type 3), plus the links from module URIs to
 * workspace modules and the project-relative folder that holds the EAR container.
 */
public class EarDefinition {
	/** Value keys per element type; they are also the labels of the editor's fields. */
	public static final String[][] fields = {
		{ "web-uri", "context-root" },
		{ "ejb-jar uri" },
		{ "application-client uri" },
		{ "display-name", "description" },
		{ "description", "role-name" } };

	private List modules = new ArrayList();
	private List roles = new ArrayList();
	private Element ear = newElement(3);
	private Properties links = new Properties();
	private IPath baseLocation;

	public class Element {
		private int type;
		private Map values = new HashMap();

		Element(int type) {
			this.type = type;
			for (int i = 0; i < fields[type].length; i++)
				values.put(fields[type][i], "");
		}
		public int getType() { return type; }
		public Map getValues() { return values; }
	}

	public Element newElement(int type) { return new Element(type); }
	public List getModules() { return modules; }
	public List getRoles() { return roles; }
	public Element getEarDefinition() { return ear; }
	public String getDisplayName() { return (String) ear.getValues().get("display-name"); }
	public Properties getLinks() { return links; }
	public IPath getBaseLocation() { return baseLocation; }
	public void setBaseLocation(IPath baseLocation) { this.baseLocation = baseLocation; }
}
