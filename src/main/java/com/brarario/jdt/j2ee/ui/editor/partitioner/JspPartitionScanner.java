/*
 * Supplies JSP partitions to Eclipse's partitioner by letting a parser read the document one
 * construct at a time. setRange or setPartialRange opens a JspReader over the whole document text
 * at a start offset. Each nextToken parses from the reader's cursor and takes the first node of
 * the parsed body. It reports the span from the cursor before the parse to the cursor after it,
 * with the node's class name as the content type. getParseInfo is a separate path that parses the
 * whole file through its Project and caches the result; it needs setFile and a prior setRange.
 */
package com.brarario.jdt.j2ee.ui.editor.partitioner;

import com.brarario.jasper.JspParseInfo;
import com.brarario.jdt.j2ee.core.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.jasper.JasperException;
import org.apache.jasper.compiler.Mark;
import org.apache.jasper.compiler.Node;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * This is a very simple Partition Scanner for the JspPartitioner.
 * Current strategy is that it depends on the jasper parser to parse the source file.
 * The class name of each parsed node is used as the content type of its token.
 *   
 * @see JSPPartitioner
 */
public class JspPartitionScanner implements IPartitionTokenScanner {

  /**
   * Content types are binary class names as getClass().getName() returns them, with "$" before the
   * nested class, so they equal the keys nextToken passes to getToken.
   */
  public static String TEMPLATETEXT = "org.apache.jasper.compiler.Node$TemplateText";

  public static String SCRIPTLET = "org.apache.jasper.compiler.Node$Scriptlet";

  public static String JSPCOMMENT = "org.apache.jasper.compiler.Node$Comment";

  public static String ELEXPRESSION = "org.apache.jasper.compiler.Node$ELExpression";

  /**
   * Full list of Node class names used as content types; each group array below holds a subset of
   * it.
   */
  public static String[] TOKENTYPES = new String[] {
      "org.apache.jasper.compiler.Node$AttributeDirective",
      "org.apache.jasper.compiler.Node$AttributeGenerator",
      "org.apache.jasper.compiler.Node$Comment",
      "org.apache.jasper.compiler.Node$CustomTag",
      "org.apache.jasper.compiler.Node$DoBodyAction",
      "org.apache.jasper.compiler.Node$ELExpression",
      "org.apache.jasper.compiler.Node$EndTag",
      "org.apache.jasper.compiler.Node$FallBackAction",
      "org.apache.jasper.compiler.Node$ForwardAction",
      "org.apache.jasper.compiler.Node$GetProperty",
      "org.apache.jasper.compiler.Node$IncludeAction",
      "org.apache.jasper.compiler.Node$IncludeDirective",
      "org.apache.jasper.compiler.Node$InvokeAction",
      "org.apache.jasper.compiler.Node$JspBody",
      "org.apache.jasper.compiler.Node$JspElement",
      "org.apache.jasper.compiler.Node$JspRoot",
      "org.apache.jasper.compiler.Node$JspText",
      "org.apache.jasper.compiler.Node$NamedAttribute",
      "org.apache.jasper.compiler.Node$PageDirective",
      "org.apache.jasper.compiler.Node$ParamAction",
      "org.apache.jasper.compiler.Node$ParamsAction",
      "org.apache.jasper.compiler.Node$PlugIn",
      "org.apache.jasper.compiler.Node$Declaration",
      "org.apache.jasper.compiler.Node$Expression",
      "org.apache.jasper.compiler.Node$Scriptlet",
      "org.apache.jasper.compiler.Node$SetProperty",
      "org.apache.jasper.compiler.Node$TagDirective",
      "org.apache.jasper.compiler.Node$TaglibDirective",
      "org.apache.jasper.compiler.Node$TemplateText",
      "org.apache.jasper.compiler.Node$UninterpretedTag",
      "org.apache.jasper.compiler.Node$UseBean",
      "org.apache.jasper.compiler.Node$VariableDirective" };

  public static String[] SCRIPTLETTOKENTYPES =
    new String[] {
      "org.apache.jasper.compiler.Node$Declaration",
      "org.apache.jasper.compiler.Node$Expression",
      "org.apache.jasper.compiler.Node$Scriptlet" };

  public static String[] TAGTOKENTYPES =
    new String[] { "org.apache.jasper.compiler.Node$CustomTag" };

  public static String[] DIRECTIVETOKENTYPES =
    new String[] {
      "org.apache.jasper.compiler.Node$AttributeDirective",
      "org.apache.jasper.compiler.Node$IncludeDirective",
      "org.apache.jasper.compiler.Node$PageDirective",
      "org.apache.jasper.compiler.Node$TagDirective",
      "org.apache.jasper.compiler.Node$TaglibDirective",
      "org.apache.jasper.compiler.Node$VariableDirective" };

  public static String[] ACTIONTOKENTYPES =
    new String[] {
      "org.apache.jasper.compiler.Node$DoBodyAction",
      "org.apache.jasper.compiler.Node$FallBackAction",
      "org.apache.jasper.compiler.Node$ForwardAction",
      "org.apache.jasper.compiler.Node$GetProperty",
      "org.apache.jasper.compiler.Node$IncludeAction",
      "org.apache.jasper.compiler.Node$InvokeAction",
      "org.apache.jasper.compiler.Node$NamedAttribute",
      "org.apache.jasper.compiler.Node$ParamAction",
      "org.apache.jasper.compiler.Node$ParamsAction",
      "org.apache.jasper.compiler.Node$PlugIn",
      "org.apache.jasper.compiler.Node$SetProperty",
      "org.apache.jasper.compiler.Node$UseBean",
      "org.apache.jasper.compiler.Node$JspBody",
      "org.apache.jasper.compiler.Node$JspElement",
      "org.apache.jasper.compiler.Node$JspText",
      "org.apache.jasper.compiler.Node$JspRoot",
      "org.apache.jasper.compiler.Node$UninterpretedTag",
      "org.apache.jasper.compiler.Node$EndTag" };

  /**
   * Whole-file parse result, filled lazily by getParseInfo and kept once non-null.
   */
  JspParseInfo jspParseInfo = null;

  /**
   * Reader over the full document text; its cursor marks where the next nextToken call starts
   * parsing.
   */
  JspReader jspReader;

  IFile file;

  private IDocument document;

  private int end;

  private int offset;

  private int length;

  private int position;

  /**
   * One Token per content-type string, so equal types share a single Token instance.
   */
  private Map tokens = new HashMap();

  private ArrayList nodesInQueue;

  /**
   * @see org.eclipse.jface.text.rules.IPartitionTokenScanner#nextToken()
   */
  public IToken nextToken() {
    
    // Once the reader has no input left, the scan ends.
    if(!jspReader.hasMoreInput()) return Token.EOF;
    
    // A new parser is made for each token, starting at the reader's current mark, so each call
    // continues where the previous one left the cursor.
    JspNonXmlParser jspNonXmlParser =
      new JspNonXmlParser(jspReader, jspReader.mark());

    Node.Root root = null;
    Node firstnode = null;
    // pos is the token's start, and the reader cursor after the parse is its end; a parse from
    // cursor 120 that leaves it at 135 yields offset 120 and length 15.
    int pos = jspReader.getCursor();

    try {
      root = jspNonXmlParser.parse();
      // Only the first body node is kept, and it takes the whole parsed span. An exception
      // anywhere in this block, including one caused by an empty or missing body, leads to the
      // fallback below.
      firstnode = root.getBody().getNode(0);
      firstnode.setBeginOffset(pos);
      firstnode.setEndOffset(jspReader.getCursor());
    } catch (Exception ne) {
      root = null;
    }
    if (root == null) {
      // unparsable rest: treat it as one template text block and stop reading
      Node.Root fallbackRoot = new Node.Root(new Mark("xx", 0, 0), null, false);
      // The rest of the text from pos becomes one TemplateText token; its offsets, not the marks,
      // set the token span.
      firstnode = new Node.TemplateText(jspReader.getText().substring(pos), new Mark("xx", 0, 0), fallbackRoot);
      firstnode.setBeginOffset(pos);
      firstnode.setEndOffset(jspReader.getText().length());
      // The new reader starts at the end of the text, past this block, so the part that failed is
      // not parsed again.
      jspReader = new JspReader(jspReader.getText(),firstnode.getEndOffset(), firstnode.getEndOffset());
    }

    offset = firstnode.getBeginOffset();
    length = firstnode.getEndOffset() - (firstnode.getBeginOffset());
    // The key is the runtime class name, for example "org.apache.jasper.compiler.Node$Scriptlet"
    // for a scriptlet.
    return getToken(firstnode.getClass().getName());
  }

  /**
   * Must be called before getParseInfo, which reads this file's project.
   */
  public void setFile(IFile f){
    file = f;
  }
  
  private IToken getToken(String key) {
    // A zero-length span returns EOF rather than an empty token, which ends the partitioner's
    // scan; this check runs before the key is looked at.
    if(length==0) return Token.EOF;
    if (key == null)
      return Token.UNDEFINED;
    IToken token = (IToken) tokens.get(key);
    if (token == null) {
      token = new Token(key);
      tokens.put(key, token);
    }
    return token;
  }

  /**
   * @see org.eclipse.jface.text.rules.IPartitionTokenScanner#getTokenOffset()
   */
  public int getTokenOffset() {
    return offset;
  }

  /**
   * @see org.eclipse.jface.text.rules.IPartitionTokenScanner#getTokenLength()
   */
  public int getTokenLength() {
    return length;
  }

  /**
   * @see org.eclipse.jface.text.rules.IPartitionTokenScanner#setRange(IDocument, int, int)
   */
  public void setRange(IDocument document, int offset, int length) {

    this.document = document;
    // The reader runs from offset to the end of the document text, whatever length is given.
    // length is reset so no span is reported before the first nextToken.
    jspReader = new JspReader(document.get(), offset, document.getLength());
    this.offset = offset;
    this.length = 0;

  }

  /**
   * @see org.eclipse.jface.text.rules.IPartitionTokenScanner#setPartialRange(IDocument, int, int, String, int)
   */
  public void setPartialRange(
    IDocument document,
    int offset,
    int length,
    String contentType,
    int partitionOffset) {
    if (partitionOffset > -1) {
      // When the changed range starts inside an existing partition, scanning restarts at that
      // partition's start so the construct is parsed whole. Offset 50 in a partition at 40
      // restarts at 40 with the length grown by 10. A partitionOffset of -1, or one at or after
      // offset, keeps the given range.
      int diff = offset - partitionOffset;
      if (diff > 0) {
        setRange(document, partitionOffset, length + diff);
        return;
      }
    }
    setRange(document, offset, length);

  }

  public JspParseInfo getParseInfo() {
    if (jspParseInfo == null) {
      // Needs file from setFile and document from setRange; the whole current text is parsed
      // through the file's Project.
      Project project = Project.findProject(file.getProject());
      try {
        jspParseInfo = project.parseJSP(file, document.get());
      } catch (Exception e) {
        // A failure is printed and leaves jspParseInfo null, so the caller gets null and the next
        // call tries again.
        e.printStackTrace();
      }
    }
    return jspParseInfo;
  }
  
  /**
   * Walks a parse tree and collects its non-root nodes in visit order. It sets each collected
   * node's end offset to the start cursor of the node visited after it, and leaves the last node's
   * end as it was.
   */
  static class NodeCollector extends Node.Visitor {

    Node.Root root;
    
    ArrayList nodes;
    final JspPartitionScanner scanner;
    
    
    NodeCollector(JspPartitionScanner scanner, Node.Root root){
      this.scanner = scanner;
      this.root = root;
      this.nodes = new ArrayList();
    }
    public ArrayList collect(){
      try {
        // A JasperException during the walk is printed, and the nodes gathered so far are
        // returned.
        this.root.accept(this);
      } catch (JasperException e) {
        e.printStackTrace();
      }
      return this.nodes;

    }
    /* (non-Javadoc)
     * @see org.apache.jasper.compiler.Node.Visitor#doVisit(org.apache.jasper.compiler.Node)
     */
    protected void doVisit(Node currentnode) throws JasperException {
      if(currentnode instanceof Node.Root) return;
      Node previousnode = null;
      
      if(nodes.size()>0)
        previousnode = (Node) nodes.get(nodes.size()-1);
      
      if( previousnode != null)
        previousnode.setEndOffset(currentnode.getStart().getCursor());
      nodes.add(currentnode);
    }
    
  }

}
