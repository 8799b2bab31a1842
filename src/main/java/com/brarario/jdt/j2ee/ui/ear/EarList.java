/*
 * Shows an EarView's EAR definition as an SWT tree: a root for the EAR element, then a child per
 * module, then one per security role, and reports clicks back to the view. The context menu is
 * rebuilt on each show. It offers add actions on the root or when nothing is selected, and a
 * Remove action on other items. Each action edits the definition's lists, marks the view dirty and
 * rebuilds the whole tree. A rebuild re-selects the item whose label matches the last clicked
 * label, else the root, and a dispose listener frees the view's icons when the tree goes away.
 */
package com.brarario.jdt.j2ee.ui.ear;

import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.j2ee.core.EarDefinition.Element;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A tree for rendering the EAR definition's modules, roles and ear component
 */
public class EarList {
  private Shell shell;
  private Tree tree;
  EarView earView = null;
  /**
   * Element of the last clicked item, refreshed again before each menu show; the Remove action
   * acts on it.
   */
  Element selected = null;
  /**
   * Text of the last clicked item, used once by the next rebuild to restore the selection.
   */
  String selectedLabel;

  public EarList(EarView earView, Composite parent) {
    this.earView = earView;
    init(parent);
  }

  private void init(Composite parent) {
    tree = new Tree(parent, SWT.BORDER);
    shell = parent.getShell();
    GridData data = new GridData(GridData.FILL_BOTH);
    data.widthHint = 150;
    data.heightHint = 250;
    tree.setLayoutData(data);
    resetTree();

    SelectionListener listener = new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      public void widgetSelected(SelectionEvent e) {
        selected = (Element) e.item.getData();
        selectedLabel = ((TreeItem) e.item).getText();
        handleSelection(selected);
      }
    };
    tree.addSelectionListener(listener);
    initMenu();
    // Disposes the icons held by the view once the tree is gone; each is checked so it is disposed
    // only once.
    DisposeListener disposeListener = new DisposeListener () {
      public void widgetDisposed (DisposeEvent e) {
        if (!EarList.this.earView.fWModuleIcon.isDisposed ())
        	EarList.this.earView.fWModuleIcon.dispose();
    	if (!EarList.this.earView.fEModuleIcon.isDisposed ())
          EarList.this.earView.fEModuleIcon.dispose();    
        if (!EarList.this.earView.fFolderIcon.isDisposed ())
        	EarList.this.earView.fFolderIcon.dispose();
        if (!EarList.this.earView.fRoleIcon.isDisposed ())
        	EarList.this.earView.fRoleIcon.dispose();
        if (!EarList.this.earView.fJavaIcon.isDisposed ())
        	EarList.this.earView.fJavaIcon.dispose();
      }
    };
    tree.addDisposeListener(disposeListener);
  }

  private void resetTree() {
    TreeItem root = new TreeItem(tree, SWT.NONE);
    TreeItem selectedItem = null;
    // The root is matched first, so any module or role with the same label overrides it in the
    // loops below.
    root.setText(this.earView.getEarDefinition().getDisplayName());
    if (root.getText().equals(this.selectedLabel)) {
      selectedItem = root;
    }
    root.setImage(this.earView.fFolderIcon);
    root.setData(this.earView.getEarDefinition().getEarDefinition());
    for (Iterator i = this.earView.getEarDefinition().getModules().iterator(); i.hasNext();) {
      Element element = (Element) i.next();
      TreeItem foundItem = initModuleTree(root, element, selectedLabel);
      // A later match overwrites an earlier one: with two modules both labelled myapp.war, the
      // second is selected after the rebuild.
      if (foundItem != null) 
        selectedItem = foundItem; 
    }
    for (Iterator i = this.earView.getEarDefinition().getRoles().iterator(); i.hasNext();) {
      Element element = (Element) i.next();
      TreeItem foundItem = initModuleTree(root, element, selectedLabel);
      if (foundItem != null) 
        selectedItem = foundItem; 
    }
    if (selectedItem == null) selectedItem = root; 
    root.setExpanded(true);
    // Selecting from code sends no selection event, so the view is not told and the selected field
    // keeps its old value until the menu reads the tree again.
    tree.setSelection(new TreeItem[]{selectedItem});
    // Cleared so the label is matched only on the first rebuild after a click; any later rebuild
    // without a new click falls back to the root.
    selectedLabel = null;
  }

  protected void handleSelection(Element selected) {
    this.earView.treeItemSelected(selected);
  }

  private void initMenu() {
    // Create menu.
    IMenuListener menuListener = new IMenuListener() {
      public void menuAboutToShow(final IMenuManager mng) {
        // Read afresh, since a rebuild (e.g. after Remove) selects another item without an event.
        selected = getSelectedElement();
        // Elements of type 3, like the EAR element on the root, get the add menu; modules and
        // roles get Remove.
        if (selected == null || selected.getType() == 3)
          setEarMenu(mng);
        else
          setModuleMenu(mng);
      }
    };
    MenuManager mgr = new MenuManager();
    // The menu is emptied before each show, so the listener refills it for the current selection
    // and old actions do not pile up.
    mgr.setRemoveAllWhenShown(true);
    mgr.addMenuListener(menuListener);
    Menu menu = mgr.createContextMenu(tree);
    tree.setMenu(menu);
  }

  protected void setEarMenu(IMenuManager mng) {
    Action add = new Action("Add web module") {
      public void run() {
        addWebModule();
        EarList.this.earView.setDirty(true);
      }
    };
    mng.add(add);
    add = new Action("Add ejb module") {
      public void run() {
        addEjbModule();
        EarList.this.earView.setDirty(true);
      }
    };
    mng.add(add);
    add = new Action("Add client module") {
      public void run() {
        addClientModule();
        EarList.this.earView.setDirty(true);
      }
    };
    mng.add(add);
    add = new Action("Add security role") {
      public void run() {
        addSecurityRole();
        EarList.this.earView.setDirty(true);
      }
    };
    mng.add(add);
  }

  final void addWebModule() {
    Element element = this.earView.getEarDefinition().newElement(0);
    // Values are keyed by the per-type names in EarDefinition.fields; a new web module gets
    // default values for the first two fields of type 0.
    element.getValues().put(EarDefinition.fields[0][0],"myapp.war");
    element.getValues().put(EarDefinition.fields[0][1],"/myapp");
    // add the default web module
    this.earView.getEarDefinition().getModules().add(element);
    refreshModules();
  }

  protected void addEjbModule() {
    Element element = this.earView.getEarDefinition().newElement(1);
    element.getValues().put(EarDefinition.fields[1][0],"myBean.jar");
    // add the default modules
    this.earView.getEarDefinition().getModules().add(element);
    // Each add rebuilds the tree at once so the new child appears; marking the view dirty is left
    // to the calling action.
    refreshModules();
  }

  protected void addClientModule() {
    Element element = this.earView.getEarDefinition().newElement(2);
    element.getValues().put(EarDefinition.fields[2][0],"app-client.jar");
    // add the default modules
    this.earView.getEarDefinition().getModules().add(element);
    refreshModules();
  }

  protected void addSecurityRole() {
    Element element = this.earView.getEarDefinition().newElement(4);
    // Roles are labelled by their second field in initModuleTree, so this new role shows as guest
    // in the tree.
    element.getValues().put(EarDefinition.fields[4][0],"A security role...");
    element.getValues().put(EarDefinition.fields[4][1],"guest");
    // add the default modules
    this.earView.getEarDefinition().getRoles().add(element);
    refreshModules();
  }

  protected void setModuleMenu(IMenuManager mng) {
    Action remove = new Action("Remove") {
      public void run() {
        removeModule();
        EarList.this.earView.setDirty(true);
      }
    };
    mng.add(remove);
  }

  /**
   * Uses the selected field set by the menu listener; the Remove action is only offered when it is
   * non-null and not of type 3. Elements of any other type remove nothing but still trigger a
   * rebuild.
   */
  protected void removeModule() {
    // remove either from module depending on selected object type
    if (selected.getType() == 4)
      this.earView.getEarDefinition().getRoles().remove(selected);
    else if (selected.getType() == 0)
      this.earView.getEarDefinition().getModules().remove(selected);
    else if (selected.getType() == 1)
      this.earView.getEarDefinition().getModules().remove(selected);
    else if (selected.getType() == 2)
      this.earView.getEarDefinition().getModules().remove(selected);
    refreshModules();
  }

  /**
   * Returns the new item when its text equals label, so resetTree can select it; a null label
   * never matches, and a type outside 0, 1, 2 and 4 gets no image or text.
   */
  private TreeItem initModuleTree(TreeItem parent, Element element, String label) {
    TreeItem item = new TreeItem(parent, SWT.NONE);
    if (element.getType() == 0) {
      item.setImage(this.earView.fWModuleIcon);
      item.setText((String) element.getValues().get(EarDefinition.fields[element.getType()][0]));
    } else if (element.getType() == 1) {
      item.setImage(this.earView.fEModuleIcon);
      item.setText((String) element.getValues().get(EarDefinition.fields[element.getType()][0]));
    } else if (element.getType() == 2) {
      item.setImage(this.earView.fJavaIcon);
      item.setText((String) element.getValues().get(EarDefinition.fields[element.getType()][0]));
    } else if (element.getType() == 4) {
      item.setImage(this.earView.fRoleIcon);
      item.setText((String) element.getValues().get(EarDefinition.fields[element.getType()][1]));
    }
    item.setData(element);
    if (item.getText().equals(label))
      return item;
    
    return null;
  }

  public Element getSelectedElement() {
    // Return the current selection in the modules list.
    // return null if no selection.
    if (tree == null) 
        return null;
    TreeItem[] items = tree.getSelection ();
    if (items == null || items.length == 0) 
        return null;
    // Item data is always set to an Element in resetTree and initModuleTree, so this cast matches
    // what the rebuild stores.
    return (Element)items[0].getData();
  }

  /**
   * Rebuilds from the definition instead of patching items, so after any add or remove the tree
   * mirrors the module and role lists in their list order.
   */
  public void refreshModules() {
    // initialize the modules list
    tree.removeAll();
    resetTree();
  }
}
