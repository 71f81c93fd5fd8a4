/*
 * Provides stateless static helpers that parse SVG attribute text: a four-number size string,
 * inline style properties, base64 data strings, unit lengths and transform lists. Only two helpers
 * build on others: saveImageDate decodes through getImageDate, and transformToMatrix normalizes
 * its input with cleanTransformString before parsing it into an Android Matrix. Malformed numbers
 * mostly fall back to zero, and a missing value falls back to an empty string or null, so callers
 * get a default instead of an exception.
 */
package melbebex;

import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Base64;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class SVGAttributeToolKit {
    private static final String TAG = "SVGAttributeToolKit";

    /**
     * 取4个值中的后两个作为宽高
     */
    public static Point getSVGMarkSize(String value) {
        Point size = new Point();
        // Commas and runs of whitespace both count as separators. "0 0 200.7 100" gives (200, 100)
        // after truncation to int, and any count other than four gives (0, 0).
        String[] values = value.trim().replaceAll("[\\s,]+"," ").split(" ");
        float width = 0, height = 0;
        if (4 == values.length) {  // 需要4个值
            try {
                width = Float.valueOf(values[2]);
                height = Float.valueOf(values[3]);
            } catch (NumberFormatException e) {
                width = 0;
                height = 0;
            }
        }
        size.x = (int) width;
        size.y = (int) height;
        return size;
    }

    /**
     * Spaces around ';' and ':' are removed first. For style "fill: red; font-size : 12px" and
     * property "font-size", the style becomes "fill:red;font-size:12px", the match is found after
     * the ';' at index 8, and the value runs from index 19 to the end, giving "12px". A missing
     * property gives "".
     */
    public static String getStyleProperty(String style, String property) {
        String resultStr = "";
        if (null != style && null != property && !property.equals("")) {
            style = style.replaceAll("\\s*[;]\\s*",";");
            style = style.replaceAll("\\s*[:]\\s*",":");

            int start = style.indexOf(";" + property + ":");
            if (-1 != start) {
                start++;
            }
            if (-1 == start) {
                start = style.indexOf(property + ":");
                // A match without a preceding ';' is accepted only at index 0. This stops a
                // request for "width" from matching inside "stroke-width:".
                if (0 != start) {
                    start = -1;
                }
            }
            if (!style.equals("") && -1 != start) {
                resultStr = style.substring(start + property.length() + 1, style.length());
                int end = resultStr.indexOf(";");
                end = end == -1 ? resultStr.length() : end;
                resultStr = resultStr.substring(0, end);
            }
        }
        return resultStr;
    }

    /**
     * Decodes everything after the first "base64," marker. A string with no marker, an undecodable
     * payload, or a null input gives null; the null input fails inside the try and is caught.
     */
    public static byte[] getImageDate(String dataStr) {
        byte[] imgDate = null;
        try {
            dataStr = dataStr.replaceAll("\\s*[,]\\s*",",");  // 逗号两侧的空格去掉
            String stag = "base64,";
            int start = dataStr.indexOf(stag);
            if (-1 != start) {
                start += stag.length();
                imgDate = Base64.decode(dataStr.substring(start, dataStr.length()), Base64.DEFAULT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgDate;
    }

    /**
     * 根据图片base64数据生产对应的图片文件
     * @param dataStr 图片的base64字符串
     * @param fullPath 要生成文件的完整地址
     */
    public static void saveImageDate(String dataStr, String fullPath) {
        byte[] imgDate = getImageDate(dataStr);
        if (null != imgDate) {
            try {
                // FileOutputStream creates or truncates the file at fullPath; a write failure is
                // only printed.
                FileOutputStream fos = new FileOutputStream(fullPath);
                fos.write(imgDate);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // No file is created when no image bytes were decoded.
            Log.d(TAG, "saveImageDate: empty data");
        }
    }

    /**
     * A unit is the last two characters, or the last one when the one before it is no letter.
     * "12pt" gives 15.0. An unknown unit such as "px" or "%" keeps the number as it is.
     */
    public static double getPixelledNumber(String value) {
        // Null or empty input gives 0. A unit with an unparseable number, such as "pt" alone, also
        // gives 0. "2in" gives 180 and "10mm" gives 35.43307.
        double pixelled = 0;
        if (null != value && !value.equals("")) {  // 判断输入是否有效
            value = value.trim();

            if (!Character.isDigit(value.charAt(value.length() - 1))) {  // 如果最后一位不是数字则说明有单位
                int unitLength = (value.length() > 1
                        && Character.isLetter(value.charAt(value.length() - 2))) ? 2 : 1;
                String unit = value.substring(value.length() - unitLength,
                        value.length());
                String number = value.substring(0, value.length() - unitLength);
                try {
                    pixelled = Double.parseDouble(number);
                } catch (Exception e) {
                    pixelled = 0;
                }
                if (unit.equals("pt")) { // 1pt≈1.25px
                    pixelled *= 1.25;
                } else if (unit.equals("pc")) { // 1pc≈15px
                    pixelled *= 15;
                } else if (unit.equals("mm")) { // 1mm≈3.543307px
                    pixelled *= 3.543307;
                } else if (unit.equals("cm")) { // 1cm≈35.43307px
                    pixelled *= 35.43307;
                } else if (unit.equals("in")) { // 1in≈90px
                    pixelled *= 90;
                }
            } else {
                try {
                    pixelled = Double.parseDouble(value); //默认都是px
                } catch (Exception e) {
                    pixelled = 0;
                }
            }
        }
        return pixelled;
    }

    /**
     * Divides by the same factors getPixelledNumber multiplies by, so 180 with "in" gives 2.0. A
     * null, empty or unknown unit returns the pixels unchanged.
     */
    public static double convertFromPixelToUnit(double pixels, String unit) {
        if (null != unit && !unit.equals(""))  {
            unit = unit.trim();
            if (unit.equals("pt")) { // 1pt≈1.25px
                pixels /= 1.25;
            } else if (unit.equals("pc")) { // 1pc≈15px
                pixels /= 15.0;
            } else if (unit.equals("mm")) { // 1mm≈3.543307px
                pixels /= 3.543307;
            } else if (unit.equals("cm")) { // 1cm≈35.43307px
                pixels /= 35.43307;
            } else if (unit.equals("in")) { // 1in≈90px
                pixels /= 90.0;
            }
        }
        return pixels;
    }

    /* 修正单位数字中间如54 px到54,px, 2个数字x y写中间间有空格会误解为分割输入 */
    public static String cleanTransformString(String transformStr) {
        // "translate(10 20) scale(2)" becomes "translate(10,20)scale(2)". Input like "1 ,2" first
        // becomes "1,,2", and the double-comma step reduces it to "1,2".
        return new String(transformStr).replaceAll("0\\s","0,").replaceAll("1\\s","1,")
                .replaceAll("2\\s","2,").replaceAll("3\\s","3,")
                .replaceAll("4\\s","4,").replaceAll("5\\s","5,")
                .replaceAll("6\\s","6,").replaceAll("7\\s","7,")
                .replaceAll("8\\s","8,").replaceAll("9\\s","9,")
                .replaceAll("\\s*[,]\\s*[,]\\s*",",") // 连续的逗号可能出现了异常，要去掉
                .replaceAll("\\s+","");  //所有多余的空格去掉
    }

    /**
     * Consumes one "name(args)" per loop pass and stops when no '(' remains or a name is not
     * recognized. Each step uses a pre* call, so the matrix equals the previous matrix times the
     * new transform. The listed transforms therefore compose left to right as SVG orders them.
     */
    public static Matrix transformToMatrix(String transformStr) {
        Matrix resultM = new Matrix();
        if (null != transformStr && !transformStr.equals("")) {
            transformStr = SVGAttributeToolKit.cleanTransformString(transformStr);
            while (0 != transformStr.length() && -1 != transformStr.indexOf('(')) {
                String type = transformStr.substring(0, transformStr
                        .indexOf('('));
                String fullFun = transformStr.substring(0, transformStr
                        .indexOf(')'));
                // The remaining text starts just after this function's ')'.
                transformStr = transformStr.substring(fullFun.length() + 1,
                        transformStr.length());
                String funPara = fullFun.substring(fullFun.indexOf('(') + 1,
                        fullFun.length());
                if (type.equals("translate")) {
                    double translatex = 0, translatey = 0;
                    try {
                        int translateComma = funPara.indexOf(',');
                        String xstr = -1 == translateComma ? funPara : funPara.substring(0, translateComma);
                        // With one argument the y translation is 0; a parse failure gives no
                        // translation at all.
                        String ystr = -1 == translateComma ? "0" : funPara.substring(translateComma + 1, funPara.length());
                        translatex = Double.valueOf(xstr);
                        translatey = Double.valueOf(ystr);
                    } catch (Exception e) {
                        translatex = 0;
                        translatey = 0;
                    }
                    resultM.preTranslate((float) translatex,
                            (float) translatey);
                } else if (type.equals("scale")) {
                    double scalex = 0, scaley = 0;
                    int scalexyStart = funPara.indexOf(',');
                    try {
                        if (-1 != scalexyStart) {
                            String xstr = funPara.substring(0, funPara
                                    .indexOf(','));
                            String ystr = funPara.substring(funPara
                                    .indexOf(',') + 1, funPara
                                    .length());
                            scalex = Double.valueOf(xstr);
                            scaley = Double.valueOf(ystr);
                        } else {
                            // A single argument scales both axes equally. A parse failure leaves
                            // scale(0,0), which collapses the shape.
                            scalex = Double.valueOf(funPara);
                            scaley = scalex;
                        }
                    } catch (Exception e) {
                        scalex = 0;
                        scaley = 0;
                    }
                    resultM.preScale((float) scalex, (float) scaley);
                } else if (type.equals("rotate")) {
                    // The one-argument form rotates about the origin; otherwise the arguments are
                    // read as angle, cx, cy, and the rotation is about that point.
                    int firstComma = funPara.indexOf(',');
                    if (-1 == firstComma) {
                        double angle = 0;
                        try {
                            angle = Double.valueOf(funPara);
                        } catch (Exception e) {
                        }
                        resultM.preRotate((float) angle);
                    } else {
                        double angle = 0, cx = 0, cy = 0;
                        try {
                            String angleStr = funPara.substring(0, funPara.indexOf(','));
                            funPara = funPara.substring(funPara.indexOf(',') + 1, funPara.length());
                            String xstr = funPara.substring(0, funPara.indexOf(','));
                            funPara = funPara.substring(funPara.indexOf(',') + 1, funPara.length());
                            // 最后一个参数后面可能没有逗号
                            String ystr = -1 == funPara.indexOf(',') ? funPara : funPara.substring(0, funPara.indexOf(','));

                            angle = Double.valueOf(angleStr);
                            cx = Double.valueOf(xstr);
                            cy = Double.valueOf(ystr);
                        } catch (Exception e) {
                            angle = 0;
                            cx = 0;
                            cy = 0;
                        }
                        resultM.preRotate((float) angle, (float) cx, (float) cy);
                    }
                } else if (type.equals("skewX")) {
                    double angle = 0;
                    try {
                        angle = Double.valueOf(funPara);
                    } catch (Exception e) {
                    }
                    // The skew factor is the tangent of the angle in degrees, so skewX(45) gives a
                    // factor of 1.
                    resultM.preSkew((float) Math.tan(Math.toRadians(angle)), 0);
                } else if (type.equals("skewY")) {
                    double angle = 0;
                    try {
                        angle = Double.valueOf(funPara);
                    } catch (Exception e) {
                    }
                    resultM.preSkew(0, (float) Math.tan(Math.toRadians(angle)));
                } else if (type.equals("matrix")) {
                    int Comma = funPara.indexOf(',');
                    float[] nums = new float[6];
                    int fcount = 0;
                    // The trailing comma lets the loop read the last number the same way as the
                    // others. Unparseable entries stay 0, and a seventh or later number is dropped
                    // when its out-of-range index is caught.
                    funPara = funPara.concat(",");
                    while (-1 != Comma) {
                        try {
                            String numStr = funPara.substring(0, Comma);
                            nums[fcount] = Float.valueOf(numStr);
                        } catch (Exception e) {
                        }
                        funPara = funPara.substring(funPara.indexOf(',') + 1, funPara.length());
                        Comma = funPara.indexOf(',');
                        fcount++;
                    }
                    // SVG matrix(a,b,c,d,e,f) is laid out row-major as [a c e; b d f; 0 0 1]. For
                    // example, matrix(1,0,0,1,10,20) is a translation by (10, 20).
                    float[] matrix = new float[]{nums[0], nums[2], nums[4], nums[1], nums[3], nums[5], 0, 0, 1};
                    Matrix curmat = new Matrix();
                    curmat.setValues(matrix);
                    resultM.preConcat(curmat);
                } else
                    break;
            }
        }
        return resultM;
    }
}
