/*
 * Receives Java completion proposals computed on the Java source generated for a JSP and turns
 * each into a JavaCompletionProposal whose replace range is moved into the JSP document. reset
 * must be called before each completion run to set the two cursor offsets and clear earlier
 * results. accept is then called once per proposal, and getResults returns them in the order
 * accepted.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import java.util.ArrayList;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.CompletionRequestor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.text.java.FieldProposalInfo;
import org.eclipse.jdt.internal.ui.text.java.JavaCompletionProposal;
import org.eclipse.jdt.internal.ui.text.java.MethodProposalInfo;
import org.eclipse.jdt.internal.ui.text.java.TypeProposalInfo;
import org.eclipse.jdt.ui.text.java.CompletionProposalLabelProvider;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.swt.graphics.Image;

/**
 * Collects the Java completions computed on a JSP's generated servlet source and turns them into
 * proposals whose offsets lie in the JSP document.
 */
public class ResultCollector extends CompletionRequestor {

	private IJavaProject fJavaProject;

	private ArrayList fResults = new ArrayList();

	private CompletionProposalLabelProvider fLabelProvider = new CompletionProposalLabelProvider();

	/** The JSP offset the completion was asked for, and the matching offset in the Java source. */
	private int fJspOffset;

	private int fJavaOffset;

	/**
	 * -1 means each proposal keeps its own replace length; reset restores it.
	 */
	private int fUserReplacementLength = -1;

	public void setJavaProject(IJavaProject project) {
		fJavaProject = project;
	}

	public IJavaProject getJavaProject() {
		return fJavaProject;
	}

	public void reset(int jspDocumentOffset, int contextInfoMarker, int javaOffset, IJavaProject project, ICompilationUnit unit) {
		fJspOffset = jspDocumentOffset;
		fJavaOffset = javaOffset;
		fJavaProject = project;
		fUserReplacementLength = -1;
		fResults.clear();
	}

	/**
	 * Applies to every proposal accepted afterwards, until the next reset.
	 */
	public void setReplacementLength(int length) {
		fUserReplacementLength = length;
	}

	public IJavaCompletionProposal[] getResults() {
		return (IJavaCompletionProposal[]) fResults.toArray(new IJavaCompletionProposal[fResults.size()]);
	}

	public void accept(CompletionProposal proposal) {
		String completion = new String(proposal.getCompletion());
		// Proposals with nothing to insert are dropped, except method references, which are kept.
		if (completion.length() == 0 && proposal.getKind() != CompletionProposal.METHOD_REF) {
			return;
		}
		// A Java offset lies as far before the JSP cursor as it lies before the Java cursor.
		int start = fJspOffset - (fJavaOffset - proposal.getReplaceStart());
		// E.g. JSP cursor 500, Java cursor 2000 and replace range 1996 to 2000: start is 500 -
		// (2000 - 1996) = 496 and length 4, unless setReplacementLength gave another length.
		int length = fUserReplacementLength >= 0 ? fUserReplacementLength : proposal.getReplaceEnd() - proposal.getReplaceStart();
		ImageDescriptor descriptor = fLabelProvider.createImageDescriptor(proposal);
		// Without a descriptor the proposal has no image.
		Image image = descriptor == null ? null : JavaPlugin.getImageDescriptorRegistry().get(descriptor);
		String label = fLabelProvider.createLabel(proposal);
		JavaCompletionProposal javaProposal = new JavaCompletionProposal(completion, start, length, image, label, proposal.getRelevance());
		// Method, field and type references get proposal info built from the project and the JDT
		// proposal; other kinds are added without it.
		switch (proposal.getKind()) {
			case CompletionProposal.METHOD_REF:
				javaProposal.setProposalInfo(new MethodProposalInfo(fJavaProject, proposal));
				// Applies only to methods that take parameters and whose completion text ends in
				// ')'; the context information then shows the parameter list while arguments are
				// typed.
				if (Signature.getParameterCount(proposal.getSignature()) > 0 && completion.endsWith(")")) {
					// The cursor goes between the parentheses, where the arguments are typed.
					javaProposal.setCursorPosition(completion.length() - 1);
					javaProposal.setContextInformation(new ContextInformation(image, label, fLabelProvider.createParameterList(proposal)));
				}
				break;
			case CompletionProposal.FIELD_REF:
				javaProposal.setProposalInfo(new FieldProposalInfo(fJavaProject, proposal));
				break;
			case CompletionProposal.TYPE_REF:
				javaProposal.setProposalInfo(new TypeProposalInfo(fJavaProject, proposal));
				break;
		}
		fResults.add(javaProposal);
	}
}
