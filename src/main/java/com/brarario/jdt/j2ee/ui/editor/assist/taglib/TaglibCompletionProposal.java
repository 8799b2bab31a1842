/*
 * Represents one Eclipse completion proposal for a custom tag, holding the tag's TagInfo, the
 * typed fragment (the hint) and the document offset to insert at. getReplacementString builds the
 * tag text once, with an empty value for each required attribute and either a self-closing end or
 * a matching end tag. It cuts the hint's length from the front of that text and records where the
 * caret should land, caching both results in fields. apply inserts the text at the offset, and
 * getSelection, through getCursorPosition, puts the caret at that offset plus the recorded
 * position. getDisplayString and getAdditionalProposalInfo describe the tag in the popup, the
 * latter as HTML.
 */
package com.brarario.jdt.j2ee.ui.editor.assist.taglib;

import java.util.ArrayList;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagInfo;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class TaglibCompletionProposal implements ICompletionProposal {

  private TagInfo fTagInfo = null;

  private int fReplacementOffset = 0;

  private String fHint = null;

  /**
   * Caret position relative to fReplacementOffset; it is valid only after getReplacementString has
   * run.
   */
  private int fCursorPosition = 0;

  /**
   * Cached insertion text; null until it is first built.
   */
  private String fReplacementString = null;

  public TaglibCompletionProposal(TagInfo tagInfo, String hint, int offset) {
    fTagInfo = tagInfo;
    fReplacementOffset = offset;
    fHint = hint;
  }

  /**
   * @see ICompletionProposal#apply(IDocument)
   */
  public void apply(IDocument document) {
    try {
      // With a replaced length of 0, the text is inserted at fReplacementOffset and nothing typed
      // is overwritten, which is why the hint's characters are cut from the text instead.
      document.replace(
        fReplacementOffset,
        getReplacementLength(),
        getReplacementString());
    } catch (BadLocationException x) {
      // ignore
    }
  }

  private int getReplacementLength() {
    return 0;
  }

  /**
   * Builds the tag text to insert and computes where the cursor goes:
   * inside the first required attribute's value, or into the tag body.
   */
  private String getReplacementString() {
    if (fReplacementString == null) {
      int hintTaglength = (fHint != null) ? fHint.length() : 0;
      String prefix = fTagInfo.getTagLibrary().getPrefixString();
      String entireTagName = prefix + ":" + fTagInfo.getTagName();
      StringBuffer buff = new StringBuffer(entireTagName);
      // A body content of "EMPTY", in any letter case, gives a self-closing tag; any other value,
      // null included, gives an open tag and a close tag.
      if ("EMPTY".equalsIgnoreCase(fTagInfo.getBodyContent())) {
        String[] requiredAtrInfos = getRequiredAttributes();
        // cursorReversePos counts characters from the end of the text back to the caret. It starts
        // with the first attribute's closing quote and trailing space (2) and adds the name plus
        // the equals sign, two quotes and a space (length + 4) for each later attribute. For c:out
        // with required ["value"], the text is "c:out value=\"\" />" of length 17, reverse 2 + 2 =
        // 4, and the caret lands at 13, between the quotes.
        int cursorReversePos = 0;
        buff.append(" ");
        for (int i = 0; i < requiredAtrInfos.length; i++) {
          if (i == 0) {
            cursorReversePos += 2;
          } else {
            cursorReversePos += requiredAtrInfos[i].length() + 4;
          }
          buff.append(requiredAtrInfos[i]);
          buff.append("=\"\" ");
        }
        buff.append("/>");
        // Adds 2 for "/>". With no required attribute the count is just 2, so "x:t />" puts the
        // caret at 4, just before "/>".
        cursorReversePos += 2;
        // Counting from the end keeps the caret correct after the front is cut: hint "c:o" leaves
        // "ut value=\"\" />", length 14, caret 10, still between the quotes.
        if (fHint != null)
          buff.delete(0, hintTaglength);
        fCursorPosition = buff.length() - cursorReversePos;

      } else {
        String[] requiredAtrInfos = getRequiredAttributes();
        int cursorReversePos = 0;
        buff.append(" ");
        for (int i = 0; i < requiredAtrInfos.length; i++) {
          if (i == 0) {
            cursorReversePos += 2;
          } else {
            cursorReversePos += requiredAtrInfos[i].length() + 4;
          }
          buff.append(requiredAtrInfos[i]);
          buff.append("=\"\" ");
        }
        buff.append("></");
        buff.append(entireTagName);
        buff.append(">");
        cursorReversePos += entireTagName.length();
        // With attributes, 4 covers "></" and the final ">", and the first attribute's 2 reaches
        // back inside its quotes. Without attributes, 3 covers only "</" and the final ">", so the
        // caret stops just after the opening tag: "x:t ></x:t>" has length 11 and caret 5, in the
        // body.
        if (requiredAtrInfos.length > 0) {
          cursorReversePos += 4;
        } else {
          cursorReversePos += 3;
        }
        if (fHint != null)
          buff.delete(0, hintTaglength);
        fCursorPosition = buff.length() - cursorReversePos;
      }
      fReplacementString = buff.toString();
    }
    return fReplacementString;
  }

  /**
   * Names of the attributes marked required, in the order getAttributes returns them.
   */
  private String[] getRequiredAttributes() {
    TagAttributeInfo[] allattrs = fTagInfo.getAttributes();
    ArrayList reqattrsList = new ArrayList();
    for (int i = 0; i < allattrs.length; i++) {
      if (allattrs[i].isRequired()) {
        reqattrsList.add(allattrs[i].getName());
      }
    }
    return (String[])reqattrsList.toArray(new String[reqattrsList.size()]);
  }

  private int getCursorPosition() {
    // fCursorPosition is set only as a side effect of building the string, so the string is built
    // here first if that has not happened yet.
    if (fReplacementString == null) {
      getReplacementString();
    }
    return fCursorPosition;
  }

  /**
   * @see ICompletionProposal#getSelection(IDocument)
   */
  public Point getSelection(IDocument document) {
    // Zero-length selection: the caret goes inside the first required attribute's quotes or, for a
    // body tag with none, between the two tags.
    return new Point(fReplacementOffset + getCursorPosition(), 0);
  }

  /**
   * @see ICompletionProposal#getContextInformation()
   */
  public IContextInformation getContextInformation() {
    return null;
  }

  /**
   * @see ICompletionProposal#getImage()
   */
  public Image getImage() {
    return null;
  }

  /**
   * @see ICompletionProposal#getDisplayString()
   */
  public String getDisplayString() {
    // Shown as "<prefix:tag>", for example "<c:out>".
    StringBuffer buff = new StringBuffer("<");
    buff.append(fTagInfo.getTagLibrary().getPrefixString());
    buff.append(":");
    buff.append(fTagInfo.getTagName());
    buff.append(">");
    return buff.toString();
  }

  /**
   * @see ICompletionProposal#getAdditionalProposalInfo()
   */
  public String getAdditionalProposalInfo() {
    StringBuffer buff = new StringBuffer();
    if (fTagInfo.getDisplayName() != null) {
      buff.append("<b>");
      buff.append(fTagInfo.getDisplayName());
      buff.append("</b>");
    }
    if (fTagInfo.getInfoString() != null) {
      buff.append("<p>");
      buff.append(fTagInfo.getInfoString());
      buff.append("</p>");
    }
    TagAttributeInfo[] attrInfos = fTagInfo.getAttributes();
    // The Attributes heading is always added. The list is added only when the tag has attributes,
    // with required ones in bold and marked "(required)".
    buff.append("<br><b>Attributes: </b>");
    if (attrInfos.length > 0)
      buff.append("<ul>");
    for (int i = 0; i < attrInfos.length; i++) {
      buff.append("<li>");
      if (attrInfos[i].isRequired())
        buff.append("<b>");
      buff.append(attrInfos[i].getName());
      if (attrInfos[i].isRequired())
        buff.append(" (required) </b>");
      buff.append("</li>");
    }
    if (attrInfos.length > 0)
      buff.append("</ul>");
    return buff.toString();
  }

}
