/*
 * Lets the user pick one server definition from a combo and edit it across four tabs: its typed
 * properties and its server, client and project classpath lists. createContents reloads the
 * definitions from the plugin's server definition manager, builds a selection bar, then builds a
 * body whose tabs are filled by the inner ServerPanel and LibraryPanel classes. Those panels store
 * the property controls in selectedControls and the three library tables in page fields.
 * performApply later reads these back into the selected definition and passes it to the manager's
 * update. Switching servers, applying or restoring defaults disposes the body and rebuilds it from
 * the current definitions list.
 */
package com.brarario.jdt.j2ee.ui.preferences;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.xml.ClasspathItem;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.ServerDefinitionProperty;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class ServerDefinitionPreferencePage extends J2EEPreferencePage implements IWorkbenchPreferencePage,
                                                                                  SelectionListener {
    /**
     * Both icons are created with the page and released in dispose. Library rows show the jar icon
     * when their ClasspathItem reports that it exists for the definition, and the error icon
     * otherwise.
     */
    final Image                  fExceptionIcon = Util.createImage("icons/error.gif",   getClass());
    final Image                  fJarIcon       = Util.createImage("icons/jar_l_obj.gif", getClass());

    Combo                        fServerCombo;
    Composite                    content;
    Composite                    selectionBar;
    Composite                    body;
    /**
     * Index into both definitions and the combo entries, which createSelectionBar adds in the same
     * order. As an int field it starts at 0, so the first definition is shown at first.
     */
    int                          selectedServerIndex;
    /**
     * Filled by createContents and performDefaults from the server definition manager. createBody
     * indexes it with selectedServerIndex, so it must hold more entries than that index.
     */
    ArrayList                    definitions;
    /**
     * Holds one control per property of the shown definition, in the order of getProperties, built
     * by ServerPanel. performApply walks the properties in that same order and pairs the i-th
     * property with the i-th control, so both loops must keep exactly one entry per property.
     */
    ArrayList                    selectedControls;
    /**
     * Each of the three table fields is replaced on every createBody by the LibraryPanel for the
     * matching tab. performApply copies their rows back into the definition.
     */
    org.eclipse.swt.widgets.Table serverTable;
    org.eclipse.swt.widgets.Table clientTable;
    org.eclipse.swt.widgets.Table projectTable;

    public void createControl( org.eclipse.swt.widgets.Composite parent) {
        super.createControl(parent);
    }

    /**
     * The root composite has a single column, so the selection bar and the body stack vertically
     * in creation order.
     */
    protected Composite createContainer(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.numColumns           = 1;
        layout.makeColumnsEqualWidth= false;
        container.setLayout(layout);

        return container;
    }

    /**
     * Each tab holds a scrolled composite whose content is the returned inner composite.
     * ScrolledComposite does not size its content by itself, which is why the panels call setSize
     * with computeSize on this composite after adding their widgets.
     */
    private Composite createTab(String title, String tooltip, TabFolder folder) {
        TabItem tabItem = new TabItem(folder,SWT.NONE);
        tabItem.setText(title);

        ScrolledComposite sc = new ScrolledComposite(folder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.RESIZE);
        GridLayout gl = new GridLayout(1, true);
        sc.setLayout(gl);
        GridData data = new GridData(GridData.FILL_BOTH);
        sc.setLayoutData(data);

        Composite propertiesTab = new Composite(sc, SWT.NONE);
        sc.setContent(propertiesTab);
        GridLayout layout = new GridLayout(1, false);
        // Zero margins let the panel group fill the scrolled area edge to edge.
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        propertiesTab.setLayout(layout);

        GridData data2 = new GridData(GridData.FILL_BOTH);
        propertiesTab.setLayoutData(data2);

        tabItem.setControl(sc);
        tabItem.setToolTipText(tooltip);

        return propertiesTab;
    }

    /**
     * The manager is refreshed before the definitions are read, so the combo and the body reflect
     * its current state. The selection bar must be built before the body so that it sits above it
     * in the one-column container.
     */
    protected Control createContents(Composite parent) {
        J2EEPlugin.getDefault().getServerDefinitionManager().refresh();
        this.definitions = J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitions();

        content = createContainer(parent);

        createSelectionBar();

        createBody();

        return content;
    }

    /**
     * Builds the tabs for definitions.get(selectedServerIndex). Callers dispose the old body
     * first, and because the new body is added as the last child of content, it again lands below
     * the selection bar. Building the panels also resets selectedControls and the three table
     * fields to the new widgets.
     */
    private void createBody() {
        content.layout(true);
        body = new Composite(content,SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns= 1;
        layout.makeColumnsEqualWidth = false;
        body.setLayout(layout);

        GridData data = new GridData(GridData.FILL_BOTH);
        body.setLayoutData(data);

        TabFolder folder = new TabFolder(body, SWT.NONE);
        GridData conData = new GridData(GridData.FILL_BOTH);
        folder.setLayoutData(conData);

        Composite propertiesTab = createTab("Properties", "Define properties required for the server configuration",    folder);
        // ArrayList.get throws IndexOutOfBoundsException when the list is empty or the index is
        // not below its size. All four tabs then work on this same definition object.
        ServerDefinition definition = (ServerDefinition) this.definitions.get(selectedServerIndex);
        new ServerPanel().createContents(definition, definition.getName(), propertiesTab);

        Composite servertab = createTab("Server Classpath", "Set the libraries required to launch the server",    folder);
        new LibraryPanel(LibraryPanel.SERVERCP).createContents(definition, definition.getName(), servertab);

        Composite clienttab = createTab("Client Classpath", "Set the libraries required for a client project", folder);
        new LibraryPanel(LibraryPanel.CLIENTCP).createContents(definition, definition.getName(), clienttab);

        Composite projecttab = createTab("Project Classpath", "Set the libraries required for the server project", folder);
        new LibraryPanel(LibraryPanel.PROJECTCP).createContents(definition, definition.getName(), projecttab);

        // the default is to display the first tab
        folder.setSelection(0);
        // update the layout of the composite
        body.layout(true);
        // Together with the layout call above, this makes the rebuilt tabs show at once in the
        // existing page area.
        body.setRedraw(true);
        content.redraw();
    }

    private void createSelectionBar() {
        // A Group with two columns: the label, and a combo that takes the remaining width.
        selectionBar= new Group(content,SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.numColumns= 2;
        layout.makeColumnsEqualWidth = false;
        selectionBar.setLayout(layout);

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        selectionBar.setLayoutData(data);

        Label label= new Label(selectionBar, SWT.NONE);
        label.setText("Server types:");
        label.setLayoutData(new GridData());

        // The combo is created without SWT.READ_ONLY, so text can be typed into it. widgetSelected
        // ignores events that leave no entry selected.
        fServerCombo= new Combo(selectionBar, SWT.BORDER);

        // Names are added in list order, which is what lets a combo index double as an index into
        // definitions.
        for (Iterator iter= definitions.iterator(); iter.hasNext();) {
            ServerDefinition element= (ServerDefinition)iter.next();
            fServerCombo.add(element.getName());
        }

        GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
        fServerCombo.setLayoutData(comboData);
        // Restores the current choice when the bar is built. On first display this is the first
        // entry.
        fServerCombo.select(selectedServerIndex);

        fServerCombo.addSelectionListener(this);
    }

    /**
     * OK saves in the same way as Apply and always lets the dialog close.
     */
    public boolean performOk() {
         performApply();
         return true;
    }

    /**
     * Reloads the definitions from the manager, dropping any edits not yet applied, and rebuilds
     * the body for the same index.
     */
    protected void performDefaults() {
         super.performDefaults();
         J2EEPlugin.getDefault().getServerDefinitionManager().refresh();
         this.definitions = J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitions();

         body.dispose();
         createBody();
         content.layout(true);
         body.setRedraw(true);
         content.redraw();
    }

    /**
     * Copies the shown widgets back into the selected definition, registers its classpath
     * variable, stores the three library lists and hands the definition to the manager's update.
     * The guard skips everything for a negative index, and widgetSelected never stores one.
     */
    public void performApply() {
        if (selectedServerIndex >= 0) {
            ServerDefinition definition = (ServerDefinition) definitions.get(selectedServerIndex);
            Iterator el = definition.getProperties().iterator();
            int i = 0;
            while (el.hasNext()) {
                ServerDefinitionProperty property = (ServerDefinitionProperty) el.next();
                // Relies on selectedControls holding one control per property in the same order.
                // The casts below must match the widget kind that ServerPanel created for each
                // type.
                org.eclipse.swt.widgets.Control control = (org.eclipse.swt.widgets.Control) selectedControls.get(i++);
                // 1: file, 2: path, 3: check box
                switch (property.getType()) {
                    case 1 :
                    case 2 :
                        // File and path values are stored with forward slashes, so a typed
                        // C:\server\lib becomes C:/server/lib.
                        property.setDefaultValue(((org.eclipse.swt.widgets.Text) control).getText().replace('\\', '/'));
                        break;
                    case 3:
                        // The concatenation turns the check state into "true" or "false".
                        // ServerPanel compares against that same string with
                        // Boolean.TRUE.toString() when it rebuilds the check box.
                        property.setDefaultValue(((org.eclipse.swt.widgets.Button) control).getSelection() + "");
                        break;
                    default:
                        property.setDefaultValue(((org.eclipse.swt.widgets.Text) control).getText());
                }
            }

            // Runs after the property defaults have been written, using the name and value that
            // the definition reports at that point.
            Util.addClasspathVariable(definition.getClasspathVariableName(), definition.getClasspathVariable());

            // also save the libraries
            org.eclipse.swt.widgets.TableItem[] tableItems;

            // server classpath
            tableItems = serverTable.getItems();
            // Each row's data is the ClasspathItem set when the row was added. The new list
            // therefore follows the table's current row order, including rows added or removed
            // since the last build.
            ArrayList tclasspath = new ArrayList();
            for (i = 0; i < tableItems.length; i++) {
                tclasspath.add(tableItems[i].getData());
            }
            definition.setServerClassPath(tclasspath);

            // client classpath
            tableItems = clientTable.getItems();
            tclasspath = new ArrayList();
            for (i = 0; i < tableItems.length; i++) {
                tclasspath.add(tableItems[i].getData());
            }
            definition.setClientClassPath(tclasspath);

            // project classpath
            tableItems = projectTable.getItems();
            tclasspath = new ArrayList();
            for (i = 0; i < tableItems.length; i++) {
                tclasspath.add(tableItems[i].getData());
            }
            definition.setProjectClassPath(tclasspath);

            // The definition is handed over only after its properties and all three classpath
            // lists have been replaced.
            J2EEPlugin.getDefault().getServerDefinitionManager().update(definition);

            // Rebuilding reads the stored definition again, so the row icons and the classpath
            // variable labels reflect the saved state.
            body.dispose();
            createBody();
            content.layout(true);
            body.setRedraw(true);
            content.redraw();
        }
    }

    /**
     * Cancel only closes the page. Definitions change only in performApply, so unapplied widget
     * edits are discarded along with the page.
     */
    public boolean performCancel() {
        return true;
    }

    /**
     * Switching servers throws away the current body, including any unapplied edits in its
     * controls and tables, and builds a new body for the chosen index.
     */
    public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        // The combo index is used directly as an index into definitions. See how the entries are
        // filled in createSelectionBar. Typed text selects no entry and keeps the shown definition.
        if (((org.eclipse.swt.widgets.Combo) e.getSource()).getSelectionIndex() < 0)
            return;
        selectedServerIndex = ((org.eclipse.swt.widgets.Combo) e.getSource()).getSelectionIndex();

        body.dispose();
        createBody();
        content.layout(true);
        body.setRedraw(true);
        content.redraw();
        body.redraw();
        content.update();
    }

    /**
     * Handled like a selection, for example pressing Enter in the combo. The negative index check
     * in widgetSelected covers typed text.
     */
    public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
        widgetSelected(e);
    }

    /**
     * Images are operating system resources, so both icons are released here before the base page
     * is disposed.
     */
    public void dispose() {
        fExceptionIcon.dispose();
        fJarIcon.dispose();
        super.dispose();
    }

    /**
     * Builds the Properties tab: one labeled editor per definition property, with the editor kind
     * chosen by property type.
     */
    class ServerPanel {
        protected Control createContents(ServerDefinition definition, String title, Composite parent) {
            return createServerDefinitionPanel(definition, parent);
        }

        protected Control createServerDefinitionPanel(ServerDefinition definition, Composite propertiesTab) {
            Group rightPane = new Group(propertiesTab,SWT.NONE);
            rightPane.setText(definition.getName());
            rightPane.setLayout(new GridLayout(3, false));
            GridData data = new GridData(GridData.FILL_BOTH);
            // A width hint of 100 average characters sets the group's preferred width, which also
            // drives the scrolled content size computed below.
            data.widthHint = convertWidthInCharsToPixels(100);
            rightPane.setLayoutData(data);

            Iterator el = definition.getProperties().iterator();
            // Reset here so that its entries always match the definition currently shown.
            selectedControls = new ArrayList();

            while (el.hasNext()) {
                ServerDefinitionProperty property = (ServerDefinitionProperty) el.next();
                org.eclipse.swt.widgets.Control control;
                // performApply expects a Text back for every type except 3, and a Button for type
                // 3. The helpers used below must therefore return those widget kinds.
                switch (property.getType()) {
                    case 1 :
                        control = createLabeledFile(property.getLabel(), property.getDefaultValue(), rightPane);
                        break;
                    case 2 :
                        control = createLabeledPath(property.getLabel(), property.getDefaultValue(), rightPane);
                        break;
                    case 3:
                        // Only the exact string "true" checks the box. A null or any other default
                        // value leaves it unchecked.
                        control = createLabeledCheck(property.getLabel(), Boolean.TRUE.toString().equals(property.getDefaultValue()), rightPane);
                        break;
                    default:
                        control = createLabeledText(property.getLabel(), property.getDefaultValue(), rightPane);
                }
                selectedControls.add(control);
            }

            // Resizes the scrolled content to its preferred size so that the scroll bars cover all
            // the fields.
            propertiesTab.setSize(propertiesTab.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            propertiesTab.layout();

            return rightPane;
        }

    }

    /**
     * Builds one classpath tab. The type passed to the constructor selects which definition list
     * is shown and which page table field receives the table.
     */
    class LibraryPanel {

        /** Contant for server library type */
        static final int SERVERCP = 0;

        /** Contant for client library type */
        static final int CLIENTCP = 1;

        /** Contant for project library type */
        static final int PROJECTCP = 2;

        /**
         * The default of -1 matches none of the constants, but the only constructor always
         * overwrites it.
         */
        private int type = -1;

        LibraryPanel(int type) {
            this.type = type;
        }

        protected Control createContents(ServerDefinition definition, String title, Composite parent) {
            return createLibraryPanel(definition, parent);
        }

        /**
         * Shows the definition's classpath variable name and value in one group, then adds the
         * library group below it in the same tab.
         */
        protected Control createLibraryPanel(ServerDefinition definition, Composite libraryTab) {
            Group rightPane = new Group(libraryTab,SWT.NONE);
            rightPane.setText("Classpath variable");
            rightPane.setLayout(new GridLayout(3, false));
            rightPane.setLayoutData(new GridData(GridData.FILL_BOTH));

            // set the classpath variable name
            Label pathLabel = new Label(rightPane,SWT.NONE);
            pathLabel.setText("Name: " + definition.getClasspathVariableName());
            // Each label spans all three columns, so the name and the value each sit on their own
            // row.
            GridData data = new GridData(GridData.GRAB_HORIZONTAL);
            data.horizontalSpan = 3;
            pathLabel.setLayoutData(data);

            // set the classpath variable value
            pathLabel = new Label(rightPane,SWT.NONE);
            pathLabel.setText("Value: " + definition.getClasspathVariable());
            data = new GridData(GridData.GRAB_HORIZONTAL);
            data.horizontalSpan = 3;
            pathLabel.setLayoutData(data);

            // A type outside the three constants adds no table and leaves all three table fields
            // unchanged.
            switch (type) {
            	case SERVERCP :
            		serverTable = addServerLibraryTable(definition, libraryTab);
            		break;
            	case CLIENTCP :
            		clientTable = addClientLibraryTable(definition, libraryTab);
            		break;
            	case PROJECTCP :
            		projectTable = addProjectLibraryTable(definition, libraryTab);
            		break;
            }

            libraryTab.setSize(libraryTab.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            libraryTab.layout();
            return rightPane;
        }

        private org.eclipse.swt.widgets.Table addServerLibraryTable(
            ServerDefinition definition,
            Composite libraryTab) {
            return addLibraryPanel(definition, libraryTab, "Server libraries", definition.getServerClassPath());
        }

        private org.eclipse.swt.widgets.Table addClientLibraryTable(
            ServerDefinition definition,
            Composite libraryTab) {
            return addLibraryPanel(definition, libraryTab, "Client libraries", definition.getClientClassPath());
        }

        private org.eclipse.swt.widgets.Table addProjectLibraryTable(
            ServerDefinition definition,
            Composite libraryTab) {
            return addLibraryPanel(definition, libraryTab, "Project libraries", definition.getProjectClassPath());
        }

        /**
         * Shared by the three tab types: a group holding a single-selection table of the given
         * ClasspathItem list, plus three buttons that edit only the table. The definition itself
         * changes only when performApply reads the rows.
         */
        private org.eclipse.swt.widgets.Table addLibraryPanel(
            final ServerDefinition definition,
            Composite libraryTab,
            String libraryType,
            ArrayList paths) {
            Group serverPane = new Group(libraryTab,SWT.NONE);
            serverPane.setText(libraryType);
            serverPane.setLayout(new GridLayout(3, false));
            serverPane.setLayoutData(new GridData(GridData.FILL_BOTH));

            final org.eclipse.swt.widgets.Table table = new org.eclipse.swt.widgets.Table(serverPane, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

            // fill the table with the classpath entries
            org.eclipse.swt.widgets.TableItem item;
            Iterator classpath = paths.iterator();
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            // The table spans all three columns, so the three buttons created afterwards share the
            // next row, one per column. The size hints ask for about 100 characters by 8 lines.
            data.horizontalSpan = 3;
            data.widthHint = convertWidthInCharsToPixels(100);
            data.heightHint = convertHeightInCharsToPixels(8);
            table.setLayoutData(data);

            while (classpath.hasNext()) {
                ClasspathItem value = (ClasspathItem) classpath.next();
                item = new org.eclipse.swt.widgets.TableItem(table, SWT.NONE);
                item.setText(value.getClasspath());
                if (value.exists(definition))
                    item.setImage(fJarIcon);
                else
                    item.setImage(fExceptionIcon);

                // The item itself is kept as row data, which performApply collects back into the
                // definition's list.
                item.setData(value);
            }

            createFileButton("Add Library", definition, table, serverPane);
            createVariableButton("Add Variable", definition, table, serverPane);
            createRemoveButton("Remove", definition, table, serverPane);

            libraryTab.setSize(libraryTab.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            libraryTab.layout();

            return table;
      }

      /**
       * The serverTable parameter shadows the page field, so each button edits the table of its
       * own tab, whichever tab type that is.
       */
      private void createFileButton(String label, final ServerDefinition definition, final org.eclipse.swt.widgets.Table serverTable, Composite serverPane) {
            Button button = new Button(serverPane,SWT.PUSH);
            button.setText(label);
            button.setLayoutData(new GridData());
            button.addSelectionListener(new org.eclipse.swt.events.SelectionListener() {
                public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
                    widgetSelected(e);
                }

                public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                    // The dialog starts in the folder given by the classpath variable value and
                    // offers only .jar and .zip filters. open returns null when the user cancels,
                    // and then no row is added.
                    FileDialog fileDialog = new FileDialog(getControl().getShell());
                    fileDialog.setFilterExtensions(new String[] { "*.jar", "*.zip" });
                    fileDialog.setFilterPath(definition.getClasspathVariable());
                    String result = fileDialog.open();
                    if (result != null) {
                        ClasspathItem item = new ClasspathItem();
                        // ClasspathItem derives its stored entry from the definition and the
                        // chosen path. The row text comes from getClasspath rather than from the
                        // raw dialog path.
                        item.setRawClasspathFor(definition, result);

                        org.eclipse.swt.widgets.TableItem tableItem = new org.eclipse.swt.widgets.TableItem(serverTable, SWT.NONE);
                        tableItem.setText(item.getClasspath());
                        if (item.exists(definition))
                            tableItem.setImage(fJarIcon);
                        else
                            tableItem.setImage(fExceptionIcon);

                        tableItem.setData(item);
                    }
                }
            });
        }

        private void createVariableButton(String label, final ServerDefinition definition, final org.eclipse.swt.widgets.Table serverTable, Composite serverPane) {
            Button button = new Button(serverPane,SWT.PUSH);
            button.setText(label);
            button.setLayoutData(new GridData());
            button.addSelectionListener(new org.eclipse.swt.events.SelectionListener() {
                public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
                    widgetSelected(e);
                }

                public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                    // Lists every classpath variable name currently defined in the JDT core. The
                    // content provider ignores the dialog's input object and always returns this
                    // array.
                    String[] variables = org.eclipse.jdt.core.JavaCore.getClasspathVariableNames();

                    IStructuredContentProvider provider =
                        new IStructuredContentProvider() {
                            public Object[] getElements(Object element) {
                                return variables;
                            }

                            public void dispose() {
                            }

                            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                            }
                        };
                    ListSelectionDialog dialog =
                        new ListSelectionDialog(getShell(), new Object(), provider, new LabelProvider(), "Select the variable.");
                    dialog.setTitle("Choose a variable");
                    dialog.open();
                    Object[] result = dialog.getResult();
                    if (result != null) {
                        int length = result.length;
                        if (length > 0) {
                            // Each checked name becomes a VARIABLE-type item whose classpath is
                            // the variable name itself. For example, checking JRE_LIB adds a row
                            // with the text JRE_LIB, whose icon depends on whether the item exists
                            // for the definition.
                            for (int i = 0; i < length; i++) {
                                String variableName = (String) result[i];

                                ClasspathItem item = new ClasspathItem();
                                item.setType(ClasspathItem.VARIABLE);
                                item.setClasspath(variableName);

                                org.eclipse.swt.widgets.TableItem tableItem = new org.eclipse.swt.widgets.TableItem(serverTable, SWT.NONE);
                                tableItem.setText(item.getClasspath());
                                if (item.exists(definition))
                                    tableItem.setImage(fJarIcon);
                                else
                                    tableItem.setImage(fExceptionIcon);

                                tableItem.setData(item);
                            }
                        }
                    }
                }
            });
        }

        private void createRemoveButton(String label, final ServerDefinition definition, final org.eclipse.swt.widgets.Table serverTable, Composite serverPane) {
            Button button = new Button(serverPane,SWT.PUSH);
            button.setText(label);
            button.setLayoutData(new GridData());
            button.addSelectionListener(new org.eclipse.swt.events.SelectionListener() {
                public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
                    widgetSelected(e);
                }

                public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                    // The table is single-selection, so at most one row is removed. Without a
                    // selection the click does nothing, and the removal reaches the definition
                    // only on the next apply.
                    if (serverTable.getSelectionCount() > 0) {
                        serverTable.remove(serverTable.getSelectionIndex());
                    }
                }
            });
        }
    }

}
