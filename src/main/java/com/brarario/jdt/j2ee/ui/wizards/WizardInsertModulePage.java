/*
 * Wizard page that collects module names in a web tab and an EJB tab, and target servers in a
 * third tab, under a base folder in the wizard's project. The page starts incomplete with "You
 * must add a server". handleFieldChanged, which ServerPanel calls through IStatusUpdater, marks it
 * complete once at least one server is listed. createModules walks the web names and then the EJB
 * names, writes each module with a WebCreater or EJBCreater, and refreshes the project.
 * createControl must run before createModules, because the panels and the base-folder field are
 * created there.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.templates.EJBCreater;
import com.brarario.jdt.j2ee.templates.ModuleCreater;
import com.brarario.jdt.j2ee.templates.WebCreater;
import com.brarario.jdt.xml.ServerDefinition;

import java.util.ArrayList;
import java.util.Iterator;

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
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Collects the web and EJB modules to create under a base folder of the wizard's project, and
 * their targeted servers; createModules writes them.
 */
public class WizardInsertModulePage extends NewElementWizardPage implements IStatusUpdater {
	/**
	 * updateStatus shows a status's message and treats ERROR severity as page incomplete, so
	 * STATUS_NOTYET blocks Finish and STATUS_OK allows it.
	 */
	private static final IStatus STATUS_OK = new Status(IStatus.OK, J2EEPlugin.getPluginId(), 0, "", null);
	private static final IStatus STATUS_NOTYET =
		new Status(IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, "You must add a server", null);
	/**
	 * The icons are created once, when each page instance is constructed.
	 */
	protected final Image fWebIcon = Util.createImage("icons/war.gif", getClass());
	protected final Image fEjbIcon = Util.createImage("icons/ejbjar.gif", getClass());
	protected final Image fServerIcon = Util.createImage("icons/run_exc.gif", getClass());

	private String initialSelectedFolder;
	private StringButtonDialogField fRootDialogField;
	ModulePanel webPanel;
	ModulePanel ejbPanel;
	ServerPanel serverPanel;

	public WizardInsertModulePage(String initialSelectedFolder) {
		super("Module settings");
		setTitle("Create J2EE Modules");
		setDescription("Create web and EJB modules");
		this.initialSelectedFolder = initialSelectedFolder;
		// The page starts incomplete, so Finish is disabled before any control exists.
		updateStatus(STATUS_NOTYET);
	}

	/**
	 * The page is complete once the server panel lists at least one server.
	 */
	public void handleFieldChanged(String fieldName) {
		// The error status is set first, so when the server count drops back to zero the page
		// becomes incomplete again. serverPanel is null until createControl has run.
		updateStatus(STATUS_NOTYET);
		if (serverPanel != null && serverPanel.getServers().size() >= 1)
			updateStatus(STATUS_OK);
	}

	/**
	 * Creates each listed module under the base folder, with the first server as the default.
	 */
	public void createModules(IJavaProject javaProject) {
		// The first listed server becomes every creater's default. With no server, sd stays null.
		ServerDefinition sd = null;
		if (serverPanel.getServers().size() > 0)
			sd = (ServerDefinition) serverPanel.getServers().get(0);
		// The Project already registered for this Eclipse project is reused; a new one is created
		// only when none is found.
		Project project = Project.findProject(javaProject.getProject());
		if (project == null)
			project = new Project(javaProject.getProject());
		// The base-folder text is treated as a path relative to the project. For example, base
		// "mods" and module "shop" give the folder mods/shop.
		IPath base = new Path(fRootDialogField.getText());
		// Pass 0 uses the web panel with WebCreater and pass 1 the EJB panel with EJBCreater, so
		// web modules are written before EJB modules.
		for (int kind = 0; kind < 2; kind++) {
			ModulePanel panel = kind == 0 ? webPanel : ejbPanel;
			for (Iterator i = panel.modules.iterator(); i.hasNext();) {
				IFolder folder = javaProject.getProject().getFolder(base.append((String) i.next()));
				ModuleCreater creater = kind == 0 ? (ModuleCreater) new WebCreater(folder, sd, project)
					: new EJBCreater(folder, sd, project);
				// Each creater gets the full server list and the state of the server panel's
				// classpath check box.
				creater.setServers(serverPanel.getServers());
				creater.setFixClassPath(serverPanel.fPathCheck.getSelection());
				creater.createModule();
			}
		}
		// The refresh makes the files written by the creaters visible in the workspace. A failure
		// is only logged, and the modules stay written.
		try {
			javaProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			J2EEPlugin.log(e);
		}
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Three columns match doFillIntoGrid(…, 3): label, text field and Choose button.
		Composite composite = new Group(container, SWT.SHADOW_ETCHED_IN);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fRootDialogField = new StringButtonDialogField(new IStringButtonAdapter() {
			public void changeControlPressed(DialogField field) {
				IFolder root = chooseFolder();
				if (root != null)
					fRootDialogField.setText(root.getProjectRelativePath().toString());
			}
		});
		fRootDialogField.setLabelText("Base folder:");
		fRootDialogField.setButtonLabel("Choose...");
		fRootDialogField.doFillIntoGrid(composite, 3);
		LayoutUtil.setHorizontalGrabbing(fRootDialogField.getTextControl(null));
		// The text is set after doFillIntoGrid, once the text control exists.
		fRootDialogField.setText(initialSelectedFolder);

		CTabFolder tabFolder = new CTabFolder(container, SWT.TOP);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 250;
		tabFolder.setLayoutData(gd);
		// Each CTabItem is appended when it is created, so the tabs are web (index 0), EJB (1) and
		// servers (2). setSelection(0) below therefore opens the web tab.
		webPanel = new ModulePanel("Web Modules", "web", "WEB-INF", tabFolder, fWebIcon);
		ejbPanel = new ModulePanel("EJB Modules", "EJB", "META-INF", tabFolder, fEjbIcon);

		CTabItem serverTab = new CTabItem(tabFolder, SWT.NULL);
		serverTab.setText("Targeted Servers");
		serverTab.setImage(fServerIcon);
		Composite serverContainer = new Composite(tabFolder, SWT.NULL);
		serverContainer.setLayout(new GridLayout(3, false));
		// The page passes itself as the IStatusUpdater, so server changes come back through
		// handleFieldChanged.
		serverPanel = new ServerPanel(this);
		serverPanel.createContents("Targeted Servers", serverContainer);
		serverTab.setControl(serverContainer);
		serverTab.setToolTipText("Select the targeted servers");

		tabFolder.setSelection(0);
		// Switching tabs re-checks the status.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleFieldChanged("");
			}
		});
		setControl(container);
		// This must follow setControl, since getControl returns null before it.
		serverPanel.setParentControl(getControl());
		// This first check sets the status once the panels exist.
		handleFieldChanged("");
	}

	/**
	 * Opens a tree of the project's folders; returns the chosen folder or null.
	 */
	private IFolder chooseFolder() {
		// The validator and the filter both accept only IFolder, so only folders are shown and can
		// be chosen.
		Class[] acceptedClasses = new Class[] { IFolder.class };
		IProject project = ((IModuleWizard) getWizard()).getProjectContainer().getProject();
		ElementTreeSelectionDialog dialog =
			new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setValidator(new TypedElementSelectionValidator(acceptedClasses, false));
		dialog.setTitle("Choose an existing folder");
		dialog.setMessage("Choose an existing folder");
		dialog.addFilter(new TypedViewerFilter(acceptedClasses, null));
		dialog.setInput(project);
		IResource initSelection = project.findMember(fRootDialogField.getText());
		if (initSelection != null)
			dialog.setInitialSelection(initSelection);
		// The cast holds because the validator accepts only folders. Cancelling returns null, and
		// the field keeps its text.
		if (dialog.open() == ElementTreeSelectionDialog.OK)
			return (IFolder) dialog.getFirstResult();
		return null;
	}

	/**
	 * One tab listing the names of the modules of one kind to create.
	 */
	class ModulePanel implements SelectionListener {
		/**
		 * modules and the list table are kept in the same order: row i of the table is entry i of
		 * modules. Add and remove change both.
		 */
		ArrayList modules = new ArrayList();
		String kind;
		/**
		 * The name is "WEB-INF" or "META-INF"; it is the folder inside the container that
		 * containerElligible checks for build files.
		 */
		String infFolder;
		Table list;
		Button fAddButton;
		Button fRemoveButton;

		ModulePanel(String title, String kind, String infFolder, CTabFolder tabFolder, Image icon) {
			this.kind = kind;
			this.infFolder = infFolder;
			CTabItem tab = new CTabItem(tabFolder, SWT.NULL);
			tab.setText(title);
			tab.setImage(icon);
			Composite container = new Composite(tabFolder, SWT.NULL);
			container.setLayout(new GridLayout(2, false));
			list = new Table(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.verticalSpan = 2;
			list.setLayoutData(gd);
			fAddButton = new Button(container, SWT.PUSH);
			fAddButton.setText("&Add...");
			fAddButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
			fAddButton.addSelectionListener(this);
			fRemoveButton = new Button(container, SWT.PUSH);
			fRemoveButton.setText("&Remove");
			fRemoveButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
			fRemoveButton.addSelectionListener(this);
			tab.setControl(container);
			tab.setToolTipText("Add " + kind + " modules to project");
		}

		/**
		 * A default selection (such as Enter) is handled the same way as a click.
		 */
		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}

		public void widgetSelected(SelectionEvent event) {
			if (event.getSource() == fAddButton) {
				InputDialog dialog = new InputDialog(getShell(), "New " + kind + " module", "Module name:", "",
					new WizardInsertEarPage.NonEmptyFileNameValidator());
				if (dialog.open() == InputDialog.OK && containerElligible(dialog.getValue())) {
					modules.add(dialog.getValue());
					new TableItem(list, SWT.NONE).setText(dialog.getValue());
				}
			} else if (event.getSource() == fRemoveButton && list.getSelectionIndex() >= 0) {
				// Removal happens only while a row is selected, and it removes the same index from
				// both the list and the table.
				modules.remove(list.getSelectionIndex());
				list.remove(list.getSelectionIndex());
			}
		}

		/**
		 * A container folder that already exists must not hold the build files yet.
		 */
		private boolean containerElligible(String name) {
			// A name is accepted when there is no project or the container folder does not exist.
			// For example, base "mods", name "web1" and infFolder "WEB-INF" check
			// mods/web1/WEB-INF/build.xml, then build.properties, then targets.xml. The first file
			// found is reported and the name is rejected.
			IJavaProject javaProject = ((IModuleWizard) getWizard()).getProjectContainer();
			IPath path = new Path(fRootDialogField.getText()).append(name);
			if (javaProject != null && javaProject.getProject().exists(path)) {
				String[] files = { "build.xml", "build.properties", "targets.xml" };
				for (int i = 0; i < files.length; i++) {
					if (javaProject.getProject().exists(path.append(infFolder).append(files[i]))) {
						setErrorMessage(files[i] + " exists in the container rename the existing file");
						return false;
					}
				}
			}
			// An accepted name clears any earlier error message.
			setErrorMessage(null);
			return true;
		}
	}
}
