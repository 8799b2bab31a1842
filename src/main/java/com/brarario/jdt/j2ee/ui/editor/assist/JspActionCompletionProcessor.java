/*
 * Offers completions for JSP standard actions written as <jsp:name ...> by reading the document
 * backward from the cursor. getAllWords splits the text between the cursor and the opening '<'
 * into words, nearest first. computeCompletionProposals then picks a branch from the character
 * just before the cursor: a blank asks for attributes, ':' or a bare "jsp" asks for action names,
 * and a letter asks for names or attributes matching the typed prefix. The keyword lists come from
 * JspActionKeywords.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import com.brarario.jdt.j2ee.ui.DocumentReader;

import java.util.ArrayList;
import java.util.Stack;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class JspActionCompletionProcessor implements IContentAssistProcessor
{

	private String actionType = null;

	public JspActionCompletionProcessor(String type)
	{
		this.actionType = type;
	}

	/**
	 * Returns the words before the cursor in reverse order: index 0 is the word the cursor sits in
	 * or after, and the last entry is the action name with everything up to "jsp:" cut off. c must
	 * be the character already read just before the cursor, since reader continues from there. For
	 * "<jsp:include pa" with the cursor after "pa" it gives {"pa", "include"}. At least one word,
	 * possibly empty, is always added, so callers may index the last entry.
	 */
	private String[] getAllWords(char c, DocumentReader reader)
	{
		boolean done = false;
		char previousIdentifierChar = c;
		ArrayList allWords = new ArrayList(20);
		previousIdentifierChar = trimBlanksBackward(reader,
				previousIdentifierChar);
		while (!done)
		{
			// Characters arrive last-first, so popping the stack puts them back into reading
			// order.
			Stack backwardWord = new Stack();
			// The '<' or blank that ends a word is left in previousIdentifierChar rather than
			// pushed, so the checks after the word see it.
			while (previousIdentifierChar != '<'
					&& previousIdentifierChar != '\uffff'
					&& !Character.isWhitespace(previousIdentifierChar))
			{
				backwardWord.push(new Character(previousIdentifierChar));
				previousIdentifierChar = reader.readBackward();
			}
			String word = new String();
			while (!backwardWord.empty())
				word += ((Character) backwardWord.pop()).toString();
			int jspIndex = word.indexOf("jsp:");
			if (jspIndex >= 0)
			{
				word = word.substring(jspIndex + 4);
				done = true;
			}
			allWords.add(word);
			previousIdentifierChar = trimBlanksBackward(reader,
					previousIdentifierChar);
			if (previousIdentifierChar == '<'
					|| previousIdentifierChar == '\uffff')
				done = true;
		}
		return (String[]) allWords.toArray(new String[allWords.size()]);
	}

	private char trimBlanksBackward(DocumentReader reader, char c)
	{
		while (c != '\uffff' && Character.isWhitespace(c))
			c = reader.readBackward();
		return c;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int offset)
	{
		IDocument document = viewer.getDocument();
		DocumentReader reader = new DocumentReader(document, offset);
		// This character picks the branch below and is also the first character handed to
		// getAllWords.
		char c = reader.readBackward();
		ICompletionProposal[] proposals = null;
		String[] allwords = getAllWords(c, reader);
		// After whitespace, every attribute of the action is offered; an unknown action name gets
		// none.
		if (Character.isWhitespace(c))
		{
			String[] completions = JspActionKeywords
					.getInnerKeywordsFor(allwords[allwords.length - 1]);
			proposals = new ICompletionProposal[completions.length];
			for (int j = 0; j < completions.length; j++)
				proposals[j] = new CompletionProposal(completions[j], offset, 0,
						completions[j].length());
			return proposals;
		}
		// This branch must come before the letter branch: for "<jsp" the last character 'p' is a
		// letter, but allwords is {"jsp"} and action names are wanted. For "<jsp:" allwords is
		// {""}. Names are inserted at the cursor with nothing replaced.
		if (c == ':' || (allwords.length == 1 && "jsp".equals(allwords[0])))
		{
			String[] completions = JspActionKeywords.getTags();
			proposals = new ICompletionProposal[completions.length];
			for (int j = 0; j < completions.length; j++)
				proposals[j] = new CompletionProposal(completions[j], offset, 0,
						completions[j].length(), null, completions[j], null,
						null);
			return proposals;
		}
		// Matching ignores case, so the typed prefix is replaced by the whole match: typed "INC"
		// matching "include" gives "include" with the cursor after it.
		if (Character.isLetter(c))
		{
			String[] completions;
			// Two or more words mean the cursor is in an attribute, matched against the attributes
			// of the last word, the action, so "<jsp:include pa" gives "page". One word means the
			// action name itself, so "<jsp:inc" gives {"inc"}.
			if (allwords.length > 1)
				completions = JspActionKeywords.getNonTagsKeywordsWithPrefix(
						allwords[allwords.length - 1], allwords[0]);
			else
				completions = JspActionKeywords
						.getTagsWithPrefix(allwords[0]);
			proposals = new ICompletionProposal[completions.length];
			for (int j = 0; j < completions.length; j++)
				proposals[j] = new CompletionProposal(completions[j],
						offset - allwords[0].length(), allwords[0].length(),
						completions[j].length(), null, completions[j], null, null);
			return proposals;
		}
		// Any other character before the cursor, such as a quote or '=', leaves proposals null.
		return proposals;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int offset)
	{
		return null;
	}

	/**
	 * Typing '<' or '/' opens content assist on its own.
	 */
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		return new char[]
		{ '<', '/' };
	}

	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}

	public String getErrorMessage()
	{
		return null;
	}

}
