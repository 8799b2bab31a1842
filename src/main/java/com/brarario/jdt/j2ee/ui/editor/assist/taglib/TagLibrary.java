/*
 * Answers taglib questions for JSP content assist. The constructor pulls Jasper's PageInfo once
 * from the document's JSPPartitioner and stores it in the shared pageInfo field; the query methods
 * then read the taglibs declared in it. getTagPrefixes lists their prefixes. getTagAtributes
 * resolves "prefix:tag" to that tag's attribute descriptors. getCompletionProposalsForPrefix
 * builds a TaglibCompletionProposal for each tag and tag file of one library whose qualified name
 * starts with the typed fragment. All three see only what that single parse found.
 */
package com.brarario.jdt.j2ee.ui.editor.assist.taglib;

import com.brarario.jdt.j2ee.ui.editor.partitioner.JSPPartitioner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagFileInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

import org.apache.jasper.compiler.PageInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextViewer;

public class TagLibrary {

  private ITextViewer viewer;

  private IFile file;

  /**
   * Set only by parseTagLibraries; each query method tests it for null before reading from it.
   */
  private PageInfo pageInfo;

  public TagLibrary(ITextViewer viewer, IFile file, int offset) {
    this.viewer = viewer;
    this.file = file;
    parseTagLibraries(viewer, offset, file);
  }

  /**
   * Any failure, including a partitioner that is not a JSPPartitioner, leaves pageInfo null. Then
   * getTagPrefixes returns an empty array, getTagAtributes returns null and
   * getCompletionProposalsForPrefix an empty list.
   */
  private HashMap parseTagLibraries(ITextViewer viewer, int offset, IFile file) {
    try {
      // The scanner's getParseInfo returns its cached parse once one exists, so this PageInfo can
      // describe an earlier state of the text.
      pageInfo =
        ((JSPPartitioner)viewer.getDocument().getDocumentPartitioner())
          .getScanner()
          .getParseInfo()
          .getPageInfo();
    } catch (Exception e) {
    }
    return null;
  }

  public String[] getTagPrefixes() {
    if (pageInfo != null) {
      // One prefix per declared taglib, in the order the collection yields them.
      Iterator i = pageInfo.getTaglibs().iterator();
      List l = new ArrayList();
      while (i.hasNext()) {
        TagLibraryInfo taglibinfo = (TagLibraryInfo)i.next();
        String prefix = taglibinfo.getPrefixString();
        l.add(prefix);
      }
      return (String[])l.toArray(new String[l.size()]);
    }
    return new String[0];
  }

  public TagAttributeInfo[] getTagAtributes(String prefix) {
    // Splits at the first colon: "c:out" gives key "c" and tagName "out", and "c:out:x" gives
    // tagName "out:x". The argument must contain a colon; otherwise indexOf returns -1 and
    // substring(0, -1) throws before the pageInfo check is reached.
    int index = prefix.indexOf(':');
    String key = prefix.substring(0, index);
    String tagName = prefix.substring(index + 1);

    if (pageInfo == null)
      return null;
    // The prefix is resolved to its taglib URI, and the URI to its TagLibraryInfo; a prefix with
    // no library stops at the null check below.
    String taglibraryURI = pageInfo.getURI(key);
    TagLibraryInfo lib = pageInfo.getTaglib(taglibraryURI);
    if (lib == null)
      return null;
    TagInfo tag = lib.getTag(tagName);
    if (tag == null)
      return null;
    return tag.getAttributes();
  }
  
  /**
   * Here the prefix is the bare taglib prefix. tagfrag is matched against the start of
   * "prefix:tag", and a null tagfrag keeps every tag. Without page info or a library for the
   * prefix, the list is empty.
   */
  public List getCompletionProposalsForPrefix(String prefix, String tagfrag, int startpos) {
    List proposals = new ArrayList();
    if (pageInfo == null)
      return proposals;
    String taglibraryURI = pageInfo.getURI(prefix);
    TagLibraryInfo lib = pageInfo.getTaglib(taglibraryURI);
    if (lib == null)
      return proposals;
    TagInfo[] taginfos = lib.getTags();
    //put tags
    if (taginfos != null) {
      for (int i = 0; i < taginfos.length; i++) {
        // The filter compares against the qualified name: with prefix "c" and tag "out", a tagfrag
        // of "c:o" keeps it but "o" does not.
        String proposition = prefix + ":" + taginfos[i].getTagName();
        if (tagfrag == null || proposition.startsWith(tagfrag)) {
          // tagfrag becomes the proposal's hint. The proposal inserts at startpos without
          // replacing any text, and it drops as many leading characters of "prefix:tag" as the
          // hint has.
          TaglibCompletionProposal proposal = new TaglibCompletionProposal(taginfos[i], tagfrag, startpos);
          proposals.add(proposal);
        }
      }
    }
    {
      //and the tagfiles
      TagFileInfo[] tagfiles = lib.getTagFiles();
      // Tag files are offered through their TagInfo with the same filter, after the library's
      // ordinary tags.
      if (tagfiles != null) {
        for (int i = 0; i < tagfiles.length; i++) {
          TagInfo taginfo = tagfiles[i].getTagInfo();
          String proposition = prefix + ":" + taginfo.getTagName();
          if (tagfrag == null || proposition.startsWith(tagfrag)) {
            TaglibCompletionProposal proposal = new TaglibCompletionProposal(taginfo, tagfrag, startpos);
            proposals.add(proposal);
          }
        }
      }
    }
    return proposals;
  }
 

}
