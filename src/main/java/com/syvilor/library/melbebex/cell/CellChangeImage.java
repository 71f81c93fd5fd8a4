/*
 * Declares an image cell type with no fields or behavior beyond CellImg.
 */
package com.syvilor.library.melbebex.cell;

public class CellChangeImage extends CellImg {
}
