/*
 * Collects the SQL settings of a CMP entity bean for the EJB wizard: a schema, a table, a
 * datasource and a list of persistent fields, each with a name, Java type, database column, SQL
 * type and key flag. Edits to the schema, table and datasource boxes go through
 * handleFieldChanged, which merges the text check and the field-list check into one status for the
 * wizard. Edits to the field inputs go through enableAddButton, which turns the Add button on or
 * off. Add, Remove and Make primary key change the shared fields list, then refreshList redraws
 * the table and the page is checked again. Type lookups use the package root and package of the
 * owning CreateEJBWizard's fPage, so the page only works inside that wizard, and createControl
 * must run before validation because it builds the widgets and the fields list.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A page in the CreateEJBWizard that asks for SQL information (if
 * the bean is a CMP entity)
 */
public class CreateCMPWizardPage extends NewElementWizardPage {
	/**
	 * Marks the key field's row in the table; it is freed in dispose because an SWT image holds an
	 * OS resource until disposed.
	 */
	private final Image fKeyIcon= Util.createImage("icons/key.gif", getClass());
	/**
	 * Field for sql table name
	 */
	private Text tableFieldText;
	/**
	 * Field for SQL datasource
	 */
	private Text datasourceFieldText;
	/**
	 * Field for SQL schema
	 */
	private Text schemaNameText;
	/**
	 * Field for persistent field name
	 */
	private Text fieldNameText;
	/**
	 * Field for persistent java type
	 */
	private StringButtonDialogField fieldTypeText;
	/**
	 * Field for persistent field name correponding column in db
	 */
	private Text fieldDBColText;
	/**
	 * Field for persistent field type in db
	 */
	private Text fieldDBTypeText;
	private Button addButton;
	private Button removeButton;
	private Button primaryKeyButton;
	// The table for holding fields
	private Table table;
    /**
     * Holds FieldDescriptor objects in the same order as the table rows, so a table selection
     * index is also a list index; it stays null until createControl runs.
     */
    private ArrayList fields;

	/**
	 * Copies of the three text boxes, kept current by their modify listeners; the schema starts as
	 * "mySchema" and is written into its box when the controls are built.
	 */
	String schemaName = "mySchema";
	String tableName = "";
	String dataSource = "";

    private static IStatus STATUS_NOTYET = new Status(
		IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, "Please provide CMP Information", null); //$NON-NLS-1$

    /**
     * Shared OK status returned by updateTextStatus and used to clear the page status when CMP
     * data is not needed.
     */
    private static IStatus STATUS_OK = new Status(
            IStatus.OK, J2EEPlugin.getPluginId(), IStatus.OK, "", null); //$NON-NLS-1$


	/**
	 * Opens the type chooser and, when a type is picked, writes its dotted qualified name into the
	 * browse field; a cancelled dialog or a missing package root leaves the text as it was.
	 */
	private void typePageChangeControlPressed(DialogField field) {
		IType type= chooseType();
		if (type != null) {
			String qualifiedName= type.getFullyQualifiedName('.');
			((StringDialogField) field).setText(qualifiedName);
			fieldTypeText.setText(qualifiedName);
		}
	}

	private void typePageCustomButtonPressed(DialogField field, int index) {

	}

	/**
	 * Only changes to the field-type box matter here; they re-run the Add button check just as the
	 * other field inputs do.
	 */
	private void typePageDialogFieldChanged(DialogField field) {
		if (field == fieldTypeText) {
			enableAddButton();
		}
	}


	/**
	 * Creates a new <code>CreateCMPWizardPage</code>
	 */
	public CreateCMPWizardPage() {
		super("CMP settings"); //$NON-NLS-1$
		setTitle("Container Managed Persistence"); //$NON-NLS-1$
		super.setDescription("Container Managed Persistence"); //$NON-NLS-1$
		// Starts with an OK status so the page does not block the wizard for beans that are not
		// CMP; needed(true) checks the page later.
		updateStatus(STATUS_OK);
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableName() {
		return tableName;
	}

  public String getdataSourceName() {
	 return dataSource;
  }

  public ArrayList getFields() {
	  return fields;
  }

	 /**
	  * Walks the whole list and keeps the last field flagged as key, so it returns null when none
	  * is flagged; the Make primary key handler leaves at most one flag set.
	  */
	 public FieldDescriptor getPrimaryKeyField() {
		 FieldDescriptor pkField = null;
		 for (Iterator iter = fields.iterator(); iter.hasNext();) {
			FieldDescriptor element = (FieldDescriptor) iter.next();
			if (element.isKey()) {
				pkField = element;
			}
		}
		return pkField;
	 }

    /**
     * Checks the schema first and then the table, returning the first error; the datasource is not
     * checked, and an empty schema or table fails because isJavaToken rejects empty text.
     */
    private IStatus updateTextStatus() {
	  if (!isJavaToken(schemaNameText.getText())) {
        return new Status(
            IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, "schema name must conform to java naming standards", null); //$NON-NLS-1$
      }
	  if (!isJavaToken(tableFieldText.getText())) {
        return new Status(
            IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, "table name must conform to java naming standards", null); //$NON-NLS-1$
      }
      return STATUS_OK;
    }

    /**
     * Resolves the name with findType on the project of the wizard's package root, so
     * "java.lang.String" passes while a plain "String" may not resolve; on failure it also sets a
     * warning message, and a JavaModelException gives false with no message.
     */
    private boolean isValidFieldType(String fieldType) {
      IPackageFragmentRoot root = ((CreateEJBWizard)getWizard()).fPage.getPackageFragmentRoot();
      IPackageFragment pack = ((CreateEJBWizard)getWizard()).fPage.getPackageFragment();
      try {
        IType type = root.getJavaProject().findType(fieldType);
        if (type == null) {
		  setMessage("Not a valid type: " + fieldType, IMessageProvider.WARNING); //$NON-NLS-1$
          return false;
        }

        if (!JavaModelUtil.isVisible(type, pack)){
		  setMessage("Not a visible type: " + fieldType, IMessageProvider.WARNING); //$NON-NLS-1$
          return false;
        }
      } catch (JavaModelException e) {
        return false;
      }
      return true;
    }

    /**
     * Accepts text made only of Java identifier characters that starts with a valid start
     * character: "col_1" passes, while "1col" and "VARCHAR(20)" fail. The loop starts at index 0,
     * so the first character is checked again, and any identifier start character also passes as
     * an identifier part.
     */
    private boolean isJavaToken(String token) {
      if (token==null || token.length() == 0) return false;
      char[] chars = token.toCharArray();

      //check that first char is a java identifier start
      if (!Character.isJavaIdentifierStart(chars[0])) {
        return false;
      }

      //check that other chars are java identifier parts
      for (int i=0;i<chars.length;i++) {
        if (!Character.isJavaIdentifierPart(chars[i])) {
          return false;
        }
      }
      return true;
    }

    /**
     * Runs all four checks before deciding. The message shows the first failure in the order name,
     * type, column, SQL type, so a warning set inside isValidFieldType is overwritten when another
     * check also fails. Only when all four pass is Add enabled and the message cleared.
     */
    public void enableAddButton() {
      String fieldName = fieldNameText.getText();
      String fieldType = fieldTypeText.getText();
      String dbColumn = fieldDBColText.getText();
      String dbType = fieldDBTypeText.getText();

      boolean validName = isJavaToken(fieldName);
      boolean validType = isValidFieldType(fieldType);
      boolean validColumn = isJavaToken(dbColumn);
      boolean validSqlType = isJavaToken(dbType);

	  if (!validName) {
		setMessage("Not a valid field name: " + fieldName, IMessageProvider.WARNING); //$NON-NLS-1$
      } else if (!validType) {
		setMessage("Not a valid field type: " + fieldType, IMessageProvider.WARNING); //$NON-NLS-1$
      } else if (!validColumn) {
		setMessage("Not a valid db column: " + dbColumn, IMessageProvider.WARNING); //$NON-NLS-1$
      } else if (!validSqlType){
		setMessage("Not a valid sql type: " + dbType, IMessageProvider.WARNING); //$NON-NLS-1$
      }
      if (validColumn && validName && validType && validSqlType) {
        addButton.setEnabled(true);
		setMessage("", IMessageProvider.NONE); //$NON-NLS-1$
      }else {
        addButton.setEnabled(false);
      }
    }


	/**
	 * Validates the page if CMP information is needed, otherwise
	 * resets the page status to OK.
	 */
	public void needed(boolean isCMP) {
		// The label passed is ignored by handleFieldChanged, which always runs the full check.
		if (isCMP) {
			handleFieldChanged("all"); //$NON-NLS-1$
		} else {
            updateStatus(STATUS_OK);
	    }
	}

	/**
	 * Creates the controls for this page.
	 *
	 */
	public void createControl(Composite parent) {
		// A fresh list is made on each call; dialog units must be set before the char-to-pixel
		// conversions used further down.
		fields = new ArrayList();
		initializeDialogUnits(parent);

		Composite composite= new Composite(parent, SWT.NONE);
		// Three columns: each row is a label followed by a control spanning the other two.
		GridLayout layout= new GridLayout(3, false);
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		composite.setLayout(layout);
		GridData gd= new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);

		Label label= new Label(composite, SWT.WRAP);
		label.setText("Schema name:");
		schemaNameText= new Text(composite, SWT.BORDER);
		schemaNameText.setEditable(true);
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan= 2;
		schemaNameText.setLayoutData(gd);
		// The default is set before the listener is attached, so filling in the box does not
		// trigger a check.
		schemaNameText.setText(schemaName);
		// Order inside the listener does not change the result, because updateTextStatus reads the
		// widgets rather than the stored strings.
		schemaNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleFieldChanged("schema");
				schemaName = schemaNameText.getText();
			}
		});

		label= new Label(composite, SWT.WRAP);
		label.setText("Table name:");
		tableFieldText= new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		tableFieldText.setLayoutData(gd);
		tableFieldText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleFieldChanged("table");
				tableName = tableFieldText.getText();
			}
		});

		label= new Label(composite, SWT.WRAP);
		label.setText("Datasource:");
		datasourceFieldText= new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		datasourceFieldText.setLayoutData(gd);
		datasourceFieldText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleFieldChanged("datasource");
				dataSource = datasourceFieldText.getText();
			}
		});

		Group group = new Group(composite, SWT.SHADOW_IN);
		layout = new GridLayout(3, false);
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		group.setLayout(layout);
		group.setText("Persistent fields");
		// Spans all three columns so the field inputs line up with the same label and two-column
		// control pattern.
		gd= new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
		gd.horizontalSpan = 3;
		group.setLayoutData(gd);

		createFieldsPanel(group);

		setControl(composite);
	}

	protected void createFieldsPanel(Composite composite) {
		Label label = new Label(composite, SWT.WRAP);
		label.setText("Field:");
		fieldNameText = new Text(composite, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		fieldNameText.setLayoutData(gd);
		fieldNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				enableAddButton();
			}
		});


		// create a new browse button for the field type
		TypeFieldsAdapter adapter = new TypeFieldsAdapter();
		// The one adapter handles both the "..." browse button press and the text-change notice
		// for this field.
		fieldTypeText = new StringButtonDialogField(adapter);
		fieldTypeText.setDialogFieldListener(adapter);
		fieldTypeText.setLabelText("Field type:");
		fieldTypeText.setButtonLabel("..."); //$NON-NLS-1$

		// Fills the three grid columns with label, text and browse button, matching the group's
		// layout.
		fieldTypeText.doFillIntoGrid(composite, 3);
		LayoutUtil.setWidthHint(fieldTypeText.getTextControl(null), convertWidthInCharsToPixels(40));

		label = new Label(composite, SWT.WRAP);
		label.setText("Database column:");
		fieldDBColText = new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		fieldDBColText.setLayoutData(gd);
		fieldDBColText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				enableAddButton();
			}
		});

		label = new Label(composite, SWT.WRAP);
		label.setText("SQL type:");
		fieldDBTypeText = new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		fieldDBTypeText.setLayoutData(gd);
		fieldDBTypeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				enableAddButton();
			}
		});

		// The Add button goes under the inputs, and the table with its buttons comes last.
		createAddButton(composite);

		addFieldPanel(composite);
	}



	private class TypeFieldsAdapter implements IStringButtonAdapter, IDialogFieldListener, IListAdapter {

		TypeFieldsAdapter() {
			// empty
		}

		// ---------- IStringButtonAdapter ----------
		public void changeControlPressed(DialogField field) {
			typePageChangeControlPressed(field);

		}

		// ---------- IListAdapter --------

		public void customButtonPressed(ListDialogField field, int index) {
			typePageCustomButtonPressed(field, index);
		}

		public void doubleClicked(ListDialogField field) {
		}

		public void selectionChanged(ListDialogField field) {
		}

		// ---------- IDialogFieldListener --------

		public void dialogFieldChanged(DialogField field) {
			typePageDialogFieldChanged(field);
		}

	}

	/**
	 * A two-column group: the table spans both columns, and Remove and Make primary key sit side
	 * by side below it.
	 */
	private Table addFieldPanel(Composite composite) {
		Group fieldPanel = new Group(composite, SWT.NONE);
		fieldPanel.setText("Fields");
		fieldPanel.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		fieldPanel.setLayoutData(gd);

		// SWT.SINGLE allows one selected row, so getSelectionIndex gives one row or -1.
		table = new Table(fieldPanel, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		table.setLayoutData(gd);
		LayoutUtil.setHeightHint(table, convertHeightInCharsToPixels(5));
		createRemoveButton(fieldPanel);
		createPrimaryKeyButton(fieldPanel);
		return table;
	}
	/**
	 * Choose a type from the current project.
	 */
	private IType chooseType() {
		IPackageFragmentRoot root = ((CreateEJBWizard)getWizard()).fPage.getPackageFragmentRoot();
		if (root == null) {
			return null;
		}

		// Limits the search to the project that owns the wizard's package root.
		IJavaSearchScope scope= SearchEngine.createJavaSearchScope(new IJavaElement[] { root.getJavaProject() });

		FilteredTypesSelectionDialog dialog= new FilteredTypesSelectionDialog(getShell(), false, getWizard().getContainer(),
			scope, 0);
		dialog.setTitle("Please choose"); //$NON-NLS-1$
		dialog.setMessage("Please choose the field type"); //$NON-NLS-1$

		// The dialog searches types, so its first result is cast to IType; single selection (false
		// above) means only one is returned.
		if (dialog.open() == IDialogConstants.OK_ID) {
			return (IType) dialog.getFirstResult();
		}
		return null;
	}

	protected void createAddButton(Composite composite) {
		addButton = new Button(composite, SWT.PUSH);
		addButton.setText("&Add...");
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 3;
		addButton.setLayoutData(gd);
		addButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			// A name already in the list makes the click do nothing, so names stay unique. A new
			// field never starts as the key, so adding the first field makes the page report a
			// missing primary key until one is chosen.
			public void widgetSelected(SelectionEvent e) {
				String fieldName = fieldNameText.getText();
				for (int i = 0; i < fields.size(); i++) {
					FieldDescriptor field = (FieldDescriptor) fields.get(i);
					if (field.getName().equals(fieldName))
						return;
				}
				// Stores whatever the inputs hold at click time; no check is run again here.
				FieldDescriptor field = new FieldDescriptor(fieldName, fieldTypeText.getText(), false);
				field.setDbColumn(fieldDBColText.getText());
				field.setDbType(fieldDBTypeText.getText());
				fields.add(field);
				refreshList();
				handleFieldChanged("primarykey");
			}
		});
	}


	protected void createRemoveButton(Composite composite) {
		removeButton = new Button(composite, SWT.PUSH);
		removeButton.setText("Remove");
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 1;
		removeButton.setLayoutData(gd);
		removeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				// With no selection the index is -1 and the list is left alone, but the table is
				// still redrawn and checked; removing the key field leaves no key, which is an
				// error while other fields remain.
				int pos = table.getSelectionIndex();
				if (pos >= 0)
					fields.remove(pos);
				refreshList();
				handleFieldChanged("primarykey");
			}
		});
	}

	protected void createPrimaryKeyButton(Composite composite) {
		primaryKeyButton = new Button(composite, SWT.PUSH);
		primaryKeyButton.setText("Make primary key");
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 1;
		primaryKeyButton.setLayoutData(gd);
		primaryKeyButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			// Clears every key flag and sets only the selected row's: for fields a, b, c with row
			// 1 selected, only b becomes key. With no selection (-1) every flag is cleared.
			public void widgetSelected(SelectionEvent e) {
				int pos = table.getSelectionIndex();
				for (int i = 0; i < fields.size(); i++) {
					FieldDescriptor field = (FieldDescriptor) fields.get(i);
					field.setKey(false);
					if (pos == i)
						field.setKey(true);
				}
				refreshList();
				handleFieldChanged("primarykey");
			}
		});
	}

	/**
	 * Checks each field's type the same way isValidFieldType does and returns at the first unknown
	 * or invisible type. A JavaModelException is logged and recorded as an error, and the loop
	 * moves on to the next field. It then requires a key.
	 */
	protected IStatus fieldTypeChanged() {
		StatusInfo status = new StatusInfo();
		boolean primaryKeyDeclared = false;
		IPackageFragmentRoot root = ((CreateEJBWizard)getWizard()).fPage.getPackageFragmentRoot();
		IPackageFragment pack = ((CreateEJBWizard)getWizard()).fPage.getPackageFragment();

		for (Iterator fieldsIt = fields.iterator(); fieldsIt.hasNext();)  {
			FieldDescriptor field = (FieldDescriptor) fieldsIt.next();
			if (field.isKey()) primaryKeyDeclared = true;

			try {
				IType type = root.getJavaProject().findType(field.getType());
				if (type == null) {
					status.setError("Not a valid type for a field[" + field.getType() + "]"); //$NON-NLS-1$
					return status;
				}

				if (!JavaModelUtil.isVisible(type, pack)) {
					status.setError("Selected type is not visible from this package " + field.getType()); //$NON-NLS-1$
					return status;
				}
			} catch (JavaModelException e) {
				J2EEPlugin.log(e);
				status.setError("Field is not acceptable " + e.getMessage()); //$NON-NLS-1$
			}
		}

		// An empty list passes, so CMP settings without fields are accepted.
		if (fields.size() > 0) {
			if (!primaryKeyDeclared) {
				status.setError("One of the fields musts be the primary key");
			}
		}

		return status;
	}

    /**
     * Both checks always run, and getMostSevere returns the worse one, so an error in either beats
     * OK.
     */
    private IStatus findMostSevereStatus() {
      IStatus textStatus = updateTextStatus();
      IStatus fieldsStatus = fieldTypeChanged();
      IStatus[] status = {textStatus, fieldsStatus};
      return StatusUtil.getMostSevere(status);
    }

	/**
	 * The argument is ignored; each caller gets the same full check, and the result goes to the
	 * wizard through updateStatus.
	 */
	protected void handleFieldChanged(String fieldName) {
		updateStatus(findMostSevereStatus());
	}

	/**
	 * Rebuilds every row from the list in order, keeping row index equal to list index; each row
	 * holds its descriptor as data and shows its toString text, with the key icon on the key
	 * field.
	 */
	private void refreshList() {
		if (fields != null){
			table.removeAll();
			for(Iterator it = fields.iterator(); it.hasNext();){
				FieldDescriptor field = (FieldDescriptor) it.next();
				TableItem item = new TableItem(table, SWT.NONE);
				item.setData(field);
				item.setText(field.toString());
				if (field.isKey()) item.setImage(fKeyIcon);
			}
		}
	}

	/**
	 * The icon belongs to this page, so it is freed here before the base class disposes the rest.
	 */
	public void dispose() {
		fKeyIcon.dispose();
		super.dispose();
	}
}
