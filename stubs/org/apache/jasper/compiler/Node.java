/*
 * Stand-in for Apache Jasper's org.apache.jasper.compiler.Node (the JSP parse tree), written from this
 * plug-in's callers: the JSP partition scanner and mapper, code assist and the JSP translator. The
 * nested classes' binary names are the partition content types of JspPartitionScanner; EndTag (a
 * closing </jsp:x> or </prefix:x>) and the begin/end offsets are this plug-in's own additions.
 *
 * As the plug-in's JspNonXmlParser builds them: template text starts at its first character; comments,
 * declarations, expressions, scriptlets and EL start after their opening delimiter and hold the text
 * between the delimiters; directives, actions, custom tags and end tags start at '<', hold the whole
 * tag as text, and carry their name ("page", "jsp:useBean", "c:out") and attributes.
 */
package org.apache.jasper.compiler;

import java.util.Map;

import org.apache.jasper.JasperException;

public abstract class Node {

	protected String text;
	protected Mark start;
	protected Node parent;
	protected Nodes body;
	private String qName;
	private Map attrs;
	private int beginOffset;
	private int endOffset;

	public Node(String text, Mark start, Node parent) {
		this.text = text;
		this.start = start;
		this.parent = parent;
		if (parent != null) {
			if (parent.body == null)
				parent.body = new Nodes();
			parent.body.add(this);
		}
	}

	public String getText() {
		return text;
	}

	public Mark getStart() {
		return start;
	}

	public Node getParent() {
		return parent;
	}

	public Nodes getBody() {
		return body;
	}

	/** Sets the element name and its attributes (name to value, in source order). */
	public void setTag(String qName, Map attrs) {
		this.qName = qName;
		this.attrs = attrs;
	}

	public String getQName() {
		return qName;
	}

	public Map getAttributes() {
		return attrs;
	}

	public String getAttributeValue(String name) {
		return attrs == null ? null : (String) attrs.get(name);
	}

	public int getBeginOffset() {
		return beginOffset;
	}

	public void setBeginOffset(int beginOffset) {
		this.beginOffset = beginOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	public void accept(Visitor v) throws JasperException {
		v.visit(this);
	}

	/** A list of sibling nodes; a page's list knows its Root. */
	public static class Nodes {
		private java.util.List list = new java.util.ArrayList();
		private Root root;

		public Nodes() {
		}

		public Nodes(Root root) {
			this.root = root;
			add(root);
		}

		public void add(Node n) {
			list.add(n);
		}

		public int size() {
			return list.size();
		}

		public Node getNode(int index) {
			return (Node) list.get(index);
		}

		public Root getRoot() {
			return root;
		}

		public void visit(Visitor v) throws JasperException {
			for (int i = 0; i < list.size(); i++)
				getNode(i).accept(v);
		}
	}

	/** Visits a node, then its body; subclasses override doVisit. */
	public static class Visitor {
		protected void doVisit(Node n) throws JasperException {
		}

		public void visit(Node n) throws JasperException {
			doVisit(n);
			if (n.getBody() != null)
				n.getBody().visit(this);
		}
	}

	/** The root of a page; only standard syntax is parsed, so isXmlSyntax is not kept. */
	public static class Root extends Node {
		public Root(Mark start, Node parent, boolean isXmlSyntax) {
			super(null, start, parent);
		}
	}

	public static class TemplateText extends Node {
		public TemplateText(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class Comment extends Node {
		public Comment(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class Declaration extends Node {
		public Declaration(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class Expression extends Node {
		public Expression(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class Scriptlet extends Node {
		public Scriptlet(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class ELExpression extends Node {
		public ELExpression(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class PageDirective extends Node {
		public PageDirective(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class IncludeDirective extends Node {
		public IncludeDirective(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class TaglibDirective extends Node {
		public TaglibDirective(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class TagDirective extends Node {
		public TagDirective(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class AttributeDirective extends Node {
		public AttributeDirective(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class VariableDirective extends Node {
		public VariableDirective(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class UseBean extends Node {
		public UseBean(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class SetProperty extends Node {
		public SetProperty(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class GetProperty extends Node {
		public GetProperty(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class IncludeAction extends Node {
		public IncludeAction(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class ForwardAction extends Node {
		public ForwardAction(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class ParamAction extends Node {
		public ParamAction(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class ParamsAction extends Node {
		public ParamsAction(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class FallBackAction extends Node {
		public FallBackAction(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class PlugIn extends Node {
		public PlugIn(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class InvokeAction extends Node {
		public InvokeAction(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class DoBodyAction extends Node {
		public DoBodyAction(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class NamedAttribute extends Node {
		public NamedAttribute(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class JspBody extends Node {
		public JspBody(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class JspElement extends Node {
		public JspElement(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class JspText extends Node {
		public JspText(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class JspRoot extends Node {
		public JspRoot(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class UninterpretedTag extends Node {
		public UninterpretedTag(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class CustomTag extends Node {
		public CustomTag(String text, Mark start, Node parent) { super(text, start, parent); }
	}

	public static class EndTag extends Node {
		public EndTag(String text, Mark start, Node parent) { super(text, start, parent); }
	}
}
