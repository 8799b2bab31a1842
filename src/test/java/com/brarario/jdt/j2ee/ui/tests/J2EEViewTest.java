/*
 * Tests the plug-in's J2EE view, module tree, saved view state, browser menu action and folder
 * decorator against a live workspace and display. Each test gets a fresh Java project, created
 * before it and deleted after it. webModule builds a web module with WebCreater, then waits for
 * background jobs and drains the UI queue so that Project's container map holds the module before
 * the view opens. Tree items are found by the data object attached to them, not by their labels.
 * The static helpers are shared with TargetServerTest and use Display.getCurrent(), so they must
 * run on the UI thread.
 */
package com.brarario.jdt.j2ee.ui.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.LombozMarker;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;
import com.brarario.jdt.j2ee.resourcemanagement.J2EEDecorator;
import com.brarario.jdt.j2ee.templates.WebCreater;
import com.brarario.jdt.j2ee.ui.J2EEView;
import com.brarario.jdt.j2ee.ui.ModuleView;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.browser.AbstractWebBrowser;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The J2EE view (J4), its saved state, its browser action (J27) and the module decorations (J26). */
public class J2EEViewTest {
	/**
	 * Must match a server definition name known to the plug-in's ServerDefinitionManager; it is
	 * also the label expected on server tree items.
	 */
	static final String TOMCAT = "Apache Tomcat 9";

	/**
	 * Created before and deleted after every test, so no test sees another's resources.
	 */
	private IProject project;

	@Before
	public void createProject() throws Exception {
		// Every test uses the same name, so the @After delete must succeed before the next create
		// can work.
		project = createJavaProject("viewTest");
	}

	@After
	public void deleteProject() throws Exception {
		// The true flag forces deletion even when resources are out of sync with the file system.
		project.delete(true, null);
	}

	/**
	 * IProject.create fails if a project of that name already exists; setDescription replaces the
	 * nature list, leaving only the Java nature.
	 */
	static IProject createJavaProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		return project;
	}

	/** A web module in the folder, targeting the server, as Project sees it. */
	static WebModule webModule(IProject project, String folder, String server) throws Exception {
		IFolder root = project.getFolder(folder);
		new WebCreater(root, J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed(server),
			new Project(project)).createModule();
		Project.getWorkspaceProjects();
		// Polls at most 50 times at 20 ms, about one second; if jobs still run after that the loop
		// ends anyway and the lookup below may find nothing.
		for (int i = 0; i < 50 && !Job.getJobManager().isIdle(); i++)
			Thread.sleep(20);
		// Runs UI events queued by those jobs before the container map is read.
		flush();
		// The container map is keyed by the root folder; the cast expects the entry to be a
		// WebModule.
		return (WebModule) Project.findProject(project).getContainers().get(root);
	}

	static void flush() {
		// Dispatches events until readAndDispatch reports none pending; Display.getCurrent() is
		// null off the UI thread.
		while (Display.getCurrent().readAndDispatch())
			;
	}

	static TargetServer firstServer(WebModule module) {
		// Takes the first Targets entry, then its first TargetServer; for a module from webModule
		// with one server, that is the server it was given.
		return (TargetServer) ((Targets) module.getTargetServers().get(0)).getTargetServers().get(0);
	}

	static J2EEView openView() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// An open instance is hidden first so showView builds a new part with new controls instead
		// of returning the existing one.
		IViewPart old = page.findView("com.brarario.jdt.j2ee.ui.J2EEView");
		if (old != null)
			page.hideView(old);
		return (J2EEView) page.showView("com.brarario.jdt.j2ee.ui.J2EEView");
	}

	static ModuleView moduleView(J2EEView view) {
		// The cast expects the view to register its ModuleView as the site's selection provider.
		return (ModuleView) view.getSite().getSelectionProvider();
	}

	static TreeItem find(TreeItem[] items, Object data) {
		for (int i = 0; i < items.length; i++) {
			// Depth-first, pre-order search comparing data by identity; returns the first match or
			// null.
			TreeItem found = items[i].getData() == data ? items[i] : find(items[i].getItems(), data);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Selects the item of the data as a click does. */
	static void select(ModuleView view, Object data) {
		Tree tree = view.getTree();
		TreeItem item = find(tree.getItems(), data);
		// Tree.setSelection throws on a null item, so the data must already be shown in the tree.
		// setSelection alone sends no event, so the Selection event with item set is what reaches
		// the view's listeners, as a click would.
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}

	/**
	 * Checks the project > module > server hierarchy, the Targets tab, and the problems table that
	 * fills when a module is selected.
	 */
	@Test
	public void viewShowsProjectsModulesServersAndProblems() throws Exception {
		WebModule module = webModule(project, "vweb", TOMCAT);
		// The marker is added before the view opens; the table is expected to list it only once
		// the module is selected.
		module.getProblems().add(new LombozMarker(3, "index.jsp", "broken page"));
		J2EEView view = openView();
		ModuleView modules = moduleView(view);
		TreeItem moduleItem = find(modules.getTree().getItems(), module);
		assertEquals("vweb", moduleItem.getText());
		assertSame(Project.findProject(project), moduleItem.getParentItem().getData());
		TargetServer server = firstServer(module);
		assertEquals(TOMCAT, find(moduleItem.getItems(), server).getText());

		// Relies on the layout: the module tree sits in a composite inside the CTabFolder, and tab
		// 1 holds the targets tree as the first child of its composite.
		CTabFolder folder = (CTabFolder) modules.getTree().getParent().getParent();
		assertEquals("Targets", folder.getItem(1).getText());
		Tree targets = (Tree) ((Composite) folder.getItem(1).getControl()).getChildren()[0];
		assertEquals(TOMCAT, find(targets.getItems(), server).getText());

		select(modules, module);
		assertSame(module, ((IStructuredSelection) view.getSite().getSelectionProvider().getSelection()).getFirstElement());
		Control[] below = folder.getParent().getChildren();
		Table problems = null;
		// The problems Table is looked up among the tab folder's siblings; if several are found,
		// the last one wins.
		for (int i = 0; i < below.length; i++)
			if (below[i] instanceof Table)
				problems = (Table) below[i];
		assertEquals(1, problems.getItemCount());
		assertEquals("broken page", problems.getItem(0).getText());
		// Sending SWT.Show runs the menu's show listeners, which build its items; with only a
		// problem in the table, the menu is expected to stay empty.
		problems.getMenu().notifyListeners(SWT.Show, new Event());
		assertEquals(0, problems.getMenu().getItemCount());
	}

	@Test
	public void refreshDisposesTheOldTreeAndKeepsTheImages() throws Exception {
		WebModule module = webModule(project, "vweb", TOMCAT);
		J2EEView view = openView();
		Tree old = moduleView(view).getTree();
		// refresh must dispose the old tree, while the new tree's module item must still have a
		// usable image.
		view.refresh();
		assertTrue(old.isDisposed());
		assertFalse(find(moduleView(view).getTree().getItems(), module).getImage().isDisposed());
	}

	@Test
	public void moduleViewOnAPlainCompositeShowsAndSelectsModules() throws Exception {
		WebModule module = webModule(project, "vweb", TOMCAT);
		// A bare shell with no workbench site shows that ModuleView works without the view part.
		Shell shell = new Shell();
		try {
			ModuleView modules = new ModuleView(shell);
			// A one-element array lets the anonymous listener hand the event source back to the
			// test.
			final Object[] source = new Object[1];
			modules.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					source[0] = event.getSource();
				}
			});
			assertEquals(TOMCAT, find(modules.getTree().getItems(), firstServer(module)).getText());
			select(modules, module);
			// The event source must be the ModuleView itself, not its Tree.
			assertSame(modules, source[0]);
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void expandedItemsAndSelectionAreRestored() throws Exception {
		WebModule module = webModule(project, "vweb", TOMCAT);
		TargetServer server = firstServer(module);
		J2EEView view = openView();
		ModuleView modules = moduleView(view);
		TreeItem moduleItem = find(modules.getTree().getItems(), module);
		// The project item is expanded before the module item, so the whole path down to the
		// server is open when the state is saved.
		moduleItem.getParentItem().setExpanded(true);
		moduleItem.setExpanded(true);
		select(modules, server);
		// The memento lives only in memory; nothing is written to disk.
		XMLMemento memento = XMLMemento.createWriteRoot("view");
		view.saveState(memento);

		// A second part is initialised with the first view's site and the saved memento, then
		// built inside a plain shell.
		J2EEView restored = new J2EEView();
		restored.init(view.getViewSite(), memento);
		Shell shell = new Shell();
		try {
			restored.createPartControl(shell);
			ModuleView restoredModules = moduleView(view);
			assertNotSame(modules, restoredModules);
			// The first selected item must carry the same server object, and both of its ancestors
			// must be expanded.
			TreeItem selected = restoredModules.getTree().getSelection()[0];
			assertSame(server, selected.getData());
			assertTrue(selected.getParentItem().getExpanded());
			assertTrue(selected.getParentItem().getParentItem().getExpanded());
		} finally {
			shell.dispose();
			// Hiding the view leaves no open instance behind for later tests.
			view.getSite().getPage().hideView(view);
		}
	}

	@Test
	public void browserActionOpensTheModuleUrlOnItsServer() throws Exception {
		WebModule module = webModule(project, "vweb", TOMCAT);
		J2EEView view = openView();
		IContributionItem[] items = view.getViewSite().getActionBars().getMenuManager().getItems();
		// Relies on the browse action being the first entry in the view's menu; it stays disabled
		// until a module is selected.
		IAction browse = ((ActionContributionItem) items[0]).getAction();
		assertFalse(browse.isEnabled());
		select(moduleView(view), module);
		assertTrue(browse.isEnabled());

		final URL[] opened = new URL[1];
		Object support = PlatformUI.getWorkbench().getBrowserSupport();
		// Reflection swaps the workbench browser support's private fields for a stub that records
		// the URL instead of opening a browser; getDeclaredField throws if those fields do not
		// exist.
		Field active = support.getClass().getDeclaredField("activeSupport");
		Field initialized = support.getClass().getDeclaredField("initialized");
		active.setAccessible(true);
		initialized.setAccessible(true);
		Object old = active.get(support);
		boolean wasInitialized = initialized.getBoolean(support);
		active.set(support, new AbstractWorkbenchBrowserSupport() {
			public IWebBrowser createBrowser(int style, String id, String name, String tooltip) {
				// The styled variant delegates to the id-only one, so both paths record into
				// opened.
				return createBrowser(id);
			}

			public IWebBrowser createBrowser(String id) {
				return new AbstractWebBrowser(id) {
					public void openURL(URL url) {
						opened[0] = url;
					}
				};
			}
		});
		initialized.setBoolean(support, true);
		try {
			browse.run();
		} finally {
			// Both fields are restored in finally, so later code sees the original browser support
			// even if run throws.
			active.set(support, old);
			initialized.setBoolean(support, wasInitialized);
		}
		// String.valueOf turns a null URL into "null", so the assertion also fails readably when
		// nothing was opened; the expected URL is localhost, port 8080 and the module folder name.
		assertEquals("http://localhost:8080/vweb", String.valueOf(opened[0]));
	}

	@Test
	public void moduleFoldersAreDecorated() throws Exception {
		WebModule module = webModule(project, "vweb", TOMCAT);
		IFolder plain = project.getFolder("plain");
		plain.create(true, true, null);
		J2EEDecorator decorator = J2EEDecorator.getDecorator();
		// A module's root folder gets its type appended as "(WEB)"; a plain folder gets null,
		// meaning no change to its label.
		assertEquals("vweb (WEB)", decorator.decorateText("vweb", module.getRootFolder()));
		assertNull(decorator.decorateText("plain", plain));
		// A blank 16x16 image on the current display, disposed in finally; a plain folder must get
		// the same image back, and a module folder a new image of the same width.
		Image base = new Image(Display.getCurrent(), 16, 16);
		try {
			assertSame(base, decorator.decorateImage(base, plain));
			Image decorated = decorator.decorateImage(base, module.getRootFolder());
			assertNotSame(base, decorated);
			assertEquals(16, decorated.getBounds().width);
		} finally {
			base.dispose();
		}
	}

	@Test
	public void containersNotYetRescannedAreDecorated() throws Exception {
		// The two arrays are index-aligned: folder i gets descriptor i under META-INF.
		final IFolder[] folders = { project.getFolder("vejb"), project.getFolder("vear") };
		final String[] descriptors = { "ejb-jar.xml", "application.xml" };
		final J2EEDecorator decorator = J2EEDecorator.getDecorator();
		final int[] flags = new int[2];
		Project.getWorkspaceProjects();
		// inside the operation the modules are not yet rescanned
		ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				for (int i = 0; i < 2; i++) {
					folders[i].create(true, true, null);
					folders[i].getFolder("META-INF").create(true, true, null);
					// An empty byte array creates a zero-length descriptor file.
					folders[i].getFile("META-INF/" + descriptors[i]).create(new ByteArrayInputStream(new byte[0]), true, null);
					flags[i] = decorator.computeAdornmentFlags(folders[i]);
				}
			}
		}, null);
		// Comparing both flags as one string shows both values when the assertion fails.
		assertEquals("[10, 12]", Arrays.toString(flags));
	}

	@Test
	public void listRefreshReachesTheRegisteredDecorator() {
		// The folders are only handles; they are never created.
		IFolder[] folders = { project.getFolder("a"), project.getFolder("b") };
		J2EEDecorator decorator = J2EEDecorator.getDecorator();
		final Object[][] refreshed = new Object[1][];
		ILabelProviderListener listener = new ILabelProviderListener() {
			public void labelProviderChanged(LabelProviderChangedEvent event) {
				refreshed[0] = event.getElements();
			}
		};
		decorator.addListener(listener);
		try {
			// A new, separate J2EEDecorator is refreshed, and the event is expected on the
			// listener registered with the decorator from getDecorator().
			new J2EEDecorator().refresh(Arrays.asList(folders));
			// flush lets any notification queued for the UI thread run before the listener is
			// removed.
			flush();
		} finally {
			decorator.removeListener(listener);
		}
		// The event must carry the same folders in the same order.
		assertArrayEquals(folders, refreshed[0]);
	}
}
