/*
 * Bare JFace dialog subclass adding only a protected parent-shell constructor.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class NewMethodDialog extends Dialog {
	protected NewMethodDialog(Shell parentShell) {
		super(parentShell);
	}
}
