/*
 * Shows the workspace's Java projects in a single-selection list and hands back the chosen one;
 * the page only becomes complete once a row is selected. createControl fills the projects array
 * and the list rows in the same order, so a list index is also an index into the array that
 * getSelectedProject reads. getSelectedProject returns null until createControl has run and a row
 * is picked.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Lets the user choose the open Java project that receives the modules.
 */
public class WizardProjectPage extends WizardPage {
	/**
	 * Starts empty so that a failed lookup still leaves a loop bound of zero and an empty list.
	 */
	private IJavaProject[] projects = new IJavaProject[0];
	private List list;

	public WizardProjectPage() {
		super("Project selection");
		setTitle("Project selection");
		setDescription("Choose the Java project that receives the modules");
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		new Label(composite, SWT.NONE).setText("Java projects:");
		list = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		try {
			// On a JavaModelException the array stays empty, so the page shows no projects and
			// cannot complete.
			projects = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects();
		} catch (JavaModelException e) {
			J2EEPlugin.log(e);
		}
		// Rows are added in array order, because getSelectedProject relies on row i naming
		// projects[i].
		for (int i = 0; i < projects.length; i++)
			list.add(projects[i].getElementName());
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Rechecked on each selection event, so completeness follows the current row.
				setPageComplete(getSelectedProject() != null);
			}
		});
		setControl(composite);
	}

	public IJavaProject getSelectedProject() {
		// List is null before createControl, and the selection index is -1 while no row is chosen.
		if (list == null || list.getSelectionIndex() < 0)
			return null;
		return projects[list.getSelectionIndex()];
	}
}
