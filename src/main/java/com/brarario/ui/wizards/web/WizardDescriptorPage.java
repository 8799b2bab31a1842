package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * A base page to decide about data for descriptor entries
 */
public abstract class WizardDescriptorPage extends NewElementWizardPage {

    protected Button fAddToDDButton;

    /**
     * Key passed to handleFieldChanged when the web module field changes.
     */
    protected static final String WEB_MODULE= "web_module"; 

    protected StringButtonDialogField webModuleField;
    
    protected IStatus fWebModuleNameStatus;
    
	public WizardDescriptorPage(String pageName) {
		super(pageName);
	}

	protected void createAddToDDescriptorControls(Composite composite, int columns) {
		fAddToDDButton= new Button(composite, SWT.CHECK);
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan= columns;
		fAddToDDButton.setLayoutData(gd);
		fAddToDDButton.setText("Do NOT add deployment details to web.xml");
		fAddToDDButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// The label is negated, so a checked box means the descriptor is left alone and
				// editing of deployment details is switched off.
				if(((Button)event.getSource()).getSelection()) {
				    toggleEditDD(false);
				} else {
                    toggleEditDD(true);
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});		
	}
	
	/**
	 * The argument is true only while the checkbox is cleared, meaning deployment details are to be
	 * written to web.xml.
	 */
	protected abstract void toggleEditDD(boolean enabled);

    protected WebModule findWebModule(String name) {
        IJavaProject project= getTypeCreatePage().getPackageFragment().getJavaProject();
        Project.getWorkspaceProjects();
        Project selectedProject= Project.findProject(project.getProject());
        List modules= selectedProject.getWebContainers();
        boolean found= false;
        WebModule module= null;        
        // The match is exact and case-sensitive. The loop stops at the first hit, so if two
        // modules share a name, the earlier one wins. Returns null when no module matches.
        for(int i= 0, n= modules.size(); i < n && !found; i++) {
            if(((WebModule)modules.get(i)).getName().equals(name)) {
                module= (WebModule)modules.get(i);
                found= true;
            }
        }
        return module;
    }
    
    protected void createChooseWebModuleControls(Composite composite, int columns) {
        webModuleField= new StringButtonDialogField(new IStringButtonAdapter() {
            public void changeControlPressed(DialogField field) {
                openSelectModuleDialog();
            }
        });
        webModuleField.setLabelText("Web module:");
        webModuleField.setButtonLabel("Browse..");
        webModuleField.doFillIntoGrid(composite, columns);
        
        webModuleField.setDialogFieldListener(new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                handleFieldChanged(WEB_MODULE);
            }
        });
    }
    
    /**
     * Only the web module field is handled here; any other field name leaves fWebModuleNameStatus
     * unchanged.
     */
    protected void handleFieldChanged(String fieldName) {
        if(fieldName.equals(WEB_MODULE)) {
            fWebModuleNameStatus= checkWebModuleStatus();
        }
    }
    
    protected void openSelectModuleDialog() {
        IJavaProject project= getTypeCreatePage().getPackageFragment().getJavaProject();
        Project.getWorkspaceProjects();
        Project selectedProject= Project.findProject(project.getProject());
        // The list is read once, when the dialog opens. The content provider returns this array
        // whatever input the viewer is given.
        final Object[] modules= selectedProject.getWebContainers().toArray();
        ListDialog dialog= new ListDialog(getShell());
        dialog.setContentProvider(new IStructuredContentProvider() {
            public void dispose() {
            }
            public Object[] getElements(Object element) {
                return modules;
            }
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });
        dialog.setLabelProvider(new ILabelProvider() {
            private Image image;
            public Image getImage(Object element) {
                if(image == null)
                    image= Util.createImage("icons/war.gif", getClass());
                return image;
            }
            public String getText(Object element) {
                WebModule module= (WebModule)element;
                return module.getName();
            }
            public void addListener(ILabelProviderListener listener) {
            }
            public void dispose() {
                if(image != null)
                    image.dispose();
            }
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }
            public void removeListener(ILabelProviderListener listener) {
            }
        });
        dialog.setMessage("Select web module");
        dialog.setTitle("Select module");
        dialog.setInput(modules);
        
        // OK may be pressed without any module selected
        if(dialog.open() == Window.OK && dialog.getResult() != null && dialog.getResult().length > 0) {
            WebModule module= (WebModule)dialog.getResult()[0];
            webModuleField.setText(module.getName());
		}
    }
    
    /**
     * An empty or null name is an error. A non-empty name is valid only if it names a web module
     * of the project that holds the type's package.
     */
    protected IStatus checkWebModuleStatus() {
		StatusInfo status= new StatusInfo();
		String name= webModuleField.getText();
		if((name == null) || (name.length() < 1)) {
			status.setError("Module name can not be empty");
		} else {
            WebModule module= findWebModule(name);
            if(module == null) {
                status.setError("Module does not exist");
            }
        }
        return status;
    }
    
    protected abstract NewTypeWizardPage getTypeCreatePage();
    /**
     * Returns the fully qualified name. For example, package "a.b" and type "C" give "a.b.C". An
     * empty package gives just "C".
     */
    protected String getCreatedTypeName() {
        String typeName= null;
        NewTypeWizardPage page= getTypeCreatePage();
        if(page.getPackageText() != null && page.getPackageText().length() > 0) {
            typeName= new StringBuffer(page.getPackageText()).append(".").append(page.getTypeName()).toString();
        } else {
            typeName= page.getTypeName();
        }
        return typeName;
    }
}
