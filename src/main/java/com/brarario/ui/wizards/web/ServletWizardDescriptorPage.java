/*
 * Collects the deployment descriptor entries for a new servlet (name, display name, description,
 * URL mapping, an optional load-on-startup order and name/value init parameters) and writes them
 * into the descriptor of the chosen web module. Each validated field keeps its own IStatus. These
 * are refreshed by handleFieldChanged, the checkbox listener or checkAllStatus, and doStatusUpdate
 * combines them with the inherited web module status. Init parameters are entered in a modal
 * dialog, stored in the list field as InitParameter objects and shown in two columns by the label
 * provider. registerServlet is called after the servlet type exists and reads the created type's
 * name together with the field values.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard page that provides UI for adding servlet details to deployment descriptor.
 *
 * This class provides fields for adding data for display name, description, servlet name
 * servlet url mapping, servlet loading order and initialization parameters.
 */
public class ServletWizardDescriptorPage extends WizardDescriptorPage
{
  /**
   * key for validation status
   */
  private static final String SERVLET_MAPPING = "Servlet Mapping";

  /**
   * key for validation status
   */
  private static final String SERVLET_NAME = "Servlet_name";

  /**
   * key for validation status
   */
  private static final String LOAD_ORDER = "load_order";

  
  // controls
  /** field for initialisation parameters */
  private ListDialogField paramsField;
  /** button to press if servlet will be loaded on startup */
  private Button startLoadButton;
  /** field that stores Servlet load order */
  private StringDialogField orderField;
  /** text field that holds the servlet name */
  private StringDialogField servletNameField;
  /** text field that holds the display name */
  private StringDialogField displayNameField;
  /** text field that holds the decription */
  private StringDialogField descriptionField;
  /** text field that holds the url mapping name */
  private StringDialogField mappingField;
  
  
  // validation status fields
  /** current status for servlet name field */
  private IStatus fServletNameStatus;
  /** current status for servlet mapping field */
  private IStatus fMappingURLStatus;
  /** current status for servlet load order field */
  private IStatus fLoadOrderStatus;

  public ServletWizardDescriptorPage(String name)
  {
    // All four statuses start as plain StatusInfo objects, so doStatusUpdate can run before any
    // field has been checked.
    super(name);
    setTitle("Create a new Servlet");
    fWebModuleNameStatus = new StatusInfo();
    fServletNameStatus = new StatusInfo();
    fMappingURLStatus = new StatusInfo();
    fLoadOrderStatus = new StatusInfo();
  }
  /**
   * Sets all status to field
   */   
  private void doStatusUpdate() {
    // Passes every per-field status in one call, so the page's message and completion reflect all
    // of them together.
    updateStatus(new IStatus[] { fWebModuleNameStatus, fServletNameStatus, 
                                 fMappingURLStatus, fLoadOrderStatus   });
  }
  
  public void createControl(Composite parent)
  {
    // Controls are built top to bottom in a three-column grid. They must all exist before
    // checkAllStatus reads their text, so validation comes last.
    initializeDialogUnits(parent);
    Composite composite = new Composite(parent, SWT.NULL);
    int nColumns= 3;
    GridLayout layout = new GridLayout();
    layout.numColumns = nColumns;
    composite.setLayout(layout);  
    createAddToDDescriptorControls(composite,nColumns);
    createChooseWebModuleControls(composite,nColumns);
    createSeparator(composite,nColumns);    
    createServletNameMappingControls(composite,nColumns);
    createLoadOnStartControls(composite,nColumns);
    createInitParamControls(composite,nColumns);
    setControl(composite);  
    checkAllStatus();
    doStatusUpdate();
  }
  
  /**
   * 
   * Creates the Initialization parameter listbox.
   *
   */ 
  private void createInitParamControls(Composite composite, int nColumns) {  
    // initialize the parameters list box. 
    String[] buttons = new String[] {"Add..", "Remove" }; // two custom buttons for add and remove
    String[] fields = new String[] { "name", "value" };
  
    // Index 1 is Remove in the buttons array above, and index 0 is the Add button handled by
    // InitParameterListAdapter.
    paramsField = new ListDialogField(new InitParameterListAdapter(), buttons, new InitParameterLabelProvider(this));
    paramsField.setLabelText("Initialization parameters:");
    paramsField.setRemoveButtonIndex(1);
    // The column headers match getColumnText, where column 0 shows the name and any other column
    // shows the value.
    paramsField.setTableColumns(new ListDialogField.ColumnsDescription(fields, true));
    paramsField.doFillIntoGrid(composite,nColumns);
  }

  /**
   *
   * Creates the Load-on-Startup button and the corresponding order
   * text field
   *
   */
  private void createLoadOnStartControls(Composite composite, int nColumns)
  {
    startLoadButton = new Button(composite, SWT.CHECK);  
    startLoadButton.setText("Load on Startup");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 1;
    startLoadButton.setLayoutData(data);
    // Checking the box enables the order field and validates its current text. Unchecking disables
    // the field and resets its status to OK, so an order error cannot remain once the order no
    // longer applies.
    startLoadButton.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent e)
      {
        boolean selected = ((Button)e.getSource()).getSelection();
        if(selected)
        {
          orderField.setEnabled(true);
          fLoadOrderStatus = checkLoadOrderStatus();
          doStatusUpdate();          
        } else
        {
          orderField.setEnabled(false);
          fLoadOrderStatus = new StatusInfo();
          doStatusUpdate();            
        }
      }
      public void widgetDefaultSelected(SelectionEvent e) {}
    });    
    // The order label and text sit in a nested two-column grid that spans the two columns beside
    // the checkbox in the three-column outer grid.
    Composite loadComposite = new Composite(composite, SWT.NULL);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    loadComposite.setLayoutData(data);
    GridLayout gl = new GridLayout();
    gl.numColumns = 2;
    loadComposite.setLayout(gl); 
    orderField = new StringDialogField();
    orderField.setLabelText("Order:");
    orderField.doFillIntoGrid(loadComposite,2);
    // Disabled at first because the checkbox starts unchecked.
    orderField.setEnabled(false);
    orderField.setDialogFieldListener(new IDialogFieldListener()
    {
      public void dialogFieldChanged(DialogField field)
      {
        handleFieldChanged(LOAD_ORDER);
      }
    });
  }
  
  /**
   *
   * Creates the controls for the servlet name and mapping url.
   *
   */
  private void createServletNameMappingControls(Composite composite, int nColumns)
  {
    servletNameField = new StringDialogField();
    servletNameField.setLabelText("Servlet name:");
    servletNameField.doFillIntoGrid(composite,nColumns);
    // Only the servlet name, mapping and order fields have listeners; display name and description
    // are free text that is never validated.
    servletNameField.setDialogFieldListener(new IDialogFieldListener()
    {
      public void dialogFieldChanged(DialogField field)
      {
        handleFieldChanged(SERVLET_NAME);
      }
    });
    displayNameField = new StringDialogField();
    displayNameField.setLabelText("Display name:");
    displayNameField.doFillIntoGrid(composite,nColumns);
    descriptionField = new StringDialogField();
    descriptionField.setLabelText("Description:");
    descriptionField.doFillIntoGrid(composite,nColumns);
    mappingField = new StringDialogField();
    mappingField.setLabelText("Mapping URL:");
    mappingField.doFillIntoGrid(composite,nColumns);
    mappingField.setDialogFieldListener(new IDialogFieldListener()
    {
      public void dialogFieldChanged(DialogField field)
      {
        handleFieldChanged(SERVLET_MAPPING);
      }
    });
  }
  
  protected void handleFieldChanged(String name) 
  {
    // The inherited handler runs first for the keys it owns. Each listener's key then selects
    // which single status to recheck, and the combined status is republished on every call.
    super.handleFieldChanged(name);
    if (name.equals(SERVLET_NAME))
    {
      fServletNameStatus = checkServletNameStatus();
    }
    if(name.equals(SERVLET_MAPPING))
    {
      fMappingURLStatus = checkMappingURLStatus();
    }  
    if(name.equals(LOAD_ORDER))
    {
      fLoadOrderStatus = checkLoadOrderStatus();
    }          
    doStatusUpdate();
  }
  
  private IStatus checkLoadOrderStatus()
  {
      // An order matters only when load on startup is checked, and then it must parse as an int.
      // For example, 5 or -1 pass, but abc, an empty field or 3000000000 give an error. When the
      // box is unchecked the status is always OK.
      if(startLoadButton.getSelection())
      {
        try{
          Integer.parseInt(orderField.getText());
        } catch(NumberFormatException e)
        {
          return new StatusInfo(IStatus.ERROR, "Invalid load order value");
        }
      }
      return new StatusInfo();
  }
 
  
   protected void toggleEditDD(boolean enabled) 
   {  
     // Enables or disables every descriptor control together. On enable, the text checks run
     // again; on disable, the per-field errors are replaced by a single INFO status.
     webModuleField.setEnabled(enabled);
     paramsField.setEnabled(enabled);
     orderField.setEnabled(enabled);
     startLoadButton.setEnabled(enabled);
     servletNameField.setEnabled(enabled);
     displayNameField.setEnabled(enabled);
     webModuleField.setEnabled(enabled);
     mappingField.setEnabled(enabled);
     descriptionField.setEnabled(enabled);
     
     if (enabled) 
     {
       checkAllStatus();
       doStatusUpdate();
     } 
       else
     {
       updateStatus(new StatusInfo(IStatus.INFO, "Deployment details wil not be added to deployment descriptor"));
     }
   }  
   
   /**
    * Creates a separator line.
    * Expects a GridLayout with at least 1 column.
    */
   protected void createSeparator(Composite composite, int nColumns) 
   { 
     Separator separator= new Separator(SWT.SEPARATOR | SWT.HORIZONTAL); 
     // Gives the separator one character-height of vertical space.
     separator.doFillIntoGrid(composite, nColumns, convertHeightInCharsToPixels(1)); 
   }

  private void checkAllStatus() 
  {
    // The load order is not rechecked here; its status changes only through the checkbox listener
    // and the order field's listener.
    fWebModuleNameStatus = checkWebModuleStatus();
    fServletNameStatus = checkServletNameStatus();
    fMappingURLStatus = checkMappingURLStatus();
  }  

  /**
   * Helper method for validation
   */    
  private IStatus checkMappingURLStatus() 
  {
    StatusInfo status = new StatusInfo();
    // Both null and zero-length text count as empty. Text is not trimmed, so a single space
    // passes.
    if(mappingField.getText() == null || mappingField.getText().length() < 1)
    {
      status.setError("URL mapping can not be empty");
    }
    return status;
  }
  
  /**
   * Helper method for validation
   */  
  private IStatus checkServletNameStatus() 
  {
    StatusInfo status = new StatusInfo();
    // Same rule as the mapping check: only null or zero-length text is rejected.
    if(servletNameField.getText() == null || servletNameField.getText().length() < 1)
    {
      status.setError("Servlet name can not be empty");
    }
    return status;
  }
  
  /**
   * Registers the servlet to deployment descriptor
   */    
  public void registerServlet(IProgressMonitor progressMonitor)
  {  
    if(fAddToDDButton.getSelection())
    {
      //user does not want to make this servlet part of deployment descriptor
      return;
    }
    // The descriptor file is found through the web module whose name is in the module field.
    IFile ddFile = findWebModule(webModuleField.getText()).getDeploymentDescriptorFile();
    WebModuleDDHandler ddHandler = new WebModuleDDHandler(ddFile);
    // In this wizard the servlet type is created before registerServlet is called, so the created
    // type's name is available here.
    String servletClassName = getCreatedTypeName();
    WebModuleDDHandler.ServletDescription servlet = ddHandler.new ServletDescription(servletNameField.getText(),servletClassName, mappingField.getText());
    servlet.description = descriptionField.getText();
    servlet.displayName = displayNameField.getText();
    if(startLoadButton.getSelection())
    {
      // Reached only when the box is checked, which is the case in which checkLoadOrderStatus
      // requires the text to parse.
      servlet.loadOnStartUpOrder = Integer.parseInt(orderField.getText());
    }
    servlet.mappingURL = mappingField.getText();    
    List params = paramsField.getElements();
    // Parameters go into a map keyed by name, so when two entries share a name, the later one in
    // the list wins.
    Map initParams = new HashMap();
    for(int i=0;i<params.size();i++)
    {
      InitParameter param = (InitParameter)params.get(i);
      initParams.put(param.name,param.value);
    }
    servlet.initParams = initParams;
    // Both the servlet entry and its mapping are added to the handler before write is called.
    ddHandler.addServlet(servlet);
    ddHandler.addServletMapping(servlet);
    try{
      ddHandler.write();
      // Refreshes only the descriptor file (depth zero), so the workspace picks up its new
      // contents.
      ddFile.refreshLocal(IResource.DEPTH_ZERO, progressMonitor);
    } catch(Exception e)
    {
      // Write and refresh failures are logged, not thrown, so finishing the wizard still succeeds.
      J2EEPlugin.log(e);
    }  
  }
  
  /**
   * A name/value pair shown in the parameter list. As an inner class, it is created through an
   * enclosing page instance, as getResult does.
   */
  private class InitParameter
  {
    public String name;
    public String value;
    
    public InitParameter(String name, String value)
    {
      this.name = name;
      this.value = value;
    }
  }
    
  
  private class InitParameterListAdapter implements IListAdapter 
  {
    InitParameterListAdapter()
    {
    }
    public void customButtonPressed(ListDialogField field, int index) 
    {
      // Opens the input dialog, and only an OK close appends the entered pair to the list.
      InitParameterInputDialog dialog = new InitParameterInputDialog(ServletWizardDescriptorPage.this,getShell());
      if (dialog.open() ==Window.OK) 
      {
        field.addElement(dialog.getResult());
      }        
    }
    
    public void selectionChanged(ListDialogField field) 
    {
      //no-op
    }
    
    public void doubleClicked(ListDialogField field) 
    {
      //no-op
    }
  }
 
  /**
   * Static, so it holds the page reference explicitly. Each list element it renders must be an
   * InitParameter.
   */
  private static class InitParameterLabelProvider extends LabelProvider implements ITableLabelProvider
  {  
    final ServletWizardDescriptorPage descriptorPage;
    
    InitParameterLabelProvider(ServletWizardDescriptorPage descriptorPage)
    {
      this.descriptorPage = descriptorPage;
    }
  
    public Image getColumnImage(Object element, int columnIndex) 
    {
      return null;
    }
    
    public String getColumnText(Object element, int columnIndex) 
    {
      InitParameter ip = (InitParameter)element;
      if(columnIndex == 0)
      {
        return ip.name;
      } else
      {
        return ip.value;
      }
    }
 } 
 
  /**
   * A modal status dialog with a message line and name and value text fields. It keeps the page
   * only so that getResult can build the inner InitParameter.
   */
  private static class InitParameterInputDialog extends StatusDialog implements IDialogFieldListener 
  {
    private StringDialogField fNameField;
    private StringDialogField fValueField;
    private DialogField fMessageField;
    final ServletWizardDescriptorPage descriptorPage;
     
     
    public InitParameterInputDialog(ServletWizardDescriptorPage descriptorPage, Shell parent) 
    {
       super(parent);
       this.descriptorPage = descriptorPage;
       setTitle("Add initialization parameter");
       fMessageField= new DialogField();
       fMessageField.setLabelText("Enter the name value pair for initialization parameter");
  
       fNameField = new StringDialogField();
       fNameField.setLabelText("Name:");
       fNameField.setDialogFieldListener(this);
  
       fValueField = new StringDialogField();
       fValueField.setLabelText("Value:");
       fValueField.setDialogFieldListener(this);
    }
  
    public InitParameter getResult() 
    {
      // Reads both fields when it is called, and no check is made on them, so empty names or
      // values are accepted.
      return descriptorPage.new InitParameter(fNameField.getText(),fValueField.getText());
    }
  
    protected Control createDialogArea(Composite parent) 
    {
      Composite composite= (Composite) super.createDialogArea(parent); 
  
      Composite inner= new Composite(composite, SWT.NONE);
      GridLayout layout= new GridLayout();
      layout.marginHeight= 0;
      layout.marginWidth= 0;
      layout.numColumns = 2;
      inner.setLayout(layout);
      fMessageField.doFillIntoGrid(inner, 2);
      fNameField.doFillIntoGrid(inner, 2);
      fValueField.doFillIntoGrid(inner, 2);
      // Both text fields get a width of 45 average characters, and the name field also grows with
      // the dialog.
      LayoutUtil.setHorizontalGrabbing(fNameField.getTextControl(null));
      LayoutUtil.setWidthHint(fNameField.getTextControl(null), convertWidthInCharsToPixels(45));
      LayoutUtil.setWidthHint(fValueField.getTextControl(null), convertWidthInCharsToPixels(45));
  
      // Puts the cursor in the name field once the dialog is shown.
      fNameField.postSetFocusOnDialogField(parent.getDisplay()); 
      return composite;
    }
  
    // ---------- IDialogFieldListener --------
  
    public void dialogFieldChanged(DialogField field) 
    {  
    }  // not used
    
 
    protected void configureShell(Shell shell) 
    {
      super.configureShell(shell);
    }  
  }
   
/**
 * Gets the NewTypeWizardPage Create for this wizard page.  
 * Needed for accessing the generated servlet details. 
 * this implementation scans the wizard for a page with name
 * "servletDetailsPage".
 * 
 *  @return the NewTypeWizardPage or null if not found
 */     
protected NewTypeWizardPage getTypeCreatePage()
{
  // Looks the page up by the name ServletWizard gives its type page. The cast assumes the page
  // found is a NewTypeWizardPage, and the result is null when no page has that name.
  return (NewTypeWizardPage)getWizard().getPage("servletDetailsPage");
}

}
