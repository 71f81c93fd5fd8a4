/*
 * Declares a single conversion from a parsed SVGMarkElement to its matching MarkCell; each
 * implementation decides which cell fits each element.
 */
package com.syvilor.library.melbebex.interfaces;

import com.syvilor.library.melbebex.cell.MarkCell;
import com.syvilor.library.melbebex.element.SVGMarkElement;

/**
 * 把一个SVG元素转换成对应的水印cell
 */
public interface SVGMarkElementToMarkCell {
    MarkCell convertToMarkCell(SVGMarkElement element);
}
