/*
 * Collects a new method's signature as free text, plus a method type and an interface type chosen
 * with radio buttons, for the business-method wizard. createControl lays out the signature field
 * and the two radio groups in a four-column grid. Each radio button carries a fixed string through
 * TypeSelectionListener to a Selector, which stores it in methodType or interfaceType. signature()
 * parses the text field, and the return type and parameter getters fall back to that parse
 * whenever the combo or table they would read was never built. setStatus turns an IStatus into the
 * page's completion flag and messages, and editing the signature resets it to OK.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.util.Iterator;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.jdom.DOMFactory;
import org.eclipse.jdt.core.jdom.IDOMMethod;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CreateEJBBusinessMethodsPage
    extends WizardPage
{
  private Text         name        = null;
  private Combo        returnType  = null;
  private Table        parameters  = null;

  private IDOMMethod method      = null;

  /**
   * These defaults match the buttons selected initially in the two radio groups, so a user who
   * never clicks still gets "interface" and "remote".
   */
  private String        methodType    = "interface";
  private String        interfaceType = "remote";

  private SearchEngine engine    = new SearchEngine();
  private IWorkspace    workSpace = ResourcesPlugin.getWorkspace();
  private IJavaSearchScope   scope   = SearchEngine.createWorkspaceScope();

  public CreateEJBBusinessMethodsPage( String pageName )
  {
    super(pageName);
    setTitle("Add Business Methods ");
    setDescription("Add New Business Methods");
    method  = new DOMFactory().createMethod();
  }

  public void createControl( Composite parent )
  {
    // Create main dialog controls
      Composite composite = new Composite(parent, SWT.NULL);

    // Create Layout
    int numColumns = 4;
    GridLayout layout = new GridLayout();
    layout.numColumns = numColumns;
    composite.setLayout(layout);

    // The order of these calls is the top-to-bottom order of the sections: signature, method type,
    // interface type.
    createMethodNameControls(composite, numColumns);
    createMethodTypeSelectionControls(composite, numColumns);
    createInterfaceTypeSelectionControls(composite, numColumns);

    setControl(composite);
  }

  /**
   * Callback that receives the fixed value bound to a clicked radio button.
   */
  private static interface Selector
  {
    public void setSelection( Object selection);
  }

  /**
   * Binds one value to one button. Plain and default selection both hand that value to the
   * selector unchanged.
   */
  private class TypeSelectionListener implements SelectionListener
  {
      private Object selection;
      private Selector selector;

      public TypeSelectionListener(Object selection, Selector selector)
      {
          this.selection = selection;
          this.selector  = selector;
      }

      public void widgetSelected(SelectionEvent event)
      {
          selector.setSelection( selection );
      }

      public void widgetDefaultSelected(SelectionEvent event)
      {
          selector.setSelection( selection );
      }
  }

  protected void createMethodTypeSelectionControls( Composite composite, int numColumns )
  {
      Selector selector = new Selector()
                              {
                                  public void setSelection( Object selection )
                                  {
                                      // The cast holds because every listener in this group is
                                      // built with a String literal.
                                      methodType= (String)selection;
                                  }
                              };

      Group grp = new Group( composite, SWT.NONE );
      grp.setLayout( new GridLayout() );

      GridData grpData = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
      grpData.horizontalSpan = numColumns;

      grp.setLayoutData( grpData );
      grp.setText("Method Type");

      Button businessButton = new Button( grp, SWT.RADIO );
      businessButton.setText("Business Method");
      businessButton.addSelectionListener( new TypeSelectionListener( "interface", selector ) );

      Button homeButton     = new Button( grp, SWT.RADIO );
      homeButton.setText("Home Method");
      homeButton.addSelectionListener( new TypeSelectionListener( "home", selector ) );

      Button createButton   = new Button( grp, SWT.RADIO );
      createButton.setText("Create Method");
      createButton.addSelectionListener( new TypeSelectionListener( "create", selector ) );

      // In SWT a programmatic setSelection sends no selection event, so methodType keeps its field
      // default rather than being written here.
      businessButton.setSelection(true);
  }

  protected void createInterfaceTypeSelectionControls( Composite composite, int numColumns )
  {
      Selector selector = new Selector()
                              {
                                  public void setSelection( Object selection )
                                  {
                                      interfaceType = (String)selection;
                                  }
                              };

      Group grp = new Group( composite, SWT.NONE );
      grp.setLayout( new GridLayout() );

      GridData grpData = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
      grpData.horizontalSpan = numColumns;

      grp.setLayoutData( grpData );
      grp.setText("Interface Type");

      Button remoteIntfButton = new Button( grp, SWT.RADIO );
      remoteIntfButton.setText("Remote Interface");
      remoteIntfButton.addSelectionListener( new TypeSelectionListener( "remote", selector ) );

      Button localIntfButton = new Button( grp, SWT.RADIO );
      localIntfButton.setText("Local Interface");
      localIntfButton.addSelectionListener( new TypeSelectionListener( "local", selector ) );

      // As in the method type group, the "remote" default comes from the field, not from an event.
      remoteIntfButton.setSelection(true);
  }

    /**
     * Fills horizontally with a size hint of 60 by 20 pixels.
     */
    private GridData buttonLayout(Button b)
    {
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.heightHint = 20;
        gd.widthHint  = 60;
        return gd;
    }

  protected void createMethodsTableControls( Composite composite, int numColumns )
  {
    GridLayout layout = new GridLayout();
    layout.numColumns = numColumns;

    final Group grp = new Group( composite, SWT.NONE );
    grp.setLayout(layout);

    GridData grpData = new GridData( GridData.FILL_HORIZONTAL );
    grpData.horizontalSpan = numColumns;

    grp.setLayoutData( grpData );
    grp.setText("Business Methods");

    final Table methods = new Table(grp, SWT.SINGLE | SWT.BORDER  );
    GridData data = new GridData( GridData.FILL_HORIZONTAL );
    data.horizontalSpan = numColumns;

    methods.setLayoutData( data );
    // The table starts with one sample row.
    new TableItem( methods, SWT.BORDER ).setText("public void setName(String s)");

    Button removeButton = new Button( grp, SWT.NONE );
    removeButton.setText("Remove");
    removeButton.setLayoutData( buttonLayout( removeButton ) );

    removeButton.addSelectionListener(
        new SelectionListener()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // getSelectionIndex is -1 when no row is selected, so Remove then does nothing.
                if( methods.getSelectionIndex() != -1 )
                    methods.remove(methods.getSelectionIndex());
            }

            public void widgetDefaultSelected(SelectionEvent event)
            {
                if( methods.getSelectionIndex() != -1 )
                    methods.remove(methods.getSelectionIndex());
            }
        });

    final Button addButton = new Button( grp, SWT.NONE );
    addButton.setText("Add");
    addButton.setLayoutData( buttonLayout( addButton ) );

    addButton.addSelectionListener(
        new SelectionListener()
        {
            public void widgetSelected(SelectionEvent event)
            {
                new NewMethodDialog( getShell() ).open();
            }

            public void widgetDefaultSelected(SelectionEvent event)
            {
                new NewMethodDialog( getShell() ).open();
            }
        });

  }

  protected void createMethodNameControls(Composite composite, int numColumns)
  {
    GridLayout layout = new GridLayout();
    layout.numColumns = numColumns;

    final Composite nameComposite = new Composite(composite, SWT.NONE);
    nameComposite.setLayout(layout);

    GridData methodNameLayout = new GridData(GridData.FILL_HORIZONTAL);
    methodNameLayout.horizontalSpan = numColumns;
    nameComposite.setLayoutData(methodNameLayout);

    // Method Name Label
    Label label = new Label(nameComposite, SWT.NONE);
    label.setText("Method Signature");

    // Entry field for the name
    name = new Text(nameComposite, SWT.BORDER);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    // With four columns the label takes one cell and the text two, leaving the fourth cell of this
    // row empty.
    data.horizontalSpan = numColumns - 2;
    name.setLayoutData(data);

    name.addModifyListener(
        new ModifyListener()
        {
            public void modifyText( ModifyEvent event )
            {
                // An OK status whose message is not "OK" makes setStatus mark the page complete,
                // clear the error and show this text as the normal message. This also clears an
                // error left by a failed finish.
                setStatus( new Status( IStatus.OK , J2EEPlugin.getPluginId(), IStatus.OK, "Add New Business Methods", null ) );
            }
        });
  }

  protected void createReturnTypeControls(Composite composite, int numColumns)
  {
    GridLayout layout = new GridLayout();
    layout.numColumns = numColumns;

    final Composite nameComposite = new Composite(composite, SWT.NONE);
    nameComposite.setLayout(layout);

    GridData methodNameLayout = new GridData(GridData.FILL_HORIZONTAL);
    methodNameLayout.horizontalSpan = numColumns;
    nameComposite.setLayoutData(methodNameLayout);

    // Return type label
    Label labelReturn = new Label(nameComposite, SWT.NONE);
    labelReturn.setText("Return Type");


    // Combo for the return type
    this.returnType = new Combo(nameComposite, SWT.BORDER);
    GridData returnLayout = new GridData(GridData.FILL_HORIZONTAL);
    returnLayout.horizontalSpan = numColumns - 2;
    this.returnType.setLayoutData(returnLayout);
    this.returnType.add("void");
    // The combo lists "void" first, then each entry of NewParamaterDialog.primitivesList in its
    // iteration order.
    Iterator i = NewParamaterDialog.primitivesList.iterator();
    while( i.hasNext() )
        returnType.add((String)i.next());

    this.returnType.addModifyListener( new ModifyListener()
                                            {
                                                public void modifyText(ModifyEvent event)
                                                {
                                                    // Any edit, whether typed or set by Browse, clears
                                                    // the error and marks the page complete without
                                                    // checking the text.
                                                    setErrorMessage(null);
                                                    setPageComplete(true);
                                                }
                                            });
    Button browseButton = new Button(nameComposite, SWT.NONE);
    browseButton.setText("Browse");
    browseButton.setLayoutData(buttonLayout(browseButton));
    browseButton.addSelectionListener(
        new SelectionListener()
        {
            private void doEvent(SelectionEvent event)
            {
                Shell shell = getShell();

                // Single selection over the whole workspace, listing only interfaces.
                FilteredTypesSelectionDialog dialog = new FilteredTypesSelectionDialog(shell, false, new ProgressMonitorDialog( shell ), SearchEngine.createWorkspaceScope(), IJavaSearchConstants.INTERFACE );
                dialog.setTitle("Select Type");
                dialog.setMessage("Select Type");

                // Cancelling leaves the combo text unchanged.
                if( dialog.open() != FilteredTypesSelectionDialog.OK )
                    return;

                // With single selection an OK result holds the chosen IType first, and its fully
                // qualified name replaces the combo text.
                IType type = (IType)dialog.getResult()[0];
                returnType.setText( type.getFullyQualifiedName() );
            }

            public void widgetSelected(SelectionEvent event)
            {
                doEvent(event);
            }

            public void widgetDefaultSelected(SelectionEvent event)
            {
                doEvent(event);
            }
        });
  }

  protected void createParameterControls(Composite composite, int numColumns)
  {
    GridLayout layout = new GridLayout();
    layout.numColumns = numColumns;

    final Group grp = new Group( composite, SWT.NONE );
    grp.setLayout(layout);

    GridData grpData = new GridData( GridData.FILL_HORIZONTAL );
    grpData.horizontalSpan = numColumns;

    grp.setLayoutData( grpData );
    grp.setText("Method Parameters");

    parameters = new Table( grp, SWT.SINGLE | SWT.BORDER );
    GridData data = new GridData( GridData.FILL_HORIZONTAL );
    // With four columns the table spans three columns and two rows, so Remove and Add stack in the
    // fourth column beside it.
    data.horizontalSpan = numColumns - 1;
    data.verticalSpan = 2;

    parameters.setLayoutData( data );
    // Rows are plain "<type> <name>" text, the format getParameterTypes and getParameterNames
    // split on.
    new TableItem( parameters, SWT.BORDER ).setText("String param1");

    Button removeButton = new Button( grp, SWT.NONE );
    removeButton.setText("Remove");
    removeButton.setLayoutData( buttonLayout( removeButton ) );

    removeButton.addSelectionListener(
        new SelectionListener()
        {
            public void widgetSelected(SelectionEvent event)
            {
                if( parameters.getSelectionIndex() != -1 )
                    parameters.remove(parameters.getSelectionIndex());
            }

            public void widgetDefaultSelected(SelectionEvent event)
            {
                if( parameters.getSelectionIndex() != -1 )
                    parameters.remove(parameters.getSelectionIndex());
            }
        });

    Button addButton = new Button( grp, SWT.NONE );
    addButton.setText("Add");
    addButton.setLayoutData( buttonLayout( addButton ) );

    addButton.addSelectionListener(
        new SelectionListener()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // The dialog is handed the table itself rather than a copy of its rows.
                new NewParamaterDialog( getShell(), parameters ).open();
            }

            public void widgetDefaultSelected(SelectionEvent event)
            {
                new NewParamaterDialog( getShell(), parameters ).open();
            }
        });
  }

  public IStatus getMethodNameStatus()
  {
    // Checks the raw field text against Java method-name conventions and returns that status
    // unchanged.
    return JavaConventions.validateMethodName( this.name.getText() );
  }

  public boolean isPageValid()
  {
      return true;
  }

  protected void setStatus(IStatus status)
  {
    // Only an OK status completes the page, so a WARNING or INFO shows its message but still
    // blocks Finish. A message of exactly "OK" shows no message at all.
    setPageComplete( status.isOK() );
    if( status.getSeverity() == IStatus.ERROR )
      setErrorMessage( status.getMessage() );
    else
    {
      setErrorMessage( null );
      setMessage( "OK".equals( status.getMessage() ) ? null : status.getMessage() );
    }
  }

  public String getMethodName()
  {
    // Returns the whole field text, e.g. "public int getCount()", not only the identifier.
    return this.name.getText();
  }

  /**
   * The page holds a whole signature such as "public int getCount()". Appending "{}" makes it a
   * full declaration the DOM factory can parse; null when it does not parse. The wizard builds
   * the method from it, and, as createControl builds neither the return type combo nor the
   * parameter table, the getters below read it too.
   */
  IDOMMethod signature()
  {
    return new DOMFactory().createMethod( getMethodName() + "{}" );
  }

  public String getReturnType()
  {
    if( this.returnType == null )
    {
      IDOMMethod parsed = signature();
      // A parse failure gives null here too, the same case performFinish reports as an invalid
      // type.
      return parsed == null ? null : parsed.getReturnType();
    }
    return this.returnType.getText();
  }

  public String[] getParameterTypes()
  {
      if( parameters == null )
      {
          IDOMMethod parsed = signature();
          return parsed == null ? null : parsed.getParameterTypes();
      }
      TableItem[] rows = parameters.getItems();
      String[]    types = new String[rows.length];

        // each item reads "<type> <name>"
        for( int i=0; i<types.length; i++ )
        {
            String row = rows[i].getText();
            // The type is everything before the first space, so "String param1" gives "String". A
            // row without a space makes indexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException.
            types[i] = row.substring( 0, row.indexOf( ' ' ) );
        }

        return types;
  }
 
  public String[] getParameterNames()
  {
      if( parameters == null )
      {
          IDOMMethod parsed = signature();
          return parsed == null ? null : parsed.getParameterNames();
      }
      TableItem[] rows = parameters.getItems();
      String[]    names = new String[rows.length];

        for( int i=0; i<names.length; i++ )
        {
            String row = rows[i].getText();
            // The name is everything after the first space, so "String param1" gives "param1". In
            // a row without a space indexOf returns -1, so the whole row becomes the name.
            names[i] = row.substring( row.indexOf( ' ' ) + 1 );
        }

        return names;


  }

    public String getInterfaceType()
    {
        return interfaceType;
    }

    public void setInterfaceType(String interfaceType)
    {
        // Setting the field does not move the radio selection, so the buttons can show a different
        // choice than getInterfaceType returns.
        this.interfaceType = interfaceType;
    }

    public String getMethodType()
    {
        return methodType;
    }

    public void setMethodType(String methodType)
    {
        // As with setInterfaceType, the method type buttons are not updated.
        this.methodType = methodType;
    }
}
