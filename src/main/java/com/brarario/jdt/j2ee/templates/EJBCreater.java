package com.brarario.jdt.j2ee.templates;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.xml.ServerDefinition;

import java.util.HashMap;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Creates an EJB container: META-INF with ejb-jar.xml (replaced by XDoclet's on generation), an
 * empty beans.xml, build.xml (XDoclet generation, packing and deploying the module's jar),
 * build.properties and targets.xml.
 */
public class EJBCreater extends ModuleCreater {
	public EJBCreater(Object definition, ServerDefinition defaultServer, Project project) {
		super(definition, defaultServer, project);
	}

	protected String getTemplateFolder() {
		return "ejb";
	}

	protected void createContents(IFolder inf) throws CoreException {
		HashMap keys = getTemplateKeys();
		keys.put("BEANS", "");
		if (!inf.getFile("ejb-jar.xml").exists())
			writeFile(inf.getFile("ejb-jar.xml"), template("ejb-jar.xml", keys));
		if (!inf.getFile("beans.xml").exists())
			writeFile(inf.getFile("beans.xml"), template("beans.xml", keys));
	}

	/** Adds CLASSES: the file-system folder of the project's compiled classes, packed into the jar. */
	protected HashMap getTemplateKeys() {
		HashMap keys = super.getTemplateKeys();
		try {
			IPath output = project.getJavaProject().getOutputLocation().removeFirstSegments(1);
			keys.put("CLASSES", project.getProject().getLocation().append(output).toString());
		} catch (JavaModelException e) {
			J2EEPlugin.log(e);
		}
		return keys;
	}
}
