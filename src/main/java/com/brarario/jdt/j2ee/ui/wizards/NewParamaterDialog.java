/*
 * Appends "type name" rows to a table supplied by the caller. The name field is validated as a
 * Java identifier on every edit; the result enables or disables Add and shows the validator's
 * message. The type combo offers void and the eight primitives, or takes a fully qualified name
 * chosen from a workspace type search. Add maps to OK but writes a row without closing, so several
 * parameters can be entered in a row, while Finish maps to Cancel and closes the dialog.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class NewParamaterDialog extends Dialog {
	/**
	 * The static block copies these into primitivesList in the same order, and the type combo is
	 * filled from that list after "void".
	 */
	public static String[] primitives = { "boolean", "byte", "char", "short", "int", "long", "float", "double" };
	public static List primitivesList = new ArrayList();
	static {
		for(int i = 0; i < primitives.length; i++)
			primitivesList.add(primitives[i]);
	}
	private Text name = null;
	private Combo type = null;
	private Label messageLine = null;
	private Button add = null;
	private Button close = null;
	private Table parameters = null;
	/**
	 * The table belongs to the caller; okPressed adds rows to it directly.
	 */
	protected NewParamaterDialog(Shell parentShell, Table parameters) {
		super(parentShell);
		this.parameters = parameters;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// With OK_ID, Add runs okPressed and, as the default button, also fires on Enter. With
		// CANCEL_ID, the Finish button closes the dialog.
		add = createButton(parent, IDialogConstants.OK_ID, "Add", true);
		// Disabled until the name field holds a valid identifier.
		add.setEnabled(false);
		close = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.FINISH_LABEL, false);
	}
	
	protected Control createDialogArea(Composite p) {
		Composite parent = (Composite)super.createDialogArea(p);
		// Three columns: the name row is a label plus a field spanning two; the type row is a
		// label, the combo and the Browse button; the message line spans all three.
		int numColumns = 3;
		((GridLayout)parent.getLayout()).numColumns = numColumns;

		Label label = new Label(parent, SWT.NONE);
		label.setText("Name : ");
		
		name = new Text(parent, SWT.BORDER);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = numColumns - 1;
		name.setLayoutData(gd);

		name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// For example, "count" validates and enables Add, while "2count" fails, disables
				// it and shows the reason; messageLine is created later in this method, but before
				// the user can type.
				IStatus status = JavaConventions.validateIdentifier(name.getText());
				if(status.isOK())
					add.setEnabled(true);
				else
					add.setEnabled(false);
				messageLine.setText(status.getMessage());
			}
		});

		label = new Label(parent, SWT.NONE);
		label.setText("Type : ");
		type = new Combo(parent, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = numColumns - 2;
		gd.widthHint = convertHorizontalDLUsToPixels(150);
		type.setLayoutData(gd);
		type.add("void");
		for(Iterator i = primitivesList.iterator(); i.hasNext(); )
			type.add((String)i.next());
		
		Button button = new Button(parent, SWT.NONE);
		button.setText("Browse");
		SelectionListener listener = new SelectionListener() {		
			private void doEvent(SelectionEvent event) {
				Shell shell = getShell();
				// Searches every project in the workspace, allowing a single selection of one
				// class or interface.
				IJavaSearchScope scope = SearchEngine.createWorkspaceScope();
				ProgressMonitorDialog monitor = new ProgressMonitorDialog(shell);
				// search classes and interfaces
				FilteredTypesSelectionDialog dialog = new FilteredTypesSelectionDialog(shell, false, monitor,
                                                             scope, IJavaSearchConstants.CLASS_AND_INTERFACE);
				dialog.setTitle("Select Type");
				dialog.setMessage("Select Type");
				// On any result other than OK the type text is left unchanged.
				if (dialog.open() != Window.OK) {
					return;
				}
				// Single selection means the OK result holds exactly one element, the chosen
				// IType.
				IType type = (IType)dialog.getResult()[0];
				NewParamaterDialog.this.type.setText(type.getFullyQualifiedName());
			}
			
			public void widgetSelected(SelectionEvent event) {
				doEvent(event);
			}
			public void widgetDefaultSelected(SelectionEvent event) {
				doEvent(event);
			}
		};
		button.addSelectionListener(listener);

		messageLine = new Label(parent, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = numColumns;
		messageLine.setLayoutData(gd);
		messageLine.setText("");
		
		return parent;		
	}
	
	/**
	 * super.okPressed is not called, so the dialog stays open after each Add; for example, type
	 * "int" and name "count" add the row "int count", with the type text used exactly as it stands
	 * in the combo.
	 */
	protected void okPressed() {
		try {
			String row = type.getText();
			row += " " + name.getText();
			messageLine.setText("");
			TableItem item = new TableItem(parameters, SWT.NONE);
			item.setText(row);
		} catch(Exception e) {
			J2EEPlugin.log(e);
		}
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Add Parameters");
	}
}
