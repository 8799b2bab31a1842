/*
 * Adds a new method to an existing Java type through a one-page wizard. Either init overload
 * parses the type's compilation unit into a JDOM tree and keeps that tree's node for the type in
 * theType. performFinish then takes the parsed signature from the page and checks its return and
 * parameter types. It gives the method a default-return body and a template-built comment, appends
 * it to theType, and writes the whole regenerated unit back into the type's buffer and saves it.
 * init must run before performFinish because it sets theClass, theCompUnit and theType; when
 * theClass is null, performFinish edits nothing and lets the wizard close.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.jdom.DOMFactory;
import org.eclipse.jdt.core.jdom.IDOMCompilationUnit;
import org.eclipse.jdt.core.jdom.IDOMMethod;
import org.eclipse.jdt.core.jdom.IDOMType;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class CreateEJBBusinessMethodWizard
    extends Wizard
    implements INewWizard
{
    private CreateEJBBusinessMethodsPage methodPage;

    private IStructuredSelection selection;
    private IWorkbench           workbench;
    private IType                theClass;
    private IDOMType             theType;
    private IDOMCompilationUnit  theCompUnit;
    // kept sorted for Arrays.binarySearch
    private String[]             integerTypes = { "byte", "char", "int", "long", "short" };
    private String[]             doubleTypes  = { "double", "float" };

    public CreateEJBBusinessMethodWizard()
    {
        super();

        setDefaultPageImageDescriptor( JavaPluginImages.DESC_WIZBAN_REFACTOR_METHOD );
        setDialogSettings( JavaPlugin.getDefault().getDialogSettings() );
        setWindowTitle( "Create a new EJB Method");
    }

    public boolean performFinish()
    {
        // Each early return of false keeps the wizard open. setStatus with an ERROR status marks
        // the page incomplete and shows the message as its error.
        if( !methodPage.isPageValid() )
        {
            methodPage.setStatus( new Status( IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, "Invalid Type", new Exception() ) );
            return false;
        }

        // theClass stays null when init got a selection whose first element is not an IType, so
        // the method returns true without editing anything.
        if( theClass != null )
        {
            try
            {
                // A null result means the page's signature could not be parsed.
                IDOMMethod method  = methodPage.signature();
                if( method == null )
                {
                    methodPage.setStatus( new Status( IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, "Invalid Type", new Exception() ) );
                    return false;
                }

                String returnType = method.getReturnType();
                if( returnType == null )
                {
                    methodPage.setStatus( new Status( IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, "Invalid return type", new Exception() ) );
                    return false;
                }

                // One null parameter type rejects the whole signature; the outer check lets a
                // signature that yields no array pass.
                if( method.getParameterTypes() != null )
                    for( int i=0; i < method.getParameterTypes().length; i++)
                        if( method.getParameterTypes()[i] == null )
                        {
                            methodPage.setStatus( new Status( IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, "Invalid parameter type", new Exception() ) );
                            return false;
                        }

                method.setBody( generateBody( returnType ) );
                method.setComment( generateComment( methodPage.getMethodType(), methodPage.getInterfaceType() ) );

                // theType is a node inside theCompUnit, so adding the method here is what makes it
                // appear in the source returned by getContents below.
                theType.addChild( method );
                
                String changedSrc = theCompUnit.getContents();
                
                // The buffer receives the complete regenerated source of the unit, replacing
                // whatever it held, not just the new method.
                theClass.getCompilationUnit().getBuffer().setContents(changedSrc);
                // A null progress monitor and force set to true.
                theClass.getCompilationUnit().getBuffer().save( null, true );
            }
            catch( Exception e )
            {
                // Failures are logged and shown on the page, which stays open.
                J2EEPlugin.log(e);
                methodPage.setStatus( new Status( IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, e.toString(), e ) );
                return false;
            }

        }

        return true;
    }

    private String generateComment( String methodType, String interfaceType )
    {
        // Fills the template's "type" parameter with the method type and then sets "viewType" to
        // the interface type; the page defaults give "interface" and "remote".
        String comment = XDocletTemplates.getStringReplacingParameter( "xdocletTag@ejb_method", "type", methodType );
        comment = XDocletTemplates.setParameterValue( comment, "viewType", interfaceType );

        return comment;
    }

    /**
     * Builds a body that returns the type's default value, e.g. "long" gives return 0, "float"
     * gives return 0.0f, "void" gives an empty body, and any class or array type gives return null.
     */
    private String generateBody( String returnType )
    {
        String body = null;

        // "boolean" and "void" are in neither sorted array and are tested by name. For "double"
        // the search finds index 0 in doubleTypes, and since it is not "float" the body is return
        // 0.0 with no suffix.
        if( Arrays.binarySearch( integerTypes, returnType ) >= 0 )
            body = "{ \n return 0; \n}\n";
        else if( Arrays.binarySearch( doubleTypes, returnType ) >= 0 )
            body = "{ \n return 0.0" + ( "float".equals( returnType ) ? "f" : "" ) + "; \n}\n";
        else if( "boolean".equals( returnType ) )
            body = "{ \n return false;\n}\n";
        else if( "void".equals( returnType) )
            body = "{ \n}\n";
        else
            body = "{ \n return null; \n}\n";

        return body;
    }
    
    public void addPages()
    {
        super.addPages();

        JavaPlugin.getWorkspace();

        methodPage = new CreateEJBBusinessMethodsPage( "EJB Business Methods Page" );
        addPage(methodPage);
    }

    public void init( IWorkbench workbench, IStructuredSelection selection )
    {
        this.workbench = workbench;
        this.selection = selection;

        try
        {
            if( selection != null && selection.getFirstElement() != null && selection.getFirstElement() instanceof IType )
            {
                theClass = (IType)selection.getFirstElement();

                DOMFactory factory = new DOMFactory();
                theCompUnit = factory.createCompilationUnit(  theClass.getCompilationUnit().getSource(),  theClass.getCompilationUnit().getElementName() );
                theType     = factory.createType( theClass.getSource() );
                // The type parsed on its own only supplies the name. The node kept is the
                // same-named child of theCompUnit, so later edits to theType change that unit's
                // contents.
                theType     = (IDOMType)theCompUnit.getChild( theType.getName() );
            }
        }
        catch( Exception e )
        {
            // A failure is only logged. theClass may already be set while theCompUnit or theType
            // is still null; performFinish then fails inside its try block and shows the exception
            // on the page.
            J2EEPlugin.log( e );
        }
    }

    /**
     * Same parsing as the selection overload, for callers that already hold the IType. A null
     * argument leaves theClass null, and performFinish then does nothing.
     */
    public void init( IWorkbench workbench, IType theClass  )
    {
        this.workbench = workbench;
        this.theClass  = theClass;

        try
        {
            DOMFactory factory = new DOMFactory();
            theCompUnit = factory.createCompilationUnit(  this.theClass.getCompilationUnit().getSource(),  this.theClass.getCompilationUnit().getElementName() );
            theType     = factory.createType( this.theClass.getSource() );
            theType     = (IDOMType)theCompUnit.getChild( theType.getName() );
        }
        catch( Exception ex )
        {
            J2EEPlugin.log( ex );
        }
    }

}
