/*
 * Builds an EAR container from an EarDefinition. The display name, description, modules and
 * security roles are written as escaped XML text and substituted into the application.xml
 * template. The module-to-link table is saved beside it as a properties file. For the build file,
 * each web or EJB module whose link resolves to a folder with a location adds Ant tasks that place
 * it at build/ under its URI. Web links name a project folder, and EJB links name one of the
 * project's EJB containers.
 */
package com.brarario.jdt.j2ee.templates;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.xml.ServerDefinition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * Creates an EAR container under the definition's base location: META-INF with application.xml
 * (from the definition), the module links, build.xml (packs the linked web and EJB modules into the
 * EAR), build.properties and targets.xml.
 */
public class EarCreater extends ModuleCreater {
	/** The module URI to linked workspace module table, kept beside application.xml. */
	public static final String LINKS = "links.properties";

	public EarCreater(EarDefinition definition, ServerDefinition defaultServer, Project project) {
		super(definition, defaultServer, project);
	}

	/**
	 * The definition held by the superclass, cast back to its EAR type.
	 */
	public EarDefinition getEarDefinition() {
		return (EarDefinition) definition;
	}

	protected IFolder getRootFolder() {
		// The EAR's root is the project folder named by the definition's base location.
		return project.getProject().getFolder(getEarDefinition().getBaseLocation());
	}

	protected String getTemplateFolder() {
		return "ear";
	}

	protected void createContents(IFolder inf) throws CoreException {
		EarDefinition ear = getEarDefinition();
		StringBuffer xml = new StringBuffer();
		// Each value used here is cast to String, so a missing display-name or description fails
		// with an exception.
		Map values = ear.getEarDefinition().getValues();
		xml.append("\t<display-name>").append(escape(values.get("display-name"))).append("</display-name>\n");
		// An empty description is left out entirely.
		if (((String) values.get("description")).length() > 0)
			xml.append("\t<description>").append(escape(values.get("description"))).append("</description>\n");
		for (Iterator i = ear.getModules().iterator(); i.hasNext();) {
			EarDefinition.Element module = (EarDefinition.Element) i.next();
			values = module.getValues();
			xml.append("\t<module>\n");
			// Type 0 writes a web element with URI and context root. Type 1 writes an ejb element
			// and any other type a java element, each holding the value of that type's first field
			// name; an EJB module with URI x.jar gives <ejb>x.jar</ejb>.
			if (module.getType() == 0)
				xml.append("\t\t<web>\n\t\t\t<web-uri>").append(escape(values.get("web-uri")))
					.append("</web-uri>\n\t\t\t<context-root>").append(escape(values.get("context-root")))
					.append("</context-root>\n\t\t</web>\n");
			else
				xml.append(module.getType() == 1 ? "\t\t<ejb>" : "\t\t<java>")
					.append(escape(values.get(EarDefinition.fields[module.getType()][0])))
					.append(module.getType() == 1 ? "</ejb>\n" : "</java>\n");
			xml.append("\t</module>\n");
		}
		// Each role becomes a security-role element, and its description is optional as above.
		for (Iterator i = ear.getRoles().iterator(); i.hasNext();) {
			values = ((EarDefinition.Element) i.next()).getValues();
			xml.append("\t<security-role>\n");
			if (((String) values.get("description")).length() > 0)
				xml.append("\t\t<description>").append(escape(values.get("description"))).append("</description>\n");
			xml.append("\t\t<role-name>").append(escape(values.get("role-name"))).append("</role-name>\n\t</security-role>\n");
		}
		HashMap keys = new HashMap();
		// The buffer itself is stored; FileTemplate converts each value with String.valueOf when
		// substituting.
		keys.put("ELEMENTS", xml);
		writeFile(inf.getFile("application.xml"), template("application.xml", keys));
		ByteArrayOutputStream links = new ByteArrayOutputStream();
		try {
			// Saved in Properties format, so findLinkedRoot's lookups by URI can be read back from
			// the file.
			ear.getLinks().store(links, null);
		} catch (IOException e) {
			J2EEPlugin.log(e);
		}
		writeFile(inf.getFile(LINKS), links.toString());
	}

	/** Adds PACKAGE: one task per linked web or EJB module that packs it into build/&lt;uri&gt;. */
	protected HashMap getTemplateKeys() {
		HashMap keys = super.getTemplateKeys();
		StringBuffer tasks = new StringBuffer();
		for (Iterator i = getEarDefinition().getModules().iterator(); i.hasNext();) {
			EarDefinition.Element module = (EarDefinition.Element) i.next();
			// Types above 1 get no packing task.
			if (module.getType() > 1)
				continue;
			// The module's URI is also its key in the links table.
			String uri = (String) module.getValues().get(EarDefinition.fields[module.getType()][0]);
			IFolder root = findLinkedRoot(module.getType(), getEarDefinition().getLinks().getProperty(uri));
			// Unlinked modules and roots with no file-system location are skipped, so they are
			// left out of the build.
			if (root == null || root.getLocation() == null)
				continue;
			String location = escape(root.getLocation().toString());
			// A web module is jarred straight from its root folder, without the container's own
			// build files.
			if (module.getType() == 0)
				tasks.append("\t\t<jar destfile=\"build/").append(escape(uri)).append("\" basedir=\"").append(location)
					.append("\" excludes=\"WEB-INF/build.xml,WEB-INF/build.properties,WEB-INF/targets.xml\"/>\n");
			else
				// The EJB module's own build file packs its classes into its build/<name>.jar.
				tasks.append("\t\t<ant antfile=\"").append(location).append("/META-INF/build.xml\" target=\"package\" inheritAll=\"false\"/>\n")
					.append("\t\t<copy file=\"").append(location).append("/build/").append(escape(root.getName()))
					.append(".jar\" tofile=\"build/").append(escape(uri)).append("\"/>\n");
		}
		// PACKAGE is empty when no module qualifies.
		keys.put("PACKAGE", tasks);
		return keys;
	}

	/** A web link is the module root's project-relative path, an EJB link its folder name. */
	private IFolder findLinkedRoot(int type, String link) {
		// A missing or empty link means the module is unlinked.
		if (link == null || link.length() == 0)
			return null;
		if (type == 0)
			return project.getProject().getFolder(link);
		// The first EJB container whose name equals the link is used; with no match, the module is
		// skipped.
		for (Iterator i = project.getEjbContainers().iterator(); i.hasNext();) {
			Module module = (Module) i.next();
			if (module.getName().equals(link))
				return module.getRootFolder();
		}
		return null;
	}

	private static String escape(Object text) {
		// Ampersands are replaced first so the entities added afterwards are not escaped twice;
		// a<b&c becomes a&lt;b&amp;c. The cast fails for any non-String value.
		return ((String) text).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}
}
