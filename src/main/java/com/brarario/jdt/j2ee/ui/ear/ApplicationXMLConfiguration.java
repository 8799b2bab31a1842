/*
 * Builds an EarDefinition from the tag callbacks of an application descriptor parse. A start tag
 * for web, ejb, java or security-role creates a new element of type 0, 1, 2 or 4. Child end tags
 * then write into that element, and the matching end tag adds it to the module or role list. Each
 * element's start tag must therefore arrive before its children, since they write through
 * currentElement. display-name, and a description outside a role, go to the definition's own EAR
 * element, and getConfigObject hands back the accumulated definition.
 */
package com.brarario.jdt.j2ee.ui.ear;

import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.xml.BuildConfigInterface;

import org.xml.sax.Attributes;

public class ApplicationXMLConfiguration implements BuildConfigInterface {
  EarDefinition currentDefinition = new EarDefinition();
  EarDefinition.Element currentElement;
  /**
   * True between a security-role start and end tag, so a description in that span goes to the role
   * instead of to the EAR element.
   */
  boolean inRole = false;

  public void assesTagEnd(String tagName, String content) {
    if ("web".equals(tagName))
      currentDefinition.getModules().add(currentElement);
    else if ("ejb".equals(tagName)) {
      // For ejb and java modules the tag's own text becomes the first field of that type, whereas
      // a web module gets its values from its web-uri and context-root children.
      currentElement.getValues().put(EarDefinition.fields[1][0], content);
      currentDefinition.getModules().add(currentElement);
    } else if ("java".equals(tagName)) {
      currentElement.getValues().put(EarDefinition.fields[2][0], content);
      currentDefinition.getModules().add(currentElement);
    } else if ("security-role".equals(tagName)) {
      currentDefinition.getRoles().add(currentElement);
      inRole = false;
    } else if ("web-uri".equals(tagName))
      currentElement.getValues().put("web-uri", content);
    else if ("context-root".equals(tagName))
      currentElement.getValues().put("context-root", content);
    else if ("display-name".equals(tagName))
      currentDefinition.getEarDefinition().getValues().put("display-name", content);
    else if ("role-name".equals(tagName))
      currentElement.getValues().put("role-name", content);
    else if ("description".equals(tagName)) {
      if (inRole)
        currentElement.getValues().put("description", content);
      else
        currentDefinition.getEarDefinition().getValues().put("description", content);

    }
  }

  public void assesTagStart(String tagName, Attributes attributes) {
    // application only opens the document and needs no element; any other tag not listed keeps the
    // current element unchanged.
    if ("application".equals(tagName))
      return;
    else if ("web".equals(tagName))
      currentElement = currentDefinition.newElement(0);
    else if ("ejb".equals(tagName))
      currentElement = currentDefinition.newElement(1);
    else if ("java".equals(tagName)) {
      currentElement = currentDefinition.newElement(2);
    } else if ("security-role".equals(tagName)) {
      inRole = true;
      currentElement = currentDefinition.newElement(4);
    }
  }

  public Object getConfigObject() {
    return currentDefinition;
  }
}
