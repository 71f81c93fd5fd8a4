/*
 * Converts parsed SVG mark elements into the photo editor's MarkCell subclasses through static
 * builder methods. Each builder casts the generic element to the subtype it expects, copies
 * position, rotation and scale through setNormalAttr, and then sets the fields that belong to that
 * cell kind. Every builder except buildCellWXB catches any exception, including a failed cast, and
 * returns null instead. buildCellCircleText and buildCellTxtImg read a combined image-and-text
 * element, and buildCellTxtImg reuses buildCellImg for its logo.
 */
package melbebex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;

import ja.burhanrashid52.photoeditor.R;
import ja.burhanrashid52.photoeditor.edit.CellCircleText;
import ja.burhanrashid52.photoeditor.edit.CellImg;
import ja.burhanrashid52.photoeditor.edit.CellText;
import ja.burhanrashid52.photoeditor.edit.CellTxtImg;
import ja.burhanrashid52.photoeditor.edit.CellWXB;
import ja.burhanrashid52.photoeditor.edit.CellWeather;
import ja.burhanrashid52.photoeditor.edit.MarkCell;
import ja.burhanrashid52.photoeditor.edit.MarkFactory;

import java.util.ArrayList;
import java.util.List;

/*
SVGMark到MarkCell的构造函数
 */

public class MarkCellBuilder {
    private static final String TAG = "MarkCellBuilder";

    /**
     * Application context shared by every caller; it is only set by init.
     */
    private static Context mContext;

    // 初始化方法
    public static void init(Context context) {
        // Storing the application context rather than the passed one keeps this static field from
        // holding a short-lived component such as an Activity.
        MarkCellBuilder.mContext = context.getApplicationContext();
    }

    /**
     * 构建一个 CellText 类，主要有地址、时间、日期、星期、气温、气温信息、电话、微信、QQ、网址
     * @param type
     * @param editable
     * @param element
     * @return ja.burhanrashid52.photoeditor.edit.CellText
     */
    public static MarkCell buildCellText(SVGMarkElementGroupType type, boolean editable, SVGMarkElement element) {
        CellText cell;
        try {
            // A non-text element makes this cast throw, which the catch below turns into a null
            // result.
            SVGMarkTextElement textElement = (SVGMarkTextElement) element;
            cell = new CellText();

            setNormalAttr(cell, element);

            cell.setEditAble(editable);
            cell.setHint(element.getIdOrContent());
            cell.setFontColor(textElement.getColor());
            // The font size is rounded, so 13.6 becomes 14.
            cell.setFontSize(Math.round(textElement.getFontSize()));

            // Group types not matched in the switch keep type 0; for example WEEKDAY maps to 4 and
            // WEBSITE to 10.
            int cellType = 0;
            switch (type) {
                case LOCATION:
                    cellType = 1;
                    break;
                case TIME:
                    cellType = 2;
                    break;
                case DATE:
                    cellType = 3;
                    break;
                case WEEKDAY:
                    cellType = 4;
                    break;
                case WEATHER_T:
                    cellType = 5;
                    break;
                case TEMPERATURE:
                    cellType = 6;
                    break;
                case PHONE:
                    cellType = 7;
                    break;
                case WECHAT:
                    cellType = 8;
                    break;
                case QQNUMBER:
                    cellType = 9;
                    break;
                case WEBSITE:
                    cellType = 10;
                    break;
            }
            cell.setType(cellType);
        } catch (Exception e) {
            // Failures here return null without printing a stack trace, unlike the image builders.
            cell = null;
        }

        return cell;
    }

    /**
     * CellImg,构建图片
     * @param element
     * @return MarkCell
     */
    public static MarkCell buildCellImg(SVGMarkElement element) {
        CellImg cell;
        try {
            SVGMarkImageElement imgElement = (SVGMarkImageElement) element;
            cell = new CellImg();

            setNormalAttr(cell, element);
            // The image data is taken straight from the element, while width and height come from
            // the element's own size fields.
            cell.setResource(imgElement.getImageData());
            cell.setWidth(imgElement.getWidth());
            cell.setHeight(imgElement.getHeight());
        } catch (Exception e){
            e.printStackTrace();
            cell = null;
        }
        return cell;
    }

    /**
     * 构建一个CellCircleText
     * @param element
     * @return MarkCell
     */
    public static MarkCell buildCellCircleText(SVGMarkElement element) {
        CellCircleText cell;
        try {
            SVGMarkTAIElement taiElement = (SVGMarkTAIElement) element;
            cell = new CellCircleText();
            // Both children are given the TAI element's parent before setNormalAttr reads their
            // position.
            taiElement.getImage().setParent(taiElement.getParent());
            setNormalAttr(cell, taiElement.getImage());
            cell.setResource(taiElement.getImage().getImageData());
            cell.setWidth(taiElement.getImage().getWidth());  // 宽度
            cell.setHeight(taiElement.getImage().getHeight());  // 高度
            taiElement.getText().setParent(taiElement.getParent());
            // This CellText is never returned; it only holds the text child's offsets for the size
            // calculation below.
            MarkCell textCell = new CellText();
            setNormalAttr(textCell, taiElement.getText());
            cell.setHint(taiElement.getText().getIdOrContent());
            cell.setFontColor(taiElement.getText().getColor());
            // The font size stays a float here, whereas buildCellText rounds it and
            // buildCellTxtImg truncates it.
            cell.setFontSize((float) taiElement.getText().getFontSize());

            // The text box starts at the font size and grows by twice the absolute text offset on
            // each axis. With font 20, deltaX -15 and deltaY 5, the box is 50 by 30.
            cell.widthText = cell.getFontSize();  // 特殊的宽高
            cell.heightText = cell.getFontSize();  // 特殊的宽高

            cell.widthText += Math.abs(textCell.getDeltaX()) * 2; // 宽度
            cell.heightText += Math.abs(textCell.getDeltaY()) * 2;

            // widthBit and heightBit keep the image's own size, even if the cell size is enlarged
            // below.
            cell.widthBit = cell.getWidth();
            cell.heightBit = cell.getHeight();

            // The text box is made square using the larger side, so 50 by 30 becomes 50 by 50.
            if (cell.widthText > cell.heightText) { // 宽高都取较大者
                cell.heightText = cell.widthText;
            } else {
                cell.widthText = cell.heightText;
            }

            // The cell grows only when the text square is wider than the image; with image width
            // 40 and a square of 50, the cell becomes 50 by 50. The image height is not compared.
            if (cell.widthText > cell.widthBit) {
                cell.setWidth((int) cell.widthText);
                cell.setHeight((int) cell.widthText);
            }

        } catch (Exception e) {
            e.printStackTrace();
            cell = null;
        }
        return cell;
    }

    /**
     * This builder has no try/catch, so a failed cast reaches the caller. It uses the passed
     * context to load drawables, and the cell width is the image height plus 30, so height 100
     * gives a 130 by 100 cell.
     */
    public static MarkCell buildCellWXB(Context context, SVGMarkElement element) {
        CellWXB cell = new CellWXB();

        setNormalAttr(cell, element);

        SVGMarkImageElement imgElement = (SVGMarkImageElement) element;
        cell.setWidth(imgElement.getHeight() + 30); // 宽度
        cell.setHeight(imgElement.getHeight());  // 高度

        List<CellText> cellTexts = new ArrayList<>();

        // The casts assume MarkFactory returns the subclass that matches each ViewType.
        CellText shopName = (CellText) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXT);
        shopName.setHint("我的小店");
        shopName.setFontColor(Color.WHITE);
        shopName.setFontSize(36.0F);
        cellTexts.add(shopName);

        CellImg qqImg = (CellImg) MarkFactory.getMarkCell(MarkFactory.ViewType.IMAGE);
        CellTxtImg qqNum = (CellTxtImg) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXTANDLOGO);
        qqNum.setHint("88888888");
        qqNum.setFontColor(Color.WHITE);
        qqNum.setFontSize(32.0F);

        // Each logo bitmap is decoded from a drawable resource, then attached to its text cell as
        // a CellImg.
        qqImg.setPngBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_info_qq));
        qqNum.setLogo(qqImg);

        cellTexts.add(qqNum);

        CellTxtImg wxNum = (CellTxtImg) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXTANDLOGO);
        wxNum.setFontColor(Color.WHITE);
        wxNum.setHint("wx_12345665");
        wxNum.setFontSize(32.0F);
        CellImg wxImg = (CellImg) MarkFactory.getMarkCell(MarkFactory.ViewType.IMAGE);
        wxImg.setPngBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_info_wx));
        wxNum.setLogo(wxImg);
        cellTexts.add(wxNum);

        CellTxtImg netNum = (CellTxtImg) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXTANDLOGO);
        netNum.setFontColor(Color.WHITE);
        netNum.setHint("myshop.example");
        netNum.setFontSize(32.0F);
        CellImg netImg = (CellImg) MarkFactory.getMarkCell(MarkFactory.ViewType.IMAGE);
        netImg.setPngBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_info_net));
        netNum.setLogo(netImg);
        cellTexts.add(netNum);

        CellTxtImg phoneNum = (CellTxtImg) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXTANDLOGO);
        phoneNum.setFontColor(Color.WHITE);
        phoneNum.setHint("12345678911");
        phoneNum.setFontSize(32.0F);
        CellImg phoneImg = (CellImg) MarkFactory.getMarkCell(MarkFactory.ViewType.IMAGE);
        phoneImg.setPngBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_info_phone));
        phoneNum.setLogo(phoneImg);
        cellTexts.add(phoneNum);

        // The info cells are stored in this order: shop name, QQ, WeChat, website, phone.
        cell.setInfoCells(cellTexts);

        return cell;
    }

    /**
     * 构建天气 Cell
     * @param element
     * @return MarkCell
     */
    public static MarkCell buildCellWeather(SVGMarkElement element) {
        CellWeather cell;
        try {
            SVGMarkImageElement imgElement = (SVGMarkImageElement) element;
            cell = new CellWeather();

            setNormalAttr(cell, element);

            // Only the size is copied from the image element; its image data is not used.
            cell.setWidth(imgElement.getWidth());
            cell.setHeight(imgElement.getHeight());
        } catch (Exception e){
            e.printStackTrace();
            cell = null;
        }
        return cell;
    }

    /**
     * 构建logo带文字的Cell
     * @param element
     * @return MarkCell
     */
    public static MarkCell buildCellTxtImg(SVGMarkElement element){
        CellTxtImg cell;
        try {
            SVGMarkTAIElement taiElement = (SVGMarkTAIElement) element;
            cell = new CellTxtImg();

            SVGMarkTextElement text = taiElement.getText();

            setNormalAttr(cell, element);

            // Editability is forced on here instead of being passed in as it is in buildCellText.
            cell.setEditAble(true); //都是可以编辑的
            cell.setHint(text.getIdOrContent());
            cell.setFontColor(text.getColor());
            // The cast truncates, so 13.6 becomes 13.
            cell.setFontSize((int) text.getFontSize());
            cell.setFontStyle(text.getFontFamily());

            // If buildCellImg fails, it returns null and the logo is set to null, because casting
            // null does not throw.
            cell.setLogo((CellImg) buildCellImg(taiElement.getImage()));
        } catch (Exception e){
            cell = null;
        }
        return cell;
    }

    /**
     * Copies the element's translate center as the cell offset, plus its rotation. Only the X
     * scale is used for the cell's scale.
     */
    private static void setNormalAttr(MarkCell cell, SVGMarkElement element) {
        PointF center = element.getTranslateCenter();
        cell.setDeltaX(center.x);
        cell.setDeltaY(center.y);
        cell.setDeltaAngle(element.getRotation());
        cell.setDeltaScale(element.getScaleX());
    }
}
