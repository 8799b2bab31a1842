/*
 * Parses small JSP fragments with JspNonXmlParser over a JspReader and checks each node's type,
 * start cursor, text, attributes and end offset. It then checks that unterminated elements throw
 * with a line and column, while the partitioner turns them into template text. It also checks that
 * the parse-tree mapper widens nodes to include their delimiters, and that JspPositionUpdater
 * grows or shifts a position according to its shift mode. The last test checks that partitions are
 * recomputed correctly after edits. The document helper connects a JSPPartitioner before
 * installing it, and every partitioning check uses it.
 */
package com.brarario.jdt.j2ee.ui.editor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarario.jdt.j2ee.ui.editor.JSPSourceViewerConfiguration;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JSPPartitioner;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspNonXmlParser;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspParseTree2PartitionMapper;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspPartitionScanner;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspPositionUpdater;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspReader;

import org.apache.jasper.JasperException;
import org.apache.jasper.compiler.Node;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.junit.Test;

/** The rules of the JSP parser, the partition scanner and the position updater the editor rests on. */
public class JspParserTest {

	/**
	 * Appended after each case so the element under test is followed by another; its length stays
	 * out of the expected end offsets.
	 */
	static final String TAIL = "<% %>";

	static Node parse(String source) throws JasperException {
		JspReader reader = new JspReader("/p.jsp", source, 0, source.length());
		// Only the body's first node is returned; its end offset is set from the reader's cursor
		// after parsing, and the cases expect that to equal the case's own length.
		Node node = new JspNonXmlParser(reader, reader.mark()).parse().getBody().getNode(0);
		node.setEndOffset(reader.getCursor());
		return node;
	}

	@Test
	public void eachElementKindWithItsMarkTextAndAttributes() throws Exception {
		// source, node type, start cursor, text (null: the whole source)
		String[][] cases = {
				{ "hello <b> <a:>", "TemplateText", "0", null },
				{ "\\${x} </div>", "TemplateText", "0", null },
				{ "<%-- c --%>", "Comment", "4", " c " },
				{ "<%@ include file=\"a.jsp\" %>", "IncludeDirective", "0", null },
				{ "<%! int i; %>", "Declaration", "3", " int i; " },
				{ "<%= i %>", "Expression", "3", " i " },
				{ "<% i++; %>", "Scriptlet", "2", " i++; " },
				{ "${a['}'] > 1}", "ELExpression", "2", "a['}'] > 1" },
				{ "<jsp:param name=\"n\" value=\"<%= \"v\" %>\"/>", "ParamAction", "0", null },
				{ "<jsp:body>", "JspBody", "0", null },
				{ "<jsp:scriptlet>x();</jsp:scriptlet>", "Scriptlet", "15", "x();" },
				{ "<my:tag a='1' b = \"2>\">", "CustomTag", "0", null },
				{ "</jsp:body >", "EndTag", "0", null },
				{ "</my:tag>", "EndTag", "0", null } };
		// The backslash-escaped EL case stays template text, and the quoted brace inside the EL
		// case does not end the expression.
		for (int i = 0; i < cases.length; i++) {
			String source = cases[i][0];
			Node node = parse(source + TAIL);
			assertEquals(source, "org.apache.jasper.compiler.Node$" + cases[i][1], node.getClass().getName());
			// The start cursor is where the node's text begins: 4 after "<%--", 2 after "${", 3
			// after "<%=", 15 after "<jsp:scriptlet>", and 0 for tags.
			assertEquals(source, Integer.parseInt(cases[i][2]), node.getStart().getCursor());
			assertEquals(source, cases[i][3] == null ? source : cases[i][3], node.getText());
			assertEquals(source, source.length(), node.getEndOffset());
		}
		assertEquals("a.jsp", parse("<%@ include file=\"a.jsp\" %>").getAttributeValue("file"));
		// Quotes inside the scripting expression do not end the attribute value, and a > inside
		// quotes does not end the custom tag either.
		assertEquals("<%= \"v\" %>", parse("<jsp:param name=\"n\" value=\"<%= \"v\" %>\"/>").getAttributeValue("value"));
		Node tag = parse("<my:tag a='1' b = \"2>\">");
		assertEquals("my:tag", tag.getQName());
		assertEquals("2>", tag.getAttributeValue("b"));
		// A space before > in an end tag is allowed and is not part of the name.
		assertEquals("jsp:body", parse("</jsp:body >").getQName());
	}

	@Test
	public void unterminatedElementsFailAndLeaveTheRestAsText() throws Exception {
		String[] sources = { "<%-- x", "<%@ page x", "<%! x", "<%= x", "<% x", "${x", "<c:out a=\"x", "<c:out", "</c:out",
				"<jsp:scriptlet>x" };
		for (int i = 0; i < sources.length; i++) {
			String text = "ab\ncd" + sources[i];
			try {
				new JspNonXmlParser(new JspReader("/p.jsp", text, 5, text.length()), null).parse();
				fail(sources[i]);
			} catch (JasperException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("/p.jsp(2,3) "));
			}
			Document document = document(text);
			ITypedRegion[] regions = document.computePartitioning(0, document.getLength());
			// The partitioner gives two regions: the leading "ab\ncd" and one template-text region
			// covering the whole broken element from offset 5.
			assertEquals(sources[i], 2, regions.length);
			assertEquals(JspPartitionScanner.TEMPLATETEXT, regions[1].getType());
			assertEquals(sources[i], 5, regions[1].getOffset());
			assertEquals(sources[i], sources[i].length(), regions[1].getLength());
		}
	}

	@Test
	public void mapperSpansTheDelimitersOfScriptingAndComments() throws Exception {
		String[] sources = { "<%-- c --%>", "<%= i %>", "<%! i %>", "<% i %>", "${x}", "<%@ page %>" };
		for (int i = 0; i < sources.length; i++) {
			String text = "ab" + sources[i];
			JspReader reader = new JspReader("/p.jsp", text, 2, text.length());
			Node.Nodes nodes = new JspNonXmlParser(reader, reader.mark()).parse().getBody();
			// The mapper moves each node's begin and end offsets out to the delimiters, so every
			// node spans from offset 2 to the end of the text.
			nodes.visit(new JspParseTree2PartitionMapper("/p.jsp"));
			assertEquals(sources[i], 2, nodes.getNode(0).getBeginOffset());
			assertEquals(sources[i], text.length(), nodes.getNode(0).getEndOffset());
		}
	}

	@Test
	public void partitionsFollowEditsThroughThePositionUpdater() throws Exception {
		Document document = new Document("0123456789");
		document.addPositionCategory("c");
		JspPositionUpdater updater = new JspPositionUpdater("c");
		document.addPositionUpdater(updater);
		Position position = new Position(5, 3);
		document.addPosition("c", position);
		// Position(5,3) covers offsets 5 to 7; without shift mode an insert at its start grows it
		// to length 5, and with shift mode the next insert moves it to offset 7.
		updater.enableShiftMode(false);
		document.replace(5, 0, "ab");
		assertEquals(new Position(5, 5), position);
		updater.enableShiftMode(true);
		document.replace(5, 0, "ab");
		assertEquals(new Position(7, 5), position);

		document = document("ab<%= x %>cd");
		// Inserting the 11-character comment at 1 gives "a<%-- k --%>b<%= x %>cd", and the "%>"
		// put before " x" closes the expression early as "<%=%>": the comment spans 1 to 12, "b"
		// is at 12, the expression takes 13 to 18, and " x %>cd" follows at 18.
		document.replace(1, 0, "<%-- k --%>");
		document.replace(document.get().indexOf(" x"), 0, "%>");
		ITypedRegion[] regions = document.computePartitioning(0, document.getLength());
		String[] types = { "TemplateText", "Comment", "TemplateText", "Expression", "TemplateText" };
		int[] offsets = { 0, 1, 12, 13, 18 };
		assertEquals(types.length, regions.length);
		for (int i = 0; i < types.length; i++) {
			assertEquals("org.apache.jasper.compiler.Node$" + types[i], regions[i].getType());
			assertEquals(offsets[i], regions[i].getOffset());
		}
		// The last region must reach the end of the document.
		assertEquals(document.getLength(), regions[4].getOffset() + regions[4].getLength());
	}

	static Document document(String text) {
		Document document = new Document(text);
		JSPPartitioner partitioner = new JSPPartitioner(new JspPartitionScanner(), JSPSourceViewerConfiguration.getContentTypes());
		// The partitioner is connected to the document before it is installed.
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
		return document;
	}
}
