package com.brarario.jdt.j2ee.ui.wizards;

import org.eclipse.jdt.core.IJavaProject;

/**
 * A wizard whose module pages create containers in one Java project.
 */
public interface IModuleWizard {
	public IJavaProject getProjectContainer();
}
