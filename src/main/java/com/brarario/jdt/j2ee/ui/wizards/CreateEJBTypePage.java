/*
 * Wizard page that collects the location, name and kind of an EJB bean class. The radio buttons
 * store a kind code in EJBType, which decides the super interfaces returned by getSuperInterfaces.
 * Choosing CMP sets nextPage, which opens the next wizard page and is passed to the wizard's
 * fCMPPage. getTypeName appends "Bean" to the typed name, while getRealTypeName returns it
 * unchanged.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import java.util.List;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class CreateEJBTypePage extends NewTypeWizardPage {
	
	
	/**
	 * True only while CMP is the selected kind; getNextPage checks it.
	 */
	boolean nextPage=false;
	private final static String PAGE_NAME= "CreateEJBTypePage"; //$NON-NLS-1$
	private SelectionButtonDialogFieldGroup fMethodStubsButtons;
	/**
	 * Kind code of the chosen radio button: SL, SF, BMP, CMP, JMSQUEUE or JMSTOPIC. Null until a
	 * button sends a selection event.
	 */
	public String EJBType;
/**
 * Constructor for CreateEJBTypePage
 */
public CreateEJBTypePage(IWorkspaceRoot root) {
		super(true, PAGE_NAME);
		setTitle("Create EJB ");
		setDescription("Create a new EJB");

	// Index comments match the setSelection calls in init.
	String[] buttonNames= new String[] {
			/* 0 */ "CreateEJBTypePage.methods.main", //$NON-NLS-1$ 
			/* 1 */ "CreateEJBTypePage.methods.constructors", //$NON-NLS-1$
			/* 2 */ "CreateEJBTypePage.methods.inherited" //$NON-NLS-1$
	};	
	
	fMethodStubsButtons= new SelectionButtonDialogFieldGroup(SWT.CHECK, buttonNames, 1);
	fMethodStubsButtons.setLabelText("CreateEJBTypePage.methods.label");
}
/**
 * Returns null unless nextPage is set, so the wizard offers no following page for kinds other than
 * CMP.
 */
public IWizardPage getNextPage() {
	if(nextPage)
		return super.getNextPage();
	return null;
}
/**
 * Besides filling the container and type fields, defaults the stub check boxes to only the third
 * one, index 2, selected.
 */
public void init(IStructuredSelection selection) {
	IJavaElement jelem= getInitialJavaElement(selection);
	initContainerPage(jelem);
	initTypePage(jelem);
	updateStatus(findMostSevereStatus());
	
	fMethodStubsButtons.setSelection(0, false);
	fMethodStubsButtons.setSelection(1, false);
	fMethodStubsButtons.setSelection(2, true);
}
private IStatus findMostSevereStatus() {
	return StatusUtil.getMostSevere(new IStatus[] {
		fContainerStatus,
		isEnclosingTypeSelected() ? fEnclosingTypeStatus : fPackageStatus,
		fTypeNameStatus,
		fModifierStatus,
		fSuperClassStatus,
		fSuperInterfacesStatus
	});		
}
protected void handleFieldChanged(String fieldName) {	    
	super.handleFieldChanged(fieldName);	
	updateStatus(findMostSevereStatus());
}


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
	createSeparator(composite, nColumns);
	createEJBTypeSelectionControls(composite, nColumns);

	setControl(composite);
	setFocus();
}
/**
 * Builds a group spanning all columns with six radio buttons, each tied to a listener holding its
 * kind code. The first button is selected in code, which sends no selection event, so EJBType
 * stays null until the user clicks.
 */
protected void createEJBTypeSelectionControls(Composite composite, int nColumns) {
	Group group= new Group(composite, SWT.NONE);
	group.setLayout(new GridLayout());
	GridData data= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	data.horizontalSpan= nColumns;
	group.setLayoutData(data);
	group.setText("Select EJB Type");
	
	Button b;
	b= new Button(group, SWT.RADIO);
	b.setText("Stateless Session EJB");
	b.addSelectionListener(new TypeSelectionListener("SL"));
	b= new Button(group, SWT.RADIO);
	b.setText("Statefull Session EJB");
	b.addSelectionListener(new TypeSelectionListener("SF"));
	b= new Button(group, SWT.RADIO);
	b.setText("Bean Managed Entity EJB");
	b.addSelectionListener(new TypeSelectionListener("BMP"));
	b= new Button(group, SWT.RADIO);
	b.setText("Container Managed Entity EJB");
	b.addSelectionListener(new TypeSelectionListener("CMP"));
	b= new Button(group, SWT.RADIO);
	b.setText("Message Driven Bean (Queue)");
	b.addSelectionListener(new TypeSelectionListener("JMSQUEUE"));
	b= new Button(group, SWT.RADIO);
	b.setText("Message Driven Bean (Topic)");
	b.addSelectionListener(new TypeSelectionListener("JMSTOPIC"));
	((Button)group.getChildren()[0]).setSelection(true);
}
/**
 * Adds bean interfaces to the list from the superclass, based on EJBType. Example: CMP or BMP adds
 * EntityBean; JMSQUEUE or JMSTOPIC adds MessageDrivenBean and MessageListener; SL, SF or null add
 * SessionBean.
 */
public List getSuperInterfaces() {
	List result = super.getSuperInterfaces();
	if("BMP".equals(EJBType) || "CMP".equals(EJBType))
		result.add("javax.ejb.EntityBean");
	else if("JMSQUEUE".equals(EJBType) || "JMSTOPIC".equals(EJBType))
	{
		result.add("javax.ejb.MessageDrivenBean");
		result.add("javax.jms.MessageListener");
	}
	else
		result.add("javax.ejb.SessionBean");
	return result;
}
/**
 * Example: a typed name "Account" gives "AccountBean".
 */
public String getTypeName() {

	return super.getTypeName() + "Bean";
}

public String getRealTypeName() {

	return super.getTypeName();
}

	/**
	 * One listener per radio button, each holding that button's kind code; both kinds of selection
	 * event run the same code.
	 */
	private class TypeSelectionListener implements SelectionListener{
		private String type;
		public TypeSelectionListener(String type) {
			super();
			this.type = type;
		}
		public void widgetSelected(SelectionEvent e) {
			widgetDefaultSelected(e);
		}
		/**
		 * Sets nextPage for CMP only, passes it to the wizard's fCMPPage, records the kind, then
		 * re-checks the page so the wizard buttons are refreshed. getWizard() must return a
		 * CreateEJBWizard for the cast to succeed.
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			if("CMP".equals(type))
				nextPage = true;
			else
				nextPage = false;		
			((CreateEJBWizard)getWizard()).fCMPPage.needed(nextPage);
			EJBType = type;
			handleFieldChanged("beanType");
		}
	}
}
