/*
 * Builds a wizard page that gathers the settings for generating a SOAP client from a WSDL file and
 * turns them into an array of emitter options. init keeps the workbench selection, and
 * createControl then builds the widgets, filling the WSDL field and the output folder from that
 * selection. Key releases and the browse buttons rerun per-field validators. Each validator stores
 * its status in one slot of fieldStatus, and the page shows the most severe one. prepareOptions
 * reads the widgets and the resolved output root, may add the Axis jars to the output project, and
 * returns the options.
 */
package com.brarario.jdt.ui.webservices.wizards;

import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.axis.EmitterOption;
import com.brarario.jdt.j2ee.core.axis.Namespace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Main page of the wizard, collecting the options used to generate a SOAP
 * client from a WSDL file
 */

public class GenerateSOAPClientWizardPage extends NewElementWizardPage {

	private Label wsdlLocationLabel;
	private Label outputLocationLabel;
	private Label typeVersionLabel;
	private Label usernameLabel;
	private Label passwordLabel;
	private Label packageNameLabel;

	private Text outputLocationField;
	private Text wsdlLocationField;
	private Text usernameField;
	private Text passwordField;
	private Text packageNameField;

	private Button wsdlLocationBrowseButton;
	private Button outputBrowseButton;
	private Button createTestButton;
	private Button noWrapButton;
	private Button createHelperButton;
	private Button createUnreferencedButton;
	private Button noImportedWSDLButton;

	private Combo typeVersionCombo;

	private ListDialogField nameSpaceDialogField;

	/**
	 * Package fragment root that generated sources go into. It is set from the selection or the
	 * browse dialog. validateOutputLocation resets it and then recomputes it from the field text.
	 */
	private IPackageFragmentRoot outputLoc;
	private Button addAxisButton;
	private IStructuredSelection selection;
	/** The last status of the WSDL, output and package fields, in that order. */
	private IStatus[] fieldStatus = { new StatusInfo(), new StatusInfo(), new StatusInfo() };

	public GenerateSOAPClientWizardPage(String title) {
		super(title);
		setTitle("Generate SOAP Client from WSDL");
	}

	/**
	 * Must run before createControl, since the WSDL and output fields are filled from this
	 * selection while the widgets are built; an empty selection is ignored.
	 */
	public void init(IStructuredSelection s) {
		if (s != null && (!s.isEmpty())) {
			selection = s;
		}
	}

	/**
	 * Fills the WSDL field only when the first selected element adapts to a workspace file whose
	 * extension is exactly "wsdl". The text is the file-system location, which
	 * validateWSDLLocation maps back with getFileForLocation.
	 */
	private void initWsdlFile(IStructuredSelection selection) {
		if (selection == null)
			return;
		Object firstElement = selection.getFirstElement();
		// The first selected element must be IAdaptable for this cast.
		IResource res = (IResource) ((IAdaptable) firstElement).getAdapter(IResource.class);

		if (res == null || res.getType() != IResource.FILE
					|| !"wsdl".equals(res.getFileExtension()))
			return;

		wsdlLocationField.setText(res.getLocation().toOSString());
	}

	/**
	 * Picks the initial output root and shows its workspace path, such as /proj/src. It tries the
	 * selected element's own root first, then the project's first source root, then a root on the
	 * project folder itself.
	 */
	private void initOutputLocation(IStructuredSelection selection) {
		if (selection == null)
			return;

		IJavaElement jelem = getInitialJavaElement(selection);

		IPackageFragmentRoot initRoot = null;
		if (jelem != null) {
			// find the package fragment root for the given element
			initRoot = JavaModelUtil.getPackageFragmentRoot(jelem);
			// An archive cannot receive generated files, so a jar in the selection falls back to a
			// source root of its project.
			if (initRoot == null || initRoot.isArchive()) {
				IJavaProject jproject = jelem.getJavaProject();
				try {
					initRoot = null;
					IPackageFragmentRoot[] roots = jproject.getPackageFragmentRoots();
					for (int i = 0; i < roots.length; i++) {
						if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
							initRoot = roots[i];
							break;
						}
					}
				}
				catch (JavaModelException e) {
					JavaPlugin.log(e.getStatus());
				}
				if (initRoot == null) { // no source folder found
					// create a default package fragment root
					initRoot = jproject.getPackageFragmentRoot("");
				}
			}
		}
		// Reached when the selection maps to no Java element; the field then stays empty and
		// outputLoc unset.
		if (initRoot == null) // the selection has no Java element
			return;
		outputLocationField.setText(initRoot.getPath().toString());
		outputLoc = initRoot;

	}

	/**
	 * Maps the first selected element to a Java element. It tries direct adaptation first, then
	 * climbs resource parents until one adapts, stopping at the project, and finally calls
	 * JavaCore.create on the last resource reached. Returns null for no selection, for the
	 * workspace root, or when nothing maps.
	 */
	private IJavaElement getInitialJavaElement(IStructuredSelection selection) {

		if (selection == null)
			return null;

		IAdaptable adaptable = (IAdaptable) selection.getFirstElement();
		IJavaElement jelem = (IJavaElement) adaptable.getAdapter(IJavaElement.class);
		if (jelem == null) {
			IResource resource = (IResource) adaptable.getAdapter(IResource.class);
			if (resource != null && resource.getType() != IResource.ROOT) {
				// walk up the parents until one adapts to a Java element
				while (jelem == null && resource.getType() != IResource.PROJECT) {
					resource = resource.getParent();
					jelem = (IJavaElement) resource.getAdapter(IJavaElement.class);
				}

				if (jelem == null) // still not found try JavaCore
					jelem = JavaCore.create(resource);
			}
		}
		return jelem;

	}

	/**
	 * Creates main pages GUI Control
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		// Each row spans three columns: label, input, and a button or spacer.
		int columns = 3;
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		composite.setLayout(layout);
		// Order matters: the output group sets outputLoc from the selection before the check box
		// group calls isAxisOnBuildPath, which reads it to preset the Axis box.
		createWSDLSelectDialog(composite, columns);
		createOutputDirectoryGroup(composite, columns);
		createTypeVersionField(composite, columns);
		createSelectBoxGroup(composite, columns);
		createPackageNameGroup(composite, columns);
		createUserGroup(composite, columns);
		composite.update();

		setControl(composite);
		// Runs after every field exists, so the page opens with an error until a WSDL location and
		// an output folder are present, which may come from the selection.
		validateWSDLLocation();
		validateOutputLocation();

	}

	/**
	 * Creates GUI that allows entering user
	 * name and password
	 */
	private void createUserGroup(Composite parent, int columns) {
		Group group = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		group.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = columns;
		group.setLayoutData(gd);
		group.setText("Connect using");
		usernameLabel = new Label(group, SWT.NONE);
		usernameLabel.setText("User name:");

		// Both text fields share this fixed width. The spacer after each one fills the third grid
		// column, so the next label starts a new row.
		int textFieldWidthHint = 175;
		usernameField = new Text(group, SWT.BORDER);
		GridData textGrid = new GridData();
		textGrid.widthHint = textFieldWidthHint;
		usernameField.setLayoutData(textGrid);
		createEmptySpace(group, 1);

		passwordLabel = new Label(group, SWT.NONE);
		passwordLabel.setText("Password:");
		passwordField = new Text(group, SWT.BORDER);
		GridData textGrid1 = new GridData();
		textGrid1.widthHint = textFieldWidthHint;
		passwordField.setLayoutData(textGrid1);
		createEmptySpace(group, 1);
	}

	private void createPackageNameGroup(Composite parent, int columns) {
		Group group = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		group.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL
					| GridData.HORIZONTAL_ALIGN_CENTER);
		gd.horizontalSpan = columns;
		group.setLayoutData(gd);

		group.setText("Namespace mapping");
		packageNameLabel = new Label(group, SWT.NONE);
		packageNameLabel.setText("Package: ");
		packageNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		packageNameField = new Text(group, SWT.BORDER);
		packageNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		packageNameField.addKeyListener(new TextFieldListener());
		createEmptySpace(group, 1);

		// Button labels are indexed from zero. Index 1 is registered as the remove button, which
		// the list field handles itself, so only "Add.." reaches ListAdapter.customButtonPressed.
		nameSpaceDialogField = new ListDialogField(new ListAdapter(), (new String[] {
					"Add..", "Remove"
		}), new NameSpaceListLabelProvider(this));
		nameSpaceDialogField.setLabelText("Namespace:");
		nameSpaceDialogField.doFillIntoGrid(group, 3);
		nameSpaceDialogField.setRemoveButtonIndex(1);
	}

	/**
	 * Checks the package field and stores the result in slot 2. An empty field yields OK.
	 * Otherwise any non-OK result from JavaConventions, warnings included, is kept. A valid name
	 * becomes an error while namespace mappings are listed, because prepareOptions sends either
	 * the package or the mapping, never both; for example, "a.b" with one mapping listed fails.
	 */
	private void validatePackageName() {
		IStatus status = new StatusInfo();

		if (isPackageNameSpecified()) {
			if (JavaConventions.validatePackageName(packageNameField.getText())
						.getSeverity() != IStatus.OK) {
				status = JavaConventions.validatePackageName(packageNameField.getText());
			}

			// The list check only runs for a syntactically valid name.
			if (status.getSeverity() == IStatus.OK) {
				if (nameSpaceDialogField.getSize() > 0)
					((StatusInfo) status)
								.setError("Namespace conversion is already specified");
			}
		}
		updateStatus(2, status);
	}

	private void createSelectBoxGroup(Composite parent, int columns) {
		Composite group = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		group.setLayout(layout);
		GridData gd = new GridData(GridData.GRAB_HORIZONTAL
					| GridData.HORIZONTAL_ALIGN_CENTER);
		gd.horizontalSpan = columns;
		group.setLayoutData(gd);

		// Six check boxes in three columns lay out as two rows.
		noImportedWSDLButton = new Button(group, SWT.CHECK);
		noImportedWSDLButton.setText("Ignore imported");

		noWrapButton = new Button(group, SWT.CHECK);
		noWrapButton.setText("No wrap");

		createUnreferencedButton = new Button(group, SWT.CHECK);
		createUnreferencedButton.setText("Create unreferenced");

		createHelperButton = new Button(group, SWT.CHECK);
		createHelperButton.setText("Create helper classes");

		createTestButton = new Button(group, SWT.CHECK);
		createTestButton.setText("Create JUnit test");

		addAxisButton = new Button(group, SWT.CHECK);
		addAxisButton.setText("Add Axis to buildpath");
		// Checked by default only when no axis.jar root is found for the output project, which
		// includes the case where no output root is known yet.
		addAxisButton.setSelection(!isAxisOnBuildPath());

	}

	private void createTypeVersionField(Composite parent, int columns) {
		typeVersionLabel = new Label(parent, SWT.NONE);
		typeVersionLabel.setText("Type version: ");
		typeVersionLabel.setEnabled(true);
		// Editable drop-down, so values other than the two listed can be typed in. prepareOptions
		// treats "1.1" as the default and sends no option for it.
		typeVersionCombo = new Combo(parent, SWT.DROP_DOWN);
		typeVersionCombo.add("1.1");
		typeVersionCombo.add("1.2");
		typeVersionCombo.setText("1.1");

		typeVersionCombo.setEnabled(true);

		createEmptySpace(parent, 1);
	}

	private void createOutputDirectoryGroup(Composite parent, int columns) {

		outputLocationLabel = new Label(parent, SWT.NONE);
		outputLocationLabel.setText("Generate in:");
		outputLocationLabel.setEnabled(true);

		outputLocationField = new Text(parent, SWT.BORDER);
		GridData outputLocationFieldGrid = new GridData(GridData.FILL_HORIZONTAL);
		outputLocationField.setLayoutData(outputLocationFieldGrid);
		outputLocationField.setEnabled(true);

		outputLocationField.addKeyListener(new TextFieldListener());
		outputBrowseButton = new Button(parent, SWT.PUSH);
		outputBrowseButton.setText("Browse..");
		outputBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleOutputLocationBrowseButtonPressed();
			}
		});
		outputBrowseButton.setEnabled(true);

		// Needs outputLocationField to exist already, since it fills that field and sets
		// outputLoc.
		initOutputLocation(selection);
	}

	/**
	 * Opens a tree of the workspace's Java model limited to projects and source roots. A project
	 * is accepted only when its folder is itself a package fragment root, and a chosen project is
	 * turned into that root. The chosen path goes into the field, and validateOutputLocation then
	 * recomputes outputLoc from the text.
	 */
	final void handleOutputLocationBrowseButtonPressed() {
		Class[] acceptedClasses = new Class[] {
					IJavaModel.class, IPackageFragmentRoot.class, IJavaProject.class
		};
		ISelectionStatusValidator validator = new TypedElementSelectionValidator(
					acceptedClasses, false) {
			public boolean isSelectedValid(Object element) {
				try {
					if (element instanceof IJavaProject) {
						IJavaProject jproject = (IJavaProject) element;
						IPath path = jproject.getProject().getFullPath();
						return (jproject.findPackageFragmentRoot(path) != null);
					}
					else if (element instanceof IPackageFragmentRoot) {
						return (((IPackageFragmentRoot) element).getKind() == IPackageFragmentRoot.K_SOURCE);
					}
					return true;
				}
				catch (JavaModelException e) {
					JavaPlugin.log(e.getStatus());
				}
				return false;
			}
		};

		// Hides jars and other binary roots, so only source folders appear as roots.
		ViewerFilter filter = new TypedViewerFilter(acceptedClasses) {
			public boolean select(Viewer viewer, Object parent, Object element) {
				if (element instanceof IPackageFragmentRoot) {
					try {
						return (((IPackageFragmentRoot) element).getKind() == IPackageFragmentRoot.K_SOURCE);
					}
					catch (JavaModelException e) {
						JavaPlugin.log(e.getStatus());
						return false;
					}
				}
				return super.select(viewer, parent, element);
			}
		};

		StandardJavaElementContentProvider provider = new StandardJavaElementContentProvider();
		ILabelProvider labelProvider = new JavaElementLabelProvider(
					JavaElementLabelProvider.SHOW_DEFAULT);

		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(),
					labelProvider, provider);
		dialog.setValidator(validator);
		dialog.setTitle("Generate In");
		dialog.setMessage("Choose directory:");
		dialog.addFilter(filter);
		dialog.setInput(JavaCore.create((IResource) ResourcesPlugin.getWorkspace().getRoot()));
		// Reopening the dialog preselects the last resolved root.
		if (outputLoc != null) {
			dialog.setInitialSelection(outputLoc);
		}
		if (dialog.open() == ElementTreeSelectionDialog.OK) {
			Object element = dialog.getFirstResult();
			if (element instanceof IJavaProject) {
				IJavaProject jproject = (IJavaProject) element;
				outputLoc = jproject.getPackageFragmentRoot(jproject.getProject());
			}
			else if (element instanceof IPackageFragmentRoot) {
				outputLoc = (IPackageFragmentRoot) element;
			}

			outputLocationField.setText(outputLoc.getPath().toString());
			validateOutputLocation();
		}

	}

	/**
	 * Shared by the WSDL, output and package fields. Each key release revalidates whichever field
	 * sent it, so the page status follows typing.
	 */
	private class TextFieldListener implements KeyListener {

		TextFieldListener() {
		}

		/**
		 * 
		 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
		 */
		public void keyPressed(KeyEvent e) {

		}

		/**
		 * 
		 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
		 */
		public void keyReleased(KeyEvent e) {
			if (e.getSource() == wsdlLocationField)
				validateWSDLLocation();
			if (e.getSource() == outputLocationField)
				validateOutputLocation();
			if (e.getSource() == packageNameField)
				validatePackageName();
		}

	}

	private void createWSDLSelectDialog(Composite parent, int columns) {
		String toolTip = "Enter a file name or URL";

		wsdlLocationLabel = new Label(parent, SWT.NONE);
		wsdlLocationLabel.setText("WSDL File:");
		wsdlLocationLabel.setToolTipText(toolTip);
		wsdlLocationLabel.setEnabled(true);

		wsdlLocationField = new Text(parent, SWT.BORDER);
		GridData wsdlDataFieldGrid = new GridData(GridData.FILL_HORIZONTAL);

		wsdlLocationField.setLayoutData(wsdlDataFieldGrid);
		wsdlLocationField.setEnabled(true);
		wsdlLocationField.setToolTipText(toolTip);

		wsdlLocationField.addKeyListener(new TextFieldListener());

		wsdlLocationBrowseButton = new Button(parent, SWT.PUSH);
		wsdlLocationBrowseButton.setText("Browse..");
		wsdlLocationBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleWSDLLocationBrowseButtonPressed();
			}
		});
		wsdlLocationBrowseButton.setEnabled(true);

		// Runs after the field exists, since it may fill the field from the selection.
		initWsdlFile(selection);
	}

	/**
	 * A cancelled dialog returns null and leaves the field unchanged, but the field is still
	 * revalidated.
	 */
	final void handleWSDLLocationBrowseButtonPressed() {
		FileDialog dialog = new FileDialog(getWizard().getContainer().getShell());
		String location = dialog.open();
		if (location != null) {
			wsdlLocationField.setText(location);
		}
		validateWSDLLocation();
	}

	private class ListAdapter implements IListAdapter {
		ListAdapter() {
		}

		/**
		 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter#customButtonPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField,
		 *      int)
		 */
		public void customButtonPressed(ListDialogField field, int index) {

			// The package name and the namespace list exclude each other: with a package typed,
			// Add shows an error in the package slot and opens no dialog.
			if (isPackageNameSpecified()) {
				StatusInfo status = new StatusInfo();
				status
							.setError("Namespace is already specified via provided package name");
				updateStatus(2, status);
				return;
			}
			NameSpaceDialog dialog = new NameSpaceDialog(getContainer().getShell(), "",
						"", null, null);

			if (dialog.open() == Window.OK) {
				Namespace nsp = dialog.getNamespace();
				nameSpaceDialogField.addElement(nsp);
			}
		}

		/**
		 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter#selectionChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField)
		 */
		public void selectionChanged(ListDialogField field) {
		}

		/**
		 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter#doubleClicked(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField)
		 */
		public void doubleClicked(ListDialogField field) {
		}
	}

	/**
	 * Adds a zero-sized label taking span grid cells. It pads a row so that the next widget starts
	 * on a new row.
	 */
	public Control createEmptySpace(Composite parent, int span) {
		final int VERTICAL_SPACING = 0;
		final int HORIZONTAL_SPACING = 0;

		Label label = new Label(parent, SWT.LEFT);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = span;
		gd.horizontalIndent = HORIZONTAL_SPACING;
		gd.widthHint = HORIZONTAL_SPACING;
		gd.heightHint = VERTICAL_SPACING;
		label.setLayoutData(gd);
		return label;
	}

	/**
	 * Stores its result in slot 0; empty text is an error.
	 */
	private void validateWSDLLocation() {
		StatusInfo status = new StatusInfo();

		String WSDLFileLocation = wsdlLocationField.getText();
		if ((WSDLFileLocation == null) || (WSDLFileLocation.length() < 1)) {
			status.setError("A WSDL file must be specified");
		}

		else {
			// check if there is a resource at the specified place; the field holds a file system
			// location (see initWsdlFile)
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IResource resource = root.getFileForLocation(new Path(WSDLFileLocation));
			// Only a warning, so a URL or a file outside the workspace is not an error. For
			// example, a path with no matching workspace file shows "<path> does not exist in the
			// workspace".
			if (resource == null || !resource.exists()) {
				status
							.setWarning(WSDLFileLocation
										+ " does not exist in the workspace");
			}
		}
		updateStatus(0, status);

	}

	/**
	 * Resolves the output field, a workspace path such as /proj/src, into outputLoc and stores the
	 * status in slot 1. Errors are empty text, no such member, a member that is neither project
	 * nor folder, a closed project, or a binary root. Warnings are a missing Java nature, which
	 * returns early, or a folder that is not on the classpath.
	 */
	private void validateOutputLocation() {
		StatusInfo status = new StatusInfo();

		IResource resource;
		// Cleared first, so every error found before the root is resolved leaves it null.
		outputLoc = null;
		String location = outputLocationField.getText();
		if (location.length() == 0) {

			status.setError("Source folder can not be empty");
			updateStatus(1, status);
			return;
		}
		else {
			// check if there is a resource at the specified place
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			Path path = new Path(location);

			resource = root.findMember(path);
			if (resource != null) {

				int resType = resource.getType();
				if (((resType != IResource.PROJECT) && (resType != IResource.FOLDER))) {
					status.setError(location + " is not a Folder");
					updateStatus(1, status);

					return;
				}
				else {
					IProject project = resource.getProject();
					if (!project.isOpen()) {
						status
									.setError("Project " + project.getFullPath().toString()
												+ " is closed.");
						updateStatus(1, status);
						return;
					}
					IJavaProject jproject = JavaCore.create(project);
					// Set before the nature checks, so a warning still leaves a root to generate
					// into.
					outputLoc = jproject.getPackageFragmentRoot(resource);

					if (resource.exists()) {
						try {
							if (!project
										.hasNature("org.eclipse.jdt.core.javanature")) {
								if (resType == IResource.PROJECT) {

									status
												.setWarning("Not a java project");
									updateStatus(1, status);
									return;
								}
								else {

									status
												.setWarning("Not in a java project");
									updateStatus(1, status);
									return;
								}
							}
						}

						catch (CoreException e) {
							// Unlike the nature warnings, this one falls through to the classpath
							// and archive checks, and a later warning replaces its message.
							status.setWarning("Not a java Project");
						}

						// For example, a plain folder /proj/docs that is outside the source
						// entries gets this warning but keeps outputLoc.
						if (!jproject.isOnClasspath(outputLoc)) {
							status.setWarning(location + " is not on the classpath");

						}

						if (outputLoc.isArchive()) {
							status.setError(location + " is in binary form");
							updateStatus(1, status);
							return;
						}

					}
					updateStatus(1, status);
				}
			}
			else {
				status.setError(location + " does not exist");
				updateStatus(1, status);
			}
		}
	}

	/** Keeps the status of one field and shows the most severe of all fields. */
	private void updateStatus(int field, IStatus status) {
		fieldStatus[field] = status;
		updateStatus(fieldStatus);
	}

	/**
	 * Reads every widget into options, and check boxes go in as "true" or "false". There is a side
	 * effect first: when the Axis box is checked, the jars are added to the output project, which
	 * needs outputLoc to be non-null.
	 */
	public EmitterOption[] prepareOptions() {
		if (addAxisButton.getSelection()) {
			addAxistoBuildpath(getOutputLoc().getJavaProject());
		}

		ArrayList options = new ArrayList();

		options.add(new EmitterOption(EmitterOption.WSDL_URI,
					wsdlLocationField.getText()));

		options.add(new EmitterOption(EmitterOption.TEST_OPT, String
					.valueOf(createTestButton.getSelection())));

		// "1.1" is the default, so only another value adds the type mapping option.
		if (!typeVersionCombo.getText().equals("1.1")) {
			options.add(new EmitterOption(EmitterOption.TYPEMAPPING_OPT, typeVersionCombo
						.getText()));
		}

		options.add(new EmitterOption(EmitterOption.HELPER_CLASS_OPT, String
					.valueOf(createHelperButton.getSelection())));

		options.add(new EmitterOption(EmitterOption.IMPORT_OPT, String
					.valueOf(noImportedWSDLButton.getSelection())));

		options.add(new EmitterOption(EmitterOption.WRAP_OPT, String
					.valueOf(noWrapButton.getSelection())));

		options.add(new EmitterOption(EmitterOption.ALL_OPT, String
					.valueOf(createUnreferencedButton.getSelection())));

		if (isPackageNameSpecified()) {
			options.add(new EmitterOption(EmitterOption.PACKAGE_OPT, packageNameField
						.getText()));
		}

		options.add(new EmitterOption(EmitterOption.USERNAME_OPT, usernameField.getText()));

		options.add(new EmitterOption(EmitterOption.PASSWORD_OPT, passwordField.getText()));

		// The mapping option is sent only without a package name, mapping each namespace to its
		// package. An empty list still yields an empty map.
		if (!isPackageNameSpecified()) {

			List elements = nameSpaceDialogField.getElements();

			if (elements != null) {

				Map namespaceMap = new HashMap(elements.size());

				for (int i = 0; i < elements.size(); i++) {
					Namespace nspace = (Namespace) elements.get(i);
					namespaceMap.put(nspace.getNamespace(), nspace.getPackageName());
				}

				options.add(new EmitterOption(EmitterOption.NAMESPACE_OPT, namespaceMap));
			}
		}

		// output directory of the generated sources: the root's folder, also when it is off the
		// classpath
		if (outputLoc != null) {
			options.add(new EmitterOption(EmitterOption.OUTPUT_OPT, outputLoc
						.getResource().getLocation().toOSString()));
		}
		// The typed toArray gives callers an EmitterOption[] rather than an Object[].
		return (EmitterOption[]) options.toArray(new EmitterOption[options.size()]);
	}

	/**
	 * Adds four jar paths that start with the AXIS segment. One try covers all four, so a failure
	 * logs and skips the remaining jars.
	 */
	private void addAxistoBuildpath(IJavaProject jproject) {

		try {

			Util.addVarPath(jproject, "AXIS/axis.jar");
			Util.addVarPath(jproject, "AXIS/jaxrpc.jar");
			Util.addVarPath(jproject, "AXIS/wsdl4j.jar");
			Util.addVarPath(jproject, "AXIS/saaj.jar");
		}
		catch (JavaModelException e) {
			JavaPlugin.log(e);
		}
	}

	/**
	 * Null until a root is resolved. It is null again after validateOutputLocation fails before
	 * reaching the root.
	 */
	public IPackageFragmentRoot getOutputLoc() {
		return outputLoc;
	}

	/**
	 * Any non-empty text counts, even spaces alone.
	 */
	private boolean isPackageNameSpecified() {

		if (packageNameField.getText().length() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Labels namespace rows with one shared icon created on first use. The row text comes from
	 * LabelProvider's default, which is the element's toString.
	 */
	private static class NameSpaceListLabelProvider extends LabelProvider {

		private org.eclipse.swt.graphics.Image fNamespaceImage;

		final private GenerateSOAPClientWizardPage wizardPage;

		public NameSpaceListLabelProvider(GenerateSOAPClientWizardPage parent) {
			wizardPage = parent;
		}

		public Image getImage(Object obj) {

			if (fNamespaceImage == null)
				fNamespaceImage = Util.createImageDescriptor("icons/full/ctool16/nspace.jpg")
							.createImage();
			return fNamespaceImage;

		}

		/**
		 * Releases the shared image when the provider is disposed.
		 */
		public void dispose() {
			if (fNamespaceImage != null)
				fNamespaceImage.dispose();
		}

	}

	/**
	 * Searches every package fragment root the output project resolves for a name ending in
	 * "axis.jar"; for example, "myaxis.jar" also matches. A lookup failure is logged and treated
	 * as not found.
	 */
	private boolean isAxisOnBuildPath() {

		if (getOutputLoc() == null)
			return false;
		IJavaProject jproject = getOutputLoc().getJavaProject();
		IPackageFragmentRoot[] roots = null;
		try {
			roots = jproject.getAllPackageFragmentRoots();
		}
		catch (JavaModelException e) {
			JavaPlugin.log(e);
		}

		for (int i = 0; roots != null && i < roots.length; i++) {
			if (roots[i] != null && roots[i].getElementName().endsWith("axis.jar"))
				return true;
		}
		return false;

	}

}
