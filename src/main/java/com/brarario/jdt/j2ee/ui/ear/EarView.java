package com.brarario.jdt.j2ee.ui.ear;

import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.EJBModule;
import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;
import com.brarario.jdt.j2ee.templates.EarCreater;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class EarView implements SelectionListener {
	Composite main;
	Composite moduleListComp;
	Composite buttonBarComp;
	Composite moduleDeftnComp;
	CTabFolder tabFolder; //detail definition tab folder
	EarDefinition earDefinition; //ear definition
	
	EarCreater creater; //create ear according ear definition
	EarList list;

	/**
	 * Indexed by element type; each entry holds that tab's text fields.
	 */
	Text tabControls[][] = new Text[6][];

	boolean isDirty = false; // this model can be saved or not.
	EarDefinition.Element selectedElement; //current selected element in tree

	Project project = null;
	IEarEditor parentEditor = null;
	
	public static final String[] labelKeys = { 	"web-uri",
												"ejb-jar uri",
												"application-client uri",
												"display-name",
												"role-name"};
	
	// tab index -> element type
	public static final int[] tabPositions = {3, 0, 1, 2, 4}; 

	protected final Image fFolderIcon = Util.createImage("icons/projects.gif", this.getClass());
	protected final Image fWModuleIcon= Util.createImage("icons/war.gif", this.getClass());
	protected final Image fEModuleIcon= Util.createImage("icons/ejbjar.gif", this.getClass());
	protected final Image fRoleIcon	= Util.createImage("icons/role.gif",this.getClass());
	protected final Image fJavaIcon	= Util.createImage("icons/java.gif",this.getClass());

	public EarView(Composite parent) {
		this(parent, new EarDefinition());
	}

	/**
	 * Create a new EarView
	 * @param parent    the parent composite
	 */
	public EarView(Composite parent, EarDefinition earDefinition) {

		this.earDefinition = earDefinition;

		// body is the parent of moduleListComp & moduleDeftnComp
		Composite body = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = false;
		body.setLayout(gridLayout);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));

		//moduleListComp ===================================================
		moduleListComp = new Composite(body, SWT.BORDER);
		GridLayout rowLayout = new GridLayout();
		rowLayout.numColumns = 1;
		rowLayout.makeColumnsEqualWidth = false;
		moduleListComp.setLayout(rowLayout);
		GridData data = new GridData(GridData.FILL_VERTICAL);
		moduleListComp.setLayoutData(data);
		
	    // module list
		list = new EarList(this, moduleListComp);

		//moduleDeftnComp
		moduleDeftnComp = new Composite(body, SWT.BORDER);
		GridLayout rowLayout2 = new GridLayout();
		rowLayout2.numColumns = 1;
		rowLayout2.makeColumnsEqualWidth = false;
		moduleDeftnComp.setLayout(rowLayout2);
		GridData data2 = new GridData(GridData.FILL_BOTH);
		moduleDeftnComp.setLayoutData(data2);

		tabFolder = new CTabFolder(moduleDeftnComp, SWT.TOP | SWT.BORDER);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		resetTabs(earDefinition, tabFolder);

		tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				int selectedTabPosition = 0;

				CTabItem item = (CTabItem) event.item;
				CTabItem tabs[] = tabFolder.getItems();
				for (int i = 0; i < tabs.length; i++) {
					if (item == tabs[i]) {
						selectedTabPosition = i;
						break;
					}
				}
				selectedElement = list.getSelectedElement();
					// An unmatched item leaves position 0, the Ear tab. Fields are re-enabled only
					// by treeItemSelected, so a tab stays disabled until an element of its type is
					// picked.
					if (selectedElement == null || selectedElement.getType() != tabPositions[selectedTabPosition]) {
					for (int j = 0; j < tabControls[tabPositions[selectedTabPosition]].length; j++) {
						tabControls[tabPositions[selectedTabPosition]][j].setEnabled(false);
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}
		});
	}

	private void resetTabs(EarDefinition earDefinition,	CTabFolder tabFolder)
	{
		//EAR-----------------------------------------------
		CTabItem tabItem=null;
		tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("Ear");
		fFolderIcon.setBackground(tabFolder.getBackground());
		tabItem.setImage(fFolderIcon);
		// Only the Ear tab starts with values; the module and role tabs start empty and are filled
		// when an element is selected.
		fillTab(3, tabItem, earDefinition.getEarDefinition());
		
		//WEB-----------------------------------------------
		tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("Web Module");
		fWModuleIcon.setBackground(tabFolder.getBackground());
		tabItem.setImage(fWModuleIcon);
		fillTab(0, tabItem, null);
		
		//EJB-----------------------------------------------
		tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("EJB Module");
		fEModuleIcon.setBackground(tabFolder.getBackground());
		tabItem.setImage(fEModuleIcon);
		fillTab(1, tabItem, null);
		
		//CLIENT--------------------------------------------
		tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("Client Module");
		fJavaIcon.setBackground(tabFolder.getBackground());
		tabItem.setImage(fJavaIcon);
		fillTab(2, tabItem, null);

		//ROLE--------------------------------------------
		tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("Role");
		fRoleIcon.setBackground(tabFolder.getBackground());
		tabItem.setImage(fRoleIcon);
		fillTab(4, tabItem, null);

        //Display the first tab detail panel =====================
		tabFolder.setSelection(0);
		tabFolder.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent event) {
				CTabItem item = (CTabItem)event.item;
				CTabItem[] items = tabFolder.getItems();
				int index = 0;
				for(int i=0; i<items.length; i++){
					if (item == items[i]){
						index = i;
						break;
					}
				}

				//if selectedElement type is not the one shown by the tab, disable the tab's fields
				selectedElement = list.getSelectedElement();
				if (selectedElement==null || selectedElement.getType()!=tabPositions[index]){
					for (int i=0; i<tabControls[tabPositions[index]].length; i++){
						tabControls[tabPositions[index]][i].setEnabled(false);
					}
					return;
				} else {
					return;
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}
		});
	}
	
	private void fillTab(final int elementType, CTabItem tabItem,
		final EarDefinition.Element element) {

		Composite paramsComp = new Composite(tabItem.getParent(),
				SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		paramsComp.setLayout(layout);

		Group paramsGroup = new Group(paramsComp, SWT.NONE);
		paramsGroup.setLayout( new GridLayout(3, false));
		paramsGroup.setLayoutData( new GridData(GridData.FILL_BOTH));

		// Each tab's text fields follow the order of EarDefinition.fields for its element type;
		// treeItemSelected relies on the same order when it fills them by position.
		String[] fields = EarDefinition.fields[elementType];
		ArrayList texts = new ArrayList();
		for (int i = 0; i < fields.length; i++) {
			final String key = fields[i];
			// Elements that are not given start with an empty field.
			final Text text = createLabeledText(key, element!=null?(String)element.getValues().get(key):"", paramsGroup); 

			texts.add(text);

			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					selectedElement = EarView.this.list.getSelectedElement();
					if (selectedElement != null) {
						String oldFieldValue = (String)selectedElement.getValues().get(key);
						String newValue = text.getText();
						// A null old value skips the update, so only keys already in the element's
						// value map can change. Because treeItemSelected sets selectedElement
						// before filling the fields, the old and new values match there and
						// loading an element does not mark it dirty.
						if (oldFieldValue != null	&& !oldFieldValue.equals(newValue)) 
						{
							if (elementType == 0 || elementType == 1) 
							{
								// Links are keyed by the module's first field, its uri. Renaming
								// that field moves the stored link to the new uri so it is not
								// lost.
								if (key.equals(EarDefinition.fields[elementType][0])) 
								{
									//move the module link from the old uri to the new one
									earDefinition.getLinks().remove(oldFieldValue);
									earDefinition.getLinks().put(newValue, (elementType == 0? webLinkText.getText() : ejbLinkText.getText()));
								}
							}
							
							selectedElement.getValues().put(key, newValue);
							// labelKeys is indexed by element type, so the list label follows the
							// field that names the element.
							EarView.this.list.selectedLabel = (String)selectedElement.getValues().get(labelKeys[elementType]);
							EarView.this.refresh();		
							setDirty(true);
						}
					}
				}
			});
			
		}
		// Stored by element type, not tab position. Types 0 to 4 are filled and slot 5 stays null,
		// so any type outside 0 to 4 fails in treeItemSelected.
		tabControls[elementType] = (Text[]) texts.toArray(new Text[texts.size()]);

		// One listener serves both link fields: the link is stored under the selected module's uri,
		// read from its first field.
		ModifyListener linkListener = new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (selectedElement != null && selectedElement.getType() == elementType) {
					String key = (String) selectedElement.getValues().get(EarDefinition.fields[elementType][0]);
					String link = ((Text) event.widget).getText();
					// Only a change from the stored link (none counts as empty) marks the view
					// dirty, so the text set by treeItemSelected does not; the link is always stored,
					// even when the text is empty.
					String existText = (String) earDefinition.getLinks().get(key);
					if (!link.equals(existText == null ? "" : existText)) setDirty(true);
					earDefinition.getLinks().put(key, link);
				}
			}
		};
		switch (elementType) {
		case 0:
			webLinkText = linkWebModuleButton(paramsGroup);
			webLinkText.addModifyListener(linkListener);
			break;
		case 1:
			ejbLinkText = linkEjbModuleButton(paramsGroup);
			ejbLinkText.addModifyListener(linkListener);
			break;
		}

		tabItem.setControl(paramsComp);
	}
	
	private Text linkWebModuleButton(Group paramsGroup) {
		Label label = new Label( paramsGroup, SWT.WRAP);
		label.setLayoutData( new GridData() );
		label.setText("Linked web module");

		final Text fText = new Text(paramsGroup, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		fText.setLayoutData(gridData);
		fText.setText("");

		Button fButton = new Button(paramsGroup, SWT.PUSH);
		fButton.setText("...");
		fButton.setLayoutData(new GridData());
		
		fButton.addSelectionListener( new SelectionListener(){

			public void widgetSelected(SelectionEvent e) {
				Object[] modules = linkWebModule();

				// Only the first chosen module is used, and the link holds its root folder's
				// project-relative path.
				if (modules != null && modules.length > 0) {
					WebModule web = (WebModule)modules[0];
					fText.setText(web.getRootFolder().getProjectRelativePath().toString());
					project.getProject().findMember(fText.getText());
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		return fText;
	}

	
	private Text linkEjbModuleButton(Group paramsGroup) {
		Label label = new Label( paramsGroup, SWT.WRAP);
		label.setLayoutData( new GridData() );
		label.setText("Linked ejb module");

		final Text fText = new Text(paramsGroup, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		fText.setLayoutData(gridData);
		fText.setText("");

		Button fButton = new Button(paramsGroup, SWT.PUSH);
		fButton.setText("...");
		fButton.setLayoutData(new GridData());
		
		fButton.addSelectionListener( new SelectionListener(){

			public void widgetSelected(SelectionEvent e) {
				Object[] modules = linkEjbModule();

				if (modules != null && modules.length > 0) {
					EJBModule ejb = (EJBModule)modules[0];
					// Unlike the web link, this stores just the root folder name.
					fText.setText(ejb.getRootFolder().getName());
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		return fText;
	}
	
	/**
	 * Get ear definition
	 * @return  store ear definition parameters as properties 
	 */
	public EarDefinition getEarDefinition() {
		return earDefinition;
	}

	/**
	 * set ear definition parameters
	 * @param earDefinition
	 */
	public void setEarDefinition(EarDefinition earDefinition) {
		this.earDefinition = earDefinition;

		// The list is refreshed first so the selection read next comes from the new definition.
		this.refresh();
		treeItemSelected(list.getSelectedElement());
	}

	public void widgetSelected(SelectionEvent event) {
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}

	/**
	 * This method should be called after any "outside" modifications
	 */
	public void refresh() {
		list.refreshModules();
	}

	protected Text createLabeledText(String labelText, String text, Composite composite) {
		Label label = new Label(composite, SWT.WRAP);
		label.setLayoutData(new GridData());
		label.setText(labelText);

		Text fText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning two columns fills the row of the three-column group; the path, file and link
		// variants use one column plus a "..." button.
		gridData.horizontalSpan = 2;
		fText.setLayoutData(gridData);
		fText.setText(text);
		return fText;
	}

	protected Button createLabeledCheck(String labelText, boolean state, Composite composite) {
		Label label = new Label(composite, SWT.WRAP);
		label.setLayoutData(new GridData());
		label.setText(labelText);

		Button fButton = new Button(composite, SWT.CHECK);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fButton.setLayoutData(gridData);
		fButton.setSelection(state);

		return fButton;
	}
	
	protected Text createLabeledPath(String labelText, String text, Composite composite) {
		Label label = new Label(composite, SWT.WRAP);
		label.setLayoutData(new GridData());
		label.setText(labelText);

		final Text fText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		fText.setLayoutData(gridData);
		fText.setText(text);

		Button fButton = new Button(composite, SWT.PUSH);
		fButton.setText("...");
		fButton.setLayoutData(new GridData());
		
		fButton.addSelectionListener( new SelectionListener(){

			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dlg = new DirectoryDialog(main.getShell());
				dlg.setFilterPath(fText.getText());
				String dir = dlg.open();
				// A cancelled dialog returns null and leaves the field unchanged.
				if (dir != null) {
					fText.setText(dir);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		return fText;
	}
	




	/**
	 * In detail panel, to display the specific model detail information
	 * @param element   element in tree.
	 */
	public void treeItemSelected(EarDefinition.Element element) {
		// The stored element must be set before the fields are filled, because their modify
		// listeners compare against it.
		selectedElement = element;
		if (element != null){
			Text[] texts = tabControls[element.getType()];
			
			for(int i=0; i<texts.length; i++)
			{
				Text text = texts[i];
				String fieldName = EarDefinition.fields[element.getType()][i];
				String value = (String)element.getValues().get(fieldName);
				// Fields are filled by position: text i shows EarDefinition.fields[type][i].
				text.setText(value);
				
				text.setEnabled(true);
			}
			
			switch(element.getType()){
			case 0:
				//Display the web module tab
				tabFolder.setSelection(1);
				// A module with no stored link shows an empty field.
				String webLink = earDefinition.getLinks().getProperty((String)element.getValues().get(EarDefinition.fields[element.getType()][0]));
				webLinkText.setText((webLink==null ? "" : webLink));
				break;
				
			case 1:
				//Display the ejb module tab
				tabFolder.setSelection(2);
				String ejbLink = earDefinition.getLinks().getProperty((String)element.getValues().get(EarDefinition.fields[element.getType()][0]));
				ejbLinkText.setText((ejbLink==null ? "" : ejbLink));
				break;
				
			case 2:
				tabFolder.setSelection(3);
				break;
				
			case 3:
				tabFolder.setSelection(0);
				break;
			
			case 4:
				tabFolder.setSelection(4);
				break;
			}
		}
	}

	protected Text createLabeledFile(String labelText, String text, Composite composite) {
		Label label = new Label(composite, SWT.WRAP);
		label.setLayoutData(new GridData());
		label.setText(labelText);

		final Text fText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		fText.setLayoutData(gridData);
		fText.setText(text);

		Button fButton = new Button(composite, SWT.PUSH);
		fButton.setText("...");
		fButton.setLayoutData(new GridData());
		
		fButton.addSelectionListener( new SelectionListener(){

			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(main.getShell());
				dlg.setFileName(fText.getText());
				String file = dlg.open();
				if (file != null) {
					fText.setText(file);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		return fText;
	}
	




	/**
	 * @return Returns the isDirty.
	 */
	public boolean isDirty() {
		return isDirty;
	}
	/**
	 * @param isDirty The isDirty to set.
	 */
	public void setDirty(boolean isDirty) {
		// The parent editor is notified only when the view becomes dirty; clearing the flag sends
		// no event.
		this.isDirty = isDirty;
		if (parentEditor != null && isDirty){
			this.parentEditor.firePropertyChange(77788);
		}
	}
	
	public Object[] linkEjbModule()
	{
		// The dialog input object is ignored; the content provider always returns this fixed
		// array.
		final Object[] containers = project.getEjbContainers().toArray();
		
		ListSelectionDialog dialog = new ListSelectionDialog(
				moduleDeftnComp.getShell(), new Object(),
				new IStructuredContentProvider() {
					public void dispose() {}
					public Object[] getElements(Object inputElement) {
						return containers;
					}
					public void inputChanged(Viewer viewer, Object oldInput,Object newInput) {}
				}, new LabelProvider(),	"Select the ejb container.");
		dialog.setTitle("Select EJB Module");
		dialog.open();
		// The result is null when the dialog is cancelled, which callers check for.
		return dialog.getResult();
	}
	
	public Object[] linkWebModule()
	{
		final Object[] containers = project.getWebContainers().toArray();
		
		ListSelectionDialog dialog = new ListSelectionDialog(
				moduleDeftnComp.getShell(), new Object(),
				new IStructuredContentProvider() {
					public void dispose() {}
					public Object[] getElements(Object inputElement) {
						return containers;
					}
					public void inputChanged(Viewer viewer, Object oldInput,Object newInput) {}
				}, new LabelProvider(),	"Select the web container.");
		dialog.setTitle("Select Web Module");
		dialog.open();
		return dialog.getResult();
	}

	/**
	 * @return Returns the project.
	 */
	public Project getProject() {
		return project;
	}
	/**
	 * @param project The project to set.
	 */
	public void setProject(Project project) {
		this.project = project;
	}

	/**
	 * @return Returns the parentEditor.
	 */
	public IEarEditor getParentEditor() {
		return parentEditor;
	}
	/**
	 * @param parentEditor The parentEditor to set.
	 */
	public void setParentEditor(IEarEditor parentEditor) {
		this.parentEditor = parentEditor;
	}
	
	public EarCreater getCreater() {
		// The creator is made once, but its definition is reset on every call so it follows
		// setEarDefinition.
		if (creater == null) {
			creater = new EarCreater(this.getEarDefinition(), null, getProject());
		}
		creater.setModuleDefinition(this.getEarDefinition());
		return this.creater;
	}
	
	
	private Shell shell = null;
	private Text ejbLinkText;
	private Text webLinkText;
}
