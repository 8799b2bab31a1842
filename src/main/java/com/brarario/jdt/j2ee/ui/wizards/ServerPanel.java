/*
 * Builds a panel for choosing the servers that a module targets. It shows a combo of every server
 * definition from the plugin's manager, an Add button, a table of chosen servers with Remove and
 * Make Default buttons, and a checkbox for updating classpath and build properties. The chosen
 * servers live in the servers list, which callers can replace with setServers and read with
 * getServers; the first entry is drawn with the default icon. Every button or combo event is
 * reported to the IStatusUpdater. createContents must run before any event, because it loads the
 * definitions and creates the widgets.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.xml.ServerDefinition;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ServerPanel implements SelectionListener {
  Control parentControl;

  private final Image fDefaultIcon = 
    Util.createImage("icons/run_exc.gif", getClass()); //$NON-NLS-1$;

  Combo fTypeCombo;
  Table fTable;
  Button fAddButton;
  Button fRemoveButton;
  Button fDefaultButton;
  Button fPathCheck;
  Table list;

  ArrayList definitions;
  /**
   * Index into servers of the row drawn with the default icon; Make Default always resets it to 0,
   * so the first server is the default.
   */
  int defaultItem = 0;

  private ArrayList servers = new ArrayList();
  
  /**
   * Told "All" once the panel is built and "" after every selection event.
   */
  IStatusUpdater statusKeeper = null;
  
  public ServerPanel(IStatusUpdater statusKeeper) {
    super();
    this.statusKeeper = statusKeeper;
    this.servers = new ArrayList();
  }
 
  /**
   * The caller's list is kept as is and edited in place by Add, Remove and Make Default; set it
   * before createContents so the table shows it, because later calls are not redisplayed until the
   * next change.
   */
  public void setServers(ArrayList servers) { this.servers = servers; }
  /**
   * Rebuilds every table row from servers in list order, storing each definition as the row's
   * data; it does nothing until the table exists.
   */
  private void refreshList() {
		if(list != null) {
			list.removeAll();
			int count = 0;
      for (Iterator i= getServers().iterator(); i.hasNext(); ) {
        ServerDefinition element= (ServerDefinition)i.next();
        TableItem item = new TableItem(list, SWT.NONE);
        item.setData(element);
        item.setText(element.getName());
				if(count == defaultItem)
					item.setImage(fDefaultIcon);
				count++;
      }
    }
  }
  
  public ArrayList getServers() { return servers; }

  public Control createContents(String title, Composite comp) {
    // Loaded here, so the combo below and the Add handler both index this same list.
    definitions = J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitions();
    Composite parent = new Composite(comp, SWT.NULL);
    parent.setLayout(new GridLayout(3, false));
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 3;
    parent.setLayoutData(gd);
    createServerDefinitionPanel(parent);
    refreshList();
		// Returns the caller's composite, not the new panel composite.
		return comp;
  }
  
  protected void createServerDefinitionPanel(Composite parent) {		
    Label label= new Label(parent, SWT.WRAP);
		label.setText("Type:");

		fTypeCombo = new Combo(parent, SWT.BORDER);
    for(Iterator i = definitions.iterator(); i.hasNext(); ) 
      fTypeCombo.add(((ServerDefinition)i.next()).getName());
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		fTypeCombo.setLayoutData(gd);

    // Preselects the first definition; with no definitions nothing is selected and Add does
    // nothing.
    fTypeCombo.select(0);
    fTypeCombo.addSelectionListener(this);
		
		createAddButton(parent);
    list = addTargetPanel(parent);
    
    // Reports an initial status once every control exists.
    statusKeeper.handleFieldChanged("All");
    
    label = new Label(parent, SWT.NONE);
		label.setText("Update classpath and build properties for default server:");

    // checkbox
    fPathCheck = new Button(parent, SWT.CHECK);
    gd = new GridData();
    fPathCheck.setLayoutData(gd);
    // Starts checked; WizardChangeTargetServer reads this box on finish.
    fPathCheck.setSelection(true);    
	}
  
  /**
   * The group spans all three columns; the table spans both group columns, with Remove and Make
   * Default in the row beneath it.
   */
  private Table addTargetPanel(Composite parent) {
    Group group= new Group(parent, SWT.NONE);
		group.setText("Targeted Servers");
		group.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		group.setLayoutData(gd);
    Table list = new Table(group, 
    SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
    gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 2;
    list.setLayoutData(gd);
    
    createRemoveButton(group);
		createMakeDefaultButton(group);

    return list;
  }

	protected void createRemoveButton(Composite parent) {
		fRemoveButton = new Button(parent, SWT.PUSH);
		fRemoveButton.setText("&Remove");
		fRemoveButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		fRemoveButton.addSelectionListener(this);
	}
	
	protected void createMakeDefaultButton(Composite parent) {
		fDefaultButton = new Button(parent, SWT.PUSH);
		fDefaultButton.setText("&Make Default");
		fDefaultButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		fDefaultButton.addSelectionListener(this);
	}
	
	protected void createAddButton(Composite parent) {
		fAddButton = new Button(parent, SWT.PUSH);
		fAddButton.setText("&Add...");
		fAddButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		fAddButton.addSelectionListener(this);
	}	

  public void widgetDefaultSelected(SelectionEvent event) {
    widgetSelected(event);
  }
  public void widgetSelected(SelectionEvent event) {
    if(event.getSource() == fAddButton && fTypeCombo.getSelectionIndex() >= 0) {
      // The combo lists definitions in the same order, so its selection index picks the matching
      // definition. Typed text, or an empty list, selects none and adds nothing.
      ServerDefinition sd = (ServerDefinition)definitions.get(
        fTypeCombo.getSelectionIndex());
      // indexOf uses equals, so a definition that is already targeted is not added twice.
      if(getServers().indexOf(sd) < 0) {
        getServers().add(sd);
        refreshList();
      }
    } else if(event.getSource() == fRemoveButton) {
      if(list.getSelectionIndex() >= 0) {
        // Table rows are built in servers order, so the table's selection index is also the list
        // index.
        getServers().remove(list.getSelectionIndex());
        refreshList();
      }
    } else if(event.getSource() == fDefaultButton) {
			// For example, with servers [A, B, C] and C selected at index 2, C is removed and
			// reinserted at 0, giving [C, A, B], and C gets the default icon.
			if(list.getSelectionIndex() >= 0) {
				defaultItem = list.getSelectionIndex();
				Object sd = getServers().get(defaultItem);
				getServers().remove(defaultItem);
				getServers().add(0, sd);
				defaultItem = 0;
				refreshList();
			}
		}
    // Runs for every event, including a plain combo selection that changes nothing.
    statusKeeper.handleFieldChanged("");
  }

  public Control getParentControl() {
    return parentControl;
  }

    public void setParentControl(Control parentControl) {
        this.parentControl = parentControl;
    }
}
