/*
 * Opens a JSP built from the PAGE table in a plain workspace project. The first test checks that
 * the document's partitions match the table region for region. The second checks that the text
 * widget's style ranges follow the plug-in's colour and bold preferences, also after Restore
 * Defaults in the preference dialog. The third checks that the colour defaults can be registered
 * from a worker thread. The editor and project are shared by all tests, made in open and removed
 * in close, and the style helper drains pending UI events before every read.
 */
package com.brarario.jdt.j2ee.ui.editor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.editor.JSPEditor;
import com.brarario.jdt.j2ee.ui.preferences.EditorPreferencePage;
import com.brarario.ui.wizards.web.tests.Ui;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** J17 and J21: a JSP opened in the JSP editor, its partitions and its colours. */
public class JSPEditorTest {

	/** Each region of the page: its node type and text, in order. */
	static final String[][] PAGE = {
			{ "TemplateText", "<html>" }, { "Comment", "<%-- note --%>" }, { "TemplateText", "\n" },
			{ "PageDirective", "<%@ page import=\"java.util.*\" %>" }, { "TemplateText", "\n" },
			{ "Declaration", "<%! int n; %>" }, { "Scriptlet", "<% n++; %>" }, { "TemplateText", "<b>" },
			{ "Expression", "<%= n %>" }, { "TemplateText", "</b> " }, { "ELExpression", "${param.x}" },
			{ "TemplateText", "\n" }, { "UseBean", "<jsp:useBean id=\"d\" class=\"java.util.Date\"/>" },
			{ "CustomTag", "<c:out value=\"${d}\">" }, { "JspBody", "<jsp:body>" }, { "TemplateText", "x" },
			{ "EndTag", "</jsp:body>" }, { "EndTag", "</c:out>" },
			{ "TemplateText", "</html>" } };

	static IProject project;
	static JSPEditor editor;
	/**
	 * Filled in open from the second column of PAGE, so offsets found in it line up with the
	 * expected partitions.
	 */
	static String text = "";

	@BeforeClass
	public static void open() throws Exception {
		for (int i = 0; i < PAGE.length; i++)
			text += PAGE[i][1];
		// A plain project with no Java nature; the editor opens index.jsp at its root.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("jspeditor");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("index.jsp");
		file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
		IEditorPart part = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		editor = (JSPEditor) part;
	}

	@AfterClass
	public static void close() throws Exception {
		editor.close(false);
		project.delete(true, null);
	}

	@Test
	public void pageIsPartitionedByItsElements() throws Exception {
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		ITypedRegion[] regions = document.computePartitioning(0, document.getLength());
		// The count is checked first, so a merged or split region fails before the loop can index
		// past the shorter array.
		assertEquals(PAGE.length, regions.length);
		int offset = 0;
		for (int i = 0; i < PAGE.length; i++) {
			// Region types are node class names nested in Jasper's Node class; the region's own
			// text is each assertion's message.
			assertEquals(PAGE[i][1], "org.apache.jasper.compiler.Node$" + PAGE[i][0], regions[i].getType());
			assertEquals(PAGE[i][1], offset, regions[i].getOffset());
			assertEquals(PAGE[i][1], PAGE[i][1].length(), regions[i].getLength());
			// Regions must abut: each expected offset is the running sum of the earlier texts'
			// lengths, and the final sum must equal the whole text's length.
			offset += PAGE[i][1].length();
		}
		assertEquals(text.length(), offset);
	}

	@Test
	public void colourPreferencesReachTheOpenEditor() {
		IPreferenceStore store = J2EEPlugin.getDefault().getPreferenceStore();
		// The offsets of the directive's opening bracket, of the useBean tag name, and of the
		// first "html", which is the tag name at offset 1 inside "<html>".
		int directive = text.indexOf("<%@"), bean = text.indexOf("jsp:useBean"), html = text.indexOf("html");
		assertEquals(PreferenceConverter.getColor(store, "jsp_brackets"), style(directive).foreground.getRGB());
		assertEquals(PreferenceConverter.getColor(store, "jsp_tag"), style(bean).foreground.getRGB());
		assertEquals(PreferenceConverter.getColor(store, "jsp_tag"), style(text.indexOf("jsp:body")).foreground.getRGB());
		assertEquals(PreferenceConverter.getColor(store, "xml_tag"), style(html).foreground.getRGB());
		// The first "page" in the text is the directive's name, which is expected to be bold by
		// default.
		assertEquals(SWT.BOLD, style(text.indexOf("page")).fontStyle);
		try {
			PreferenceConverter.setValue(store, "jsp_brackets", new RGB(1, 2, 3));
			store.setValue("jsp_brackets_bold", true);
			store.setValue("AbstractTextEditor.Color.Background.SystemDefault", false);
			// Values written straight to the store restyle the open editor with no further call.
			assertEquals(new RGB(1, 2, 3), style(directive).foreground.getRGB());
			assertTrue((style(directive).fontStyle & SWT.BOLD) != 0);
			// Restore Defaults on the JSP Editor page, then Apply and Close
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
					"com.brarario.jdt.j2ee.ui.preferences.EditorPreferencePage", null, null);
			// A non-blocking open returns at once, so the test can press the dialog's buttons
			// itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// Called only to drain events, so the dialog has laid out before its buttons are
			// searched.
			style(0);
			Ui.first(dialog.getShell(), Button.class, "Restore &Defaults").notifyListeners(SWT.Selection, new Event());
			// the Color tab's background group shows the restored choice
			assertTrue(((Button) Ui.first(dialog.getShell(), Button.class, "System Default")).getSelection());
			Ui.first(dialog.getShell(), Button.class, "Apply and Close").notifyListeners(SWT.Selection, new Event());
			assertEquals(PreferenceConverter.getDefaultColor(store, "jsp_brackets"), style(directive).foreground.getRGB());
			// With the defaults back, the brackets carry no font flags at all.
			assertEquals(SWT.NORMAL, style(directive).fontStyle);
		} finally {
			// Reset in finally, so a failed assertion does not leave the changed values for other
			// tests.
			store.setToDefault("jsp_brackets");
			store.setToDefault("jsp_brackets_bold");
			store.setToDefault("AbstractTextEditor.Color.Background.SystemDefault");
		}
	}

	/** Defaults may first be asked for off the UI thread (a build, a JDT job starting the plug-in). */
	@Test
	public void colourDefaultsAreRegisteredOnAnyThread() throws Exception {
		// A fresh store keeps the plug-in's own preferences out of this check.
		final IPreferenceStore store = new PreferenceStore();
		final Throwable[] failure = new Throwable[1];
		Thread thread = new Thread() {
			public void run() {
				try {
					EditorPreferencePage.initDefaults(store);
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		};
		thread.start();
		// The UI thread keeps dispatching while the worker runs, joining for 10 ms at a time, so a
		// worker that needs the display thread can still finish.
		for (Display display = Display.getCurrent(); thread.isAlive(); thread.join(10))
			display.readAndDispatch();
		// Throwables are caught on the worker and checked here, because an exception on another
		// thread would not fail the test.
		assertEquals(null, failure[0]);
		// The registered background default must equal the system list background colour.
		assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB(),
				PreferenceConverter.getDefaultColor(store, "AbstractTextEditor.Color.Background"));
		assertTrue(store.getDefaultBoolean("jsp_keywords_bold"));
	}

	static StyleRange style(int offset) {
		Display display = Display.getCurrent();
		// Pending events are drained first, so restyling queued by preference changes has reached
		// the widget.
		while (display.readAndDispatch())
			;
		return ((StyledText) editor.getAdapter(Control.class)).getStyleRangeAtOffset(offset);
	}
}
