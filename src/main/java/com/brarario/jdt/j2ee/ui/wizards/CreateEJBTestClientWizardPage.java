/*
 * Adds a home interface field, a remote interface field and a target server choice to the standard
 * new-class controls, then fills the generated class with four methods built from templates.
 * Typing in either interface field goes through TypeFieldsAdapter to typePageDialogFieldChanged,
 * which re-checks that field into homeStatus or interfaceStatus and merges every status into the
 * page status. The Browse button instead opens an interface chooser and writes its pick into the
 * field. createControl builds both dialog fields and fills definitions, so it must run before any
 * field event or member generation. The names accepted during validation stay in fields until
 * createTypeMembers reads them.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.templates.FileTemplate;
import com.brarario.jdt.xml.ServerDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage.ImportsManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page that creates an EJB test client class. It checks the home and remote interfaces,
 * stores their qualified names in homeInterface and remoteInterface, and createTypeMembers writes
 * the client methods from templates.
 */
public class CreateEJBTestClientWizardPage extends NewTypeWizardPage {
	/**
	 * Text is checked by homeInterfaceChanged; its Browse button is handled by
	 * typePageChangeControlPressed.
	 */
	private StringButtonDialogField fHomeClassDialogField;
	private StringButtonDialogField fInterfaceClassDialogField;
	/**
	 * Per-field validation results; init sets both to errors, so the page stays incomplete until
	 * each field passes its check.
	 */
	private IStatus interfaceStatus = new StatusInfo();
	private IStatus homeStatus = new StatusInfo();
	/**
	 * Read by createTypeMembers as the HOME and INTERFACE template arguments; null until a field
	 * is accepted or browsed.
	 */
	private String homeInterface, remoteInterface;
	/**
	 * Set in createTypeMembers to the new type's Java project and passed to the server definition
	 * when resolving JNDI properties.
	 */
	IJavaProject project = null;
	/**
	 * Server definitions in the same order as the fServerCombo entries, so a combo index is also
	 * an index into this list.
	 */
	ArrayList definitions;
	Combo fServerCombo, fProjectCombo;
	/**
	 * Filled by createServerProjectSelector with the open Java projects, in combo order.
	 */
	IProject[] projects;
	/**
	 * Index into definitions; starts at 0 to match the combo's initial select(0) and changes when
	 * the user selects a server.
	 */
	int selectedServer = 0;
	/**
	 * Created lazily by the getters below and shared by createControl, which attaches content
	 * assist, and packageChanged, which updates their package context.
	 */
	private JavaTypeCompletionProcessor fHomeTypeCompletionProcessor;
	private JavaTypeCompletionProcessor fInterfaceTypeCompletionProcessor;
	/**
	 * Opens a single-selection chooser limited to interfaces in the current source folder's Java
	 * project. Returns the picked type, or null when no source folder is set or the dialog is not
	 * confirmed with OK.
	 */
	private IType chooseType() {

		IPackageFragmentRoot root= getPackageFragmentRoot();
		if (root == null) {
			return null;
		}
		IJavaSearchScope scope= SearchEngine.createJavaSearchScope(new IJavaElement[] {root.getJavaProject()});
		int elementKinds= IJavaSearchConstants.INTERFACE;
		FilteredTypesSelectionDialog dialog= new FilteredTypesSelectionDialog(getShell(), false, getWizard().getContainer(), scope, elementKinds);
		String title= "Please choose";
		String message= "Please choose an interface";
		dialog.setTitle(title);
		dialog.setMessage(message);

		if (dialog.open() == FilteredTypesSelectionDialog.OK) {
			return (IType) dialog.getFirstResult();
		}
		return null;	
	}	
	/**
	 * Checks in order that the name resolves in the project, is not a class, is visible from the
	 * chosen package, and lists EJBHome among its direct super interfaces; the first failed check
	 * sets the error. Example: "AccountHome extends javax.ejb.EJBHome" passes and sets
	 * homeInterface, while "AccountHome extends BaseHome" fails even if BaseHome extends EJBHome,
	 * because only direct super interface names are compared.
	 */
	protected IStatus homeInterfaceChanged() {
		StatusInfo status= new StatusInfo();
		IPackageFragmentRoot root= getPackageFragmentRoot();
		String className= fHomeClassDialogField.getText();
		try {
			// Without a source folder there is no project to search, so the name is reported as
			// not existing.
			IType type= root == null ? null : root.getJavaProject().findType(className);
			if (type == null) {
				status.setError("Interface '" + className + "' does not exist.");
				return status;
			}
			if (type.isClass()) {
				status.setError("Type '" + className + "' is not an interface.");
				return status;			
			}
			if (!JavaModelUtil.isVisible(type, getPackageFragment())) {
				status.setError("Interface '" + className + "' is not visible.");
				return status;
			}
			// Super interface names come back as written in the source, so both the simple and the
			// qualified spelling are accepted.
			String superinterfaces[] = type.getSuperInterfaceNames();
			for(int i=0; i <  superinterfaces.length; i++)
			{
				if(superinterfaces[i].equals("EJBHome")||superinterfaces[i].equals("javax.ejb.EJBHome"))
				{
					// homeInterface changes only when every check passes. A rejected name leaves the
					// last accepted value in place.
					homeInterface = type.getFullyQualifiedName();
					return status;
				}
			}
			status.setError("Interface is not a home interface");
		} catch (JavaModelException e) {
			J2EEPlugin.log(e);
			return e.getStatus();
		}		
		return status;
	}
	/**
	 * Same checks as homeInterfaceChanged, but requires EJBObject as a direct super interface and
	 * updates remoteInterface.
	 */
	protected IStatus remoteInterfaceChanged() {
		StatusInfo status= new StatusInfo();
		IPackageFragmentRoot root= getPackageFragmentRoot();
		String className= fInterfaceClassDialogField.getText();

		try {
			IType type= root == null ? null : root.getJavaProject().findType(className);
			if (type == null) {
				status.setError("Interface '" + className + "' does not exist.");
				return status;
			}
			if (type.isClass()) {
				status.setError("Type '" + className + "' is not an interface.");
				return status;			
			}
			if (!JavaModelUtil.isVisible(type, getPackageFragment())) {
				status.setError("Interface '" + className + "' is not visible.");
				return status;
			}
			String superinterfaces[] = type.getSuperInterfaceNames();
			for(int i=0; i <  superinterfaces.length; i++)
			{
				if(superinterfaces[i].equals("EJBObject")||superinterfaces[i].equals("javax.ejb.EJBObject"))
				{
					// remoteInterface changes only on success, so a rejected name leaves the previous
					// value.
					remoteInterface = type.getFullyQualifiedName();
					return status;
				}
			}
			status.setError("Interface is not an EJB interface");
		} catch (JavaModelException e) {
			J2EEPlugin.log(e);
			return e.getStatus();
		}
		return status;
	}

	/**
	 * Puts the chosen interface's dot-separated qualified name into the field and into the stored
	 * name for that field. Cancelling the chooser leaves both unchanged.
	 */
	private void typePageChangeControlPressed(DialogField field) {
		IType type= chooseType();
		if (type != null) {
			String fqn= type.getFullyQualifiedName('.');
			((StringDialogField) field).setText(fqn);
			if(field==fHomeClassDialogField)
				homeInterface = fqn;
			if(field==fInterfaceClassDialogField)
				remoteInterface = fqn;
					
		}
		
	}
	private void typePageCustomButtonPressed(DialogField field, int index) {
		
	}
	/**
	 * One instance serves both interface fields, forwarding button presses and text changes to the
	 * page; the list callbacks only satisfy IListAdapter.
	 */
	private class TypeFieldsAdapter implements IStringButtonAdapter, IDialogFieldListener, IListAdapter {
		// -------- IStringButtonAdapter
		public void changeControlPressed(DialogField field) {
			typePageChangeControlPressed(field);	
		}
		// -------- IListAdapter
		public void customButtonPressed(ListDialogField field, int index) {
			typePageCustomButtonPressed(field, index);	
		}		
		public void selectionChanged(ListDialogField field) {}
		public void doubleClicked(ListDialogField field) {}
	

		// ---------- IDialogFieldListener ---------
		public void dialogFieldChanged(DialogField field) {
			typePageDialogFieldChanged(field);
		}
	}
	/**
	 * Only the two interface fields are handled: each recomputes its own status, then
	 * handleFieldChanged merges all statuses. The string passed is just the field name given to
	 * the superclass.
	 */
	private void typePageDialogFieldChanged(DialogField field) {
		if(field==fHomeClassDialogField)
		{
			homeStatus = homeInterfaceChanged();
			handleFieldChanged("Ejb Home");
		}else if(field==fInterfaceClassDialogField)
		{
			interfaceStatus = remoteInterfaceChanged();
			handleFieldChanged("Ejb Interface");
		}
	}

	/**
	 * The true argument makes the superclass page create a class rather than an interface.
	 */
	public CreateEJBTestClientWizardPage()
	{
		super(true, "CreateEJBTestClientWizardPage");
	}
	
	/**
	 * Fills the container and type fields from the selection, then marks both interface statuses
	 * as empty-field errors before the first status update, so the page cannot finish until both
	 * interfaces are entered.
	 */
	public void init(IStructuredSelection selection) {
		IJavaElement jelem= getInitialJavaElement(selection);
		initContainerPage(jelem);
		initTypePage(jelem);

		((StatusInfo) homeStatus).setError("Ejb Home Interface is empty");
		((StatusInfo) interfaceStatus).setError("Ejb Interface is empty");
		// This first update leaves out the modifier and super type statuses; later updates go
		// through findMostSevereStatus, which includes them.
		updateStatus(new IStatus[] {
				fContainerStatus,
				isEnclosingTypeSelected() ? fEnclosingTypeStatus : fPackageStatus,
				fTypeNameStatus,
				homeStatus,
				interfaceStatus
		});
	}
	
	/**
	 * The enclosing-type status takes the place of the package status when an enclosing type is
	 * selected.
	 */
	private IStatus findMostSevereStatus() {
		return StatusUtil.getMostSevere(new IStatus[] {
			fContainerStatus,
			isEnclosingTypeSelected() ? fEnclosingTypeStatus : fPackageStatus,
			fTypeNameStatus,
			fModifierStatus,
			fSuperClassStatus,
			fSuperInterfacesStatus,
			homeStatus,
			interfaceStatus
		});		
	}	
	/**
	 * Runs the superclass's own checks first, then recomputes the page status so errors from the
	 * interface fields are not lost.
	 */
	protected void handleFieldChanged(String fieldName) {	    
		super.handleFieldChanged(fieldName);	
		updateStatus(findMostSevereStatus());
	}	
	

	private JavaTypeCompletionProcessor getHomeTypeCompletionProcessor() {
		if (fHomeTypeCompletionProcessor == null) {
			fHomeTypeCompletionProcessor= new JavaTypeCompletionProcessor(false, false);
		}
		return fHomeTypeCompletionProcessor;
	}	
private JavaTypeCompletionProcessor getInterfaceTypeCompletionProcessor() {
	if (fInterfaceTypeCompletionProcessor == null) {
		fInterfaceTypeCompletionProcessor= new JavaTypeCompletionProcessor(false, false);
	}
	return fInterfaceTypeCompletionProcessor;
}	
	/**
	 * Lays out four columns: the standard container, package, name and super type rows, then the
	 * two interface fields with content assist, then the target server row.
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite= new Composite(parent, SWT.NONE);
		int nColumns = 4;

		GridLayout layout= new GridLayout();
		layout.numColumns= nColumns;
		composite.setLayout(layout);		
		createContainerControls(composite, nColumns);	
		
		createPackageControls(composite, nColumns);		
		createSeparator(composite, nColumns);
		createTypeNameControls(composite, nColumns);
				
		createSuperClassControls(composite, nColumns);
		createSuperInterfacesControls(composite, nColumns);
		
	    TypeFieldsAdapter adapter= new TypeFieldsAdapter();
		// Both fields share one adapter; typePageDialogFieldChanged tells them apart by object
		// identity.
		fHomeClassDialogField = new StringButtonDialogField(adapter);
		fHomeClassDialogField.setDialogFieldListener(adapter);
		fHomeClassDialogField.setLabelText("Ejb Home:");
		fHomeClassDialogField.setButtonLabel("Browse...");
		fHomeClassDialogField.doFillIntoGrid(composite, nColumns);
		LayoutUtil.setWidthHint(fHomeClassDialogField.getTextControl(null), getMaxFieldWidth());
		ControlContentAssistHelper.createTextContentAssistant(fHomeClassDialogField.getTextControl(null) ,getHomeTypeCompletionProcessor());

		fInterfaceClassDialogField = new StringButtonDialogField(adapter);
		fInterfaceClassDialogField.setDialogFieldListener(adapter);
		fInterfaceClassDialogField.setLabelText("Ejb Interface:");
		fInterfaceClassDialogField.setButtonLabel("Browse...");
		fInterfaceClassDialogField.doFillIntoGrid(composite, nColumns);
		LayoutUtil.setWidthHint(fInterfaceClassDialogField.getTextControl(null), getMaxFieldWidth());
		ControlContentAssistHelper.createTextContentAssistant(fInterfaceClassDialogField.getTextControl(null) ,getInterfaceTypeCompletionProcessor());
		createTargetServerType(composite);



		setControl(composite);
		// Sets the default superclass; the true argument leaves it editable.
		setSuperClass("java.lang.Object", true);
	}	
	/**
	 * After the superclass checks the package, points both completion processors at the chosen
	 * package so their suggestions fit it. With no source folder they keep their previous context.
	 */
	public IStatus packageChanged() {		
		IStatus status= super.packageChanged();	
		IPackageFragmentRoot root= getPackageFragmentRoot();
		if (root != null) { 
			String packName= getPackageText();
			getHomeTypeCompletionProcessor().setExtendsCompletionContext(root.getPackageFragment(packName));
			getInterfaceTypeCompletionProcessor().setExtendsCompletionContext(root.getPackageFragment(packName));
		}		
		return status;
	}	
	/**
	 * Lists the definition names in list order so a combo index matches a definitions index. A
	 * user selection stores that index in selectedServer. The programmatic select(0) sends no
	 * selection event, which is why selectedServer starts at 0.
	 */
	private void createTargetServerType(Composite composite)
	{
	// Target server
	Label label = new Label(composite, SWT.WRAP);
	label.setLayoutData(new GridData());
	label.setText("Target Server:");
	
	fServerCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
	definitions = J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitions();
	Iterator iterator = definitions.iterator();
	while(iterator.hasNext())
	{
		ServerDefinition definition = (ServerDefinition) iterator.next();
		fServerCombo.add(definition.getName());
	}
	fServerCombo.addSelectionListener(new SelectionListener() {

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);			
		}

		public void widgetSelected(SelectionEvent event) {
		 selectedServer = fServerCombo.getSelectionIndex();
		 }
	});
	GridData data = new GridData();
	data.horizontalSpan = 3;
	fServerCombo.setLayoutData(data);
	fServerCombo.select(0);
	}
	/**
	 * Lists open projects with the Java nature in an editable combo and keeps the matching
	 * IProject objects in projects, in the same order. A project whose nature check throws is
	 * logged and left out.
	 */
	private void createServerProjectSelector(Composite composite)
	{
	Label label = new Label(composite, SWT.WRAP);
	label.setLayoutData(new GridData());
	label.setText("Server co-project:");
	
	fProjectCombo = new Combo(composite, SWT.BORDER);
	IProject[] projs = ResourcesPlugin.getWorkspace().getRoot().getProjects();
	IPackageFragmentRoot root= getPackageFragmentRoot();
	
	int selectedIndex =0;
	IProject currentProject = null;
	// Keeps the added projects parallel to the combo entries.
	ArrayList tempList = new ArrayList( projs.length);
	if(root!=null)
		currentProject = root.getJavaProject().getProject();
	for(int i=0;i<projs.length;i++)
	{
		IProject proj = projs[i] ;
		if(proj.isOpen())
		{
		try {
			if(proj.hasNature("org.eclipse.jdt.core.javanature"))
			{
				fProjectCombo.add(proj.getName());
				tempList.add(proj);
				if(proj.equals(currentProject))
					selectedIndex = i;				
			}
		} catch (CoreException e) {
			J2EEPlugin.log(e);
		}
	
	}
	}
	projects = (IProject[])tempList.toArray(new IProject[tempList.size()]);
	fProjectCombo.select(selectedIndex);
	GridData data = new GridData();
	data.horizontalSpan = 3;
	fProjectCombo.setLayoutData(data);	
	}
	/**
	 * Uses the server chosen in the combo and the interface names kept in homeInterface and
	 * remoteInterface.
	 */
	protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitor) throws CoreException {
		// selectedServer picks the definition whose JNDI context factory and provider URL go into
		// the context method.
		ServerDefinition definition = (ServerDefinition) definitions.get(selectedServer);
		project = type.getJavaProject();
		imports.addImport("java.util.Hashtable");
		imports.addImport("javax.naming.InitialContext");
		imports.addImport("javax.naming.NamingException");
		imports.addImport("java.rmi.RemoteException");
		imports.addImport("javax.ejb.CreateException");
	
		// Each template is loaded by resource name with no file, resolved with a fresh argument
		// map, and its text added as a new method with no sibling, so methods appear in the order
		// they are created here. With force false, createMethod fails if the type already has a
		// method with the same signature.
		HashMap args = new HashMap();
		FileTemplate template = new FileTemplate((File) null, "ejb/test.home");
		args.clear();
		args.put("HOME", homeInterface);
		type.createMethod(template.getResolvedBuffer(args).toString(), null,false, null);
		
		args = new HashMap();
		template = new FileTemplate((File) null, "ejb/test.context.generic");
		// Server properties are resolved against the new type's project before being substituted.
		args.put("CONTEXTFACTORY",definition.resolveProperties(definition.getJndiInitialContextFactory(), project));	
		args.put("PROVIDERURL",definition.resolveProperties(definition.getJndiProviderUrl(), project));
		type.createMethod(template.getResolvedBuffer(args).toString(), null,false, null);
		
		args = new HashMap();
		template = new FileTemplate((File) null, "ejb/test.testBean");
		args.put("INTERFACE",remoteInterface);
		type.createMethod(template.getResolvedBuffer(args).toString(), null,false, null);
		
		args = new HashMap();
		template = new FileTemplate((File) null, "ejb/test.main");
		// TESTCLASS gets the simple name of the class being created.
		args.put("TESTCLASS",type.getElementName());
		type.createMethod(template.getResolvedBuffer(args).toString(), null,false, null);
	}
}
