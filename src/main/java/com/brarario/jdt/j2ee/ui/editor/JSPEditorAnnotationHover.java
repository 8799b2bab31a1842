/*
 * Collects the text of every live marker annotation whose position starts on the hovered ruler
 * line. The messages are joined one per line.
 */
package com.brarario.jdt.j2ee.ui.editor;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Shows the messages of the markers (the JSP's problems among them) on a ruler line, one per line.
 */
public class JSPEditorAnnotationHover implements IAnnotationHover {

	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		IAnnotationModel model = sourceViewer.getAnnotationModel();
		IDocument document = sourceViewer.getDocument();
		if (model == null || document == null)
			return null;
		StringBuffer messages = new StringBuffer();
		for (Iterator i = model.getAnnotationIterator(); i.hasNext();) {
			Annotation annotation = (Annotation) i.next();
			Position position = model.getPosition(annotation);
			try {
				// An annotation is skipped if it has no position, is marked deleted or is not a
				// MarkerAnnotation. Only its start offset is matched, so a marker that begins on
				// an earlier line and spans into this one is not listed.
				if (position == null || annotation.isMarkedDeleted() || !(annotation instanceof MarkerAnnotation)
					|| document.getLineOfOffset(position.getOffset()) != lineNumber)
					continue;
			} catch (BadLocationException e) {
				continue;
			}
			if (messages.length() > 0)
				messages.append('\n');
			messages.append(annotation.getText());
		}
		// Returning null tells the ruler there is nothing to show.
		return messages.length() == 0 ? null : messages.toString();
	}
}
