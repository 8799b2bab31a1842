/*
 * Builds a three-tab preference page (General, Color, Code Assist) for the JSP editor and supplies
 * default values for its keys. Colour and bold settings go through an OverlayPreferenceStore over
 * the plugin store: widgets write to the overlay, performOk propagates it to the plugin store, and
 * Restore Defaults reloads it from the defaults. General and Code Assist settings instead use
 * JFace field editors bound directly to the plugin store. Those editors are kept in two lists so
 * performDefaults and performOk can loop over them. The static initDefaults sets default values on
 * a given store, and the syntax list reads and writes colour keys by a row index into a label/key
 * table.
 */
package com.brarario.jdt.j2ee.ui.preferences;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.TabFolderLayout;

import java.util.ArrayList;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jdt.internal.ui.preferences.OverlayPreferenceStore;
import org.eclipse.jdt.internal.ui.text.JavaColorManager;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;

/**
 * Preference page whose state lives in two places: fOverlayStore for colour keys and the two field
 * editor lists for everything else. The workbench constructs it, calls init, then createContents,
 * and later performOk, performApply or performDefaults, and finally dispose.
 */
public class EditorPreferencePage extends J2EEPreferencePage
{
	/**
	 * Suffix that turns a colour key into its bold flag key, e.g. "java_keyword" + BOLD gives
	 * "java_keyword_bold". The syntax list listeners and handleSyntaxColorListSelection build keys
	 * this way, so each colour in the list needs a matching boolean key in fKeys.
	 */
	public final static String BOLD= "_bold";
	
	//bold keys are the color keys with BOLD appended to them
		public final OverlayPreferenceStore.OverlayKey[] fKeys= new OverlayPreferenceStore.OverlayKey[] {
	//java
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.INT, "tabWidth"),
	//common
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "AbstractTextEditor.Color.Foreground"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "AbstractTextEditor.Color.Foreground" + BOLD),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "AbstractTextEditor.Color.Foreground.SystemDefault"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "AbstractTextEditor.Color.Background"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "AbstractTextEditor.Color.Background.SystemDefault"),
	//java- specific
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "java_multi_line_comment"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "java_multi_line_comment_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "java_single_line_comment"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "java_single_line_comment_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "java_keyword"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "java_keyword_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "java_string"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "java_string_bold"),
	//jsp- specific
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_brackets"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_brackets_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_tag"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_tag_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_string"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_string_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_keywords"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_keywords_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_variables"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_variables_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_comments"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_comments_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_background"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_background_default"),
	//xml - specific
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_brackets"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_brackets_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_tag"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_tag_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_string"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_string_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_entity"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_entity_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_processing"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_processing_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_comment"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_comment_bold"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_background"),
		new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_background_default"),
	};

	/**
	 * Field editors of the General tab, bound to the plugin store rather than the overlay.
	 * performDefaults calls loadDefault and performOk calls store on each one. They are added by
	 * createAppearancePage, so the list is empty until createContents runs.
	 */
	private ArrayList appearenceFields= new ArrayList(10);
	/**
	 * Same role for the Code Assist tab, filled by createCodeAssistPage.
	 */
	private ArrayList codeAssistFields= new ArrayList(10);
		
	/**
	 * Rows of the syntax element list: column 0 is the label shown and column 1 the colour key.
	 * The list widget's selection index is used directly as the row index, which is why initialize
	 * adds labels in this order. Each key here and its key + BOLD flag both appear in fKeys.
	 */
	private final String[][] fSyntaxColorListModel= new String[][] {
			{ "Text", "AbstractTextEditor.Color.Foreground"}, //$NON-NLS-1$ //$NON-NLS-2$
			{ "Strings", "jsp_string"}, //$NON-NLS-1$ //$NON-NLS-2$
			{ "Comments", "xml_comment"}, //$NON-NLS-1$ //$NON-NLS-2$
			{ "Html Keywords", "xml_tag",}, //$NON-NLS-1$ //$NON-NLS-2$
			{ "Jsp Keywords", "java_keyword"}, //$NON-NLS-1$ //$NON-NLS-2$
			{ "Java Comments", "jsp_comments",}, //$NON-NLS-1$ //$NON-NLS-2$
			{ "Jsp Brackets", "jsp_brackets",}, //$NON-NLS-1$ //$NON-NLS-2$
		
		};
/**
 * Working copy of the keys in fKeys over the plugin store. Colour and bold edits land here and
 * reach the plugin store only through propagate in performOk. The field is replaced in init, and
 * the anonymous listeners read it through the page at run time, so they use whichever overlay is
 * current.
 */
private OverlayPreferenceStore fOverlayStore;
		
/**
 * Shows the labels of fSyntaxColorListModel with single selection, so getSelectionIndex is one row
 * index or -1 when nothing is selected.
 */
private org.eclipse.swt.widgets.List fSyntaxColorList;
/**
 * Shows and edits the colour of the selected row. It is refreshed only by
 * handleSyntaxColorListSelection, not by overlay events.
 */
private ColorSelector fSyntaxForegroundColorEditor;
/**
 * Bold flag of the selected row, stored under that row's key + BOLD.
 */
private Button fBoldCheckBox;
	private JavaColorManager javaColorManager;

	
/**
 * Binds the page to the plugin's preference store and builds an overlay over it for the keys in
 * fKeys. load copies the current values in, and start makes the overlay follow later changes of
 * the plugin store.
 */
public EditorPreferencePage()
{
	super();
	setDescription("JSP Editor Preferences");
	// set up the preference store that holds values from this page...
	setPreferenceStore(J2EEPlugin.getDefault().getPreferenceStore());
	fOverlayStore= new OverlayPreferenceStore(getPreferenceStore(), fKeys);
	fOverlayStore.load();
	fOverlayStore.start();
	javaColorManager=new JavaColorManager();
}
protected Control createContents(Composite parent)
{
	// Reloads the current plugin values into the overlay before any widget reads from it.
	fOverlayStore.load();
	fOverlayStore.start();
	// Tabs appear as General, Color, Code Assist. Each tab's control is built by its own method
	// with the folder as parent.
	TabFolder fTopLevelTabFolder = new TabFolder(parent, SWT.NONE);
	fTopLevelTabFolder.setLayout(new TabFolderLayout());   
	fTopLevelTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
	TabItem generalOptions = new TabItem(fTopLevelTabFolder, SWT.NONE);
	generalOptions.setText("General");
	generalOptions.setControl(createAppearancePage(fTopLevelTabFolder));
	TabItem colorOptions = new TabItem(fTopLevelTabFolder, SWT.NONE);
	colorOptions.setText("Color");
	colorOptions.setControl(createColorPreferencePage(fTopLevelTabFolder));

	TabItem codeAssist = new TabItem(fTopLevelTabFolder, SWT.NONE);
	codeAssist.setText("Code Assist");
	codeAssist.setControl(createCodeAssistPage(fTopLevelTabFolder));
	
	//fill the syntax element list and select its first entry
	initialize();
	return fTopLevelTabFolder;
}

/**
 * Builds the Code Assist tab as one column of small two-column composites, each holding a single
 * field editor (label plus control). Each editor gets the page's store and the page itself for its
 * messages, loads its current value, lays itself into the two columns and is added to
 * codeAssistFields.
 */
private Control createCodeAssistPage(Composite parent)
{
	Composite inner = new Composite(parent, SWT.NULL);
	org.eclipse.swt.layout.GridLayout layout = new org.eclipse.swt.layout.GridLayout();
	layout.marginHeight=5;
	layout.marginWidth=5;
	layout.numColumns = 1;
	inner.setLayout(layout);
	inner.setLayoutData(new GridData(GridData.FILL_BOTH));
	// A separate composite per editor gives each label and control their own grid, so one row's
	// widths do not change another's.
	Composite composite=createFieldComposite(inner,2,false);
	BooleanFieldEditor editor=new BooleanFieldEditor("autoCompleteEnable", "Enable auto-activation",composite);
	editor.setPreferenceStore(getPreferenceStore());
	editor.setPreferencePage(this);
	editor.load();
	editor.fillIntoGrid(composite,2);
	codeAssistFields.add(editor);
	
	composite=createFieldComposite(inner,2,false);
	// The integer editor accepts only whole numbers; its default of 500 comes from
	// initCodeAssistPreferences.
	IntegerFieldEditor intEditor=new IntegerFieldEditor("autoCompleteDelay", "Auto activation delay:",composite);
	intEditor.setPreferenceStore(getPreferenceStore());
	intEditor.setPreferencePage(this);
	intEditor.load();
	intEditor.fillIntoGrid(composite,2);
	codeAssistFields.add(intEditor);

	composite=createFieldComposite(inner,2,false);
	// Characters that start auto activation inside scriptlets; the default is "." from
	// initCodeAssistPreferences.
	StringFieldEditor strEditor=new StringFieldEditor("scriptletTriggerChars", "Auto activation triggers for scriplets:",composite);
	strEditor.setPreferenceStore(getPreferenceStore());
	strEditor.setPreferencePage(this);
	strEditor.load();
	strEditor.fillIntoGrid(composite,2);
	codeAssistFields.add(strEditor);
	
	composite=createFieldComposite(inner,2,false);
	// Same for tags; the default is "</".
	strEditor=new StringFieldEditor("tagTriggerCharacters", "Auto activation triggers for tags:",composite);
	strEditor.setPreferenceStore(getPreferenceStore());
	strEditor.setPreferencePage(this);
	strEditor.load();
	strEditor.fillIntoGrid(composite,2);
	codeAssistFields.add(strEditor);
	
	composite=createFieldComposite(inner,2,false);
	// Colour editors save an RGB value under their key through PreferenceConverter. The proposal
	// background defaults to the same constant as the JSP background.
	ColorFieldEditor colorEditor=new ColorFieldEditor("completionProposalBgcolor", "Background color for proposals:",composite);
	colorEditor.setPreferenceStore(getPreferenceStore());
	colorEditor.setPreferencePage(this);
	colorEditor.load();
	colorEditor.fillIntoGrid(composite,2);
	codeAssistFields.add(colorEditor);
	
	composite=createFieldComposite(inner,2,false);
	colorEditor=new ColorFieldEditor("completionProposalFgcolor", "Foreground color for proposals:",composite);
	colorEditor.setPreferenceStore(getPreferenceStore());
	colorEditor.setPreferencePage(this);
	colorEditor.load();
	colorEditor.fillIntoGrid(composite,2);
	codeAssistFields.add(colorEditor);
	
	composite=createFieldComposite(inner,2,false);
	editor=new BooleanFieldEditor("HOVERENABLE", "Enable auto-hover",composite);
	editor.setPreferenceStore(getPreferenceStore());
	editor.setPreferencePage(this);
	editor.load();
	editor.fillIntoGrid(composite,2);
	codeAssistFields.add(editor);

	return inner;
}	

	
/**
 * Builds the General tab the same way as the Code Assist tab and collects its editors in
 * appearenceFields.
 */
private Control createAppearancePage(Composite parent)
{
	Composite inner = new Composite(parent, SWT.NULL);
	org.eclipse.swt.layout.GridLayout layout = new org.eclipse.swt.layout.GridLayout();
	layout.marginHeight=5;
	layout.marginWidth=5;
	layout.numColumns = 1;
	inner.setLayout(layout);
	inner.setLayoutData(new GridData(GridData.FILL_BOTH));
 	Composite composite=createFieldComposite(inner,2,false);
 	
	BooleanFieldEditor editor=new BooleanFieldEditor("gantry_line_number", "Show line numbers", composite);
	editor.setPreferenceStore(getPreferenceStore());
	editor.setPreferencePage(this);
	editor.load();
	editor.fillIntoGrid(composite,2);
	appearenceFields.add(editor);
	
	// The font editor has three controls (label, font preview and change button), so its composite
	// gets three columns and fills the width.
	composite=createFieldComposite(inner,3,true);
	FontFieldEditor fontEditor=new FontFieldEditor(JFaceResources.TEXT_FONT,"Text Font:",composite);
	 
	fontEditor.setPreferencePage(this);
	fontEditor.setPreferenceStore(getPreferenceStore());
	fontEditor.load();
	fontEditor.fillIntoGrid(composite,3);
		
	appearenceFields.add(fontEditor);
	composite=createFieldComposite(inner,2,false);
	// The tab width default is 4, set in initAppearencePreferences.
	IntegerFieldEditor iEditor=new IntegerFieldEditor("gantry_tab_width", "Displayed tab width:",composite);
	iEditor.setPreferenceStore(getPreferenceStore());
	iEditor.setPreferencePage(this);
	iEditor.load();
	iEditor.fillIntoGrid(composite,2);
	appearenceFields.add(iEditor);
	composite=createFieldComposite(inner,2,false);
	editor=new  BooleanFieldEditor("tabToSpaceConvert", "Convert tabs to spaces", composite);
	editor.setPreferenceStore(getPreferenceStore());
	editor.setPreferencePage(this);
	editor.load();
	editor.fillIntoGrid(composite,2);
	appearenceFields.add(editor);
	
	return inner;
}	
	

/**
 * Returns a new child of parent with a GridLayout of numColumns columns. Only when manyColumns is
 * true does it stretch horizontally, which the font row uses; other rows keep their preferred
 * width.
 */
private Composite createFieldComposite(Composite parent,int numColumns,boolean manyColumns)
{
	Composite inner = new Composite(parent, SWT.NULL);
	GridLayout layout = new GridLayout();
	layout.numColumns = numColumns;
	inner.setLayout(layout);
	if (manyColumns) {
		inner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	return inner;	
}
/**
 * Builds the Color tab: two background groups, then the syntax list beside a colour selector and a
 * bold checkbox. The list, selector and checkbox are kept in fields because their listeners and
 * handleSyntaxColorListSelection tie them together through the list's selection index.
 */
protected Control createColorPreferencePage(Composite parent)
{
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout());
// Editor background color
	createColorSelectorFor(main, "Background color", "AbstractTextEditor.Color.Background","AbstractTextEditor.Color.Background.SystemDefault");
	// jsp_background_default defaults to false, so this group starts on Custom. The editor
	// background flag defaults to true, so the group above starts on System Default.
	createColorSelectorFor(main, "Jsp Background color", "jsp_background","jsp_background_default");
// Syntax Highlighting
	Label label= new Label(main, SWT.LEFT);
	label.setText("Foreground");
	GridData gd= new GridData(GridData.FILL_HORIZONTAL);
	label.setLayoutData(gd);

	Composite editorComposite= new Composite(main, SWT.NONE);
	GridLayout layout= new GridLayout();
	layout.numColumns= 2;
	layout.marginHeight= 0;
	layout.marginWidth= 0;
	editorComposite.setLayout(layout);
	editorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
	
	fSyntaxColorList= new org.eclipse.swt.widgets.List(editorComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
	gd= new GridData(GridData.FILL_BOTH);
	// The list is about five text lines tall, so its seven rows scroll vertically.
	gd.heightHint= convertHeightInCharsToPixels(5);
	fSyntaxColorList.setLayoutData(gd);
	
	Composite stylesComposite= new Composite(editorComposite, SWT.NONE);
	layout= new GridLayout();
	layout.marginHeight= 0;
	layout.marginWidth= 0;
	layout.numColumns= 2;
	stylesComposite.setLayout(layout);
	stylesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
	
	label= new Label(stylesComposite, SWT.LEFT);
	label.setText("Color");
	gd= new GridData();
	gd.horizontalAlignment= GridData.BEGINNING;
	label.setLayoutData(gd);
	
	// ColorSelector creates the button and opens a colour dialog when it is pressed; here the
	// button is only laid out through getButton.
	fSyntaxForegroundColorEditor= new ColorSelector(stylesComposite);
	Button foregroundColorButton= fSyntaxForegroundColorEditor.getButton();
	gd= new GridData(GridData.FILL_HORIZONTAL);
	gd.horizontalAlignment= GridData.BEGINNING;
	foregroundColorButton.setLayoutData(gd);

	label= new Label(stylesComposite, SWT.LEFT);
	label.setText("Bold");
	gd= new GridData();
	gd.horizontalAlignment= GridData.BEGINNING;
	label.setLayoutData(gd);

	fBoldCheckBox= new Button(stylesComposite, SWT.CHECK);
	gd= new GridData(GridData.FILL_HORIZONTAL);
	gd.horizontalAlignment= GridData.BEGINNING;
	fBoldCheckBox.setLayoutData(gd);

	// Selecting a row copies that row's colour and bold flag from the overlay into the selector
	// and the checkbox.
	fSyntaxColorList.addSelectionListener(new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			handleSyntaxColorListSelection();
		}		
	});
	
	// This listener is added after ColorSelector's own listener on the same button, so it runs
	// once the colour dialog has closed and writes the chosen colour under the selected row's key.
	// It expects a row to be selected, which initialize arranges.
	foregroundColorButton.addSelectionListener(new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			int i= fSyntaxColorList.getSelectionIndex();
			String key= fSyntaxColorListModel[i][1];
			PreferenceConverter.setValue(fOverlayStore, key, fSyntaxForegroundColorEditor.getColorValue());
		}
	});

	// Writes the checkbox state under the selected row's key plus BOLD; for example, the Jsp
	// Brackets row writes "jsp_brackets_bold".
	fBoldCheckBox.addSelectionListener(new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			int i= fSyntaxColorList.getSelectionIndex();
			String key= fSyntaxColorListModel[i][1];
			fOverlayStore.setValue(key + BOLD, fBoldCheckBox.getSelection());
		}
	});

	return main;
}
	
	
/**
 * Builds one group with System Default and Custom radio buttons and a colour selector for a
 * background setting. The colour goes to colorKey, and the negation of Custom goes to
 * isDefaultColorKey, both in the overlay. The widgets are local finals captured by the listeners,
 * so each call's group is independent of the others.
 */
protected void createColorSelectorFor(Composite parent, String name, final String colorKey,final String isDefaultColorKey)
{
	final Group fBackgroundGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
	fBackgroundGroup.setLayout(new RowLayout());
	fBackgroundGroup.setText(name);
	final Button fBackgroundSystemDefaultRadioButton = new Button(fBackgroundGroup, SWT.RADIO | SWT.LEFT);
	fBackgroundSystemDefaultRadioButton.setText("System Default");
	final Button fBackgroundCustomRadioButton = new Button(fBackgroundGroup, SWT.RADIO | SWT.LEFT);
	fBackgroundCustomRadioButton.setText("Custom");
	final ColorSelector fBackgroundColorEditor = new ColorSelector(fBackgroundGroup);
	final Button fBackgroundColorButton = fBackgroundColorEditor.getButton();

	// Runs after ColorSelector's dialog closes and stores the picked colour. The button is
	// disabled while System Default is chosen.
	fBackgroundColorButton.addSelectionListener(new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			PreferenceConverter.setValue(fOverlayStore, colorKey, fBackgroundColorEditor.getColorValue());
		}
	});
	
	// Both radios share this listener. A click can fire an event on the radio turning off as well
	// as on the one turning on, but both runs read the Custom button's state, so they write the
	// same value. For example, choosing Custom enables the colour button and stores false under
	// isDefaultColorKey.
	SelectionListener radioButtonListener = new SelectionListener() {
		public void widgetSelected(SelectionEvent e) {
			boolean custom = fBackgroundCustomRadioButton.getSelection();
			fBackgroundColorButton.setEnabled(custom);
			fOverlayStore.setValue(isDefaultColorKey, !custom);
		}
		// A default selection is handled exactly like a plain selection.
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
	};
	
	fBackgroundSystemDefaultRadioButton.addSelectionListener(radioButtonListener);
	fBackgroundCustomRadioButton.addSelectionListener(radioButtonListener);

	// These setSelection calls do not fire the radio listener. Setting up the widgets therefore
	// never writes to fOverlayStore. They show the overlay's values now and, since Restore Defaults
	// resets the overlay, after each change of it.
	IPropertyChangeListener showValues = new IPropertyChangeListener() {
		// Ignores its event, which lets the direct call below pass null. It refreshes all the
		// group's widgets on any overlay change, not only on changes to these two keys.
		public void propertyChange(PropertyChangeEvent event) {
			fBackgroundColorEditor.setColorValue(PreferenceConverter.getColor(fOverlayStore, colorKey));
			boolean systemDefault = fOverlayStore.getBoolean(isDefaultColorKey);		
			fBackgroundSystemDefaultRadioButton.setSelection(systemDefault);
			fBackgroundCustomRadioButton.setSelection(!systemDefault);
			fBackgroundColorButton.setEnabled(!systemDefault);
		}
	};
	// Shows the current overlay values once now, before any overlay change has happened.
	showValues.propertyChange(null);
	fOverlayStore.addPropertyChangeListener(showValues);
}
	/**
 	 * Handles a selection in the syntax coloring syntax element
	 * list.
	 */
	private void handleSyntaxColorListSelection() {
		// Reads the selected row's colour and bold flag from the overlay. It runs on list
		// selection and after Restore Defaults, because the selector and checkbox do not listen to
		// the overlay; a row must be selected.
		int i= fSyntaxColorList.getSelectionIndex();
		String key= fSyntaxColorListModel[i][1];
		RGB rgb= PreferenceConverter.getColor(fOverlayStore, key);
		fSyntaxForegroundColorEditor.setColorValue(rgb);	
		fBoldCheckBox.setSelection(fOverlayStore.getBoolean(key + BOLD));
	}
/**
 * Only default values are set, so values a user has stored stay in effect; the caller chooses the
 * store. The three helpers set disjoint keys, so their order does not matter.
 */
public  static void initDefaults(IPreferenceStore store)
{
	initColorPreferences(store);
	initAppearencePreferences(store);
	initCodeAssistPreferences(store);
}
private static void initCodeAssistPreferences(IPreferenceStore store)
{
	// Code assist defaults: auto-activation on, a delay of 500, "." for scriptlets and "</" for
	// tags.
	store.setDefault("autoCompleteEnable", true);
	store.setDefault("autoCompleteDelay", 500);
	store.setDefault("scriptletTriggerChars", ".");
	store.setDefault("tagTriggerCharacters", "</");
	PreferenceConverter.setDefault(store,"completionProposalBgcolor",IJSPColorConstants.JSP_BACKGROUND_COLOR);
}
	
private static void initAppearencePreferences(IPreferenceStore store)
{
	// Appearance defaults: tab width 4, line numbers hidden, overview ruler shown, and tabs kept
	// as tabs.
	store.setDefault("gantry_tab_width",4);
	store.setDefault("gantry_line_number",false);
	store.setDefault("overviewRuler", true);
	store.setDefault("tabToSpaceConvert",false);

	store.setDefault("errorIndicationInOverviewRuler",true);
	store.setDefault("warningIndicationInOverviewRuler",true);
	store.setDefault("searchResultIndicationInOverviewRuler",true);

	// Indicator colours are red (255,0,0) for errors, yellow (255,255,0) for warnings and mid grey
	// (128,128,128) for search results.
	PreferenceConverter.setDefault(store, "errorIndicationColor",new RGB(255,0,0));
	PreferenceConverter.setDefault(store, "warningIndicationColor"  ,new RGB(255,255,0));
	PreferenceConverter.setDefault(store, "searchResultIndicationColor"  ,new RGB(128,128,128));
}
	
	
private static void initColorPreferences(IPreferenceStore store)
	{
		 // getSystemColor must be called on the UI thread, and the defaults may first be asked for
		 // on another one (a build, a JDT job starting the plug-in), so the colours are read there.
		 final Display display = Display.getDefault();
		 // The Runnable can capture only final locals, so it fills this array instead of returning
		 // values. syncExec blocks until run has finished, so both slots are set when read below:
		 // index 0 holds the list foreground and index 1 the list background.
		 final RGB[] system = new RGB[2];
		 display.syncExec(new Runnable() {
			public void run() {
				system[0] = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB();
				system[1] = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
			}
		 });
		 // Editor text defaults to the system list colours, with both system default flags true.
		 PreferenceConverter.setDefault(store, "AbstractTextEditor.Color.Foreground", system[0]);
		store.setDefault("AbstractTextEditor.Color.Foreground.SystemDefault",true);
		 PreferenceConverter.setDefault(store, "AbstractTextEditor.Color.Background", system[1]);
		 store.setDefault("AbstractTextEditor.Color.Background.SystemDefault",true);
//java-specific
	PreferenceConverter.setDefault(store, "java_multi_line_comment",new RGB(63,127,95));
	store.setDefault("java_multi_line_comment_bold",false);

	PreferenceConverter.setDefault(store, "java_single_line_comment",new RGB(63,127,95));
	store.setDefault("java_single_line_comment_bold", false);

	PreferenceConverter.setDefault(store, "java_keyword",new RGB(127,0,85));
		store.setDefault("java_keyword_bold", true);

	PreferenceConverter.setDefault(store, "java_string", new RGB(42,0,255));
	store.setDefault("java_string_bold", false);
//jsp-specific
	PreferenceConverter.setDefault(store, "jsp_tag",IJSPColorConstants.JSP_TAG_COLOR);
	store.setDefault("jsp_tag_bold", false);

	PreferenceConverter.setDefault(store, "jsp_brackets",IJSPColorConstants.JSP_BRACKETS_COLOR);
	store.setDefault("jsp_brackets_bold", false);

	// jsp_invalid_background is not in fKeys, so this page sets its default but offers no control
	// for it.
	PreferenceConverter.setDefault(store, "jsp_invalid_background",IJSPColorConstants.JSP_INVALID_BACKGROUND_COLOR);
	store.setDefault("jsp_invalid_background_bold", false);

	PreferenceConverter.setDefault(store, "jsp_background",IJSPColorConstants.JSP_BACKGROUND_COLOR);
	store.setDefault("jsp_background_default",false);
	
		
	PreferenceConverter.setDefault(store, "jsp_string",IJSPColorConstants.JSP_STRING_COLOR);
	store.setDefault("jsp_string_bold",false);
		
	PreferenceConverter.setDefault(store, "jsp_variables",IJSPColorConstants.JSP_VARIABLES_COLOR);
	store.setDefault("jsp_variables_bold",false);
	
	PreferenceConverter.setDefault(store, "jsp_comments",IJSPColorConstants.JSP_COMMENTS_COLOR);
	store.setDefault("jsp_comments_bold",false);
	
	PreferenceConverter.setDefault(store, "jsp_keywords",IJSPColorConstants.JSP_KEYWORDS_COLOR);
	store.setDefault("jsp_keywords_bold",true);	
//xml specific
	PreferenceConverter.setDefault(store, "xml_background", IJSPColorConstants.XML_BACKGROUND_COLOR);
	store.setDefault("xml_background_default", true);
	
	PreferenceConverter.setDefault(store, "xml_brackets", IJSPColorConstants.XML_BRACKETS_COLOR);
	store.setDefault("xml_brackets_bold", false);
		
	PreferenceConverter.setDefault(store, "xml_processing", IJSPColorConstants.XML_PROCESSING_COLOR);
	store.setDefault("xml_processing_bold", false);
	
	PreferenceConverter.setDefault(store, "xml_comment", IJSPColorConstants.XML_COMMENT_COLOR);
	store.setDefault("xml_comment_bold", false);
	
	PreferenceConverter.setDefault(store, "xml_tag", IJSPColorConstants.XML_TAG_COLOR);
	store.setDefault("xml_tag_bold", false);
	
	PreferenceConverter.setDefault(store, "xml_string", IJSPColorConstants.XML_STRING_COLOR);
	store.setDefault("xml_string_bold", false);
	
	PreferenceConverter.setDefault(store,"xml_entity", IJSPColorConstants.XML_ENTITY_COLOR);
	store.setDefault("xml_entity_bold", false);
	}
/**
 * Adds labels in model order so list index i matches fSyntaxColorListModel row i. Selecting row 0
 * is queued with asyncExec, so it runs on a later pass of the UI event loop, after createContents
 * has returned; until then no row is selected.
 */
private void initialize()
{
	for (int i= 0; i < fSyntaxColorListModel.length; i++)
		fSyntaxColorList.add(fSyntaxColorListModel[i][0]);

	fSyntaxColorList.getDisplay().asyncExec(new Runnable() {
		public void run() {
			fSyntaxColorList.select(0);		
			handleSyntaxColorListSelection();
		}
	});
}
 /**
  * Resets every overlay key to the plugin store's default. The background groups' showValues
  * listeners refresh on these overlay changes.
  */
 private void  initializeFields()
	{
	fOverlayStore.loadDefaults();
	}
/**
 * The workbench calls this after the constructor and before createContents, so widgets and
 * listeners are built against the new overlay.
 */
public void init(IWorkbench workbench)
	{
		// Replaces the overlay built in the constructor, taking the same keys and the same parent
		// store; the old one stops listening to the plugin store.
		fOverlayStore.stop();
		fOverlayStore= new OverlayPreferenceStore(getPreferenceStore(), fKeys);
		fOverlayStore.load();
		fOverlayStore.start();
	}
	
 	/**
 	 * See IPreferencePage#performDefaults()
 	 */
 	protected void performDefaults() 
 	{
		// Sets the overlay's colour keys back to their defaults.
		initializeFields();
 		// loadDefault only puts the default value in each editor's widget. The plugin store
 		// changes later, when performOk calls store.
 		FieldEditor editor;
 		for(int i=0; i<appearenceFields.size(); i++) {
 			editor = (FieldEditor)appearenceFields.get(i); 
 			editor.loadDefault();
 		}
 		for(int i=0; i<codeAssistFields.size(); i++) {
 			editor = (FieldEditor)codeAssistFields.get(i); 
 			editor.loadDefault();
 		}
		// The syntax selector and checkbox do not listen to the overlay, so they are refreshed by
		// hand for the selected row after the reset.
		handleSyntaxColorListSelection();
 		super.performDefaults();
	 }
 
	/**
	 * See IPreferencePage#performOk()
    	 */
     	public boolean performOk() 
     	{
 		// Copies the overlay's values into the plugin store; the field editors then write their
 		// own values straight into the same store.
 		fOverlayStore.propagate();
 		FieldEditor editor;
 		for(int i=0; i<appearenceFields.size(); i++) {
 			editor = (FieldEditor)appearenceFields.get(i); 
 			editor.store();
 		}
 		for(int i=0; i<codeAssistFields.size(); i++) {
 			editor = (FieldEditor)codeAssistFields.get(i); 
 			editor.store();
 		}
 		// Persists the plugin store once the overlay and the field editors have all written to it.
 		J2EEPlugin.getDefault().savePluginPreferences();
 	// Returning true lets the dialog close.
 	return true;
 	}	
 
 	public void dispose()
 	{
 		// Stops the overlay so it no longer follows the plugin store once the page is gone.
 		fOverlayStore.stop();
 		super.dispose();
 	}

 	/**
 	 * See IPreferencePage#performApply()
 	 */
 	protected void performApply() 
 	{		
 		// Apply makes the same writes as OK; the true result is not used here.
 		performOk();
 	}	
 	
}
