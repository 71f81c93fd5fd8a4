/*
 * Declares parsing the SVG at a location string into an SVGMark, with any failure surfacing as an
 * exception.
 */
package com.syvilor.library.melbebex.interfaces;

import com.syvilor.library.melbebex.SVGMark;

/**
 * 把一个SVG文件(uri)解析成SVGMark
 */
public interface SVGMarkParser {
    SVGMark parse(String url) throws Exception;
}
