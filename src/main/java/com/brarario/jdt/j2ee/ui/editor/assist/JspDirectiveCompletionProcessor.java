/*
 * Offers completions inside JSP directives of the form <%@ name attr=... %> by reading the
 * document backward from the cursor. getAllWords collects the blank-separated words between the
 * cursor and the "<%@" marker, nearest first. computeCompletionProposals chooses from the
 * character before the cursor: a blank asks for the directive's attributes, '@' asks for directive
 * names, and a letter asks for names or attributes starting with the typed text. Keyword lists
 * come from JspDirectiveKeywords.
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

public class JspDirectiveCompletionProcessor implements IContentAssistProcessor
{
	
	private String directiveType;

	public JspDirectiveCompletionProcessor(String directiveType)
	{
		super();
		this.directiveType = directiveType;
	}
	
	/**
	 * Works like the action variant, but words are split only on whitespace, so '<' does not stop
	 * reading. A word holding "<%@" is cut after it and ends the scan. For "<%@ page imp" with the
	 * cursor after "imp" it gives {"imp", "page"}; for "<%@ " with the cursor after the blank it
	 * gives {""}.
	 */
	private String[] getAllWords(char c, DocumentReader reader)
	{
		boolean done = false;
		char previousIdentifierChar = c;
		ArrayList allWords = new ArrayList(20);
		previousIdentifierChar = trimBlanksBackward(reader, previousIdentifierChar);
		while (!done)
		{
			Stack backwardWord = new Stack();
			while (previousIdentifierChar != '\uffff'
					&& !Character.isWhitespace(previousIdentifierChar))
			{
				backwardWord.push(new Character(previousIdentifierChar));
				previousIdentifierChar = reader.readBackward();
			}
			String word = new String();
			while (!backwardWord.empty())
				word += ((Character) backwardWord.pop()).toString();
			int jspIndex = word.indexOf("<%@");
			if (jspIndex >= 0)
			{
				word = word.substring(jspIndex + 3);
				done = true;
			}	
			allWords.add(word);
			previousIdentifierChar = trimBlanksBackward(reader, previousIdentifierChar);
			// '@' ends the scan when blanks separate it from the directive name, as in "<%@ page".
			if (previousIdentifierChar == '\uffff' ||
				previousIdentifierChar == '@')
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
		char c = reader.readBackward();
		ICompletionProposal[] proposals = null;
		String[] allwords = getAllWords(c, reader);
		// After a blank the last word is the directive name; for "<%@ " that name is empty, which
		// makes getInnerKeywordsFor return directive names.
		if (Character.isWhitespace(c))
		{
			String[] completions = JspDirectiveKeywords.getInnerKeywordsFor(allwords[allwords.length - 1]);
			proposals = new ICompletionProposal[completions.length];
			for (int j = 0; j < completions.length; j++)
				proposals[j] = new CompletionProposal(completions[j], offset, 0,
						completions[j].length());
			return proposals;
		}
		// Right after "<%@" the word there is empty, so allwords[0] has length 0 and each name is
		// inserted whole at the cursor.
		if (c == '@')
		{
			String[] completions = JspDirectiveKeywords.getTags();
			proposals = new ICompletionProposal[completions.length];
			for (int j = 0; j < completions.length; j++)
				proposals[j] = new CompletionProposal(completions[j].substring(allwords[0].length()),
						offset, 0, completions[j].length() - allwords[0].length(), null, completions[j], null, null);
			return proposals;
		}
		// The typed prefix is replaced by the whole match, so "TAG" matching "taglib" gives
		// "taglib".
		if (Character.isLetter(c))
		{
			String[] completions;
			// Two or more words mean the cursor is in an attribute of the last word's directive.
			// One word means the directive name itself, so "<%@ tag" gives "taglib" and "tag".
			if (allwords.length > 1)
				completions = JspDirectiveKeywords.getNonTagsKeywordsWithPrefix(allwords[allwords.length - 1], allwords[0]);
			else
				completions = JspDirectiveKeywords.getTagsWithPrefix(allwords[0]);
			proposals = new ICompletionProposal[completions.length];
			for (int j = 0; j < completions.length; j++)
				proposals[j] = new CompletionProposal(completions[j], offset - allwords[0].length(),
						allwords[0].length(), completions[j].length(), null, completions[j], null, null);
			return proposals;
		}
		// Other characters before the cursor leave proposals null.
		return proposals;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int offset)
	{
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters()
	{
		// No character opens assist here on its own; it must be requested.
		return null;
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
