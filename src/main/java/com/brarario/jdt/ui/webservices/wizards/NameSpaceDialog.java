/*
 * An input dialog that adds a package name field beneath the namespace field. Every edit in either
 * field reruns the validation chain. A Namespace pairing the two texts is built only when no check
 * returns an error. The constructor ignores the title and message it is given and uses fixed ones.
 * getNamespace returns the last pair that passed, or null if none has passed yet.
 */
package com.brarario.jdt.ui.webservices.wizards;

import com.brarario.jdt.j2ee.core.axis.Namespace;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NameSpaceDialog extends InputDialog{
	private Text packageText;
	private Namespace namespace;
	public NameSpaceDialog(Shell parentShell, String dialogTitle,
			String dialogMessage, String initialValue,
			IInputValidator validator) {
		// The dialogTitle and dialogMessage arguments are ignored; only initialValue and validator
		// are passed on.
		super(parentShell, "Namespace mapping", "Namespace", initialValue,validator);		
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);		
		TextModifyListener listener = new TextModifyListener();
		// The same listener is attached to both fields, so a change in either one revalidates the
		// pair.
		getText().addModifyListener(listener);
		// The label and field are added to the base dialog area, below the namespace field.
		new Label(area,SWT.NONE).setText("Package name");
		packageText = new Text(area,SWT.BORDER);
		packageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		packageText.addModifyListener(listener);
		return area;
	}
	private class TextModifyListener implements ModifyListener{
		public void modifyText(ModifyEvent e) {			
			validate();			
		}
	}
	/**
	 * The namespace is checked first, then by the caller's validator, and the package only when the
	 * namespace is valid, so at most one message shows.
	 */
	private void validate(){
		String error = validateNamespace();
		if(error == null && getValidator() != null)
			error = getValidator().isValid(getText().getText());
		
		if(error == null)
			error = validatePackage();
		
		setErrorMessage(error);
		// On an error the previously built Namespace is kept rather than cleared.
		if(error == null)
			namespace = new Namespace(getText().getText(), packageText.getText());
		
		
	}
	private String validatePackage(){
		IStatus status = JavaConventions.validatePackageName(packageText.getText());
		// Any severity other than OK, including a warning, is turned into an error message.
		if(status.getSeverity() == IStatus.OK)
			return null;		
		return status.getMessage();
	}
	private String validateNamespace(){
		String error = null;
		String namespace = getText().getText();
		// Text made only of spaces passes this check, because only the length is tested.
		if(namespace==null || namespace.length()<1){
			error = "Namespace can not be empty";
		}		
		return error;
	}
	public Namespace getNamespace(){
		return this.namespace;
	}
}
