/*
 * Wizard page that collects a base folder, EAR module definitions and target servers, then
 * generates EAR modules into a Java project. createControl builds a base-folder text field with a
 * folder chooser above two tabs: an EarPanel wrapping an EarView, and a ServerPanel. The page
 * status stays at the "You must add a server" error until the server panel lists at least one
 * server, and handleFieldChanged recomputes it on every tab switch. createModules reads earPanel,
 * serverPanel and fRootDialogField, so it can only run after createControl has built them. The
 * three icons belong to the page and are released in dispose.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.templates.EarCreater;
import com.brarario.jdt.j2ee.ui.ear.EarView;
import com.brarario.jdt.xml.ServerDefinition;

import java.util.ArrayList;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class WizardInsertEarPage extends NewElementWizardPage
	implements IStatusUpdater {
	/**
	 * Folder path for the base folder field; createControl copies it into fRootDialogField once
	 * the field exists.
	 */
	private String initialSelectedFolder;
	/**
	 * Base folder field with a "Choose..." button; its text becomes the EAR base location in
	 * createModules, and its button reaches chooseFolder through RootFieldAdapter.
	 */
	private StringButtonDialogField fRootDialogField;
	/**
	 * Shared success status with an empty message, so the page shows no error text.
	 */
	private static final IStatus STATUS_OK =
		new Status(IStatus.OK, J2EEPlugin.getPluginId(), IStatus.OK, "", null);
	/**
	 * Error status the page holds while no targeted server is listed, which keeps the page from
	 * completing.
	 */
	private static final IStatus STATUS_NOTYET =
		new Status(
			IStatus.ERROR,
			J2EEPlugin.getPluginId(),
			IStatus.ERROR,
			"You must add a server",
			null);
	/**
	 * Images are created per page instance and disposed in dispose.
	 */
	protected final Image fFolderIcon =
		Util.createImage("icons/folder.gif", getClass());
	protected final Image fContainerIcon =
		Util.createImage("icons/jar_l_obj.gif", getClass());
	protected final Image fServerIcon =
		Util.createImage("icons/run_exc.gif", getClass());

	/**
	 * Set by addEarModuleTab during createControl; null before then.
	 */
	EarPanel earPanel;

	/**
	 * Set by addAppServerTab during createControl; handleFieldChanged checks for null because it
	 * can run before this exists.
	 */
	ServerPanel serverPanel;
	EarWizard theWizard;
	public WizardInsertEarPage(
		EarWizard theWizard,
		String initialSelectedFolder) {
		super("Module settings");
		this.theWizard = theWizard;
		setTitle("Create Ear Module");
		super.setDescription("Create ear modules");
		this.initialSelectedFolder = initialSelectedFolder;
		// The page starts incomplete, before any controls or servers exist.
		updateStatus(STATUS_NOTYET);

	}
	/**
	 * Rebuilds the status from scratch: reset to NOTYET, then upgrade to OK only if the server
	 * panel exists and reports one or more servers. For example, zero servers leaves "You must add
	 * a server", and two servers give OK. The fieldName argument is not used.
	 */
	public void handleFieldChanged(String fieldName) {
		updateStatus(STATUS_NOTYET);
		if (serverPanel != null) {
			if (serverPanel.getServers() != null && serverPanel.getServers().size() >= 1) {
				updateStatus(STATUS_OK);
			}
		}

	}

	/**
	 * The first listed server becomes the primary ServerDefinition (null when the list is empty),
	 * while the full list is still passed through setServers. The EAR definition comes from the
	 * EarView, and the fix-classpath flag comes from the server panel's checkbox.
	 */
	public void createModules(IJavaProject javaProject) {
		ServerDefinition sd = null;
		if (serverPanel.getServers().size() > 0)
			sd = (ServerDefinition)serverPanel.getServers().get(0);

		// Reuses the Project wrapper found for this Eclipse project, or wraps it anew when none is
		// found.
		Project theProject = Project.findProject(javaProject.getProject());
		if (theProject == null) {
			theProject = new Project(javaProject.getProject());
		}
		EarCreater earCreater =
			new EarCreater(earPanel.earView.getEarDefinition(), sd, theProject);
		earCreater.setServers(serverPanel.getServers());
		earCreater.setFixClassPath(serverPanel.fPathCheck.getSelection());
		// The base location is the field text as typed, for example "ears/base", set after
		// construction and before createModule.
		earCreater.getEarDefinition().setBaseLocation(
			new Path(fRootDialogField.getText()));
		earCreater.createModule();
		try {
			// An infinite-depth refresh makes the generated files and folders visible in the
			// workspace; a refresh failure is swallowed here.
			javaProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			//TODO: Handle this exception
		}
	}


	public void createControl(Composite parent) {

		final Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);
		GridData gData = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(gData);

		// buid passed folder
		Composite composite = new Group(container, SWT.SHADOW_ETCHED_IN);
		GridLayout alayout = new GridLayout();
		alayout.numColumns = 3;
		alayout.marginHeight = 0;
		alayout.marginWidth = 0;
		composite.setLayout(alayout);
		gData = new GridData(GridData.GRAB_HORIZONTAL);
		composite.setLayoutData(gData);

		RootFieldAdapter adapter = new RootFieldAdapter();
		fRootDialogField = new StringButtonDialogField(adapter);
		fRootDialogField.setDialogFieldListener(adapter);
		fRootDialogField.setLabelText("Base folder:");
		fRootDialogField.setButtonLabel("Choose...");
		fRootDialogField.doFillIntoGrid(composite, 3);
		// The initial folder is applied only after the field has been filled into the grid.
		fRootDialogField.setText(initialSelectedFolder);
		CTabFolder tabFolder = new CTabFolder(container, SWT.TOP);
		GridLayout tLayout = new GridLayout();
		tLayout.numColumns = 3;
		tLayout.makeColumnsEqualWidth = false;
		tabFolder.setLayout(tLayout);
		gData = new GridData(GridData.FILL_BOTH);
		gData.horizontalSpan = 3;
		tabFolder.setLayoutData(gData);

		// The call order fixes tab indices: EAR modules at 0 and servers at 1, which
		// setSelection(0) relies on.
		addEarModuleTab(tabFolder);
		addAppServerTab(tabFolder);

		// make the first tab active
		tabFolder.setSelection(0);
		// Any tab switch re-evaluates the page status through handleFieldChanged.
		tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
				handleFieldChanged("");
			}
			public void widgetSelected(SelectionEvent event) {
				// tab changed.  Fire modify event an update status
				handleFieldChanged("");
			}
		});

		// done
		setControl(container);
		// Must follow setControl, because getControl returns null until the page's control is set.
		serverPanel.setParentControl(getControl());

		// enable appropriate controls, make error  message, etc..
		handleFieldChanged("");
	}

	private void addEarModuleTab(CTabFolder tabFolder) {
		CTabItem moduleTab = new CTabItem(tabFolder, SWT.NULL);
		moduleTab.setText("Ear Modules");
		// Matches the icon background to the tab folder before the icon is shown on the tab.
		fContainerIcon.setBackground(tabFolder.getBackground());
		moduleTab.setImage(fContainerIcon);


		Composite container = new Composite(tabFolder, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);
		GridData gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.horizontalSpan = 3;
		container.setLayoutData(gData);

		// createModules later reads earPanel.earView, so this panel must exist before modules are
		// created.
		earPanel = new EarPanel();
		earPanel.createContents("Ears", container);
		moduleTab.setControl(container);
		moduleTab.setToolTipText("Add ears to project");

	}

	private void addAppServerTab(CTabFolder tabFolder) {
		CTabItem serverTab = new CTabItem(tabFolder, 8);
		serverTab.setText("Targeted Servers");
		fServerIcon.setBackground(tabFolder.getBackground());
		serverTab.setImage(fServerIcon);

		Composite container = new Composite(tabFolder, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The server panel receives this page itself.
		serverPanel = new ServerPanel(this);
		serverPanel.createContents("Targeted Servers", container);
		serverTab.setControl(container);
		serverTab.setToolTipText("Select the targeted servers");
	}

	/**
	 * Has the same effect as the tab folder's selection listener.
	 */
	public void tabChanged(SelectionEvent event) {
		handleFieldChanged("");
	}

	/**
	 * Releases the page's three images before the superclass dispose.
	 */
	public void dispose() {
		fFolderIcon.dispose();
		fContainerIcon.dispose();
		fServerIcon.dispose();
		super.dispose();
	}

	/**
	 * Input dialog that starts empty, checks input with NonEmptyFileNameValidator, and moves focus
	 * to its text box once the dialog area is built.
	 */
	static class ModuleDialog extends InputDialog {
		final WizardInsertEarPage page;
		public ModuleDialog(
			WizardInsertEarPage page,
			Shell parentShell,
			String dialogTitle,
			String dialogMessage) {
			super(
				parentShell,
				dialogTitle,
				dialogMessage,
				"",
				new NonEmptyFileNameValidator());
			this.page = page;
		}
		protected Control createDialogArea(Composite parent) {
			Control res = super.createDialogArea(parent);
			getText().setFocus();
			return res;
		}

	}

	/**
	 * Returns null for an accepted name, otherwise an error message. For example, "1app" fails the
	 * first-character rule, "my-ear" fails on '-', and "ear2" passes, since digits are banned only
	 * as the first character.
	 */
	static class NonEmptyFileNameValidator implements IInputValidator {
		public static final String invalidStart =
			"0123456789 \\,/,.;:+-|!@#$%^&*()[]{}\"'?><~`=";
		public static final String invalidContains =
			" \\/,.;:+-|!@#$%^&*()[]{}\"'?><~`=";

		/**
		 * The empty check comes first, so the charAt(0) below always has a character to read.
		 */
		public String isValid(String text) {
			if (text.length() == 0)
				return "Name must not be empty";
			//first, check to make sure name starts with character
			if (invalidStart.indexOf(new StringBuffer().append(text.charAt(0)).toString())
				 >= 0) {
				return "Name cannot start with these characters:"+invalidStart;
			}

			// check to make sure name does not contain invalid characters
			for (int i = 0; i < text.length(); i++) {
				if (invalidContains
					.indexOf(new StringBuffer().append(text.charAt(i)).toString())
					>= 0)
					return "Name cannot contain these characters:"+invalidContains;
			}

			return null;
		}

	}

	/**
	 * Holds the EarView bound to the wizard's selected project; its selection callbacks do
	 * nothing.
	 */
	class EarPanel implements SelectionListener {
		EarView earView;

		ArrayList modules = new ArrayList();

		protected Control createContents(
			String controlTitle,
			Composite tabContainer) {

			Composite container = new Composite(tabContainer, SWT.NULL);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.makeColumnsEqualWidth = false;
			container.setLayout(layout);
			container.setLayoutData(new GridData(GridData.FILL_BOTH));

			earView = new EarView(container);
			// Binds the view to the Project wrapper found for the wizard's selected project.
			earView.setProject(Project.findProject(theWizard.getSelectedProject()));
			return container;
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}

		/**
		 * Looks the project up again from the wizard's current selection.
		 */
		public void setProject(IProject project) {
			earView.setProject(Project.findProject(theWizard.getSelectedProject()));
		}
		/**
		 * Builds the path "/"+fileName, so "app.ear" becomes "/app.ear". If the project holds that
		 * member, the result of the META-INF check is published as page status and decides the
		 * return value. Otherwise OK is published and true is returned.
		 */
		private boolean containerEligible(String fileName) {

			IJavaProject javaProject =
				((IModuleWizard) getWizard()).getProjectContainer();
			IPath path = new Path(new StringBuffer().append('/').append(fileName).toString());

			if (javaProject != null && javaProject.getProject().exists(path)) {
				IStatus status = null;
				if (this == earPanel)
					status = checkEarContainerEligibility(javaProject, path);
				updateStatus(status);
				if (status.getSeverity() == IStatus.OK)
					return true;
				else
					return false;
			}
			updateStatus(STATUS_OK);
			return true;
		}

		/**
		 * Probes META-INF under the given path for build.xml, then build.properties, then
		 * targets.xml, and returns an error naming the first one found. For example, if
		 * /app.ear/META-INF/build.properties exists, the error names build.properties.
		 */
		private IStatus checkEarContainerEligibility(
			IJavaProject javaProject,
			IPath path) {
			String metaInf = "/META-INF/";
			IProject project = javaProject.getProject();

			IPath fp = new Path(new StringBuffer().append(metaInf).append("build.xml").toString());
			if (project.exists(path.append(fp))) {
				return createExistingFileStatus(fp.lastSegment());
			}

			fp = new Path(new StringBuffer().append(metaInf).append("build.properties").toString());
			if (project.exists(path.append(fp))) {
				return createExistingFileStatus(fp.lastSegment());
			}
			fp = new Path(new StringBuffer().append(metaInf).append("targets.xml").toString());
			if (project.exists(path.append(fp))) {
				return createExistingFileStatus(fp.lastSegment());
			}

			return STATUS_OK;
		}
		/**
		 * Error status telling the user to rename the named file that is already present.
		 */
		private IStatus createExistingFileStatus(String fileName) {
			String msg =
				new StringBuffer().append(fileName).append(" exists in the container rename the existing file").toString();
			return new Status(
				IStatus.ERROR,
				J2EEPlugin.getPluginId(),
				IStatus.ERROR,
				msg,
				null);
		}

		public void widgetSelected(SelectionEvent event) {
		}
	}

	/**
	 * Opens the folder chooser at the current field text. The first segment (the project name) is
	 * dropped from the chosen folder's full path, so /MyProj/ears/base is stored as ears/base, a
	 * project-relative path that chooseFolder can resolve again.
	 */
	protected void packRootChangeControlPressed(DialogField field) {
		if (field == fRootDialogField) {
			IFolder root =
				chooseFolder(
					"Choose an existing folder",
					"Choose an existing folder",
					new Path(fRootDialogField.getText()));

			if (root != null) {
				IPath path = root.getFullPath().removeFirstSegments(1);
				fRootDialogField.setText(path.toString());
			}
		}
	}

	/**
	 * Does nothing, so typing in the base folder field triggers no reaction.
	 */
	protected void packRootDialogFieldChanged(DialogField field) {
	}

	/**
	 * Opens a selection dialog that allows to select a folder.
	 *
	 * @param title the dialog title
	 * @param message the dialog message
	 * @param initialSelection the initial selection in the tree
	 * @return Returns the selected folder or <code>null</code> 
	 */
	private IFolder chooseFolder(
		String title,
		String message,
		IPath initialSelection) {
		// Only IFolder elements are shown and accepted, and the validator's false flag permits a
		// single selection.
		Class[] acceptedClasses = new Class[] { org.eclipse.core.resources.IFolder.class };
		ISelectionStatusValidator validator =
			new TypedElementSelectionValidator(acceptedClasses, false);
		ViewerFilter filter =
			new TypedViewerFilter(acceptedClasses, null);

		ILabelProvider lp = new WorkbenchLabelProvider();
		ITreeContentProvider cp = new WorkbenchContentProvider();

		// The tree is rooted at the wizard's project container, so only that project's folders can
		// be picked.
		IProject project =
			((IModuleWizard) getWizard()).getProjectContainer().getProject();
		ElementTreeSelectionDialog dialog =
			new ElementTreeSelectionDialog(getShell(), lp, cp);
		dialog.setValidator(validator);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.addFilter(filter);
		dialog.setInput(project);

		// The initial path is resolved relative to the project; if no member exists there, no
		// initial selection is set.
		IResource initSelection = project.findMember(initialSelection);
		if (initSelection != null) {
			dialog.setInitialSelection(initSelection);
		}

		if (dialog.open() == ElementTreeSelectionDialog.OK) {
			// The validator admits only folders, so the first result is returned as an IFolder.
			return (IFolder) dialog.getFirstResult();
		}

		return null;
	}

	/**
	 * Forwards button presses and text changes from the base folder field to the page's packRoot
	 * methods.
	 */
	private class RootFieldAdapter
		implements IStringButtonAdapter, IDialogFieldListener {
		// -------- IStringButtonAdapter --------
		public void changeControlPressed(DialogField field) {
			packRootChangeControlPressed(field);
		}
		// -------- IDialogFieldListener --------
		public void dialogFieldChanged(DialogField field) {
			packRootDialogFieldChanged(field);
		}
	}
}
