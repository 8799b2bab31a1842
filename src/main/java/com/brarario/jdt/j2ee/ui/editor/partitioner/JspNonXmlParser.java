/*
 * Builds the Jasper node for one JSP element at a shared JspReader's cursor by trying the element
 * openers in a fixed order and reading up to that element's terminator. Each call to parse creates
 * a fresh root and advances the reader. For comments, declarations, expressions, scriptlets and EL
 * the node's mark is taken after the opener; for directives, tags and template text it is taken at
 * the opener. Attribute maps keep source order.
 */
package com.brarario.jdt.j2ee.ui.editor.partitioner;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.jasper.JasperException;
import org.apache.jasper.compiler.Mark;
import org.apache.jasper.compiler.Node;

/**
 * Parses one element of a JSP in standard syntax at the reader's cursor: template text, a JSP
 * comment, a directive, a declaration, an expression, a scriptlet, an EL expression, a jsp: action,
 * a custom tag (any other prefix:name, no TLD is read) or the end tag of those two. It leaves the
 * reader after that element. Only an element that is not closed before the end of the input gives
 * a JasperException ("file(line,col) message").
 * 
 * @see org.apache.jasper.compiler.Node for where the nodes' marks lie
 */
public class JspNonXmlParser {

  /**
   * Shared with the caller; every parse advances its cursor.
   */
  private JspReader reader;

  /**
   * Mark given to every root that parse creates.
   */
  private Mark start;

  public JspNonXmlParser(JspReader reader, Mark start) {
    this.reader = reader;
    this.start = start;
  }

  /**
   * @return a root whose body holds the one element parsed
   */
  public Node.Root parse() throws JasperException {
    Node.Root root = new Node.Root(start, null, false);
    // m is the element's start, used as the mark of directives, tags and template text and in
    // every error message.
    Mark m = reader.mark();
    int from = reader.getCursor();
    // Longer openers are tested first: matches consumes on success and '<%' is a prefix of '<%--',
    // '<%@', '<%!' and '<%=', so testing it earlier would turn those into scriptlets.
    if (reader.matches("<%--")) {
      // Taken after the opener, so the node starts at its first content character.
      Mark in = reader.mark();
      new Node.Comment(until("--%>", m, "<%--"), in, root);
    } else if (reader.matches("<%@")) {
      reader.skipSpaces();
      String name = reader.parseName();
      Map attrs = parseAttributes(m, true);
      // The node text runs from '<%@' to just after '%>'.
      String text = reader.getText(from, reader.getCursor());
      Node n;
      // Any directive name other than the five tested, page included, becomes a PageDirective.
      if (name.equals("include"))
        n = new Node.IncludeDirective(text, m, root);
      else if (name.equals("taglib"))
        n = new Node.TaglibDirective(text, m, root);
      else if (name.equals("tag"))
        n = new Node.TagDirective(text, m, root);
      else if (name.equals("attribute"))
        n = new Node.AttributeDirective(text, m, root);
      else if (name.equals("variable"))
        n = new Node.VariableDirective(text, m, root);
      else
        n = new Node.PageDirective(text, m, root);
      n.setTag(name, attrs);
    } else if (reader.matches("<%!")) {
      Mark in = reader.mark();
      new Node.Declaration(until("%>", m, "<%!"), in, root);
    } else if (reader.matches("<%=")) {
      Mark in = reader.mark();
      new Node.Expression(until("%>", m, "<%="), in, root);
    } else if (reader.matches("<%")) {
      Mark in = reader.mark();
      new Node.Scriptlet(until("%>", m, "<%"), in, root);
    } else if (reader.matches("${")) {
      // parseEL leaves the reader after the closing '}'.
      Mark in = reader.mark();
      new Node.ELExpression(parseEL(m), in, root);
    } else if (atTag()) {
      parseTag(m, root);
    } else {
      // The do-while takes at least one character before checking, so parse always moves the
      // reader forward.
      do {
        // A backslash before '$' is consumed with it, so '\${' stays in the text instead of ending
        // it at an EL opener.
        if (reader.peekChar() == '\\' && reader.peekChar(1) == '$')
          reader.nextChar();
        reader.nextChar();
      } while (reader.hasMoreInput() && !reader.lookingAt("<%") && !reader.lookingAt("${") && !atTag());
      new Node.TemplateText(reader.getText(from, reader.getCursor()), m, root);
    }
    return root;
  }

  private JasperException error(Mark m, String msg) {
    return new JasperException(m + " " + msg);
  }

  /** The text up to limit; the cursor moves past limit. */
  private String until(String limit, Mark m, String open) throws JasperException {
    // Returns the text from the cursor to the start of limit; with '<%!' read and 'int i; %>'
    // ahead, until("%>", ...) gives 'int i; ' and leaves the reader after '%>'.
    int from = reader.getCursor();
    int i = reader.skipUntil(limit);
    // When limit is missing, skipUntil has already moved the reader to the end.
    if (i < 0)
      throw error(m, "Unterminated " + open + " tag");
    return reader.getText(from, i);
  }

  private String parseEL(Mark m) throws JasperException {
    int from = reader.getCursor();
    // Quoted strings are skipped whole, so a '}' inside them does not end the expression:
    // '${a['}']}' gives a['}'].
    for (int c = reader.nextChar(); c != '}'; c = reader.nextChar()) {
      if (c == '"' || c == '\'')
        skipQuoted(c, m);
      // nextChar gives -1 at the end, and this check turns that into an error.
      if (c == -1)
        throw error(m, "Unterminated ${ expression");
    }
    // cursor - 1 leaves out the closing '}'.
    return reader.getText(from, reader.getCursor() - 1);
  }

  /** Skips past the closing quote; a backslash escapes the next character. */
  private void skipQuoted(int quote, Mark m) throws JasperException {
    for (int c = reader.nextChar(); c != quote; c = reader.nextChar()) {
      // The escaped character is consumed unchecked, even a quote.
      if (c == '\\')
        reader.nextChar();
      else if (c == -1)
        throw error(m, "Unterminated quoted value");
    }
  }

  /** Whether "<prefix:name" or "</prefix:name" is at the cursor. */
  private boolean atTag() {
    if (reader.peekChar() != '<')
      return false;
    // Offset 2 steps over the '/' of an end tag.
    int i = reader.peekChar(1) == '/' ? 2 : 1;
    if (!isNameStart(reader.peekChar(i)))
      return false;
    while (isNameStart(reader.peekChar(i)) || Character.isDigit((char) reader.peekChar(i))
        || reader.peekChar(i) == '-' || reader.peekChar(i) == '.')
      i++;
    // Needs a name, a ':' and then a letter or '_': '<c:out' and '</jsp:include' qualify, '<div'
    // and '<a:1' do not.
    return reader.peekChar(i) == ':' && isNameStart(reader.peekChar(i + 1));
  }

  private static boolean isNameStart(int c) {
    // c >= 0 rejects the -1 that peekChar gives past the end.
    return c >= 0 && (Character.isLetter((char) c) || c == '_');
  }

  private void parseTag(Mark m, Node.Root root) throws JasperException {
    int from = reader.getCursor();
    // Consumes the '<'; atTag has already checked the shape, so prefix and local name are both
    // non-empty.
    reader.nextChar();
    boolean endTag = reader.matches("/");
    String prefix = reader.parseName();
    reader.matches(":");
    String qName = prefix + ":" + reader.parseName();
    Map attrs = null;
    if (endTag) {
      // An end tag's content up to '>' is skipped unchecked, and its attribute map stays null.
      if (reader.skipUntil(">") < 0)
        throw error(m, "Unterminated </" + qName + " tag");
    } else {
      attrs = parseAttributes(m, false);
    }
    String text = reader.getText(from, reader.getCursor());
    Node n;
    if (endTag)
      n = new Node.EndTag(text, m, root);
    else if (prefix.equals("jsp"))
      n = createAction(qName.substring(4), text, m, root);
    else
      n = new Node.CustomTag(text, m, root);
    n.setTag(qName, attrs);
  }

  private Node createAction(String name, String text, Mark m, Node parent) throws JasperException {
    if (name.equals("useBean")) return new Node.UseBean(text, m, parent);
    if (name.equals("setProperty")) return new Node.SetProperty(text, m, parent);
    if (name.equals("getProperty")) return new Node.GetProperty(text, m, parent);
    if (name.equals("include")) return new Node.IncludeAction(text, m, parent);
    if (name.equals("forward")) return new Node.ForwardAction(text, m, parent);
    if (name.equals("param")) return new Node.ParamAction(text, m, parent);
    if (name.equals("params")) return new Node.ParamsAction(text, m, parent);
    if (name.equals("fallback")) return new Node.FallBackAction(text, m, parent);
    if (name.equals("plugin")) return new Node.PlugIn(text, m, parent);
    if (name.equals("invoke")) return new Node.InvokeAction(text, m, parent);
    if (name.equals("doBody")) return new Node.DoBodyAction(text, m, parent);
    if (name.equals("attribute")) return new Node.NamedAttribute(text, m, parent);
    if (name.equals("body")) return new Node.JspBody(text, m, parent);
    if (name.equals("element")) return new Node.JspElement(text, m, parent);
    if (name.equals("text")) return new Node.JspText(text, m, parent);
    if (name.equals("root")) return new Node.JspRoot(text, m, parent);
    // True when the start tag ended with '/>'.
    boolean empty = text.endsWith("/>");
    // <jsp:scriptlet>code</jsp:scriptlet> and the like are one element, started after the start tag
    if (name.equals("declaration") || name.equals("expression") || name.equals("scriptlet")) {
      Mark in = reader.mark();
      String code = empty ? "" : until("</jsp:" + name + ">", m, "<jsp:" + name + ">");
      if (name.equals("declaration")) return new Node.Declaration(code, in, parent);
      if (name.equals("expression")) return new Node.Expression(code, in, parent);
      return new Node.Scriptlet(code, in, parent);
    }
    // Any other jsp: name is kept as an uninterpreted tag.
    return new Node.UninterpretedTag(text, m, parent);
  }

  /**
   * Reads name="value" pairs up to "%>" (directives) or "/>" or ">" (tags). Values in quotes may
   * hold "<%= %>"; anything that is not an attribute is skipped.
   */
  private Map parseAttributes(Mark m, boolean directive) throws JasperException {
    // LinkedHashMap keeps attributes in source order; a repeated name keeps its first position but
    // the last value.
    Map attrs = new LinkedHashMap();
    while (true) {
      reader.skipSpaces();
      // Input ending before the terminator is an error.
      if (!reader.hasMoreInput())
        throw error(m, directive ? "Unterminated <%@ tag" : "Unterminated tag");
      // A directive ends only at '%>', a tag at '/>' or '>'; the terminator is consumed.
      if (directive ? reader.matches("%>") : reader.matches("/>") || reader.matches(">"))
        return attrs;
      String name = reader.parseName();
      // A prefixed name such as xmlns:c is joined into one key.
      if (reader.peekChar() == ':') {
        reader.nextChar();
        name = name + ":" + reader.parseName();
      }
      // A character that starts no name is skipped one at a time, so stray input cannot stall the
      // loop.
      if (name.length() == 0) {
        reader.nextChar();
        continue;
      }
      reader.skipSpaces();
      // An attribute without '=' gets the empty string.
      String value = "";
      if (reader.matches("=")) {
        reader.skipSpaces();
        int q = reader.peekChar();
        int from = reader.getCursor();
        if (q == '"' || q == '\'') {
          reader.nextChar();
          // from moves past the opening quote, and the value stops before the closing one.
          from++;
          // A value starting with '<%=' is skipped to '%>' first, so quotes inside the expression
          // do not end it: attr="<%= "x" %>" gives <%= "x" %>.
          if (reader.lookingAt("<%="))
            until("%>", m, "<%=");
          skipQuoted(q, m);
          value = reader.getText(from, reader.getCursor() - 1);
        } else {
          // An unquoted value runs to whitespace or a terminator.
          while (reader.hasMoreInput() && !Character.isWhitespace((char) reader.peekChar())
              && !reader.lookingAt(">") && !reader.lookingAt("/>") && !reader.lookingAt("%>"))
            reader.nextChar();
          value = reader.getText(from, reader.getCursor());
        }
      }
      attrs.put(name, value);
    }
  }
}
