/*
 * Offers HTML completions at a JSP cursor by looking at the text typed after the last '<'.
 * Directives, scriptlets, jsp: actions and prefixed custom tags go first to their own processors;
 * otherwise one of three kinds of proposal follows. After '</' it proposes the end tag that
 * openTag finds still open in the text before. After a tag name and a blank it proposes attributes
 * from ATTRIBUTES that start with the word being typed; otherwise it proposes names from TAGS that
 * start with the typed name, after the superclass's taglib prefix proposals. Matching is by
 * lowercase prefix, so an empty prefix proposes every entry.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import com.brarario.jdt.j2ee.ui.editor.JSPEditor;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspPartitionScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Content assist in a JSP's template text: HTML tag names after '<', closing the open tag after
 * '</', attributes inside a tag. A half-typed directive, scriptlet, jsp: action or custom tag is
 * still template text, so those go to their own processors (custom tags to the superclass's).
 */
public class HTMLCompletionProcessor extends CustomTagCompletionProcessor {

	/**
	 * Lowercase names, split on single spaces, matched by prefix against the lowercased typed
	 * name.
	 */
	private static final String[] TAGS = ("a abbr acronym address applet area b base big blockquote body br button caption center "
		+ "cite code col colgroup dd del dfn div dl dt em fieldset font form frame frameset h1 h2 h3 h4 h5 h6 head hr html i "
		+ "iframe img input ins kbd label legend li link map meta noframes noscript object ol optgroup option p param pre q "
		+ "s samp script select small span strike strong style sub sup table tbody td textarea tfoot th thead title tr tt u ul var")
		.split(" ");

	/** Attributes of every tag, then of single tags. */
	private static final String[] ATTRIBUTES = ("*=id class style title|a=href name target|img=src alt width height border"
		+ "|form=action method name enctype target|input=type name value size maxlength checked|select=name size multiple"
		+ "|option=value selected|textarea=name rows cols|table=border cellpadding cellspacing width|td=colspan rowspan align valign"
		+ "|th=colspan rowspan align valign|link=rel href type|script=src type language|meta=name content http-equiv"
		+ "|body=bgcolor onload|frame=src name|iframe=src width height|font=face size color|div=align|p=align").split("\\|");

	/** Tags that have no end tag. */
	private static final String EMPTY_TAGS = " area base br col frame hr img input link meta param ";

	/**
	 * Group 1 is '/' for an end tag, group 2 the name, group 3 '/' for a self-closed tag; the
	 * attribute part between them may hold no '<' or '>'.
	 */
	private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z][\\w:.-]*)[^<>]*?(/?)>");

	public HTMLCompletionProcessor(JSPEditor editor) {
		super(editor);
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		String tag = tagBefore(document, offset);
		// No tag is being typed at the cursor, so there are no proposals at all.
		if (tag == null)
			return null;
		// '%@' is tested before '%', since a directive also starts with '%'.
		if (tag.startsWith("%@"))
			return new JspDirectiveCompletionProcessor(JspPartitionScanner.TEMPLATETEXT).computeCompletionProposals(viewer, offset);
		if (tag.startsWith("%"))
			return new JspScriptCompletionProcessor(editor).computeCompletionProposals(viewer, offset);
		if (tag.startsWith("jsp:"))
			return new JspActionCompletionProcessor(JspPartitionScanner.TEMPLATETEXT).computeCompletionProposals(viewer, offset);
		int blank = blankIn(tag);
		String name = blank < 0 ? tag : tag.substring(0, blank);
		// A ':' after the first character marks a prefixed custom tag, which the superclass
		// completes.
		if (name.indexOf(':') > 0)
			return super.computeCompletionProposals(viewer, offset);
		List proposals = new ArrayList();
		if (name.startsWith("/")) {
			String open = null;
			try {
				// Cuts off the tag.length() + 1 characters before the cursor, so the end tag being
				// typed is not itself read by openTag; a bad range leaves open null and gives no
				// proposal.
				open = openTag(document.get(0, offset - tag.length() - 1));
			} catch (BadLocationException e) {
			}
			// Case-insensitive prefix check; for '</di' with div open, name is '/di', so 'div>'
			// replaces the two typed letters and the cursor lands after '>'.
			if (open != null && open.toLowerCase().startsWith(name.substring(1).toLowerCase()))
				proposals.add(new CompletionProposal(open + ">", offset - name.length() + 1, name.length() - 1, open.length() + 1));
		} else if (blank >= 0) {
			String word = lastWord(tag);
			for (int i = 0; i < ATTRIBUTES.length; i++) {
				// Splitting on '=' and ' ' puts the tag name, or '*' for all tags, first: 'a=href
				// name target' becomes [a, href, name, target].
				String[] attributes = ATTRIBUTES[i].split("[= ]");
				if (!attributes[0].equals("*") && !attributes[0].equalsIgnoreCase(name))
					continue;
				for (int j = 1; j < attributes.length; j++) {
					// Each proposal inserts name="" over the typed word with the cursor at name
					// length + 2, between the quotes; typing 'hr' in an a tag gives href="" with
					// the cursor at 6.
					if (attributes[j].startsWith(word.toLowerCase()))
						proposals.add(new CompletionProposal(attributes[j] + "=\"\"", offset - word.length(), word.length(),
							attributes[j].length() + 2, null, attributes[j], null, null));
				}
			}
		} else {
			for (int i = 0; i < TAGS.length; i++) {
				if (TAGS[i].startsWith(name.toLowerCase()))
					proposals.add(new CompletionProposal(TAGS[i], offset - name.length(), name.length(), TAGS[i].length()));
			}
			// The page's taglib prefixes start custom tags.
			ICompletionProposal[] prefixes = super.computeCompletionProposals(viewer, offset);
			// Taglib prefix proposals are placed before the HTML names.
			if (prefixes != null)
				proposals.addAll(0, Arrays.asList(prefixes));
		}
		// An empty array, not null, when nothing matched.
		return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	/** The name of the innermost tag the text leaves open, or null. */
	static String openTag(String text) {
		Stack open = new Stack();
		Matcher m = TAG.matcher(text);
		while (m.find()) {
			String name = m.group(2);
			if (m.group(1).length() == 0) {
				// Padding with spaces matches whole names only: 'b' is pushed because ' b ' is not
				// in EMPTY_TAGS, while 'br' is skipped.
				if (m.group(3).length() == 0 && EMPTY_TAGS.indexOf(" " + name.toLowerCase() + " ") < 0)
					open.push(name);
			} else if (open.contains(name)) {
				// An end tag pops every tag above its match, dropping unclosed inner tags; an end
				// tag with no match is ignored, and names compare case-sensitively. For
				// '<div><p><br></div>' nothing stays open and null is returned.
				while (!name.equals(open.pop()))
					;
			}
		}
		return open.isEmpty() ? null : (String) open.peek();
	}
}
