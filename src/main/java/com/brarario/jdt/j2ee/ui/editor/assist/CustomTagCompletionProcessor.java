/*
 * Finds the text of the tag being typed, from its '<' up to the cursor. The blank and the colon in
 * that text choose the mode: attribute names, taglib prefixes, or the tag names of a known prefix.
 * The prefixes, attributes and tag proposals all come from a TagLibrary built for the edited file
 * and offset.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import com.brarario.jdt.j2ee.ui.DocumentReader;
import com.brarario.jdt.j2ee.ui.editor.JSPEditor;
import com.brarario.jdt.j2ee.ui.editor.assist.taglib.TagLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.tagext.TagAttributeInfo;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.ui.IFileEditorInput;

/**
 * Content assist for custom tags written as <prefix:tag attr ...>: the page's taglib prefixes, then
 * the library's tags, then the tag's attributes.
 */
public class CustomTagCompletionProcessor implements IContentAssistProcessor {

	JSPEditor editor;

	private char[] autoActivationCharacters;

	public CustomTagCompletionProcessor(JSPEditor editor) {
		this.editor = editor;
	}

	/**
	 * The text between the '<' that opens the tag at the offset and the offset, or null when the
	 * offset is not inside a tag.
	 */
	static String tagBefore(IDocument document, int offset) {
		DocumentReader reader = new DocumentReader(document, offset);
		StringBuffer tag = new StringBuffer();
		// This reads backwards until it reaches '<'. For "<c:out va" with the cursor at the end,
		// it returns "c:out va".
		for (char c = reader.readBackward(); c != '<'; c = reader.readBackward()) {
			if (c == '\uffff' || c == '>')
				return null;
			tag.insert(0, c);
		}
		return tag.toString();
	}

	/** The index of the first blank in the text, or -1. */
	static int blankIn(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.isWhitespace(text.charAt(i)))
				return i;
		}
		return -1;
	}

	/** The word the text ends with, after its last blank. */
	static String lastWord(String text) {
		int i = text.length();
		// For example, "c:out va" gives "va", and text ending in a blank gives "".
		while (i > 0 && !Character.isWhitespace(text.charAt(i - 1)))
			i--;
		return text.substring(i);
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		String tag = tagBefore(viewer.getDocument(), offset);
		// null means no proposals when the cursor is outside a tag or the editor is not showing a
		// workspace file.
		if (tag == null || !(editor.getEditorInput() instanceof IFileEditorInput))
			return null;
		TagLibrary library = new TagLibrary(viewer, ((IFileEditorInput) editor.getEditorInput()).getFile(), offset);
		String[] prefixes = library.getTagPrefixes();
		List proposals = new ArrayList();
		int blank = blankIn(tag);
		int colon = tag.indexOf(':');
		// Attribute mode: for "c:out va", blank is 5 and the tag name is "c:out". A "value"
		// attribute becomes value="", which replaces "va", and a cursor offset of the name length
		// plus 2 leaves the caret between the quotes.
		if (blank >= 0) {
			String word = lastWord(tag);
			// Attributes are looked up only when a colon follows at least one character; otherwise
			// no attributes are offered.
			TagAttributeInfo[] attributes = colon > 0 ? library.getTagAtributes(tag.substring(0, blank)) : null;
			for (int i = 0; attributes != null && i < attributes.length; i++) {
				String name = attributes[i].getName();
				if (name.startsWith(word))
					proposals.add(new CompletionProposal(name + "=\"\"", offset - word.length(), word.length(), name.length() + 2, null, name, null, null));
			}
		} else if (colon < 0) {
			// Prefix mode, with neither a blank nor a colon: typing "c" with prefix "c" inserts
			// "c:" and leaves the caret after the colon.
			for (int i = 0; i < prefixes.length; i++) {
				if (prefixes[i].startsWith(tag))
					proposals.add(new CompletionProposal(prefixes[i] + ":", offset - tag.length(), tag.length(), prefixes[i].length() + 1));
			}
		} else if (Arrays.asList(prefixes).contains(tag.substring(0, colon))) {
			// Tag mode: proposals come only for a prefix that the page declares.
			proposals.addAll(library.getCompletionProposalsForPrefix(tag.substring(0, colon), tag, offset));
		}
		// When nothing matches, an empty array is returned, unlike the null returned above for no
		// tag.
		return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return autoActivationCharacters;
	}

	public void setCompletionProposalAutoActivationCharacters(char[] autoActivationCharacters) {
		this.autoActivationCharacters = autoActivationCharacters;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}
}
