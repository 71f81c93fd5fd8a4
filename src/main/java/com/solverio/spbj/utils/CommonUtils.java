package com.solverio.spbj.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.syvilor.library.dialog.PropertyConfig;
import com.syvilor.library.melbebex.cell.CellCircleText;
import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.CellWXB;
import com.syvilor.library.melbebex.cell.CellWeather;
import com.syvilor.library.melbebex.cell.MarkCell;
import com.syvilor.library.photoEdit.PhotoEditor;
import com.syvilor.library.util.BitmapUtil;
import com.syvilor.library.util.StringFormatUtils;
import com.thl.waterframe.config.AppConfig;
import com.thl.waterframe.config.PreferenceConfig;

import java.util.Calendar;
import java.util.List;

/**
 * 水印模板(视频/图片加水印)共用的方法：选日期、选时间、按当前位置天气等填充模板、由图片文件生成图片cell
 */
public class CommonUtils {

    /**
     * 选日期，写入 cellText 并刷新水印中对应的 view
     */
    public static void selectDate(View view, CellText cellText, Context context, PhotoEditor photoEditor) {
        Calendar date = AppConfig.currentDate;
        DatePickerDialog dialog = new DatePickerDialog(context, (datePicker, year, month, day) -> {
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, month);
            date.set(Calendar.DAY_OF_MONTH, day);
            cellText.setContent(StringFormatUtils.getTimeFromMS(date.getTimeInMillis(), StringFormatUtils.dateFormat));
            photoEditor.editCellView(view, cellText);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 选时间，写入 cellText 并刷新水印中对应的 view
     */
    public static void selectTime(View view, CellText cellText, Context context, PhotoEditor photoEditor) {
        Calendar date = AppConfig.currentDate;
        TimePickerDialog dialog = new TimePickerDialog(context, (timePicker, hour, minute) -> {
            date.set(Calendar.HOUR_OF_DAY, hour);
            date.set(Calendar.MINUTE, minute);
            cellText.setContent(StringFormatUtils.getTimeFromMS(date.getTimeInMillis(), StringFormatUtils.timeFormat));
            photoEditor.editCellView(view, cellText);
        }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true);
        dialog.show();
    }

    /**
     * 按 type 给模板里的文字填上位置、时间、日期、星期、天气、温度和保存的信息栏内容，天气cell取对应的天气图标
     * 1 位置, 2 时间, 3 日期, 4 星期, 5 天气, 6 温度, 7-10 信息栏
     */
    public static CellGroup updateCellGroup(CellGroup cellGroup, Context context) {
        AppConfig.initWeek();
        String infoStr = PreferenceConfig.getKeyValue("CellWXB_Info", String.class);
        String hideStr = PreferenceConfig.getKeyValue("CellWXB_Hide", String.class);
        for (MarkCell cell : cellGroup.getChildrenCell()) {
            if (cell instanceof CellCircleText) {
                ((CellText) cell).setContent(PropertyConfig.getAppConfig(context).getProperty("CellCircleText_Info"));
            } else if (cell instanceof CellText) {
                CellText cellText = (CellText) cell;
                switch (cellText.getType()) {
                    case 1:
                        cellText.setContent(TextUtils.isEmpty(AppConfig.locationStr) ? "获取位置失败\n请检查是否打开gps,或者重新添加" : AppConfig.locationStr);
                        break;
                    case 2:
                        cellText.setContent(StringFormatUtils.getTimeFromMS(AppConfig.currentDate.getTimeInMillis(), StringFormatUtils.timeFormat));
                        break;
                    case 3:
                        cellText.setContent(StringFormatUtils.getTimeFromMS(AppConfig.currentDate.getTimeInMillis(), StringFormatUtils.dateFormat));
                        break;
                    case 4:
                        cellText.setContent(AppConfig.week);
                        break;
                    case 5:
                        cellText.setContent(TextUtils.isEmpty(AppConfig.weatherStr) ? "天气错误" : AppConfig.weatherStr);
                        break;
                    case 6:
                        cellText.setContent(TextUtils.isEmpty(AppConfig.temp) ? "获取温度失败，请检查网络" : AppConfig.temp + "°C");
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        // 信息栏保存顺序：店铺名、电话、QQ、微信、网址，即 type 7..10 取第 1..4 项
                        if (!TextUtils.isEmpty(infoStr)) {
                            String[] texts = infoStr.split(",");
                            if (cellText.getType() - 6 < texts.length) {
                                cellText.setContent(texts[cellText.getType() - 6]);
                            }
                        }
                        break;
                }
            } else if (cell instanceof CellWeather) {
                CellWeather cellWeather = (CellWeather) cell;
                if (TextUtils.isEmpty(cellWeather.getStyle())) {
                    cellWeather.setStyle("weather/w1/");
                }
                Bitmap b = null;
                if (!TextUtils.isEmpty(AppConfig.weatherStr) && AppConfig.weathers != null) {
                    for (int i = 0; i < AppConfig.weathers.length; i++) {
                        if (AppConfig.weatherStr.contains(AppConfig.weathers[i])) {
                            b = BitmapUtil.getBitmapFromAsset(context, cellWeather.getStyle() + i + ".png");
                            break;
                        }
                    }
                }
                // 天气未知时用 0 号图标
                if (b == null) {
                    b = BitmapUtil.getBitmapFromAsset(context, cellWeather.getStyle() + "0.png");
                }
                cellWeather.setPngBitmap(b);
            } else if (cell instanceof CellWXB) {
                // 信息栏按保存的内容和显示开关("0" 显示)填充
                if (!TextUtils.isEmpty(hideStr) && !TextUtils.isEmpty(infoStr)) {
                    String[] texts = infoStr.split(",");
                    String[] hides = hideStr.split(",");
                    List<CellText> infoCells = ((CellWXB) cell).getInfoCells();
                    for (int i = 0; i < hides.length && i < infoCells.size(); i++) {
                        infoCells.get(i).setShow(hides[i].equals("0"));
                        if (i < texts.length) {
                            infoCells.get(i).setContent(texts[i]);
                        }
                    }
                }
            }
        }
        return cellGroup;
    }

    /**
     * 由图片文件生成图片cell，大小为图片大小；文件读不出时为 null
     */
    public static CellImg newCellImg(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        CellImg cellImg = new CellImg();
        cellImg.setWidth(bitmap.getWidth());
        cellImg.setHeight(bitmap.getHeight());
        cellImg.setPngBitmap(bitmap);
        return cellImg;
    }
}
