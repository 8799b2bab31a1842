/*
 * Opens a JSP whose page declares a tag library, then replaces the document text and asks the
 * assist processor of the partition under the cursor for proposals. The proposal tests cover
 * directive, action, scriptlet, custom-tag and HTML completions, and the empty or null answers for
 * misspelt names, broken pages and a JSP outside every web module. The hover test reads a method
 * signature from the scriptlet hover and waits for a problem marker to reach the annotation hover.
 * The editor, its viewer and one viewer configuration are opened once for the class and shared by
 * every test, and each test sets the document text itself.
 */
package com.brarario.jdt.j2ee.ui.editor.assist.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarario.jasper.tests.WebFixture;
import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.ColorManager;
import com.brarario.jdt.j2ee.ui.editor.JSPEditor;
import com.brarario.jdt.j2ee.ui.editor.JSPEditorAnnotationHover;
import com.brarario.jdt.j2ee.ui.editor.JSPSourceViewerConfiguration;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspPartitionScanner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Content assist (J18) and hovers (J19) in the JSP editor, through its own viewer configuration. */
public class JspAssistTest {

	/**
	 * Puts the my prefix in scope for the custom-tag proposals; every cursor offset computed below
	 * starts after it.
	 */
	static final String HEAD = "<%@ taglib prefix=\"my\" uri=\"http://example.org/my\" %>\n<html><body>\n";

	static final String TAIL = "\n</body></html>";

	/**
	 * The editor, viewer and configuration are shared by all tests and set once in openJsp.
	 */
	static IEditorPart editor;

	static ISourceViewer viewer;

	static JSPSourceViewerConfiguration configuration;

	/**
	 * One colour manager serves every configuration built here and is disposed in close.
	 */
	static ColorManager colors = new ColorManager();

	@BeforeClass
	public static void openJsp() throws Exception {
		IFile jsp = WebFixture.project("jspassist").getFile("web/index.jsp");
		WebFixture.write(jsp, HEAD + "<% request.getRemoteUser(); %>" + TAIL);
		editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), jsp);
		// The viewer is reached through the editor's ITextOperationTarget adapter and cast to
		// ISourceViewer.
		viewer = (ISourceViewer) editor.getAdapter(ITextOperationTarget.class);
		// A separate configuration bound to the open editor supplies the content assistant and the
		// hovers the tests query.
		configuration = new JSPSourceViewerConfiguration((JSPEditor) editor, colors);
	}

	@AfterClass
	public static void close() {
		editor.getSite().getPage().closeEditor(editor, false);
		colors.dispose();
	}

	/** The display strings of the proposals at '|' in the body, from the processor of its partition. */
	static List proposals(String body) throws Exception {
		// The offset is taken before the bar is removed: for "<%@ |" the bar is at index 4, so the
		// cursor is HEAD.length() + 4, just after the space.
		int offset = HEAD.length() + body.indexOf('|');
		viewer.getDocument().set(HEAD + body.replace("|", "") + TAIL);
		IContentAssistant assistant = configuration.getContentAssistant(viewer);
		// With the last argument true, a cursor at the end of a partition is counted in that
		// partition, so "<jsp:|" is asked of the tag's processor.
		String type = TextUtilities.getContentType(viewer.getDocument(), IDocumentExtension3.DEFAULT_PARTITIONING, offset, true);
		ICompletionProposal[] proposals = assistant.getContentAssistProcessor(type).computeCompletionProposals(viewer, offset);
		List names = new ArrayList();
		// A null result yields an empty list, so an assertion of "[]" accepts either null or an
		// empty array.
		for (int i = 0; proposals != null && i < proposals.length; i++)
			names.add(proposals[i].getDisplayString());
		return names;
	}

	@Test
	public void proposalsFitTheRegion() throws Exception {
		assertTrue(proposals("<%@ |").contains("taglib"));
		assertTrue(proposals("<%@ page |%>").contains("import"));
		assertTrue(proposals("<jsp:|").contains("useBean"));
		assertTrue(proposals("<jsp:useBean\n|/>").contains("class"));
		List members = proposals("<% request.| %>");
		// The member list is checked through its text, so any display string containing
		// getRemoteUser() passes.
		assertTrue(members.toString(), members.toString().indexOf("getRemoteUser()") >= 0);
		// a scriptlet not yet closed is template text to the partitioner
		assertTrue(proposals("<% request.getRem|").toString().indexOf("getRemoteUser()") >= 0);
		List tags = proposals("<my:|");
		assertTrue(tags.contains("<my:hello>"));
		// the library's tag files are offered besides its tags
		assertTrue(tags.contains("<my:box>"));
		// Exact string comparisons also fix the order of the proposals.
		assertEquals("[name, color]", proposals("<my:hello |/>").toString());
		assertTrue(proposals("<|").contains("my:"));
		assertEquals("[table]", proposals("<tab|").toString());
		assertTrue(proposals("<table width=\"1\" |").contains("cellpadding"));
		// After </p> only div is still open, so the end-tag proposal completes it.
		assertEquals("[div>]", proposals("<div><p>x</p></|").toString());
	}

	@Test
	public void unknownNamesAndBrokenPagesOfferNothing() throws Exception {
		// a misspelt or unfinished action or directive name
		assertEquals("[]", proposals("<jsp:inc |/>").toString());
		assertEquals("[]", proposals("<jsp:inc pa|/>").toString());
		assertEquals("[]", proposals("<%@ pag |%>").toString());
		assertEquals("[]", proposals("<%@ pag i|%>").toString());
		// a second request to the same processor on a page the parser fails on after the cursor
		IContentAssistProcessor script = configuration.getContentAssistant(viewer).getContentAssistProcessor(JspPartitionScanner.SCRIPTLET);
		// The cursor sits right after "request." in both pages below.
		int offset = HEAD.length() + "<% request.".length();
		viewer.getDocument().set(HEAD + "<% request. %>" + TAIL);
		assertTrue(script.computeCompletionProposals(viewer, offset).length > 0);
		// The same processor now returns an empty array rather than null, because an unclosed JSP
		// comment follows the cursor.
		viewer.getDocument().set(HEAD + "<% request. %><%-- x" + TAIL);
		assertEquals(0, script.computeCompletionProposals(viewer, offset).length);
	}

	@Test
	public void scriptAssistOutsideEveryWebModuleWarns() throws Exception {
		// The file sits at the project root, outside the web folder used by the other tests.
		IFile jsp = WebFixture.project("jspassist").getFile("outside.jsp");
		WebFixture.write(jsp, "<% request. %>");
		IEditorPart outside = IDE.openEditor(editor.getSite().getPage(), jsp);
		final Display display = Display.getCurrent();
		final String[] warned = new String[1];
		// Queued before the assist call so it runs inside the warning dialog's event loop, records
		// the dialog's title and closes it, letting the blocked call return.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					if (shells[i].getData() instanceof MessageDialog) {
						warned[0] = shells[i].getText();
						shells[i].close();
					}
				}
			}
		});
		try {
			ISourceViewer v = (ISourceViewer) outside.getAdapter(ITextOperationTarget.class);
			IContentAssistant assistant = new JSPSourceViewerConfiguration((JSPEditor) outside, colors).getContentAssistant(v);
			// Offset 11 is just after "<% request."; outside a web module the processor returns
			// null rather than an array.
			assertEquals(null, assistant.getContentAssistProcessor(JspPartitionScanner.SCRIPTLET).computeCompletionProposals(v, 11));
			assertEquals("JSP code assist error", warned[0]);
		} finally {
			outside.getSite().getPage().closeEditor(outside, false);
		}
	}

	@Test
	public void hoversShowSignatureAndMarkerMessage() throws Exception {
		// Hovers are switched on in the plug-in's store before the configuration is asked for one.
		J2EEPlugin.getDefault().getPreferenceStore().setValue("HOVERENABLE", true);
		viewer.getDocument().set(HEAD + "<% request.getRemoteUser(); %>" + TAIL);
		ITextHover hover = configuration.getTextHover(viewer, JspPartitionScanner.SCRIPTLET);
		// An offset inside the method name gives the word's region, and the hover info for that
		// region carries the signature.
		IRegion word = hover.getHoverRegion(viewer, viewer.getDocument().get().indexOf("RemoteUser"));
		String info = hover.getHoverInfo(viewer, word);
		assertTrue(info, info.indexOf("getRemoteUser()") >= 0);

		IFile file = ((org.eclipse.ui.IFileEditorInput) editor.getEditorInput()).getFile();
		// the JSP compile after the file was written clears the file's problem markers first
		Job[] jobs = Job.getJobManager().find(null);
		for (int i = 0; i < jobs.length; i++) {
			if ("J2EE modules".equals(jobs[i].getName()))
				jobs[i].join();
		}
		IMarker marker = file.createMarker(IMarker.PROBLEM);
		marker.setAttribute(IMarker.LINE_NUMBER, 2);
		marker.setAttribute(IMarker.MESSAGE, "Broken here");
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		WebFixture.errors(file, false);
		// the editor's annotation model hears of the marker when the workspace sends its change
		for (long end = System.currentTimeMillis() + 10000; new JSPEditorAnnotationHover().getHoverInfo(viewer, 1) == null
			&& System.currentTimeMillis() < end;)
			Display.getCurrent().readAndDispatch();
		// The wait above stops after ten seconds, so a change that never arrives fails here
		// instead of hanging.
		assertEquals("Broken here", new JSPEditorAnnotationHover().getHoverInfo(viewer, 1));
		assertEquals(null, new JSPEditorAnnotationHover().getHoverInfo(viewer, 0));
	}
}
