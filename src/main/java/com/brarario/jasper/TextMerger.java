package com.brarario.jasper;

import org.apache.jasper.compiler.Node;

/**
 * Runs of adjacent template text count as one text: the first node of a run stands for the run.
 */
public class TextMerger {

  /**
   * Whether n is template text that directly follows template text in its parent's body.
   */
  public static boolean isMergedTemplateTextNode(Node n) {
    if (!(n instanceof Node.TemplateText) || n.getParent() == null)
      return false;
    Node.Nodes siblings = n.getParent().getBody();
    for (int i = 1; i < siblings.size(); i++) {
      if (siblings.getNode(i) == n)
        return siblings.getNode(i - 1) instanceof Node.TemplateText;
    }
    return false;
  }
}
