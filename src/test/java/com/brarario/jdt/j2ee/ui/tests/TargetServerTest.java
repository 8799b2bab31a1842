/*
 * Tests starting, stopping, deploying, undeploying and changing servers through ModuleView and the
 * folder actions, with a real launch manager and workspace. Before each test, project serverTest
 * gets web module sweb targeting TOMCAT. Modal dialogs opened by the code under test are answered
 * by runnables queued with asyncExec, which re-queue themselves until the dialog's shell is
 * visible and then press a button by its label. waitFor polls with a deadline while still
 * dispatching UI events. The start/stop test launches a real server process and needs ports 8080
 * and 8005 free.
 */
package com.brarario.jdt.j2ee.ui.tests;

import static com.brarario.jdt.j2ee.ui.tests.J2EEViewTest.TOMCAT;
import static com.brarario.jdt.j2ee.ui.tests.J2EEViewTest.firstServer;
import static com.brarario.jdt.j2ee.ui.tests.J2EEViewTest.flush;
import static com.brarario.jdt.j2ee.ui.tests.J2EEViewTest.moduleView;
import static com.brarario.jdt.j2ee.ui.tests.J2EEViewTest.openView;
import static com.brarario.jdt.j2ee.ui.tests.J2EEViewTest.select;
import static com.brarario.jdt.j2ee.ui.tests.J2EEViewTest.webModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;
import com.brarario.jdt.j2ee.ui.J2EEView;
import com.brarario.jdt.j2ee.ui.ModuleView;
import com.brarario.jdt.j2ee.ui.actions.ChangeServerAction;
import com.brarario.jdt.j2ee.ui.actions.J2EEAction;
import com.brarario.jdt.j2ee.ui.actions.UndeployContainerAction;
import com.brarario.jdt.j2ee.webclient.BrowserClient;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Run/stop (J6), deploy/undeploy (J7) and change server (J8) from the view and the folder actions. */
public class TargetServerTest {
	/**
	 * Name of the second server definition, used as the non-default target and as the server the
	 * change-server wizard makes the default.
	 */
	static final String TOMEE = "Apache TomEE 8";

	private IProject project;

	private WebModule module;

	@Before
	public void createModule() throws Exception {
		project = J2EEViewTest.createJavaProject("serverTest");
		module = webModule(project, "sweb", TOMCAT);
	}

	@After
	public void deleteProject() throws Exception {
		project.delete(true, null);
	}

	/**
	 * Opens and closes a TCP connection; any exception, such as a refused connection, counts as
	 * nothing listening.
	 */
	private static boolean answers(int port) {
		try {
			new Socket("localhost", port).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void waitFor(long millis, boolean[] done, Runnable check) throws Exception {
		// Ends when done[0] is set or the deadline passes; each round drains UI events, sleeps 200
		// ms and runs check, so 60000 ms allows about 300 rounds. If done[0] is already true,
		// check never runs.
		for (long end = System.currentTimeMillis() + millis; !done[0] && System.currentTimeMillis() < end;) {
			flush();
			Thread.sleep(200);
			check.run();
		}
	}

	@Test
	public void runServerLaunchesTheDefinitionAndStopServerEndsIt() throws Exception {
		// If something already listens on 8080, the readiness check could not tell it from the
		// launched server.
		assertFalse("port 8080 is taken", answers(8080));
		ServerDefinition tomcat = J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed(TOMCAT);
		// The expanded ${classPath} value is expected as the working directory and as the folder
		// holding bin/bootstrap.jar.
		String home = tomcat.resolveProperties("${classPath}");
		ModuleView modules = moduleView(openView());
		select(modules, firstServer(module));
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// The new launch is read at index before, which expects executeServer to add exactly one
		// launch, at the end of the list, before it returns.
		int before = manager.getLaunches().length;
		modules.executeServer(ILaunchManager.RUN_MODE);
		final ILaunch launch = manager.getLaunches()[before];
		try {
			ILaunchConfiguration config = launch.getLaunchConfiguration();
			assertEquals("org.apache.catalina.startup.Bootstrap", config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, ""));
			assertEquals("start", config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, ""));
			assertEquals(tomcat.resolveProperties(tomcat.getStartVmParameters(), JavaCore.create(project)),
				config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, ""));
			assertEquals(home, config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, ""));
			// ATTR_CLASSPATH holds a list of memento strings, so the jar path is searched in the
			// list's text.
			assertTrue(config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH, new ArrayList()).toString()
				.contains(home + "/bin/bootstrap.jar"));
			final boolean[] up = new boolean[1];
			// The wait ends either when both ports answer or when the launch has died early; the
			// assertions after it tell the two apart.
			waitFor(60000, up, new Runnable() {
				public void run() {
					// the stop class needs Tomcat's shutdown port, opened once the start is done
					up[0] = answers(8080) && answers(8005) || launch.isTerminated();
				}
			});
			assertFalse(launch.isTerminated());
			assertTrue(answers(8080));

			// After stopServer, the test waits for the original start launch to terminate.
			modules.stopServer();
			final boolean[] down = new boolean[1];
			waitFor(60000, down, new Runnable() {
				public void run() {
					down[0] = launch.isTerminated();
				}
			});
			assertTrue(launch.isTerminated());
		} finally {
			// Terminating in finally keeps a failed assertion from leaving the server process
			// running.
			launch.terminate();
		}
	}

	@Test
	public void runningAServerThatIsNotTheDefaultKeepsTheDefaultOnNo() throws Exception {
		// Order matters: TOMEE first makes it the default, and TOMCAT is second.
		ArrayList definitions = new ArrayList();
		definitions.add(J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed(TOMEE));
		definitions.add(J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed(TOMCAT));
		module.changeTargetedServers(definitions, false);
		flush();
		ModuleView modules = moduleView(openView());
		List servers = ((Targets) module.getTargetServers().get(0)).getTargetServers();
		// Selects the second, non-default server, which should make executeServer ask a question.
		select(modules, servers.get(1));
		final Display display = Display.getCurrent();
		// Queued before executeServer opens its modal MessageDialog, this runs inside that
		// dialog's event loop and answers No, re-queueing itself while no such dialog is visible
		// yet.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					if (shells[i].getData() instanceof MessageDialog && shells[i].isVisible()) {
						press(shells[i], "&No");
						return;
					}
				}
				display.asyncExec(this);
			}
		});
		modules.executeServer(ILaunchManager.RUN_MODE);
		// Answering No keeps TOMEE as the first and default server.
		assertEquals(TOMEE, ((TargetServer) servers.get(0)).getName());
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		// The newest launch is the one just started; it must run the selected server, whose name
		// its configuration name starts with.
		ILaunch launch = launches[launches.length - 1];
		assertFalse(launch.isTerminated());
		launch.terminate();
		assertTrue(launch.getLaunchConfiguration().getName().startsWith(TOMCAT));
	}

	@Test
	public void runStopAndBrowseOnAModuleWithoutTargetServersDoNothing() throws Exception {
		// Only WEB-INF/web.xml is written, so the folder has no targets file.
		IFolder bare = project.getFolder("bare");
		bare.create(true, true, null);
		bare.getFolder("WEB-INF").create(true, true, null);
		bare.getFile("WEB-INF/web.xml").create(new ByteArrayInputStream("<web-app/>".getBytes()), true, null);
		// Polls at most 50 times at 20 ms for Project to register the new container, dispatching
		// UI events between sleeps.
		for (int i = 0; i < 50 && Project.findProject(project).getContainers().get(bare) == null; i++) {
			Thread.sleep(20);
			flush();
		}
		ModuleView modules = moduleView(openView());
		select(modules, Project.findProject(project).getContainers().get(bare));
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// Snapshot of the launches; neither stopServer nor a debug run may add or remove one.
		List before = Arrays.asList(manager.getLaunches());
		modules.stopServer();
		modules.executeServer(ILaunchManager.DEBUG_MODE);
		assertEquals(before, Arrays.asList(manager.getLaunches()));

		// BrowserClient.launch reports false when the module has nothing to open.
		assertFalse(BrowserClient.launch((Module) Project.findProject(project).getContainers().get(bare)));
	}

	@Test
	public void deployCopiesTheModuleAndUndeployContainerRemovesIt() throws Exception {
		ServerDefinition tomcat = J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed(TOMCAT);
		// Deploy target is the definition's resolved web modules directory plus the module folder
		// name.
		File deployed = new File(tomcat.resolveProperties(tomcat.getWebModulesDeployDirectory()), "sweb");
		J2EEView view = openView();
		ModuleView modules = moduleView(view);
		select(modules, module);
		Menu menu = modules.getTree().getMenu();
		// The Show event makes the context menu build its items; every item labelled &Deploy is
		// then fired.
		menu.notifyListeners(SWT.Show, new Event());
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i).getText().equals("&Deploy"))
				menu.getItem(i).notifyListeners(SWT.Selection, new Event());
		assertTrue(new File(deployed, "WEB-INF/web.xml").isFile());

		UndeployContainerAction undeploy = new UndeployContainerAction();
		// An empty Action serves as the proxy whose enabled state the delegate sets.
		IAction action = new Action() {
		};
		// The active part is set before selectionChanged and run, giving the delegate the view.
		undeploy.setActivePart(action, view);
		undeploy.selectionChanged(action, new StructuredSelection(module.getRootFolder()));
		assertTrue(action.isEnabled());
		undeploy.run(action);
		assertFalse(deployed.exists());
	}

	/**
	 * Depth-first search returning the first match, each control checked before its children; a
	 * text filter is only valid for Button types since the control is cast to Button.
	 */
	private static Control find(Composite parent, Class type, String text) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]) && (text == null || text.equals(((Button) children[i]).getText())))
				return children[i];
			Control found = children[i] instanceof Composite ? find((Composite) children[i], type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static void press(Shell shell, String label) {
		// Throws a NullPointerException when no button has the label.
		find(shell, Button.class, label).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void changeServerMakesTheChosenServerTheDefault() throws Exception {
		ChangeServerAction change = new ChangeServerAction();
		IAction action = new Action() {
		};
		// A module's root folder is the one selection that enables the action.
		change.selectionChanged(action, new StructuredSelection(module.getRootFolder()));
		assertTrue(action.isEnabled());
		final Display display = Display.getCurrent();
		// Runs inside the wizard's modal loop: picks TOMEE, adds it, makes row 1 of the targets
		// table the default and finishes, re-queueing itself until the wizard is visible.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					if (shells[i].getData() instanceof WizardDialog && shells[i].isVisible()) {
						Combo combo = (Combo) find(shells[i], Combo.class, null);
						// After Add, the table is expected to list TOMCAT then TOMEE, so row 1 is
						// the newly added server.
						combo.select(combo.indexOf(TOMEE));
						press(shells[i], "&Add...");
						((Table) find(shells[i], Table.class, null)).setSelection(1);
						press(shells[i], "&Make Default");
						press(shells[i], "&Finish");
						return;
					}
				}
				display.asyncExec(this);
			}
		});
		change.run(action);
		List servers = ((Targets) module.getTargetServers().get(0)).getTargetServers();
		assertEquals(TOMEE, ((TargetServer) servers.get(0)).getName());
		assertEquals(TOMCAT, ((TargetServer) servers.get(1)).getName());
		// targets.xml is read straight from disk, so the check sees what was saved; TOMEE must
		// appear before TOMCAT.
		String targets = new String(Files.readAllBytes(module.getRootFolder().getFile("WEB-INF/targets.xml").getLocation().toFile().toPath()));
		assertTrue(targets, targets.indexOf(TOMEE) > 0 && targets.indexOf(TOMEE) < targets.indexOf(TOMCAT));
	}

	@Test
	public void folderActionsApplyToOneModuleFolderOnly() throws Exception {
		IFolder plain = project.getFolder("plain");
		plain.create(true, true, null);
		J2EEAction[] actions = { new ChangeServerAction(), new UndeployContainerAction() };
		// A plain folder, the project and two folders at once; every action must stay disabled for
		// each of them.
		Object[][] selections = { { plain }, { project }, { plain, module.getRootFolder() } };
		for (int a = 0; a < actions.length; a++) {
			for (int s = 0; s < selections.length; s++) {
				// A fresh proxy per case keeps the enabled state of one case from carrying into
				// the next.
				IAction action = new Action() {
				};
				actions[a].selectionChanged(action, new StructuredSelection(selections[s]));
				assertFalse(actions[a] + " on " + s, action.isEnabled());
			}
		}
	}
}
