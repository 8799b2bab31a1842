/*
 * Colours comment partitions with xml_ keys; text that no rule matches also gets the comment
 * colour, and '<!--' is tried before '<!' so a comment is not taken as a declaration.
 */
package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.MultiLineRule;

/**
 * Colours XML comments, and declarations and processing instructions (<!...>, <?...?>).
 */
public class HTMLCommentScanner extends ColoringScanner {

	public HTMLCommentScanner(ColorManager cManager) {
		super(cManager, "xml_background");
		setDefaultReturnToken(token("xml_comment"));
		setRules(new IRule[] {
				new MultiLineRule("<!--", "-->", token("xml_comment")),
				new MultiLineRule("<?", "?>", token("xml_processing")),
				new MultiLineRule("<!", ">", token("xml_processing")) });
	}
}
