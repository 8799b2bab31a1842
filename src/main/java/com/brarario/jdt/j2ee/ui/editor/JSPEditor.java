package com.brarario.jdt.j2ee.ui.editor;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.ColorManager;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JSPPartitioner;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspPartitionScanner;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.rulers.IColumnSupport;
import org.eclipse.ui.texteditor.rulers.RulerColumnDescriptor;
import org.eclipse.ui.texteditor.rulers.RulerColumnRegistry;

/**
 * The JSP editor. Its settings come from the J2EE preference store (EditorPreferencePage) before
 * the general editor settings, and its documents are partitioned by a JSPPartitioner over a
 * JspPartitionScanner that knows the edited file.
 */
public class JSPEditor extends TextEditor {

	private static final String LINE_NUMBER_COLUMN = "org.eclipse.ui.editors.columns.linenumbers";

	private ColorManager colorManager;

	public JSPEditor() {
		super();
		colorManager = new ColorManager();
		setSourceViewerConfiguration(new JSPSourceViewerConfiguration(this, colorManager));
		setDocumentProvider(new JSPDocumentProvider());
		setPreferenceStore(new ChainedPreferenceStore(new IPreferenceStore[] {
				J2EEPlugin.getDefault().getPreferenceStore(), EditorsUI.getPreferenceStore() }));
	}

	public void dispose() {
		super.dispose();
		colorManager.dispose();
	}

	protected boolean isLineNumberRulerVisible() {
		return getPreferenceStore().getBoolean(JSPSourceViewerConfiguration.GANTRY_LINE_NUMBER);
	}

	protected boolean isTabsToSpacesConversionEnabled() {
		return getPreferenceStore().getBoolean(JSPSourceViewerConfiguration.PREFERENCE_TAB_CONVERT);
	}

	/** The colour keys of EditorPreferencePage; the scanners read them when text is coloured. */
	protected boolean affectsTextPresentation(PropertyChangeEvent event) {
		String p = event.getProperty();
		return super.affectsTextPresentation(event) || p.startsWith("jsp_") || p.startsWith("xml_") || p.startsWith("java_");
	}

	/** Hands this page's line number and tab keys on under the general editor's keys. */
	protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		String p = event.getProperty();
		if (p.equals(JSPSourceViewerConfiguration.GANTRY_LINE_NUMBER)) {
			p = AbstractDecoratedTextEditorPreferenceConstants.EDITOR_LINE_NUMBER_RULER;
			// a line number column that is already there (for quick diff) reads the setting only when made
			IColumnSupport support = getAdapter(IColumnSupport.class);
			RulerColumnDescriptor column = RulerColumnRegistry.getDefault().getColumnDescriptor(LINE_NUMBER_COLUMN);
			if (support != null && column != null && support.isColumnVisible(column)) {
				support.setColumnVisible(column, false);
				support.setColumnVisible(column, true);
			}
		}
		else if (p.equals(JSPSourceViewerConfiguration.PREFERENCE_TAB_CONVERT))
			p = AbstractDecoratedTextEditorPreferenceConstants.EDITOR_SPACES_FOR_TABS;
		else if (p.equals(JSPSourceViewerConfiguration.GANTRY_TAB_WITH) && getSourceViewer() != null)
			getSourceViewer().getTextWidget().setTabs(getSourceViewerConfiguration().getTabWidth(getSourceViewer()));
		super.handlePreferenceStoreChanged(new PropertyChangeEvent(event.getSource(), p, event.getOldValue(), event.getNewValue()));
	}

	/**
	 * Connects each document it creates to a JSPPartitioner whose scanner is given the edited file.
	 */
	static class JSPDocumentProvider extends FileDocumentProvider {
		protected IDocument createDocument(Object element) throws CoreException {
			IDocument document = super.createDocument(element);
			if (document != null) {
				JspPartitionScanner scanner = new JspPartitionScanner();
				if (element instanceof IFileEditorInput)
					scanner.setFile(((IFileEditorInput) element).getFile());
				IDocumentPartitioner partitioner = new JSPPartitioner(scanner, JSPSourceViewerConfiguration.getContentTypes());
				partitioner.connect(document);
				document.setDocumentPartitioner(partitioner);
			}
			return document;
		}
	}
}
