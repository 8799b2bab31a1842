/*
 * Keeps the view's tree state in three fields. init fills them from the memento, and rememberState
 * replaces them from the live module tree. The getters expose them while the tabs are built.
 * createPartControl builds the Modules tab, then the Targets tab, then the problem pane, and wires
 * a browser action to the module selection. refresh and saveState both call rememberState first,
 * so the rebuilt tree and the saved memento see the current expansion and selection.
 */
package com.brarario.jdt.j2ee.ui;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Bean;
import com.brarario.jdt.j2ee.core.LombozMarker;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;
import com.brarario.jdt.j2ee.webclient.BrowserClient;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * The J2EE view: a Modules tab (projects, modules, target servers, beans), a Targets tab (target
 * servers by project and targets file) and the problems of the selected web module below them.
 * Expanded items and the selection are kept across sessions by project or module folder name and
 * by server name or bean class name, the forms ModuleView compares.
 */
public class J2EEView extends ViewPart
{
	ModuleView fModuleView;
	ProblemDetailView fProblemView;
	private CTabFolder fFolder;
	private CTabItem fTargetsItem;
	/**
	 * For a module item this holds the module's name; for any other item it holds the item's text.
	 * It is replaced as a whole on each rememberState.
	 */
	private List fExpandedItems = new ArrayList();
	private String fSelectedModule;
	private String fSelectedElement;

	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		super.init(site, memento);
		// With no memento (the first time the view opens) the list stays empty and both selections
		// stay null.
		if (memento == null)
			return;
		IMemento[] expanded = memento.getChildren("expanded");
		for (int i = 0; i < expanded.length; i++)
			fExpandedItems.add(expanded[i].getString("name"));
		fSelectedModule = memento.getString("selectedModule");
		fSelectedElement = memento.getString("selectedElement");
	}

	public void createPartControl(Composite parent)
	{
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		fFolder = new CTabFolder(sash, SWT.BORDER);
		fModuleView = new ModuleView(this, fFolder);
		createTargetsTab();
		// Index 0 is the first tab added to the folder, and ModuleView is created before the
		// Targets tab.
		fFolder.setSelection(0);
		fProblemView = new ProblemDetailView(sash, this, null);
		sash.setWeights(new int[] { 3, 1 });
		// Other workbench parts see the module tree's selection through this view's site.
		getSite().setSelectionProvider(fModuleView);

		final Action browse = new Action("Open in &Browser") {
			public void run()
			{
				// The action is enabled only while a WebModule is selected, so this cast holds
				// whenever the action can run.
				BrowserClient.launch((Module) fModuleView.getSelected());
			}
		};
		// It starts disabled because the tree has no selection yet; the listener below updates it
		// on every change.
		browse.setEnabled(false);
		fModuleView.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event)
			{
				browse.setEnabled(fModuleView.getSelected() instanceof WebModule);
			}
		});
		getViewSite().getActionBars().getMenuManager().add(browse);
	}

	/** Fills the Targets tab with every module's target servers, grouped by project. */
	private void createTargetsTab()
	{
		// The keys are whatever Project.getProject returns. A project gets an entry only if at
		// least one of its modules has a targets entry that lists servers.
		HashMap map = new HashMap();
		Project[] projects = Project.allProjects();
		for (int i = 0; i < projects.length; i++)
		{
			ArrayList targets = new ArrayList();
			for (Iterator it = projects[i].getContainers().values().iterator(); it.hasNext();)
			{
				for (Iterator t = ((Module) it.next()).getTargetServers().iterator(); t.hasNext();)
				{
					Targets target = (Targets) t.next();
					// A targets entry with no servers is left out, so it does not show as an empty
					// node.
					if (target.getTargetServers().size() > 0)
						targets.add(target);
				}
			}
			if (targets.size() > 0)
				map.put(projects[i].getProject(), targets);
		}
		new ServerDefinitionsTab(this, map, fFolder);
		// The new tab is taken to be the folder's last item. refresh relies on this field to find
		// and dispose the tab before rebuilding it.
		fTargetsItem = fFolder.getItem(fFolder.getItemCount() - 1);
	}

	/** Rebuilds both tabs, keeping expanded items and the selection. Called by Project on changes. */
	public void refresh()
	{
		// refresh can be called before createPartControl has run or after the folder is disposed;
		// in both cases there is nothing to rebuild.
		if (fFolder == null || fFolder.isDisposed())
			return;
		// This must run before refreshModules, because refreshModules replaces the tree items that
		// rememberState reads.
		rememberState();
		fModuleView.refreshModules();
		// This is checked before disposal, while the old item can still be compared. The control
		// is disposed separately because disposing a CTabItem does not dispose its control.
		boolean shown = fFolder.getSelection() == fTargetsItem;
		fTargetsItem.getControl().dispose();
		fTargetsItem.dispose();
		createTargetsTab();
		if (shown)
			fFolder.setSelection(fTargetsItem);
	}

	/** Reads the expanded items and the selection from the module tree. */
	private void rememberState()
	{
		fExpandedItems = new ArrayList();
		addExpanded(fModuleView.getTree().getItems());
		fSelectedModule = null;
		fSelectedElement = null;
		TreeItem[] selection = fModuleView.getTree().getSelection();
		if (selection.length == 0)
			return;
		Object data = selection[0].getData();
		// For any item that is not a module, its parent item is tried. The module name is recorded
		// only if that parent holds a Module; a selected project therefore leaves fSelectedModule
		// null.
		TreeItem moduleItem = data instanceof Module ? selection[0] : selection[0].getParentItem();
		if (moduleItem != null && moduleItem.getData() instanceof Module)
			fSelectedModule = ((Module) moduleItem.getData()).getName();
		if (data instanceof TargetServer)
			fSelectedElement = ((TargetServer) data).getName();
		else if (data instanceof Bean)
			fSelectedElement = ((Bean) data).getClassName();
	}

	private void addExpanded(TreeItem[] items)
	{
		for (int i = 0; i < items.length; i++)
		{
			// The method does not recurse into collapsed items, so an expanded child under a
			// collapsed parent is not recorded.
			if (!items[i].getExpanded())
				continue;
			Object data = items[i].getData();
			fExpandedItems.add(data instanceof Module ? ((Module) data).getName() : items[i].getText());
			addExpanded(items[i].getItems());
		}
	}

	public void saveState(IMemento memento)
	{
		// Once the tree is disposed, the state read in init or at the last refresh is what gets
		// written.
		if (fModuleView != null && !fModuleView.getTree().isDisposed())
			rememberState();
		for (Iterator it = fExpandedItems.iterator(); it.hasNext();)
			memento.createChild("expanded").putString("name", (String) it.next());
		if (fSelectedModule != null)
			memento.putString("selectedModule", fSelectedModule);
		if (fSelectedElement != null)
			memento.putString("selectedElement", fSelectedElement);
	}

	/**
	 * This returns the live list rather than a copy, and rememberState swaps it for a new list.
	 */
	public List getExpandedItems()
	{
		return fExpandedItems;
	}

	public String getPreviousSessionSelectedModule()
	{
		return fSelectedModule;
	}

	public String getPreviousSessionSelectedElement()
	{
		return fSelectedElement;
	}

	/**
	 * Failures to open the file are only logged, never shown to the user.
	 */
	public void goToProblem(LombozMarker marker)
	{
		try
		{
			marker.goToFile();
		}
		catch (Exception e)
		{
			J2EEPlugin.log(e);
		}
	}

	public void goToIncludedProblem(LombozMarker marker)
	{
		try
		{
			marker.goToIncludedFile();
		}
		catch (Exception e)
		{
			J2EEPlugin.log(e);
		}
	}

	public void setFocus()
	{
		// This needs createPartControl to have run first, since fModuleView is null before then.
		fModuleView.getTree().setFocus();
	}
}
