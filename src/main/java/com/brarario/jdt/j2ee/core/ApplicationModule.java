/*
 * Models an EAR container whose descriptor is META-INF/application.xml, and builds the EarCreater
 * that writes its deploy build file. readDefinition parses application.xml into an EarDefinition,
 * loads the stored links file from the same folder into its link properties, and records where the
 * container sits in the project.
 */
package com.brarario.jdt.j2ee.core;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.templates.EarCreater;
import com.brarario.jdt.j2ee.templates.ModuleCreater;
import com.brarario.jdt.j2ee.ui.ear.ApplicationXMLConfiguration;
import com.brarario.jdt.xml.ConfigBuilder;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

/**
 * An EAR module: a folder holding META-INF/application.xml.
 */
public class ApplicationModule extends Module {
	public ApplicationModule(Project project, IFolder rootFolder) {
		super(project, rootFolder);
		// These superclass fields are what getDeploymentDescriptorFile combines, so they must be
		// set before any descriptor lookup.
		descriptorFileName = "application.xml";
		infFolderName = "META-INF";
	}

	public String toString() {
		return "EAR[" + getName() + "]";
	}

	/** The definition read from application.xml and the stored module links. */
	public Object getDefinition() {
		return readDefinition(getDeploymentDescriptorFile());
	}

	public ModuleCreater getModuleCreator() {
		// getDefinition re-reads application.xml on every call, and the default server passed
		// along is null when targets.xml names none.
		EarCreater creater = new EarCreater((EarDefinition) getDefinition(), getDefaultServerDefinition(), getProject());
		creater.setServers(getTargetServers());
		return creater;
	}

	/** Reads an EAR module's application.xml; its folder's parent is the base location. */
	public static EarDefinition readDefinition(IFile applicationXml) {
		// Starting from an empty definition means a failed parse still returns a non-null result
		// that gets a base location.
		EarDefinition definition = new EarDefinition();
		try {
			InputStream in = applicationXml.getContents(true);
			definition = (EarDefinition) ConfigBuilder.parse(in, new ApplicationXMLConfiguration());
			in.close();
			// The links file is looked up beside application.xml, inside META-INF.
			IFile links = applicationXml.getParent().getFile(new org.eclipse.core.runtime.Path(EarCreater.LINKS));
			if (links.exists()) {
				in = links.getContents(true);
				definition.getLinks().load(in);
				in.close();
			}
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
		// Two parents up from the descriptor, e.g. myEar/META-INF/application.xml gives the base
		// location myEar.
		definition.setBaseLocation(applicationXml.getParent().getParent().getProjectRelativePath());
		return definition;
	}
}
