/*
 * Root J2EE preference page. It keeps three boolean flags in the plugin's preference store and
 * offers static readers so other code can query them without opening the page. createContents
 * builds check boxes for two of the flags from their stored values; performOk writes the boxes
 * back and performDefaults resets them to the values set by initDefaults. The hover flag is only
 * defaulted and read here. Each protected createLabeled* helper fills one row of a three-column
 * grid with a label and its control, for use by subclass pages.
 */
package com.brarario.jdt.j2ee.ui.preferences;

import com.brarario.jdt.j2ee.J2EEPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The root J2EE preference page. It holds the general J2EE settings and the labelled
 * field helpers shared by the pages beneath it.
 */
public class J2EEPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * These keys name the stored values. Renaming one makes values that users have already saved
	 * unreachable.
	 */
	public static final String HOVER_ENABLE = "HOVERENABLE";
	public static final String COMPILE_JSP = "COMPILEJSP";
	public static final String SERVER_RESTART = "SERVERRESTART";

	private Button fCompileJspButton;
	private Button fServerRestartButton;

	public J2EEPreferencePage() {
		super();
		setPreferenceStore(J2EEPlugin.getDefault().getPreferenceStore());
	}

	/**
	 * A store returns these defaults when no value is stored. This must run before the static
	 * readers are used; otherwise getBoolean returns false for all three keys.
	 */
	public static void initDefaults(IPreferenceStore store) {
		store.setDefault(COMPILE_JSP, true);
		store.setDefault(SERVER_RESTART, false);
		store.setDefault(HOVER_ENABLE, true);
	}

	/**
	 * The store is read on each call, so a value saved by performOk is seen at once.
	 */
	public static boolean isHoverEnabled() {
		return J2EEPlugin.getDefault().getPreferenceStore().getBoolean(HOVER_ENABLE);
	}

	public static boolean isCompileJspEnabled() {
		return J2EEPlugin.getDefault().getPreferenceStore().getBoolean(COMPILE_JSP);
	}

	public static boolean isServerRestartEnabled() {
		return J2EEPlugin.getDefault().getPreferenceStore().getBoolean(SERVER_RESTART);
	}

	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		IPreferenceStore store = getPreferenceStore();
		// The cast holds because createLabeledCheck returns a Button. The label takes column 1 and
		// the check box spans columns 2 and 3.
		fCompileJspButton = (Button) createLabeledCheck("Compile JSPs when they are saved", store.getBoolean(COMPILE_JSP), composite);
		fServerRestartButton = (Button) createLabeledCheck("Restart the server around a deployment", store.getBoolean(SERVER_RESTART), composite);
		return composite;
	}

	protected void performDefaults() {
		// The buttons are null when the page's contents were never created. Then nothing is reset
		// here, and performOk leaves the stored values as they are. Both buttons are created
		// together, so testing one is enough.
		if (fCompileJspButton != null) {
			fCompileJspButton.setSelection(getPreferenceStore().getDefaultBoolean(COMPILE_JSP));
			fServerRestartButton.setSelection(getPreferenceStore().getDefaultBoolean(SERVER_RESTART));
		}
		super.performDefaults();
	}

	/**
	 * Returning true lets the preference dialog close after the selections are written into the
	 * store.
	 */
	public boolean performOk() {
		if (fCompileJspButton != null) {
			getPreferenceStore().setValue(COMPILE_JSP, fCompileJspButton.getSelection());
			getPreferenceStore().setValue(SERVER_RESTART, fServerRestartButton.getSelection());
		}
		return true;
	}

	protected Control createLabeledText(String labelText, String text, Composite composite) {
		createLabel(labelText, composite);
		Text textField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning two columns fills the rest of the three-column row, so the next helper call
		// starts a new row.
		gridData.horizontalSpan = 2;
		textField.setLayoutData(gridData);
		// A null text becomes an empty string, because SWT Text.setText rejects null.
		textField.setText(text == null ? "" : text);
		return textField;
	}

	protected Control createLabeledCheck(String labelText, boolean state, Composite composite) {
		createLabel(labelText, composite);
		Button button = new Button(composite, SWT.CHECK);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		button.setLayoutData(gridData);
		button.setSelection(state);
		return button;
	}

	/**
	 * A path field opens a directory dialog; a file field, below, opens a file dialog.
	 */
	protected Control createLabeledPath(String labelText, String text, Composite composite) {
		return createBrowsedText(labelText, text, composite, true);
	}

	protected Control createLabeledFile(String labelText, String text, Composite composite) {
		return createBrowsedText(labelText, text, composite, false);
	}

	private void createLabel(String labelText, Composite composite) {
		Label label = new Label(composite, SWT.WRAP);
		label.setLayoutData(new GridData());
		label.setText(labelText);
	}

	/**
	 * A text field with a "..." button opening a directory or file dialog.
	 */
	private Text createBrowsedText(String labelText, String text, Composite composite, final boolean directory) {
		createLabel(labelText, composite);
		final Text textField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		// Unlike createLabeledText, the field takes only column 2, leaving column 3 for the "..."
		// button, so the row still uses all three columns.
		textField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textField.setText(text == null ? "" : text);

		Button button = new Button(composite, SWT.PUSH);
		button.setText("...");
		button.setLayoutData(new GridData());
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String result;
				if (directory) {
					DirectoryDialog dlg = new DirectoryDialog(getShell());
					// The dialog opens at the path currently in the field.
					dlg.setFilterPath(textField.getText());
					result = dlg.open();
				} else {
					FileDialog dlg = new FileDialog(getShell());
					dlg.setFileName(textField.getText());
					result = dlg.open();
				}
				// A cancelled dialog leaves the field unchanged.
				if (result != null) {
					textField.setText(result);
				}
			}
		});
		return textField;
	}
}
