package com.brarario.jdt.j2ee.ui.editor.partitioner;

import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;

/**
 * This is a simple JSP Document Partitioner
 */
public class JSPPartitioner extends DefaultPartitioner {

  private String fDeletedText = "";

  private boolean refreshing = false;

  /**
   * Uses a JspPositionUpdater with shift mode disabled for the managed position category.
   */
  public JSPPartitioner(IPartitionTokenScanner scanner, String[] legalContentTypes) {
    super(scanner, legalContentTypes);
    // Replaces the updater set by the superclass constructor. It tracks the first managing
    // category, with shift mode disabled.
    fPositionUpdater = new JspPositionUpdater(getManagingPositionCategories()[0]);
    ((JspPositionUpdater)fPositionUpdater).enableShiftMode(false);
  }

  /**
   * This cast holds only if the scanner passed to the constructor is a JspPartitionScanner.
   */
  public JspPartitionScanner getScanner() {
    return (JspPartitionScanner)fScanner;
  }

}
