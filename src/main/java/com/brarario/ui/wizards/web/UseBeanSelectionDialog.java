package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.core.Bean;

import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;

/**
 * Class chooser for the new-JSP wizard's jsp:useBean entries. getBean gives the entry; the
 * caller sets its class name from the chosen type.
 */
public class UseBeanSelectionDialog extends FilteredTypesSelectionDialog {
	public UseBeanSelectionDialog(Shell parent, IRunnableContext context, int elementKinds, IJavaSearchScope scope) {
		super(parent, false, context, scope, elementKinds);
	}

	/**
	 * The filtered dialog has a single list with no label of its own, so there is nothing to set.
	 */
	public void setUpperListLabel(String label) {
	}

	public Bean getBean() {
		return new Bean();
	}
}
