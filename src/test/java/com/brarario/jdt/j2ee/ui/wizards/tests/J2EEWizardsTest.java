/*
 * Drives the J2EE project wizard and the module wizard through their real pages in a non-blocking
 * WizardDialog, then checks the project, files and classpath they leave, and tests the add-jars
 * action. Controls are found by type and button label in creation order and pressed by sending
 * Selection events. InputDialogs opened by Add are answered by an asyncExec runnable that runs
 * inside the dialog's modal loop. dialog and projects are per-test state cleaned up in tearDown,
 * and emptyNameRefused records whether OK was disabled for an empty module name.
 */
package com.brarario.jdt.j2ee.ui.wizards.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.templates.WebCreater;
import com.brarario.jdt.j2ee.ui.actions.AddJarsToClasspathAction;
import com.brarario.jdt.j2ee.ui.wizards.J2EEProjectWizard;
import com.brarario.jdt.j2ee.ui.wizards.ModuleWizard;
import com.brarario.jdt.xml.ClasspathItem;
import com.brarario.jdt.xml.ServerDefinition;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * Jobs J2 (new J2EE project), J3 (add a module) and J9 (add jars to the classpath), driven through
 * the wizards' pages and the action as a user would.
 */
public class J2EEWizardsTest {
	/**
	 * Every project a test creates or names is listed here so tearDown deletes it.
	 */
	private List projects = new ArrayList();
	/**
	 * Set by open and closed in tearDown.
	 */
	private WizardDialog dialog;
	/**
	 * Written by the runnable queued in addModule.
	 */
	private boolean emptyNameRefused;

	@After
	public void tearDown() throws Exception {
		// The dialog is closed before the projects it may have made are deleted.
		if (dialog != null)
			dialog.close();
		for (Iterator i = projects.iterator(); i.hasNext();) {
			IProject p = (IProject) i.next();
			// A name only typed into the wizard has no project unless the wizard finished.
			if (p.exists())
				p.delete(true, true, null);
		}
	}

	@Test
	public void newProjectWizardMakesJavaProjectWithWebModule() throws Exception {
		// The wizard needs a project name, a module and a target server before canFinish turns
		// true.
		ServerDefinition tomcat = server(false);
		J2EEProjectWizard wizard = new J2EEProjectWizard();
		open(wizard, StructuredSelection.EMPTY);
		setProjectName(wizard, "j2proj");
		addModule(0, "web1");
		addServer(wizard, tomcat);
		assertTrue(wizard.canFinish());
		assertTrue(wizard.performFinish());

		IProject p = project("j2proj");
		assertTrue(p.hasNature(JavaCore.NATURE_ID));
		assertModule(p.getFolder("web1"), "WEB-INF", "web.xml", tomcat);
		assertTrue(Project.findProject(p).isValidWebContainer(p.getFolder("web1")));
		IJavaProject jp = JavaCore.create(p);
		// Guards against the loop below passing because there is nothing to check.
		assertFalse(tomcat.getProjectClassPath().isEmpty());
		for (Iterator i = tomcat.getProjectClassPath().iterator(); i.hasNext();) {
			// Each entry is resolved against the Java project and must equal a raw classpath entry
			// path.
			String path = tomcat.resolveProperties(((ClasspathItem) i.next()).getClasspath(), jp);
			assertTrue(path, onClasspath(jp, path));
		}
	}

	@Test
	public void projectWizardRefusesExistingNameAndEmptyModuleName() throws Exception {
		javaProject("j2taken");
		J2EEProjectWizard wizard = new J2EEProjectWizard();
		open(wizard, StructuredSelection.EMPTY);
		setProjectName(wizard, "j2free");
		// The first Combo on the module page is the targeted-servers combo.
		Combo combo = (Combo) find(wizard.getPage("Module settings").getControl(), Combo.class, null).get(0);
		combo.setText("No such server");
		Consumer handler = combo.getDisplay().getRuntimeExceptionHandler();
		// The handler is swapped to rethrow, so a runtime exception from Add on an unknown server
		// name fails the test; the old handler is restored in finally.
		combo.getDisplay().setRuntimeExceptionHandler(e -> { throw e; });
		try {
			press((Button) find(combo.getParent(), Button.class, "&Add...").get(0));
		} finally {
			combo.getDisplay().setRuntimeExceptionHandler(handler);
		}
		// An unknown server name adds nothing, so finishing stays impossible.
		assertFalse(wizard.canFinish());
		addServer(wizard, server(false));
		assertTrue(wizard.canFinish());
		// An existing project name must block finishing and put an error message on the Project
		// settings page.
		setProjectName(wizard, "j2taken");
		assertFalse(wizard.canFinish());
		assertNotNull(wizard.getPage("Project settings").getErrorMessage());

		// This call is made for the empty-name check that addModule records in emptyNameRefused.
		addModule(0, "web1");
		assertTrue(emptyNameRefused);
	}

	@Test
	public void moduleWizardAddsEjbModule() throws Exception {
		IProject p = javaProject("j3proj");
		ServerDefinition server = server(true);
		ModuleWizard wizard = new ModuleWizard();
		open(wizard, new StructuredSelection(p));
		// Tab 1 is the EJB tab, whose module keeps its descriptor under META-INF.
		addModule(1, "ejb1");
		addServer(wizard, server);
		assertTrue(wizard.canFinish());
		assertTrue(wizard.performFinish());

		assertModule(p.getFolder("ejb1"), "META-INF", "ejb-jar.xml", server);
		assertTrue(Project.findProject(p).isValidEjbContainer(p.getFolder("ejb1")));
	}

	@Test
	public void addJarsActionPutsWebInfLibJarsOnClasspath() throws Exception {
		IProject p = javaProject("j9proj");
		IFolder web = p.getFolder("web9");
		// The module is built directly with WebCreater, without a wizard.
		WebCreater creater = new WebCreater(web, server(false), new Project(p));
		creater.createModule();
		Project.getWorkspaceProjects();
		IFolder lib = web.getFolder("WEB-INF/lib");
		// lib is created only if the module does not already have it.
		if (!lib.exists())
			lib.create(true, true, null);
		// An empty jar file; only its path is checked on the classpath.
		lib.getFile("a.jar").create(new ByteArrayInputStream(new byte[0]), true, null);
		IFolder plain = p.getFolder("plain");
		plain.create(true, true, null);

		AddJarsToClasspathAction action = new AddJarsToClasspathAction();
		Action proxy = new Action() {};
		action.selectionChanged(proxy, new StructuredSelection(plain));
		// A plain folder must leave the action disabled; the web module folder enables it.
		assertFalse(proxy.isEnabled());
		action.selectionChanged(proxy, new StructuredSelection(web));
		assertTrue(proxy.isEnabled());
		action.run(proxy);
		// The jar's workspace full path must appear as a raw classpath entry.
		assertTrue(onClasspath(JavaCore.create(p), lib.getFile("a.jar").getFullPath().toString()));
	}

	// ---- helpers -------------------------------------------------------------------------

	/** A server definition from the plug-in's servers/: an EJB-capable one, or Tomcat. */
	private static ServerDefinition server(boolean ejb) {
		// Returns the first match: with ejb, the first definition with EJB modules; otherwise the
		// first whose name contains the text matched below. Throws AssertionError when none
		// matches.
		ArrayList defs = J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitions();
		for (Iterator i = defs.iterator(); i.hasNext();) {
			ServerDefinition sd = (ServerDefinition) i.next();
			if (ejb ? sd.isEjbModules() : sd.getName().indexOf("Tomcat") >= 0)
				return sd;
		}
		throw new AssertionError("no server definition " + (ejb ? "for EJB modules" : "for Tomcat"));
	}

	private void open(IWizard wizard, StructuredSelection selection) {
		// init must run before the dialog creates the wizard's pages.
		if (wizard instanceof J2EEProjectWizard)
			((J2EEProjectWizard) wizard).init(PlatformUI.getWorkbench(), selection);
		else
			((ModuleWizard) wizard).init(PlatformUI.getWorkbench(), selection);
		dialog = new WizardDialog(null, wizard);
		// With blocking off, open returns at once, so the test keeps driving the pages on this
		// thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	private void setProjectName(IWizard wizard, String name) {
		((Text) find(wizard.getPage("Project settings").getControl(), Text.class, null).get(0)).setText(name);
		IProject p = project(name);
		if (!projects.contains(p))
			projects.add(p);
	}

	/** Presses the module page's Add button of the tab (0 web, 1 EJB) and answers its dialog. */
	private void addModule(int tab, final String name) {
		// The page is reached through the dialog's current wizard by its name.
		Control page = dialog.getCurrentPage().getWizard().getPage("Module settings").getControl();
		final Display display = page.getDisplay();
		// Runs inside the InputDialog's modal loop: typing "x" then clearing it makes the dialog
		// validate, the state of OK for the empty name is recorded, then the name is typed and OK
		// pressed. It does not re-queue, so it only acts if the dialog is already open.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					if (shells[i].getData() instanceof InputDialog) {
						Text text = (Text) find(shells[i], Text.class, null).get(0);
						Button ok = shells[i].getDefaultButton();
						text.setText("x");
						text.setText("");
						emptyNameRefused = !ok.isEnabled();
						text.setText(name);
						press(ok);
					}
				}
			}
		});
		// Add buttons are taken in creation order, so tab 0 picks the web module button and tab 1
		// the EJB one.
		press((Button) find(page, Button.class, "&Add...").get(tab));
	}

	/** Chooses the server in the Targeted Servers combo and presses that panel's Add. */
	private void addServer(IWizard wizard, ServerDefinition sd) {
		Control page = wizard.getPage("Module settings").getControl();
		Combo combo = (Combo) find(page, Combo.class, null).get(0);
		// indexOf returns -1 for an unknown name, and Combo ignores select(-1).
		combo.select(combo.indexOf(sd.getName()));
		List adds = find(combo.getParent(), Button.class, "&Add...");
		// The first &Add... under the combo's parent is the Targeted Servers panel's button.
		press((Button) adds.get(0));
	}

	private static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Controls of the type below root, in creation order; buttons filtered by text if given. */
	private static List find(Control root, Class type, String text) {
		List found = new ArrayList();
		// A text filter is only valid for Button types, since the control is cast to Button.
		if (type.isInstance(root) && (text == null || text.equals(((Button) root).getText())))
			found.add(root);
		if (root instanceof Composite) {
			Control[] children = ((Composite) root).getChildren();
			for (int i = 0; i < children.length; i++)
				found.addAll(find(children[i], type, text));
		}
		return found;
	}

	private static IProject project(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	private IProject javaProject(String name) throws Exception {
		IProject p = project(name);
		p.create(null);
		p.open(null);
		projects.add(p);
		IProjectDescription description = p.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(description, null);
		// The raw classpath is reset to just the src folder with bin as output, so later checks
		// see only entries the code under test adds.
		JavaCore.create(p).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(p.getFolder("src").getFullPath()) },
			p.getFolder("bin").getFullPath(), null);
		return p;
	}

	private static boolean onClasspath(IJavaProject jp, String path) throws Exception {
		IClasspathEntry[] entries = jp.getRawClasspath();
		for (int i = 0; i < entries.length; i++) {
			// Paths are compared as exact strings.
			if (entries[i].getPath().toString().equals(path))
				return true;
		}
		return false;
	}

	/** The module's INF folder holds its descriptor and build files on disk, targeting the server. */
	private static void assertModule(IFolder root, String inf, String descriptor, ServerDefinition sd) throws Exception {
		// Each of the four files must exist as a regular file under the INF folder on disk.
		String[] files = { descriptor, "build.xml", "build.properties", "targets.xml" };
		for (int i = 0; i < files.length; i++) {
			IPath location = root.getFolder(inf).getFile(files[i]).getLocation();
			assertTrue(location.toString(), location.toFile().isFile());
		}
		// targets.xml is read from disk as UTF-8 and must contain a targetServer element holding
		// the server's name.
		String targets = new String(Files.readAllBytes(root.getFolder(inf).getFile("targets.xml").getLocation().toFile().toPath()), "UTF-8");
		assertTrue(targets, targets.indexOf("<targetServer>" + sd.getName() + "</targetServer>") >= 0);
	}
}
