/*
 * Second page of a new-JSP wizard, collecting page-directive settings: superclass, buffer size,
 * error page, content type, encoding, four boolean flags and a list of beans. createControl builds
 * the controls, and it needs the wizard already set, because the content type and encoding combos
 * read earlier values from the wizard's dialog settings. FieldsAdapter sends edits of the buffer,
 * extends and error-page fields to their validators. Each validator stores its most severe status
 * in one slot of fieldStatus, and the page status is computed from all three slots. prepareJSPPage
 * must run after createControl: it copies every control into a new JSPPage and stores the chosen
 * content type and encoding for the next run.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Bean;
import com.brarario.jdt.j2ee.core.Encoding;
import com.brarario.jdt.j2ee.core.JSPPage;
import com.brarario.jdt.j2ee.core.MimeTypes;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class JSPDetailWizardPage extends NewElementWizardPage
{
	private ListDialogField useBeanDialogField = null;
	private StringButtonDialogField extendsDialogField = null;
	private StringDialogField bufferField,errorPageField ;
	private ComboDialogField contentTypeField, pageencodingField;
	/**
	 * Shared handler for the Browse button and the bean list buttons. The other fields get their
	 * own FieldsAdapter instances, which behave the same because FieldsAdapter holds no state of
	 * its own.
	 */
	private FieldsAdapter adapter = new FieldsAdapter();
	private Button sessionButton=null, threadsafeButton=null, autoflushButton=null, iserrorpageButton=null;
	/**
	 * Keys in the wizard's dialog settings. saveDialogSettings writes them and the combo builders
	 * read them back.
	 */
	private static final String SETTING_CONTENT_TYPE="ContentType";
	private static final String SETTING_ENCODING="Encoding";
	/** The last status of the buffer, extends and error page fields, in that order. */
	private IStatus[] fieldStatus = { getOKStatus(), getOKStatus(), getOKStatus() };
	
	public JSPDetailWizardPage(String pageName)
	{
		super(pageName);
		setTitle("Set JSP details");
		// Starts the page with an OK status, so no message or error shows before any field is
		// edited.
		updateStatus(getOKStatus());
	}
	public JSPDetailWizardPage (String pageName, String title, ImageDescriptor descriptor)
	{
		super(pageName);	
		setTitle(title);	
		setImageDescriptor(descriptor);
	}
	public void createControl (Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		// Every row fills all four columns. For example, the buffer field takes 3 cells plus 1
		// empty cell, and each combo takes 2 plus 2 empty cells.
		int nColumns = 4;
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);
		// The order of these calls sets the top-to-bottom order of the rows in the grid.
		createExtendsDialogList(composite, nColumns);
		createBufferField(composite,nColumns);
		createErrorPageField(composite,nColumns);
		createContentTypeField(composite,nColumns);		
		createPageEncodingField(composite,nColumns);
		createSelectionControls(composite, nColumns);
		createSeparator(composite, nColumns);
		createUseBeanListDialog(composite, nColumns);		
		setControl(composite);
	}
	private void createUseBeanListDialog (Composite composite, int nColumns)
	{
		String []buttonLabels = new String[]
			{
				"Add..","Remove"
			};
		useBeanDialogField = new ListDialogField (adapter, buttonLabels, new BeansListLabelProvider(this));
		useBeanDialogField.setLabelText("Beans:");
		useBeanDialogField.doFillIntoGrid(composite,nColumns);
		// Index 1 ("Remove") is handled inside the list field itself. Only index 0 ("Add..")
		// reaches customButtonPressed.
		useBeanDialogField.setRemoveButtonIndex(1);
	}
	private void createExtendsDialogList (Composite composite, int nColumns)
	{
		// The adapter receives Browse presses through changeControlPressed. The listener set below
		// receives text changes, which lead to validateExtends.
		extendsDialogField = new StringButtonDialogField(adapter);
		extendsDialogField.setLabelText("Extends:");
		extendsDialogField.setButtonLabel("Browse..");
		extendsDialogField.doFillIntoGrid(composite,nColumns);
		extendsDialogField.setDialogFieldListener(new FieldsAdapter());		
	}
	private void createBufferField(Composite composite, int nColumns)
	{
		bufferField = new StringDialogField();
		bufferField.setLabelText("Buffer size:");		
		bufferField.doFillIntoGrid(composite,nColumns-1);
		bufferField.setDialogFieldListener(new FieldsAdapter());
		DialogField.createEmptySpace(composite,1);			
	}
	
	private void createErrorPageField(Composite composite, int nColumns)
	{
		errorPageField = new StringDialogField();
		errorPageField.setLabelText("Error page:");		
		errorPageField.doFillIntoGrid(composite,nColumns-1);
		DialogField.createEmptySpace(composite,1);
		errorPageField.setDialogFieldListener(new FieldsAdapter());
	}
	private void createContentTypeField(Composite composite, int nColumns)
	{
		contentTypeField = new ComboDialogField(SWT.DROP_DOWN);
		contentTypeField.setLabelText("Content type:");
		// The combo is DROP_DOWN, so the user can type a value that is not among these items.
		String []types = MimeTypes.getAllTypes();
		contentTypeField.doFillIntoGrid(composite,2);
		DialogField.createEmptySpace(composite,2);
		String selectedType = JSPPage.DEFAULT_CONTENT_TYPE;
		// A value saved by saveDialogSettings on an earlier run wins over the default. getWizard()
		// must already be set when createControl runs.
		if (getWizard().getDialogSettings().get(SETTING_CONTENT_TYPE)!=null)
			selectedType = getWizard().getDialogSettings().get(SETTING_CONTENT_TYPE);
		contentTypeField.setItems(types);
		// Sets the starting text without notifying listeners.
		contentTypeField.setTextWithoutUpdate(selectedType);
	}
	private void createPageEncodingField(Composite composite, int nColumns)
	{
		pageencodingField = new ComboDialogField(SWT.DROP_DOWN);
		pageencodingField.setLabelText("Page encoding:");		
		pageencodingField.doFillIntoGrid(composite,2);
		DialogField.createEmptySpace(composite,2);
		String []encodings = Encoding.getEncodings();
		String selectedEncoding = JSPPage.DEFAULT_ENCODING;
		if (getWizard().getDialogSettings().get(SETTING_ENCODING)!=null)
			selectedEncoding = getWizard().getDialogSettings().get(SETTING_ENCODING);
		pageencodingField.setItems(encodings);
		pageencodingField.setTextWithoutUpdate(selectedEncoding);
	}
	private void createSelectionControls(Composite composite, int nColumns)
	{
		Composite selectionComposite = new Composite(composite,SWT.NULL); 
		GridLayout layout = new GridLayout();		
		layout.numColumns = 4;
		selectionComposite.setLayout(layout);
		// Spans all page columns, so the four check boxes sit on a row of their own.
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER|GridData.FILL_HORIZONTAL); 
		gd.horizontalAlignment = GridData.CENTER;
		gd.horizontalSpan = nColumns;
		selectionComposite.setLayoutData(gd);
		// A fresh JSPPage supplies the starting state of each check box, so the defaults come from
		// JSPPage and not from this page.
		JSPPage defaultPage = new JSPPage();
//session
		sessionButton = new Button(selectionComposite, SWT.CHECK);
		sessionButton.setText ("Session");
		sessionButton.setSelection(defaultPage.isSession());
//isThreadSafe		
		threadsafeButton =  new Button(selectionComposite, SWT.CHECK);
		threadsafeButton.setText ("isThreadSafe");
		threadsafeButton.setSelection(defaultPage.isThreadSafe());				
//AutoFlush		
		autoflushButton =  new Button(selectionComposite, SWT.CHECK);
		autoflushButton.setText ("AutoFlush");		
		autoflushButton.setSelection(defaultPage.isAutoFlush());
//isErrorPage;
		iserrorpageButton =  new Button(selectionComposite, SWT.CHECK);
		iserrorpageButton.setText ("isErrorPage");
		iserrorpageButton.setSelection(defaultPage.isErrorPage());
	}
	private void createSeparator (Composite composite, int nColumns)
	{
		Separator separator = new Separator(SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.doFillIntoGrid(composite,nColumns,convertHeightInCharsToPixels(1));
	}
	/**
	 * Checks that a type implements javax.servlet.Servlet. It is used by the Browse dialog and
	 * also by validateExtends, which calls validate(IType) directly.
	 */
	private class ExtendedClassValidator implements ISelectionStatusValidator
	{
		private IJavaSearchScope extendedClassScope;
		public ExtendedClassValidator(IJavaSearchScope extendedClassScope)
		{
			this.extendedClassScope=extendedClassScope;
		}
		public IStatus validate(Object[] selection) 
		{
			// Only the first selected element is checked. If validate(IType) throws a
			// RuntimeException, the OK status is returned and the selection is accepted.
			IType type = (IType) selection[0];
			try 
			{
				return validate(type);
			} 
			catch (RuntimeException e) 
			{				
			}
			return getOKStatus();			
		}
		/**
		 * All super interfaces, also those inherited through a superclass, are resolved, and one of
		 * them must be javax.servlet.Servlet.
		 */
		public IStatus validate (IType type)
		{
			IType []interfaces = null;
			try 
			{
				interfaces = type.newSupertypeHierarchy(null).getAllSuperInterfaces(type);
			} 
			catch (JavaModelException e) 
			{
				// If the hierarchy cannot be built, interfaces stays null and the result is the error status.
				J2EEPlugin.log(e);
			}			
			boolean found = false;
			// Stops at the first match. It does not run at all if the hierarchy could not be
			// built. A subclass of javax.servlet.http.HttpServlet passes, because it gets Servlet
			// through GenericServlet.
			for (int i=0; interfaces!=null && i<interfaces.length && !found; i++)
			{
				if (interfaces[i].getFullyQualifiedName().equals("javax.servlet.Servlet"))
					found = true;
			}
			if (!found)
				return new Status(IStatus.ERROR, J2EEPlugin.getPluginId(),IStatus.ERROR,
					"invalid Type",null);
			return new Status(IStatus.OK, J2EEPlugin.getPluginId(),IStatus.OK, "" ,null);
		}
	}	
	/**
	 * Shows the same bean image for every element, and the text falls back to LabelProvider's
	 * toString-based text. The image is created on the first getImage call and released in
	 * dispose.
	 */
	private static class BeansListLabelProvider extends LabelProvider
	{
		private Image fClassImage, fBeanImage;
		private final JSPDetailWizardPage wizardPage;
		public BeansListLabelProvider (JSPDetailWizardPage wizardPage) 
		{			
			this.wizardPage = wizardPage;
			fClassImage= JavaPluginImages.get("org.eclipse.jdt.ui.class_obj.gif"); 
		}
		public Image getImage (Object element)
		{
			if (fBeanImage == null)
				fBeanImage = Util.createImageDescriptor("icons/full/ctool16/bean.jpg").createImage();
			return fBeanImage;
		}
		public void dispose ()
		{
			if (fBeanImage != null)
				fBeanImage.dispose();
		}
	}
	private class FieldsAdapter implements  IStringButtonAdapter, IDialogFieldListener, IListAdapter
	{
		FieldsAdapter()
		{			
		}
		/**
		 * Browse for the extends class. It searches the Java project named by the container path
		 * chosen on the first page, which may name a folder not yet created.
		 */
		public void changeControlPressed(DialogField field)
		{
//			parent folder
			NewJSPWizardPage pageOne = (NewJSPWizardPage)getWizard().getPage(NewJSPWizardPage.PAGE_NAME);
			IPackageFragmentRoot root=null;						
			IProject proj = pageOne.getProject();
			IJavaProject jproj = JavaCore.create(proj);
			// The package fragment root is taken for the project itself, and the search scope
			// built from it covers the whole Java project.
			root = jproj.getPackageFragmentRoot(proj);
			IJavaSearchScope extendedScope = SearchEngine.createJavaSearchScope(
				new IJavaElement[] {root.getJavaProject()});								
//			open dialog
			FilteredTypesSelectionDialog dialog = new FilteredTypesSelectionDialog(
				getShell(), false,
				getWizard().getContainer(),
				extendedScope,
				IJavaSearchConstants.CLASS);
			dialog.setTitle("Select Class");
			dialog.setMessage("Select extended class");
			// The validator only lets the dialog accept classes that implement
			// javax.servlet.Servlet.
			dialog.setValidator(new ExtendedClassValidator(extendedScope));			
			if (dialog.open() == Window.OK)
			{
				IType type = (IType) dialog.getFirstResult();
				// getFirstResult gives null when nothing was chosen, and the extends text is then
				// left unchanged.
				if (type != null)
				{
					extendsDialogField.setText(type.getFullyQualifiedName('.'));
				}
			}
		}
		public void customButtonPressed(ListDialogField field, int index) 
		{			
			// Only the bean list uses this handler, so clicks from any other list field are
			// ignored.
			if (field == useBeanDialogField)
			{				
				NewJSPWizardPage pageOne = (NewJSPWizardPage)getWizard().getPage(NewJSPWizardPage.PAGE_NAME);
				IJavaSearchScope srcScope = pageOne.getJavaSearchScope();				
				UseBeanSelectionDialog ubsDialog = new UseBeanSelectionDialog(
					getShell(), 
					getWizard().getContainer(),
					IJavaSearchConstants.CLASS, 
					srcScope); 				
				ubsDialog.setTitle("Select Beans");
				ubsDialog.setMessage("Select class");
				ubsDialog.setUpperListLabel("Class");
				if (ubsDialog.open() == Window.OK)
				{
					Bean bean = ubsDialog.getBean();
					IType type = (IType) ubsDialog.getFirstResult();
					// The bean returned by the dialog is added to the list even when no type was
					// chosen. In that case it keeps whatever class name it already had.
					if (type != null)
					{
						bean.setClassName(type.getFullyQualifiedName('.'));
					}
					useBeanDialogField.addElement(bean);
				}
			}						
		}
		public void selectionChanged(ListDialogField field) 
		{			
		}
		public void doubleClicked(ListDialogField field) 
		{			
		}
		/**
		 * Content type, encoding and the check boxes have no validation. Each validator keeps the
		 * status of its own field, and the page shows the most severe of them.
		 */
		public void dialogFieldChanged(DialogField field) 
		{
			if (field == bufferField)
				validateBuffer();
			if (field == extendsDialogField)
				validateExtends();
			if (field == errorPageField)
				validateErrorPage();				
		}
	}
	/**
	 * Stores the result in slot 0. An empty value and "none" are accepted; any other value must be
	 * all digits. For example, "8192" gives OK, while "8kb" gives ERROR at 'k'. The loop keeps
	 * going after the first bad character, but the status stays ERROR.
	 */
	private void validateBuffer()
	{
		String buffer = bufferField.getText();
		IStatus status = getOKStatus();
		if (buffer.length() > 0 && !buffer.equals("none"))
		{
			for (int i=0;i<buffer.length();i++)
			{
				char c = buffer.charAt(i);
				if (!Character.isDigit(c))
					status = new Status(IStatus.ERROR,J2EEPlugin.getPluginId(),IStatus.ERROR,
						"Buffer size must be a numeric",null);
			}
		}
		updateStatus(0, new IStatus[] {status});
	}
	private IStatus getOKStatus()
	{
		// Builds a new OK status on each call, with an empty message.
		return new Status(IStatus.OK, J2EEPlugin.getPluginId(), IStatus.OK, "", null);
	}
	/**
	 * Collects one status per check into slot 1, and the most severe one wins. For example,
	 * "java.lang.String" is a valid name and is found, but it fails the Servlet check (ERROR) and
	 * is final (WARNING), so the slot holds ERROR. An empty field resets the slot to OK.
	 */
	private void validateExtends()
	{		
		NewJSPWizardPage pageOne = (NewJSPWizardPage)getWizard().getPage(NewJSPWizardPage.PAGE_NAME);
		ArrayList statusList = new ArrayList();
		statusList.add(getOKStatus());
		String superClass = extendsDialogField.getText();		
		if (superClass.length() == 0)
		{						
			updateStatus(1, (IStatus[])statusList.toArray(new IStatus[statusList.size()]));			
			return ;		
		}		
// validate superclass name	  - JavaConventions
		IStatus status = JavaConventions.validateJavaTypeName (superClass);
		statusList.add(status);		
		IJavaProject jproject = JavaCore.create(pageOne.getProject());
		IType type=null;
		try 
		{
			// A name that cannot be found gives only a WARNING, so a superclass that does not
			// exist yet can still be used.
			type = jproject.findType(superClass);
			if (type == null)
			{
				status = new Status(IStatus.WARNING, J2EEPlugin.getPluginId(), IStatus.WARNING, "Super Class does not exist", null);
				statusList.add(status);
			}
			if (type != null)
			{
				// The scope is not used by validate(IType); only the Servlet interface check
				// applies.
				ExtendedClassValidator validator = new ExtendedClassValidator(pageOne.getJavaSearchScope());
				status = validator.validate(type);
				statusList.add(status);
// is interface
				if (type.isInterface())
				{
					status = new Status(IStatus.WARNING,J2EEPlugin.getPluginId(), IStatus.WARNING,
						"Super is not a class",null); 
					statusList.add(status);
				}
// is Final
				int flags = type.getFlags();
				if (Flags.isFinal(flags))
				{
					status = new Status(IStatus.WARNING,J2EEPlugin.getPluginId(), IStatus.WARNING,
						"Super Class is Final",null); 
					statusList.add(status);					
				}				
			}				
		} 
		catch (JavaModelException e) 
		{
			// The statuses collected before the exception are still stored below.
			J2EEPlugin.log(e);
		}
		updateStatus(1, (IStatus[])statusList.toArray(new IStatus[statusList.size()]));
	}
	private NewJSPWizardPage getPageOne()
	{
		return (NewJSPWizardPage)getWizard().getPage(NewJSPWizardPage.PAGE_NAME);
	}
	/**
	 * Stores the result in slot 2. The text is looked up as a path inside the first page's
	 * project. A missing resource gives a WARNING; an existing folder such as "WEB-INF" gives an
	 * ERROR; an existing file gives OK.
	 */
	private void validateErrorPage()
	{
		NewJSPWizardPage pageOne = getPageOne();
		String errorPage = errorPageField.getText();
		IStatus status;
		ArrayList statusList = new ArrayList();
		statusList.add(getOKStatus());
		if (errorPage.length() == 0)
		{
			updateStatus(2, (IStatus[])statusList.toArray(new IStatus[statusList.size()]));
			return;
		}
		IResource resource = pageOne.getProject().findMember(errorPage);
		if (resource == null)
		{
			status = new Status(IStatus.WARNING,J2EEPlugin.getPluginId(),IStatus.WARNING,
					"Error page does not exist",null);
			statusList .add(status);
		}
		if (resource!=null && resource.getType()!=IResource.FILE)
		{
			status = new Status(IStatus.ERROR,J2EEPlugin.getPluginId(),IStatus.ERROR,
				"Error page must be a file",null);
			statusList.add(status);
		}
		updateStatus(2, (IStatus[])statusList.toArray(new IStatus[statusList.size()]));
	}
	/**
	 * Keeps the most severe status of one field and shows the most severe of all fields.
	 */
	private void updateStatus(int field, IStatus[] status)
	{
		// Slot 0 is the buffer field, slot 1 extends, and slot 2 the error page. Slots of fields
		// not edited yet keep their starting OK. For example, {OK, WARNING, ERROR} makes the page
		// show the ERROR.
		fieldStatus[field] = StatusUtil.getMostSevere(status);
		updateStatus(fieldStatus);
	}
	/**
	 * Stores the combo values in the dialog settings first. The text fields are copied only when
	 * non-empty, and the combos only when they differ from JSPPage's defaults, so JSPPage keeps
	 * its own values otherwise. The flags and the bean list are always copied.
	 */
	public JSPPage prepareJSPPage()
	{
		JSPPage jspPage = new JSPPage();
		saveDialogSettings();
		if (bufferField.getText().length() != 0)
			jspPage.setBufferSize (bufferField.getText());
		if (!contentTypeField.getText().equals(JSPPage.DEFAULT_CONTENT_TYPE))
			jspPage.setContentType(contentTypeField.getText());
		if (!pageencodingField.getText().equals(JSPPage.DEFAULT_ENCODING))
		{
			jspPage.setEncoding(pageencodingField.getText());
		}		
		if (errorPageField.getText().length()!=0)
			jspPage.setErrorPage(errorPageField.getText());
		if (extendsDialogField.getText().length() != 0)
			jspPage.setSuperClass(extendsDialogField.getText());		
		jspPage.setAutoFlush(autoflushButton.getSelection());
		jspPage.setIsErrorPage(iserrorpageButton.getSelection());
		jspPage.setSession(sessionButton.getSelection());
		jspPage.setThreadSafe(threadsafeButton.getSelection());		
		jspPage.setUseBeans(useBeanDialogField.getElements());
		return jspPage;
	}
	private void saveDialogSettings()
	{
		IDialogSettings dialogSettings = getWizard().getDialogSettings();
		// Empty combo text is not stored, so a blank value does not replace a stored one for the
		// next run.
		if (pageencodingField.getText().length()>0)
			dialogSettings.put(SETTING_ENCODING, pageencodingField.getText());		
		if (contentTypeField.getText().length()>0)
			dialogSettings.put(SETTING_CONTENT_TYPE, contentTypeField.getText());
	}
}
