/*
 * Turns parsed SVG mark elements into the cell objects that represent them for display and
 * editing. Each build method casts the element to the subtype it expects, creates a cell, copies
 * the shared placement through setNormalAttr, and then copies the attributes specific to that cell
 * kind. Every build method except buildCellWXB catches any failure, including a wrong cast, and
 * returns null instead of a cell. The static context must be set by init before buildCellWXB runs,
 * because that method decodes drawable resources through it.
 */
package com.syvilor.library.melbebex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;

import com.syvilor.library.R;
import com.syvilor.library.melbebex.cell.CellChangeImage;
import com.syvilor.library.melbebex.cell.CellCircleText;
import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellPath;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.CellTxtImg;
import com.syvilor.library.melbebex.cell.CellWXB;
import com.syvilor.library.melbebex.cell.CellWeather;
import com.syvilor.library.melbebex.cell.MarkCell;
import com.syvilor.library.melbebex.cell.MarkFactory;
import com.syvilor.library.melbebex.element.SVGMarkElement;
import com.syvilor.library.melbebex.element.SVGMarkImageElement;
import com.syvilor.library.melbebex.element.SVGMarkPathElement;
import com.syvilor.library.melbebex.element.SVGMarkTAIElement;
import com.syvilor.library.melbebex.element.SVGMarkTextElement;

import java.util.ArrayList;
import java.util.List;

public class MarkCellBuilder {

    private static final String TAG = MarkCellBuilder.class.getSimpleName();
    /**
     * Shared by all calls and null until init runs; only buildCellWXB reads it, to reach drawable
     * resources.
     */
    private static Context mContext;

    public static void init(Context context) {
        // Keeping the application context means the static field holds the process-wide context
        // and not the caller's shorter-lived one.
        mContext = context.getApplicationContext();
    }

    /**
     * Returns null if the element is not an SVGMarkTextElement or if any step throws. The hint is
     * the element's id or content, and editable comes from the caller.
     */
    public static MarkCell buildCellText(SVGMarkElementGroupType type, boolean editable, SVGMarkElement element) {
        CellText cell;
        try {
            SVGMarkTextElement textElement = (SVGMarkTextElement) element;
            cell = new CellText();
            setNormalAttr(cell, element);
            cell.setEditAble(editable);
            cell.setHint(element.getIdOrContent());
            cell.setFontColor(textElement.getColor());
            // The font size is rounded to the nearest whole number, so 14.6 becomes 15.
            cell.setFontSize(Math.round(textElement.getFontSize()));

            // Maps the group type to a numeric code kept on the cell. The ten listed types get 1
            // to 10 and any other type gets 0, so PHONE gives 7. buildCellWXB sets the same codes
            // by hand: 7, 9, 8 and 10.
            int _type;
            switch (type) {
                case LOCATION:
                    _type = 1;
                    break;
                case TIME:
                    _type = 2;
                    break;
                case DATE:
                    _type = 3;
                    break;
                case WEEKDAY:
                    _type = 4;
                    break;
                case WEATHER_T:
                    _type = 5;
                    break;
                case TEMPERATURE:
                    _type = 6;
                    break;
                case PHONE:
                    _type = 7;
                    break;
                case WECHAT:
                    _type = 8;
                    break;
                case QQNUMBER:
                    _type = 9;
                    break;
                case WEBSITE:
                    _type = 10;
                    break;
                default:
                    _type = 0;
            }
            cell.setType(_type);
        } catch (Exception e) {
            cell = null;
        }

        return cell;
    }

    /**
     * Copies the image data and size from an image element and returns null after printing the
     * stack trace on failure. buildCellTxtImg also uses it to make its logo cell.
     */
    public static MarkCell buildCellImg(SVGMarkElement element) {
        CellImg cell;
        try {
            SVGMarkImageElement ie = (SVGMarkImageElement) element;
            cell = new CellImg();
            setNormalAttr(cell, element);
            cell.setResource(((SVGMarkImageElement)element).getImageData());
            cell.setWidth(ie.getWidth());
            cell.setHeight(ie.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            cell = null;
        }

        return cell;
    }

    public static MarkCell buildCellPath(SVGMarkElement element) {
        // The cell is created before the try, so a failed cast still ends with null being
        // returned.
        CellPath markCell = new CellPath();
        try {
            SVGMarkPathElement pathElement = (SVGMarkPathElement) element;
            setNormalAttr(markCell, element);
            markCell.setPath(pathElement.getPath());

        } catch (Exception e) {
            e.printStackTrace();
            markCell = null;
        }
        return markCell;
    }

    /**
     * Merges the image and text children of a text-and-image element into one circle cell. Its
     * placement and bitmap size come from the image child, and its font attributes come from the
     * text child.
     */
    public static MarkCell buildCellCircleText(SVGMarkElement element) {
        CellCircleText cell;
        try {
            SVGMarkTAIElement textImageElement = (SVGMarkTAIElement) element;
            cell = new CellCircleText();
            // The child is given the group element's parent before its placement is read, so it is
            // placed like the group element.
            textImageElement.getImage().setParent(textImageElement.getParent());
            setNormalAttr(cell, textImageElement.getImage());
            cell.setResource(textImageElement.getImage().getImageData());
            cell.setWidth(textImageElement.getImage().getWidth());
            cell.setHeight(textImageElement.getImage().getHeight());

            textImageElement.getText().setParent(textImageElement.getParent());
            // This temporary text cell is used only to read the text child's placement deltas for
            // the size below; it is not kept on the result.
            CellText cellText = new CellText();
            setNormalAttr(cellText, textImageElement.getText());
            cell.setHint(textImageElement.getText().getIdOrContent());
            cell.setFontColor(textImageElement.getText().getColor());
            cell.setFontSize((float) textImageElement.getText().getFontSize());

            //宽高都跟字号大小有关
            cell.widthText = cell.getFontSize() + 2 * Math.abs(cellText.getDeltaX());
            cell.heightText = cell.getFontSize() + 2 * Math.abs(cellText.getDeltaY());

            cell.widthBit = cell.getWidth();
            cell.heightBit = cell.getHeight();

            // Both text sides take the larger value, so 26 and 24 become 26 by 26.
            if (cell.widthText > cell.heightText) {
                cell.heightText = cell.widthText;
            } else {
                cell.widthText = cell.heightText;
            }
            // The cell grows to a square of the text size only when that exceeds the bitmap width,
            // with the cast dropping any fraction. Otherwise the image size is kept.
            if (cell.widthText > cell.widthBit){
                cell.setWidth((int) cell.widthText);
                cell.setHeight((int) cell.widthText);
            }


       } catch (Exception e) {
            cell = null;
            e.printStackTrace();
        }
        return cell;
    }

    /**
     * create cellWXB
     *
     */
    public static MarkCell buildCellWXB(SVGMarkElement element) {
        CellWXB cell = new CellWXB();
        setNormalAttr(cell, element);
        SVGMarkImageElement ie = (SVGMarkImageElement) element;
        // The width is the element's height plus 30, so a height of 100 gives a 130 by 100 cell.
        cell.setWidth(ie.getHeight() + 30);
        cell.setHeight(ie.getHeight());
        List<CellText> list = new ArrayList<>();
        // Cells come from MarkFactory by view type and are cast to the concrete class that each
        // view type is expected to produce.
        CellText textCellName = (CellText) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXT);
        textCellName.setHint("店铺名称");
        textCellName.setFontColor(Color.WHITE);
        textCellName.setFontSize(36.0F);
        textCellName.setType(0);
        list.add(textCellName);

        CellTxtImg wxTxtImg = (CellTxtImg) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXTANDLOGO);
        wxTxtImg.setFontColor(Color.WHITE);
        wxTxtImg.setHint("店主手机号");
        wxTxtImg.setFontSize(32.0F);
        CellImg cellImg = (CellImg) MarkFactory.getMarkCell(MarkFactory.ViewType.IMAGE);
        // A resource is decoded on every call. If init has not run, mContext is null and this
        // throws.
        cellImg.setPngBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_info_phone));
        wxTxtImg.setLogo(cellImg);
        wxTxtImg.setType(7);
        list.add(wxTxtImg);

        CellTxtImg wxTxtImgqq = (CellTxtImg) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXTANDLOGO);
        wxTxtImgqq.setHint("店铺QQ号");
        wxTxtImgqq.setFontColor(Color.WHITE);
        wxTxtImgqq.setFontSize(32.0F);
        CellImg cellImgqq = (CellImg) MarkFactory.getMarkCell(MarkFactory.ViewType.IMAGE);
        cellImgqq.setPngBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_info_qq));
        wxTxtImgqq.setLogo(cellImgqq);
        wxTxtImgqq.setType(9);
        list.add(wxTxtImgqq);

        CellTxtImg wxTxtImg2 = (CellTxtImg) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXTANDLOGO);
        wxTxtImg2.setFontColor(Color.WHITE);
        wxTxtImg2.setHint("店主微信");
        wxTxtImg2.setFontSize(32.0F);
        CellImg cellImg2 = (CellImg) MarkFactory.getMarkCell(MarkFactory.ViewType.IMAGE);
        cellImg2.setPngBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_info_wx)); //wx
        wxTxtImg2.setLogo(cellImg2);
        wxTxtImg2.setType(8);
        list.add(wxTxtImg2);

        CellTxtImg edittxtImg = (CellTxtImg) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXTANDLOGO);
        edittxtImg.setFontColor(Color.WHITE);
        edittxtImg.setHint("小店网址");
        edittxtImg.setFontSize(32.0F);

        CellImg cellImg1 = (CellImg) MarkFactory.getMarkCell(MarkFactory.ViewType.IMAGE);
        cellImg1.setPngBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_info_net));
        edittxtImg.setLogo(cellImg1);
        edittxtImg.setType(10);
        list.add(edittxtImg);
        // The list is set in the order the cells were added above.
        cell.setInfoCells(list);
        return cell;
    }

    /**
     * 构建天气cell
     *
     */
    public static MarkCell buildCellWeather(SVGMarkElement element) {
        // Copies only placement and size; no image data is set on a weather cell.
        CellWeather cell;
        try{
            SVGMarkImageElement ie = (SVGMarkImageElement) element;
            cell = new CellWeather();
            setNormalAttr(cell, element);
            cell.setWidth(ie.getWidth());
            cell.setHeight(ie.getHeight());
        }catch (Exception e){
            e.printStackTrace();
            cell = null;
        }
        return cell;
    }


    /**
     * create textAndLogo cell
     *
     */
    public static MarkCell buildCellTxtImg(SVGMarkElement element) {
        // The cell is always editable, and its placement comes from the whole element.
        // buildCellCircleText instead takes placement from the image child.
        CellTxtImg cell;
        try {
            SVGMarkTAIElement textImageElement = (SVGMarkTAIElement) element;

            cell = new CellTxtImg();
            SVGMarkTextElement textElement = textImageElement.getText();
            setNormalAttr(cell, element);
            cell.setEditAble(true);
            cell.setHint(textElement.getIdOrContent());
            cell.setFontColor(textElement.getColor());
            // The cast truncates the font size, so 14.6 becomes 14, unlike the rounding in
            // buildCellText.
            cell.setFontSize((int) textElement.getFontSize());
            cell.setFontStyle(textElement.getFontFamily());
            // buildCellImg returns null on failure and casting null succeeds, so the logo can be
            // null while this cell is still returned.
            cell.setLogo((CellImg) buildCellImg(textImageElement.getImage()));
        } catch (Exception e) {
            cell = null;
        }
        return cell;
    }

    /**
     * Builds the same way as buildCellImg but creates a CellChangeImage. It returns null on any
     * failure.
     */
    public static MarkCell buildCellChangeImage(SVGMarkElement element) {
        CellChangeImage markCell;
        try {
            SVGMarkImageElement ie = (SVGMarkImageElement) element;
            markCell = new CellChangeImage();
            setNormalAttr(markCell, element);
            markCell.setResource(((SVGMarkImageElement)element).getImageData());
            markCell.setWidth(ie.getWidth());
            markCell.setHeight(ie.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            markCell = null;
        }

        return markCell;
    }

    /**
     * Copies the placement every cell needs from the element. The translate centre is read once
     * and split into the X and Y deltas, and only the X scale is used as the cell's scale.
     */
    private static void setNormalAttr(MarkCell markCell, SVGMarkElement element) {
        PointF pointF = element.getTranslateCenter();
        markCell.setOriginPoint(element.getTranslate());    //图片左上角在背景上的射影
        markCell.setRect(element.getBound());                //图片的宽高
        markCell.setDeltaX(pointF.x);                       //归正时的偏移量
        markCell.setDeltaY(pointF.y);                       //归正时的偏移量
        markCell.setDeltaAngle(element.getRotation());      //归正时的旋转角度
        markCell.setDeltaScale(element.getScaleX());        //归正时的缩放比例
    }
}
