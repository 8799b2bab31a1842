package com.brarario.jdt.j2ee.ui;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.ApplicationModule;
import com.brarario.jdt.j2ee.core.Bean;
import com.brarario.jdt.j2ee.core.EJBModule;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;
import com.brarario.jdt.j2ee.launcher.J2EELaunchConfiguration;
import com.brarario.jdt.j2ee.ui.preferences.J2EEPreferencePage;
import com.brarario.jdt.j2ee.ui.wizards.CreateEJBBusinessMethodWizard;
import com.brarario.jdt.j2ee.ui.wizards.ModuleWizard;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Displays current Projects and their modules, beans etc.
 */
public class ModuleView implements ISelectionProvider
{
    /**
     * Set from the tree by user selection or double click. It drives the context menu and the
     * server actions.
     */
    Object selected;    //heldOver from the view;
    /**
     * Object restored by showItem. It overrides the next differing user selection once.
     */
    Object selectedAfterRefresh;
    /**
     * Assigned by init from the parent composite. Dialogs that need it are skipped while it is
     * null.
     */
    Shell shell=null;
    //selection listeners notified when the tree selection changes
    private List selectionListeners;

    /**
     * Class constructor.
     * Initialize selection listeners list
     */
    public ModuleView(Composite parent)
    {
        // init resets selected and never touches selectionListeners, so the list can be created
        // afterwards. No selection event can arrive before the constructor returns.
        selected = null;
        init(parent);
        selectionListeners = new ArrayList();
    }

    /**
     * Field initializers run before either constructor body, so these images already exist when
     * init is called even though they are declared after the first constructor.
     */
    protected final Image fFolderIcon = Util.createImage("icons/projects.gif", this.getClass());
    protected final Image fWModuleIcon = Util.createImage("icons/war.gif", this.getClass());
    protected final Image fEModuleIcon = Util.createImage("icons/ejbjar.gif", this.getClass());
    protected final Image fAModuleIcon = Util.createImage("icons/ear.gif", this.getClass());

    protected final Image fServerIcon = ServerDefinitionsTab.createImage("icons/run_exc.gif", this.getClass());
    //Icons used for beans
    protected final Image fSBeanIcon = ServerDefinitionsTab.createImage("icons/sbean.gif", this.getClass());
    protected final Image fEBeanIcon = ServerDefinitionsTab.createImage("icons/ebean.gif", this.getClass());

    protected final Image fServerDefaultIcon = ServerDefinitionsTab.createImage("icons/run_exc_def.gif", this.getClass());

    //the tree control, that is displayed in the Modules tab
    protected Tree tree;

    protected J2EEView fJ2EEView;

    /**
     * ModuleView constructor.
     *
     * @param j2EEView The view that owns this module view.
     * @param tabFolder The tab folder the Modules tab is added to.
     */
    public ModuleView(J2EEView j2EEView, CTabFolder tabFolder)
    {
        // The listener list is created before init, unlike in the other constructor.
        selectionListeners = new ArrayList();
        fJ2EEView = j2EEView;
        fCTabFolder = tabFolder;
        CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
        tabItem.setText("Modules"); // NON-NLS-1

        // Give the folder icon the tab folder background before it is used as the tab image.
        fFolderIcon.setBackground(tabFolder.getBackground());
        tabItem.setImage(fFolderIcon);

        Composite parent = new Composite(tabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        parent.setLayout(gridLayout);

        init(parent);
        tabItem.setControl(parent);
        tabItem.setToolTipText("Web & EJB Modules");
        fCTabItem = tabItem;
    }


    protected CTabItem fCTabItem;
    protected CTabFolder fCTabFolder;

    /**
     * Refresh and rebuild modules tree.
     * Clears the problem view and restores the previously selected item
     *
     */
    public void refreshModules()
    {
        // Capture the selection before init, because init replaces the tree field and resets
        // selected to null.
        Object selectedObject=null;
        Composite oldParent = tree.getParent();
        TreeItem[] items = tree.getSelection();
        if(items.length>0)
            selectedObject = items[0].getData();

        // Every refresh builds a new composite and tree, swaps it into the same tab item and
        // disposes the previous one. Items are restored by data equality, not by item identity.
        Composite parent = new Composite(fCTabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        parent.setLayout(gridLayout);

        init(parent);

        fCTabItem.setControl(parent);
        fCTabItem.setToolTipText("Web & EJB Modules");
        oldParent.dispose();

        //reset problems list in the problems view
        fJ2EEView.fProblemView.showProblems(null);

        //reset selected element back to what it was before (if there was one)
        if(selectedObject!=null)
        {
            // showItem matches with equals(), so the previous data object must still equal one in
            // the rebuilt tree, or nothing is selected.
            showItem(selectedObject);
        }
    }



    /**
     * Returns the reference to currently selected item in the <code>J2EEView</code>.
     *
     * @return The reference to currently selected item.
     */
    public Object getSelected()
    {
        return selected;
    }

    /**
     * Returns the reference <code>org.eclipse.swt.widgets.Tree</code> object.
     *
     * @return The reference <code>org.eclipse.swt.widgets.Tree</code> object.
     */
    public Tree getTree()
    {
        return tree;
    }

    /**
     * Sets server context menu.
     *
     * @param menu The currently selected item context menu.
     */
    private void setServerMenu(IMenuManager menu)
    {

        menu.add(new Action("&Run Server") {
            public void run() {
                // The mode string is passed to J2EELaunchConfiguration.run as is. This view uses
                // only "run" and "debug".
                executeServer("run");
            }
        });


        menu.add(new Action("&Debug Server") {
            public void run() {
                executeServer("debug");
            }
        });
        menu.add(new Action("&Stop Server") {
            public void run() {
                stopServer();
            }
        });
    }

    /**
     * Sets bean context menu.
     *
     * @param menu The currently selected item context menu.
     */
    private void setBeanMenu(IMenuManager menu)
    {
        menu.add(new Action("&Remove bean") {

            public void run() {
                // The bean menu is built only when selected is a Bean, so this cast holds at menu
                // time.
                Bean bean = (Bean)selected ;
                EJBModule ejbModule = (EJBModule)bean.getContainer();
                ejbModule.removeBean(bean);
                // Move the selection to the module item before rebuilding, so refreshModules
                // restores the parent and not the bean that was just removed.
                TreeItem[] selection = tree.getSelection();
                if(selection!=null && selection.length>0)
                {
                    tree.setSelection(new TreeItem[]{selection[0].getParentItem()});
                }
                refreshModules();
            }

        });

        menu.add(new Action("&Add method") {
            public void run()
            {
                Bean bean = (Bean)selected;
                Project project = bean.getContainer().getProject();
                IJavaProject jProj = project.getJavaProject();
                IType type;
                try
                {
                    type = jProj.findType( bean.getClassName() );
                    // If the bean's class cannot be found in the Java project, nothing happens.
                    if(type==null)
                       return;
                    CreateEJBBusinessMethodWizard wizard = new CreateEJBBusinessMethodWizard();
                    wizard.init(JavaPlugin.getDefault().getWorkbench(),type);
                    WizardDialog wizdialog = new WizardDialog(JavaPlugin.getActiveWorkbenchShell(), wizard);
                    wizdialog.open();

                }
                catch(JavaModelException e)
                {
                    J2EEPlugin.log(e);
                }
            }
        });
    }

    private void setProjectMenu(IMenuManager menu)
    {
            menu.add( new Action("&Add Module...")
            {
                public void run()
                {
                     Project selected = (Project)getSelected();
                     ModuleWizard wizard = new ModuleWizard();
                     // The wizard starts with no workbench selection, and the project is set on it
                     // explicitly before the dialog opens.
                     wizard.init(JavaPlugin.getDefault().getWorkbench(), null);
                     WizardDialog dialog = new WizardDialog( JavaPlugin.getActiveWorkbenchShell(), wizard);
                     wizard.setSelectedProject(selected.getProject());
                     dialog.open();
                }
            });

    }


    /**
     * Sets context menu for the module tree item.
     *
     * @param menu The currently selected item context menu.
     */
    private void setModuleMenu(IMenuManager menu)
    {
        // A final copy is taken so the actions keep the module that was selected when the menu was
        // built, even if the selection changes before they run.
        final Module selected = (Module)this.selected;
        //---ejb jar---
        {
            // isAssignableFrom also accepts subclasses of EJBModule.
            if(EJBModule.class.isAssignableFrom(selected.getClass()))
            {

                menu.add(new Action("&Generate EJB files") {
                    public void run() {
                        //check project name
                        if(selected.getProject().getProject().getName().indexOf(" ")>=0)
                        {
                            if(shell!=null)
                            MessageDialog.openWarning(shell,"Warning", "Ant\\Xdoclet Javadoc task does not support spaces in Project names.\nGeneration is likely to fail. Continue at your own risk!");
                        }

                        IRunnableWithProgress op= new IRunnableWithProgress() {
                            public void run(IProgressMonitor monitor)
                            throws InvocationTargetException {
                                // A total of IProgressMonitor.UNKNOWN makes the progress
                                // indeterminate.
                                monitor.beginTask("Generating EJBs in container ...", IProgressMonitor.UNKNOWN);
                                ((EJBModule)selected).generate();
                            }
                        };
                        // Menu actions run on the UI thread, so findDisplay returns that thread's
                        // display and syncExec runs the block straight away.
                        Display display = Display.findDisplay(Thread.currentThread());
                        display.syncExec(new Runnable() {
                            public void run() {
                                // The operation runs on the UI thread inside the manually
                                // opened dialog, which is closed whatever happens. Any exception,
                                // including one from generate(), is logged and shown.
                                ProgressMonitorDialog pmd = new ProgressMonitorDialog(display.getActiveShell());
                                try {
                                    pmd.open();
                                    op.run(pmd.getProgressMonitor());
                                } catch (Exception e) {
                                    J2EEPlugin.log(e);
                                    MessageDialog.openError(shell, "Error", "Unable to generate the EJB files: " + e);
                                } finally {
                                    pmd.close();
                                }
                            }
                        });

                    }
                });
            }
        }

        //---deploy---
        menu.add(new Action("&Deploy") {
            public void run() {
                // With server restart enabled, deploy is wrapped in stop and start. The restart
                // always uses debug mode, whichever mode the server ran in before.
                if(J2EEPreferencePage.isServerRestartEnabled())
                    stopServer();
                selected.deploy();
                if(J2EEPreferencePage.isServerRestartEnabled())
                    executeServer("debug");
            }
        });
        //---undeploy---
        menu.add(new Action("&Undeploy") {
            public void run() {
                selected.undeploy();
            }
        });
    }


    /**
     * Initialise tree controls
     *
     * @param parent The parent of the this composite.
     */
    private void init(Composite parent)
    {
        // Each call builds a new tree and overwrites the field. Callers that held the old Tree no
        // longer see updates.
        tree=new Tree(parent,SWT.BORDER);
        shell = parent.getShell();
        GridData gridData = new GridData(GridData.FILL_BOTH);
        tree.setLayoutData(gridData);
        TreeItem item;

        Project projects[] = Project.getWorkspaceProjects();
        // Nothing is selected right after a rebuild. refreshModules restores the selection
        // afterwards through showItem.
        selected = null;
        for(int loop=0;loop<projects.length;loop++)
        {
            item = new TreeItem(tree,SWT.NONE);
            item.setText(projects[loop].getProject().getName());
            item.setImage(fFolderIcon);
            item.setData(projects[loop]);
            Collection modules = projects[loop].getContainers().values();
            Iterator iter = modules.iterator();
            //build tree modules and deeper
            while(iter.hasNext())
                initModuleTree(item, (Module)iter.next());
            // The view listens to every project shown. This runs on each rebuild.
            projects[loop].addListener(fJ2EEView);
            // This runs once per project and each time walks all top-level items added so far.
            // Expanding an item twice has no effect, so the repeats are harmless. Without an owning
            // view there is no saved state.
            if(fJ2EEView!=null)
                restoreExpandedState();
        }

        SelectionListener sl = new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {

                // The first selection event after showItem snaps back to the item showItem chose,
                // and then the override is cleared. Listeners have already been told about the
                // clicked item before the snap-back happens.
                selected = e.item.getData();
                // Listeners are notified only while selected is non-null, and each one receives
                // the view's current selection.
                for(int loop=0;loop<selectionListeners.size() && selected!=null;loop++)
                {
                    ((ISelectionChangedListener)selectionListeners.get(loop)).selectionChanged(
                        new SelectionChangedEvent(ModuleView.this,getSelection()));                }
                // selectedAfterRefresh is set only by showItem. Setting a selection through code
                // does not raise a selection event, so this block runs on the next selection the
                // user makes.
                if(selectedAfterRefresh!=null )
                {
                    if(selected!=selectedAfterRefresh)
                    {
                        selected = selectedAfterRefresh;
                        showItem(selected);
                    }
                }
                selectedAfterRefresh = null;
                handleSelection(selected);

            }
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        };
        tree.addSelectionListener(sl);

        MouseListener ml = new MouseAdapter()
        {
            public void mouseDoubleClick(MouseEvent e)
            {
                TreeItem[] items = tree.getSelection();
                if(items.length>0)
                {
                    selected = items[0].getData();
                    // A double click drops any pending snap-back and treats the clicked item as
                    // final.
                    selectedAfterRefresh = null;
                    handleSelection(selected);
                }
            }
        };
        tree.addMouseListener(ml);

        initMenu();
        DisposeListener dl = new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                // Every rebuilt tree adds its own dispose listener for the same shared images. Only
                // the current tree releases them, since refreshModules disposes the previous ones.
                if(e.widget!=tree)
                    return;
                fAModuleIcon.dispose();
                fServerIcon.dispose();
                fServerDefaultIcon.dispose();
                fSBeanIcon.dispose();
                fEBeanIcon.dispose();
                if(!fWModuleIcon.isDisposed())
                    fWModuleIcon.dispose();
                if(!fEModuleIcon.isDisposed())
                    fEModuleIcon.dispose();
                if(!fFolderIcon.isDisposed())
                    fFolderIcon.dispose();
            }
        };
        tree.addDisposeListener(dl);
    }


    /**
     * Restore previously saved expanded state of the module tree
     *
     */
    private void restoreExpandedState()
    {
        // Expanded state is matched by name: a project name for project items and the module
        // folder name for module items.
        TreeItem items[] = tree.getItems();
        List expandedItems = fJ2EEView.getExpandedItems();
        findExpanded(expandedItems, items);
    }


    private void findExpanded(List expandedItems, TreeItem items[])
    {
        IFolder ifolder;
        // Recursion continues only below items that were expanded, so children of collapsed items
        // keep their default state.
        for(int loop=0; items!=null && loop<items.length; loop++)
        {
            if(items[loop].getData() instanceof Project)
            {
                // Matching is by plain name, so a module folder that has the same name as a saved
                // project name is expanded too.
                if(expandedItems.contains((
                    (Project)items[loop].getData()).getProject().getName()) )
                {
                     items[loop].setExpanded(true);
                     findExpanded(expandedItems,items[loop].getItems());
                }
            }
            if(items[loop].getData() instanceof Module)
            {
                Module module = (Module)items[loop].getData();

                ifolder = (IFolder)module.getAdapter(IFolder.class);
                if(ifolder!=null && expandedItems.contains(ifolder.getName()) )
                {
                    items[loop].setExpanded(true);
                    findExpanded(expandedItems,items[loop].getItems());
                }
            }
        }
    }

    /**
     * Initialise context menu that pops up when item is selected
     *
     */
    private void initMenu()
    {
        IMenuListener listener = new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                // The menu is cleared each time it is shown, so selections of any other type, or
                // no selection, show an empty menu.
                if(selected!=null && (selected instanceof WebModule ||
                    selected instanceof EJBModule || selected instanceof ApplicationModule) )
                        setModuleMenu(manager);
                else if(selected!=null && selected instanceof TargetServer )
                    setServerMenu(manager);
                else if(selected!=null && selected instanceof Bean )
                    setBeanMenu(manager);
                else if(selected!=null && selected instanceof Project )
                    setProjectMenu(manager);
            }
        };
        setMenuListener(tree,listener);

    }

    /**
     * Adds a tree item for the <code>Module</code> and initialises its servers and beans if they exist
     *
     * @param parent The parent TreeItem
     * @param module The module to add
     */
    private void initModuleTree(TreeItem parent, Module module)
    {
        TreeItem item = new TreeItem(parent,SWT.NONE);
        IFolder ifolder = null;
        item.setText(module.getName());
        item.setExpanded(false);

        if(module instanceof WebModule)
            item.setImage(fWModuleIcon);
        else if(module instanceof EJBModule)
            item.setImage(fEModuleIcon);
        else if(module instanceof ApplicationModule)
            item.setImage(fAModuleIcon);

        // getAdapter may return null here. The previous-session check below is skipped in that
        // case.
        ifolder = (IFolder)module.getAdapter(IFolder.class);
        String currentModule = fJ2EEView==null ? null : fJ2EEView.getPreviousSessionSelectedModule();

        // The previous-session module is reselected by folder name.
        if(currentModule!=null && ifolder!=null)
        {
            if(currentModule.equals(ifolder.getName()))
                tree.setSelection(new TreeItem[]{item});
        }
        // Servers are added before beans, so server items always come first under a module.
        item.setData(module);
        initServersTree(module,item);
        initBeanTree(module,item);

    }

    /**
     * Initialize tree items related to servers.
     *
     * @param module Web module
     * @param parent The parent of the TreeItem
     */
    private void initServersTree(Module module, TreeItem parent)
    {
        TreeItem item;
        // Each Targets list gives its own first entry the default icon. For example, lists [s1,
        // s2] and [s3] give s1 and s3 the default icon and s2 the plain one.
        Collection targetCollection = module.getTargetServers();
        Iterator iter = targetCollection.iterator();
        Targets target;
        List servers;
        int servSize;
        //first in the list becomes the default
        while(iter.hasNext())
        {
            target = (Targets)iter.next();
            servers = target.getTargetServers();
            servSize = servers.size();
            for(int loop2=0;loop2< servSize;loop2++)
            {
                item = new TreeItem(parent,SWT.NONE);
                TargetServer server = (TargetServer)servers.get(loop2);
                item.setText(server.getName());
                item.setData(server);
                if(loop2==0)
                    item.setImage(fServerDefaultIcon);
                else
                    item.setImage(fServerIcon);
                String currentServer = fJ2EEView==null ? null : fJ2EEView.getPreviousSessionSelectedElement();

                IFolder modFolder = (IFolder)((Module)parent.getData()).getAdapter(IFolder.class);
                if(currentServer!=null && modFolder!=null)
                {
                    // The previous-session selection is restored only when both the server name
                    // and the module folder name match.
                    if( currentServer.equals(server.getName()) &&
                        modFolder.getName().equals(fJ2EEView.getPreviousSessionSelectedModule()) )
                            tree.setSelection(new TreeItem[]{item});
                }
            }
        }

    }

    /**
     * Initialize tree items related to the beans inside an EJB Module. The module may apparently not have any beans.
     *
     * @param module Module
     * @param parent The parent of the TreeItem
     */
    private void initBeanTree(Module module, TreeItem parent)
    {
        // This is an exact class match, so beans are listed only for modules whose class is
        // exactly EJBModule. setModuleMenu uses isAssignableFrom and also accepts subclasses.
        if(module.getClass() == EJBModule.class)
        {
            EJBModule ejbModule = (EJBModule)module;
            // A null bean list adds no children. An empty list gives the same result through the
            // loop.
            if(ejbModule.getBeans()==null)
                return;
            List beanList = ejbModule.getBeans();
            int beanSize = beanList.size();
            Bean bean = null;
            TreeItem item;
            for(int loop=0;loop<beanSize;loop++)
            {
                item = new TreeItem(parent,SWT.NONE);
                bean = (Bean)beanList.get(loop);
                item.setText(bean.getClassName());
                item.setData(bean);
                //session bean
                if(bean.getType() == 0)
                    item.setImage(fSBeanIcon);
                //entity bean
                if(bean.getType() == 1)
                    item.setImage(fEBeanIcon);

                IFolder modFolder = (IFolder)((Module)parent.getData()).getAdapter(IFolder.class);
                String currentBean = fJ2EEView==null ? null : fJ2EEView.getPreviousSessionSelectedElement();
                if(currentBean!=null && modFolder!=null)
                {
                    if( currentBean.equals(bean.getClassName()) &&
                    modFolder.getName().equals(fJ2EEView.getPreviousSessionSelectedModule()) )
                    tree.setSelection(new TreeItem[]{item});
                }
            }
        }
    }


    /**
     * Creates context menu that will appear when item is clicked
     *
     * @param tree The tree the context menu is attached to.
     * @param listener Context menu listener
     */
    private void setMenuListener(Tree tree, IMenuListener listener)
    {
        MenuManager menuManager = new MenuManager();
        // With remove-all-when-shown, the menu is emptied before each display and the listener
        // must add the actions again every time.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(listener);
        Menu menu = menuManager.createContextMenu(tree);
        tree.setMenu(menu);
    }

    /**
     * Shows the problems of the given data object in the problem view if it is a web module.
     *
     * @param data The data object
     */
    public void handleSelection(Object data)
    {
        // Only web modules update the problem view, if there is one. Other selections leave
        // whatever it is already showing.
        if(fJ2EEView!=null && data instanceof WebModule)
        {
            WebModule module = (WebModule)data;
            try
            {
                fJ2EEView.fProblemView.showProblems(module.getProblems());
            }
            catch(Exception e)
            {
                J2EEPlugin.log(e);
            }
        }
    }

    /**
     * Try to find a tree item in the module tree
     * Called recursively if the item has children
     *
     * @param items TreeItems to search in
     * @param data The data object of the TreeItem that is being searched for
     */
    private TreeItem findTreeItem(TreeItem items[], Object data)
    {
        // Depth-first search that returns the first item whose data equals the given object. data
        // must not be null.
        TreeItem found = null;
        for(int i=0;i<items.length;i++)
        {
            if(data.equals(items[i].getData()))
                return items[i];
            if(items[i].getItems().length>0)
            {
                found = findTreeItem(items[i].getItems(),data);
                if(found!=null)
                    break;
            }
        }
        return found;
    }

    /**
     * Show tree item related to the <code>Object</code> data in the tree
     *
     * @param data The data object of the TreeItem that has to be shown
     */
    public void showItem(Object data)
    {
        TreeItem items[] = tree.getItems();
        TreeItem item = findTreeItem(items,data);
        if(item!=null)
        {
            tree.showItem(item);
            tree.setSelection(new TreeItem[]{item});
            handleSelection(item.getData());
            // Remember the shown object so the next user selection snaps back to it once (see the
            // selection listener in init).
            selectedAfterRefresh = item.getData();
        }
    }

    /**
     * Run server, related to the selected tree item
     *
     * @param execMode Server execution mode run\debug
     */
    public void executeServer(String execMode)
    {
        // Dispatch is by the runtime class of selected. A TargetServer is launched directly, and a
        // Module launches its default server.
        if(TargetServer.class.isAssignableFrom(selected.getClass()))
        {
            TargetServer server = (TargetServer)selected;
            Module module = findModule(server);
            //the selected server is not the default one of its module
            //confirm changing of default
            // The default is changed, and the module refreshed, only when the user confirms.
            // Otherwise the selected server is launched as it is.
            if(server!= ((Targets)module.getTargetServers().get(0)).getTargetServers().get(0)
                && MessageDialog.openQuestion(shell, "Change default server?", "Do you want to make this the default server and update module accordingly?"))
            {
                module.changeDefaultServer(server,true);
                // After the change, the first entry is re-read so that the launch targets
                // whatever changeDefaultServer put in front.
                TargetServer defaultServer = (TargetServer)((Targets)module.getTargetServers().get(0)).getTargetServers().get(0);

                try
                {
                    J2EELaunchConfiguration.run(server.getProject(),defaultServer, execMode);
                }
                catch(Exception e)
                {
                   J2EEPlugin.log(e);
                }
                this.refreshModules();
            }
            else
            {
                try
                {
                    J2EELaunchConfiguration.run(server.getProject(), server, execMode);
                }
                catch(Exception e)
                {
                    J2EEPlugin.log(e);
                }
            }
        }
        else
        {
            if(Module.class.isAssignableFrom(selected.getClass()))
            {
                // A selected module always runs its first server of its first Targets list. A
                // module without target servers, and selections that are neither a server nor a
                // module, do nothing.
                if(((Module)selected).getServerList().isEmpty())
                    return;
                TargetServer server = (TargetServer)((Targets)((Module)selected).getTargetServers().get(0)).getTargetServers().get(0);
                try
                {
                    J2EELaunchConfiguration.run(server.getProject(), server, execMode);
                }
                catch(Exception e)
                {
                    J2EEPlugin.log(e);
                }
            }
        }

    }

    /**
     * Stop server, related to the selected tree item
     *
     */
    public void stopServer()
    {
        // Same dispatch as executeServer. Failures show an error dialog and are also logged.
        if(TargetServer.class.isAssignableFrom(selected.getClass()))
        {
            TargetServer server = (TargetServer)selected;
            try
            {
                J2EELaunchConfiguration.stop(server.getProject(),server);
            }
            catch(Exception e)
            {
               MessageDialog.openError(shell, "Error", "Unable to stop the server. Check the configuration in the server.xml file");
               J2EEPlugin.log(e);
            }
        }
        else
        {
            if(Module.class.isAssignableFrom(selected.getClass()))
            {
                // A selected module stops its first server of its first Targets list, if it has one.
                if(((Module)selected).getServerList().isEmpty())
                    return;
                TargetServer server = (TargetServer)((Targets)((Module)selected).getTargetServers().get(0)).getTargetServers().get(0);
                try
                {
                    J2EELaunchConfiguration.stop(server.getProject(),server);
                }
                catch(Exception e)
                {
                   MessageDialog.openError(shell, "Error", "Unable to stop the server. Check the configuration in the server.xml file");
                   J2EEPlugin.log(e);
                }
            }
        }

    }

    /**
     * Find the Module that corresponds to the given TargetServer
     *
     * @param server TargetServer
     */
    private Module findModule(TargetServer server)
    {
        // Servers are matched by identity across Project.allProjects(). The result is null when no
        // module holds this exact instance.
        Project[] projects = Project.allProjects();

        for(int index=0; index<projects.length; index++)
        {
            Collection collection = projects[index].getContainers().values();
            Iterator it = collection.iterator();
            while(it.hasNext())
            {
                Module mod = (Module)it.next();
                List targetColl = mod.getTargetServers();
                Targets target;
                List servers;
                for(int loop=0;loop<targetColl.size();loop++)
                {
                    target = (Targets)targetColl.get(loop);
                    servers = target.getTargetServers();
                    Iterator servIter = servers.iterator();
                    while(servIter.hasNext())
                    {
                        TargetServer tServ = (TargetServer)servIter.next();
                        if(tServ==server)
                            return mod;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Add a listener that wants to be notified when the tree item selection changes
     *
     * @param listener The <code>ISelectionChangedListener</code> object to be added
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        // Duplicates are kept, so a listener added twice is notified twice. Removal takes out one
        // occurrence at a time.
        selectionListeners.add(listener);
    }

    /**
     * Returns the selection in this module view as an <code>ISelection</code>
     *
     * @return ISelection The current selection, or an empty selection if nothing is currently selected
     */
    public ISelection getSelection()
    {
        ISelection selection;
        // An empty selection is returned when nothing is selected, never null.
        if(getSelected()!=null)
            selection = new StructuredSelection(getSelected());
        else
            selection = StructuredSelection.EMPTY;
        return selection;
    }

    /**
     * Remove a listener to be notified when the tree item selection changes
     *
     * @param listener The <code>ISelectionChangedListener</code> object to be removed
     *
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        selectionListeners.remove(listener);
    }

    /**
     * Setting the selection is not supported; does nothing.
     *
     * @param selection The current selection
     */
    public void setSelection(ISelection selection)
    {
    }
}
