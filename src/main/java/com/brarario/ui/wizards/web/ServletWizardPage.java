/*
 * Wizard page for a new class whose superclass is preset to HttpServlet; the generated type is
 * filled with servlet method stubs. init must run with the workbench selection before the page is
 * used: it seeds the container, package and type fields, then computes the first status. Every
 * field edit goes through handleFieldChanged, which merges the page's six status fields into the
 * one shown. The base class calls createTypeMembers when it generates the type, and this adds the
 * imports and the stub methods.
 */
package com.brarario.ui.wizards.web;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * First page of the servlet wizard: a new class extending javax.servlet.http.HttpServlet, with
 * stubs of the servlet methods.
 */
public class ServletWizardPage extends NewTypeWizardPage {
	public ServletWizardPage(boolean isClass, String pageName) {
		super(isClass, pageName);
		setTitle("Create a new Servlet");
		setDescription("Create a new servlet class");
	}

	public void init(IStructuredSelection selection) {
		IJavaElement jelem = getInitialJavaElement(selection);
		initContainerPage(jelem);
		initTypePage(jelem);
		// The second argument leaves the superclass field editable, so the user may still change
		// it.
		setSuperClass("javax.servlet.http.HttpServlet", true);
		// Without this first update the page would keep no status until a field changed.
		doStatusUpdate();
	}

	private void doStatusUpdate() {
		// The most severe status wins, so an error in the type name outranks a warning on the
		// superclass.
		updateStatus(StatusUtil.getMostSevere(new org.eclipse.core.runtime.IStatus[] {
			fContainerStatus, fPackageStatus, fTypeNameStatus, fModifierStatus, fSuperClassStatus, fSuperInterfacesStatus }));
	}

	protected void handleFieldChanged(String fieldName) {
		// The base class recomputes the status fields first, so the merge below sees the new
		// values.
		super.handleFieldChanged(fieldName);
		doStatusUpdate();
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		// Each create*Controls call spreads its row over this many columns, so the count must
		// match the layout's.
		int nColumns = 4;
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);
		createContainerControls(composite, nColumns);
		createPackageControls(composite, nColumns);
		createSeparator(composite, nColumns);
		createTypeNameControls(composite, nColumns);
		createModifierControls(composite, nColumns);
		createSuperClassControls(composite, nColumns);
		createSuperInterfacesControls(composite, nColumns);
		setControl(composite);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus is only requested when the page is shown, not when it is hidden.
		if (visible)
			setFocus();
	}

	protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitor) throws CoreException {
		imports.addImport("java.io.IOException");
		imports.addImport("javax.servlet.ServletConfig");
		imports.addImport("javax.servlet.ServletException");
		imports.addImport("javax.servlet.http.HttpServletRequest");
		imports.addImport("javax.servlet.http.HttpServletResponse");
		// Each string is a complete method source; the simple type names in it resolve through the
		// imports added above, and doPost hands its requests to doGet.
		String[] methods = {
			"public void init(ServletConfig config) throws ServletException {\n\tsuper.init(config);\n}",
			"protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {\n}",
			"protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {\n\tdoGet(request, response);\n}",
			"public void destroy() {\n}" };
		// With a null sibling each method goes to the end of the type, so the stubs keep the order
		// of the array.
		for (int i = 0; i < methods.length; i++)
			type.createMethod(methods[i] + "\n", null, false, monitor);
	}
}
