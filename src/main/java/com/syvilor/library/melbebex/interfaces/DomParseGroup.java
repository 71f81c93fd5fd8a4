/*
 * Declares the contract for turning one DOM group node into a list of SVG mark elements.
 */
package com.syvilor.library.melbebex.interfaces;

import com.syvilor.library.melbebex.element.SVGMarkElement;

import java.util.List;

import org.w3c.dom.Node;

public interface DomParseGroup {
    List<SVGMarkElement> parseGroup(Node group);
}
