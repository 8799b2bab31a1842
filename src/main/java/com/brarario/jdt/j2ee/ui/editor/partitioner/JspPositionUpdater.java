package com.brarario.jdt.j2ee.ui.editor.partitioner;

import org.eclipse.jface.text.DefaultPositionUpdater;

/**
 * A DefaultPositionUpdater that, with shift mode off, lets text inserted at the start of a
 * partition extend that partition instead of moving it.
 */
public class JspPositionUpdater extends DefaultPositionUpdater {

  private boolean shiftMode = true;

  public JspPositionUpdater(String category) {
    super(category);
  }

  public void enableShiftMode(boolean enable) {
    shiftMode = enable;
  }

  protected void adaptToInsert() {
    if (!shiftMode && fLength <= 0 && fPosition.offset == fOffset)
      fPosition.length += fReplaceLength;
    else
      super.adaptToInsert();
  }
}
