package com.brarario.jdt.j2ee.ui.editor.partitioner;

import com.brarario.jasper.TextMerger;

import org.apache.jasper.compiler.Node;

/**
 * 
 * Simple visitor on jasper internal parse tree. This class helps in enabling to map 
 * parse tree nodes to resolved content types.
 * 
 */
public class JspParseTree2PartitionMapper extends Node.Visitor {

  /**
   * Path of the file being edited; nodes whose start mark names another file are skipped.
   */
  private String src;

  private Node previous = null;

  public JspParseTree2PartitionMapper(String src) {
    this.src = src;
  }

  public void doVisit(Node currentNode) {
    //make sure the root node don't have any start node
    if(currentNode.getStart()==null) return;
    //if current node belongs to the merged template text node - not interested
    if(TextMerger.isMergedTemplateTextNode(currentNode)) return;
    
    //make sure current node belong to the same source file
    if(!currentNode.getStart().getFile().equals(src)) return;
    
    
    int curnode_begin = currentNode.getStart().getCursor();
    
    int length = 0;

    if (currentNode.getText() != null)
      length = currentNode.getText().length();

    // For scripting, EL and comment nodes, the start cursor is taken to follow the opening delimiter. Begin
    // moves back by its length (3 for <%= and <%!, 2 for <% and ${, 4 for <%--) and end moves forward by the
    // closer's (2 for %>, 1 for }, 4 for --%>). For example, "<%= x %>" at 10 has cursor 13 and text of length
    // 3, giving 10 to 18.
    if (currentNode instanceof Node.TemplateText) {
      currentNode.setBeginOffset(curnode_begin);
      currentNode.setEndOffset(curnode_begin+length);
    } else if (currentNode instanceof Node.Expression) {
      currentNode.setBeginOffset(curnode_begin - 3);
      currentNode.setEndOffset(curnode_begin + length+2);
    } else if (currentNode instanceof Node.Scriptlet) {
      currentNode.setBeginOffset(curnode_begin - 2);
      currentNode.setEndOffset(curnode_begin + length+2);
    } else if (currentNode instanceof Node.Declaration) {
      currentNode.setBeginOffset(curnode_begin - 3);
      currentNode.setEndOffset(curnode_begin + length+2);
    } else if (currentNode instanceof Node.PageDirective) {
      currentNode.setBeginOffset(curnode_begin);
      currentNode.setEndOffset(curnode_begin + length);
    } else if (currentNode instanceof Node.IncludeDirective) {
      currentNode.setBeginOffset(curnode_begin);
      currentNode.setEndOffset(curnode_begin + length);
    } else if (currentNode instanceof Node.ELExpression) {
      currentNode.setBeginOffset(curnode_begin - 2);
      currentNode.setEndOffset(curnode_begin + length+1);
    } else if (currentNode instanceof Node.Comment) {
      currentNode.setBeginOffset(curnode_begin - 4);
      currentNode.setEndOffset(curnode_begin + length+4);
    } else {
      currentNode.setBeginOffset(curnode_begin);
      currentNode.setEndOffset(curnode_begin + length);
    }

    //fix for the previous node
    if ((previous != null)
      && (previous.getEndOffset() != currentNode.getBeginOffset())) {
      previous.setEndOffset(currentNode.getBeginOffset());
    }

    // A root breaks the chain, so the node after it never adjusts a node from before it.
    if (currentNode instanceof Node.Root) {
      /* special case: invalidate 'previous' when we reach the root node */
      previous = null;
    } else {
      previous = currentNode;
    }
    
  }

}
