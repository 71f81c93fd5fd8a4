/*
 * Listener that receives a selected typeface name, text cell or image cell, and inherits onDismiss
 * from BottomDialogHideListener.
 */
package com.syvilor.library.dialog;

import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellText;

public interface WaterChooseInterface extends BottomDialogHideListener {

    void onSvgSelect(String typefaceName);
    void onTextSelect(CellText cellText);
    void onPictureSelect(CellImg cellImg);


}
