package com.brarario.jdt.j2ee.templates;

import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.xml.ServerDefinition;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * Creates a web module: WEB-INF with web.xml, classes, lib and the build files. The definition is
 * the module's root folder.
 */
public class WebCreater extends ModuleCreater {

	public WebCreater(Object definition, ServerDefinition defaultServer, Project project) {
		super(definition, defaultServer, project);
	}

	protected String getInfFolderName() {
		return "WEB-INF";
	}

	protected String getTemplateFolder() {
		return "web";
	}

	protected void createContents(IFolder inf) throws CoreException {
		createFolder(inf.getFolder("classes"));
		createFolder(inf.getFolder("lib"));
		IFile descriptor = inf.getFile("web.xml");
		if (!descriptor.exists())
			writeFile(descriptor, template("web.xml", getTemplateKeys()));
	}
}
