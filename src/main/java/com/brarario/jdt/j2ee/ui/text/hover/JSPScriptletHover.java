package com.brarario.jdt.j2ee.ui.text.hover;

import com.brarario.jdt.j2ee.ui.editor.JSPEditor;
import com.brarario.jdt.j2ee.ui.editor.assist.JspScriptCompletionProcessor;

import java.io.StringReader;

import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jdt.internal.ui.text.JavaWordFinder;
import org.eclipse.jdt.internal.ui.text.javadoc.JavaDoc2HTMLTextReader;
import org.eclipse.jdt.ui.text.java.hover.IJavaEditorTextHover;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.IEditorPart;

/**
 * A text hover that provides information about completions that
 * are available for JSP scriptlets
 */
public class JSPScriptletHover implements IJavaEditorTextHover {
	/** Reference to the hovered text editor */
	private IEditorPart jspEditor = null;

	private class ProposalThread implements Runnable {
		protected ICompletionProposal[] proposals = null;
		private ITextViewer textViewer = null;
		private IRegion hoverRegion;
		public ProposalThread(ITextViewer textViewer, IRegion hoverRegion) {
			this.textViewer = textViewer;
			this.hoverRegion = hoverRegion;
		}
		public void run() {
			// jspEditor is passed in through setEditor and must be a JSPEditor, or this cast
			// throws. Proposals are computed at the end of the hovered word.
			proposals = (new JspScriptCompletionProcessor((JSPEditor)jspEditor)).computeCompletionProposals(textViewer,hoverRegion.getOffset()+hoverRegion.getLength());
		}
	}
	/* (non-Javadoc)
	 * Method declared on ITextHover
	 */
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		ProposalThread proposer = new ProposalThread(textViewer, hoverRegion);
		// syncExec runs the processor on the display thread and blocks until it finishes, so
		// proposals is set before the check below.
		textViewer.getTextWidget().getDisplay().syncExec(proposer);
		// A hover appears only when exactly one proposal matches. None or several return null, and
		// no hover is shown.
		if (proposer.proposals != null && proposer.proposals.length == 1) {
			return createHoverInfo(proposer.proposals[0]);
		}

		return null;
	}

	/**
	 * Creates the hover information for a given completion proposal
	 * @param proposal the completion proposal we wish to show in the hover
	 * @return the resulting hover information
	 */
	private String createHoverInfo(ICompletionProposal proposal) {
		StringBuffer buf= new StringBuffer();
		HTMLPrinter.addSmallHeader(buf, proposal.getDisplayString());
		// The header is always written. Extra proposal info is read as Javadoc and converted to
		// HTML.
		if (proposal.getAdditionalProposalInfo() != null) {
			StringReader reader= new StringReader(proposal.getAdditionalProposalInfo());
			HTMLPrinter.addParagraph(buf, new JavaDoc2HTMLTextReader(reader));
		}
		return buf.toString();
	}
	/* (non-Javadoc)
	 * Method declared on ITextHover
	 */
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// The Java word around the offset becomes the region, and its end offset is where
		// getHoverInfo computes completions.
		return JavaWordFinder.findWord(textViewer.getDocument(), offset);
	}

	public void setEditor(IEditorPart jspEditor) {
		this.jspEditor = jspEditor;
	}
}
