/*
 * Converts SVG attribute text into values the mark code uses: the size from a four-number box
 * string, a single property from an inline style, image bytes from a base64 data URI, lengths
 * between units and pixels, and a transform list as an Android Matrix. Every method is static and
 * keeps no state. On malformed values most of them return a default, such as a zero point, an
 * empty string, 0, null or an identity matrix, instead of throwing. transformToMatrix first passes
 * its input through cleanTransformString so that every argument list is comma-separated with no
 * whitespace.
 */
package com.syvilor.library.melbebex;

import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Base64;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 工具类包含对SVG相关信息的解析、计算
 */
public class SVGAttributeToolKit {

    private static final String TAG = SVGAttributeToolKit.class.getSimpleName();

    /**
     * 识别SVG大小
     * @param sizeString "0 0 w h"
     * @return
     */
    public static Point getSVGMarkSize(String sizeString) {
        // The point starts at 0,0 and is returned unchanged when the string does not hold exactly
        // four values.
        Point point = new Point();

        sizeString = sizeString.trim();
        // Runs of spaces and commas become one space, so "0,0, 300 200" becomes "0 0 300 200".
        // Only the third and fourth values are read as width and height.
        sizeString = sizeString.replaceAll("[\\s,]+", " ");
        String[] validStrings = sizeString.split(" ");

        if (4 != validStrings.length) {
            return point;
        }

        float w = 0.0f;
        float h = 0.0f;
        try {
            w = Float.valueOf(validStrings[2]);
            h = Float.valueOf(validStrings[3]);
        } catch (NumberFormatException e) {
            w = 0.0f;
            h = 0.0f;
        }
        // The casts drop fractions, so a width of 300.7 becomes 300. A bad number in either place
        // leaves both at 0.
        point.x = (int) w;
        point.y = (int) h;
        return point;
    }

    /**
     * 根据 key:value 取换成style 属性 例
     * @param style
     * @param key
     * @return
     */
    public static String getStyleProperty(String style, String key) {

        // Finds the value for key in text like "fill:red;stroke:blue" and returns "" when the key
        // is absent. Trace with key "stroke": ";stroke:" is found at 8, the start moves to 9, and
        // the text after the key and colon, up to the next ";", gives "blue".
        String result = "";                             //查询到的value
        int fromIndex = -1;                             //查询的起始位置

        if (style == null
                || key == null || key.equals("")) {
            return result;
        }
        // Removing the spaces around separators lets the exact ";key:" and "key:" searches below
        // match text such as "fill : red ; stroke:blue".
        style = style.replaceAll("\\s*[;]\\s*", ";");    //除去冒号，分号两边的空格
        style = style.replaceAll("\\s*[:]\\s*", ":");

        // Requiring a leading ";" keeps a key from matching the tail of a longer name. In
        // "stroke-width:2;width:5" the key "width" finds ";width:" and yields "5".
        fromIndex = style.indexOf(";".concat(key.concat(":")));
        if (-1 != fromIndex) {
            fromIndex += 1;
        }
        if (-1 == fromIndex) {
            fromIndex = style.indexOf(key.concat(":"));
            // A bare "key:" match is accepted only at position 0. Anywhere else it would be the
            // tail of another property, so "stroke-width:2" alone gives "" for "width".
            if (0 == fromIndex) {
                fromIndex = 0;
            } else {
                fromIndex = -1;
            }
        }

        //Balabala:Valuea;Valueb
        if (!style.equals("") && -1 != fromIndex) {
            // Skips the key and its colon; the value ends at the next ";" or at the end of the
            // text.
            style = style.substring(fromIndex + key.length() + 1, style.length());
            int toIndex = style.indexOf(";");
            result = style.substring(0, (-1 == toIndex) ? style.length() : toIndex);
        }

        return result;
    }

    /**
     * Decodes the text after the first "base64," as base64 and returns the bytes. The result is
     * null when that marker is missing, when decoding fails, or when the input is null, because
     * the failure is caught.
     */
    public static byte[] getImageDate(String base64) {

        byte[] imageData = null;
        try {
            // 去除多余的空格
            base64 = base64.replaceAll("\\s*[,]\\s*", ",");

            int beginPos = base64.indexOf("base64,");
            if (beginPos != -1) {
                // 7 is the length of "base64," so the payload starts right after the comma.
                beginPos += 7;
                String realData = base64.substring(beginPos, base64.length());
                imageData = Base64.decode(realData, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageData;

    }

    //保存图片
    public static void saveImageDate(String base64, String filePath) {
        // Writes the decoded bytes to filePath, replacing any existing file. Missing data is only
        // logged, and IO errors are printed rather than thrown.
        byte[] imageDate = getImageDate(base64);
        if (imageDate != null) {
            try {
                FileOutputStream fos = new FileOutputStream(filePath);
                fos.write(imageDate);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "saveImageDate: empty data");
        }
    }

    /**
     * 将 pt px cm in pc等单位转换为像素
     * 1 io = 1 px = 1 u; 1 pt = 1.25 u;1pc = 15 u;
     * 1cm = 35.43307 u ; 1mm = 3.543307 u ; 1in = 90 u
     * @param numberString
     * @return
     */

   public static double getPixelledNumber(String numberString) {

        // Null or empty input gives 0. If the last character is not a digit, the unit is the last
        // two characters when the one before is a letter, and otherwise just the last character.
        if (numberString == null || numberString.equals("")) {
            return 0.0d;
        }

        numberString = numberString.trim();

        double number = 0.0d;
        char last = numberString.charAt(numberString.length() - 1);
        if (!Character.isDigit(last)) {

            // Examples: "12pt" gives 12 * 1.25 = 15, "2.5cm" gives 88.582675, and "10%" reads the
            // one-character unit "%", which matches no branch, so the result is 10.
            int unitLength = (numberString.length() > 1
                    && Character.isLetter(numberString.charAt(numberString.length() - 2))) ? 2 : 1;
            String unitString = numberString.substring(numberString.length() - unitLength, numberString.length());
            numberString = numberString.substring(0, numberString.length() - unitLength);

            try {
                // A number that will not parse gives 0, whatever the unit.
                number = Double.parseDouble(numberString);
            } catch (Exception e) {
                number = 0.0d;
            }

            // An unknown two-letter unit such as "em" leaves the number unscaled.
            if (unitString.equals("px")) {
                number *= 1.0d;
            } else if (unitString.equals("pt")) {
                number *= 1.25d;
            } else if (unitString.equals("pc")) {
                number *= 15.0d;
            } else if (unitString.equals("mm")) {
                number *= 3.543307d;
            } else if (unitString.equals("cm")) {
                number *= 35.43307d;
            } else if (unitString.equals("in")) {
                number *= 90.0d;
            }

        } else {
            try {
                number = Double.parseDouble(numberString);
            } catch (Exception e) {
                number = 0.0d;
            }

        }

        return number;

    }

    /**
     * 将px 转换为其他单位
     * @param number
     * @param unit
     * @return
     */
    public static double convertFromPixelToUnit(double number, String unit) {

        // Divides by the same factors that getPixelledNumber multiplies by, so 90 px in "in" gives
        // 1.0. A null, empty or unknown unit returns the number unchanged.
        if (unit == null || unit.equals("")) {
            return number;
        }
        unit = unit.trim();
        if (unit.equals("px")) {
            number /= 1.0d;
        } else if (unit.equals("pt")) {
            number /= 1.25d;
        } else if (unit.equals("pc")) {
            number /= 15.0d;
        } else if (unit.equals("mm")) {
            number /= 3.543307d;
        } else if (unit.equals("cm")) {
            number /= 35.43307d;
        } else if (unit.equals("in")) {
            number /= 90.0d;
        }
        return number;
    }

    /**
     * 清理SVG属性中transform字符串中的格式不一的
     * @param transform
     * @return
     */
    public static String cleanTransformString(String transform) {

        // A whitespace character after any digit becomes a comma, doubled commas with spaces
        // around them collapse into one, and all remaining whitespace is removed. "translate(10
        // 20) rotate(30 , 5)" becomes "translate(10,20)rotate(30,5)".
        String newTransform = new String(transform);
        newTransform = newTransform.replaceAll("0\\s", "0,");
        newTransform = newTransform.replaceAll("1\\s", "1,");
        newTransform = newTransform.replaceAll("2\\s", "2,");
        newTransform = newTransform.replaceAll("3\\s", "3,");
        newTransform = newTransform.replaceAll("4\\s", "4,");
        newTransform = newTransform.replaceAll("5\\s", "5,");
        newTransform = newTransform.replaceAll("6\\s", "6,");
        newTransform = newTransform.replaceAll("7\\s", "7,");
        newTransform = newTransform.replaceAll("8\\s", "8,");
        newTransform = newTransform.replaceAll("9\\s", "9,");
        newTransform = newTransform.replaceAll("\\s*[,]\\s*[,]\\s*", ",");
        newTransform = newTransform.replaceAll("\\s+", "");
        return newTransform;
    }

    /**
     * 将SVG属性中的transform转换为Matrix
     * @param transform
     * @return
     */
    public static Matrix transformToMatrix(String transform) {

        // A null or empty transform gives the identity matrix.
        Matrix matrix = new Matrix();

        if (transform == null || transform.equals("")) {
            return matrix;
        }
        /**
         * transform的格式种类：
         * "translate(x, y)"           平移   注意translate(x y)也是合法的
         * "translate(l)"              —
         * "scale(x, y)"               缩放 与translate同理
         * "scale(l)"                  缩放
         * "rotate(angle)"             围绕原点旋转object
         * "rotate(angle,centerx,centery)" 针对指定点旋转object
         * "skewX (angle)"             扭曲 取值为角度度数。(tanx)
         * "skewY (angle)"             扭曲 取值为角度度数。(tany)
         * "matrix(a,b,c,d,e,f)"      矩阵变换
         * 变换是一系列的图形变换如translate, scale, rotate, skewX等(中间有空格或逗号), 变化的顺序很重要，变换是依次逐个应用的
         */
        transform = cleanTransformString(transform);

        // Each pass takes the text before the first "(" as the name and the text up to the first
        // ")" as the argument list, then cuts that prefix off. For "translate(10,20)scale(2)" the
        // first pass reads translate with "10,20" and leaves "scale(2)". The loop stops when no
        // "(" remains or when the name is unknown, and anything after an unknown name is ignored.
        while (true) {
            // 去除流氓属性，以及空值检测
            if (transform.length() == 0 || transform.indexOf('(') == -1) {
                break;
            }
            //				知道变换的名称，入translate;
            String transformName = transform.substring(0, transform.indexOf('('));
            String transformValue = transform.substring(0, transform.indexOf(')'));
            //				value: (n1, n2, Etc)
            transform = transform.substring(transformValue.length() + 1, transform.length());

            transformValue = transformValue.substring(transformValue.indexOf('(') + 1, transformValue.length());

            if (transformName.equals("translate")) {
                double px = 0.0d;
                double py = 0.0d;
                try {
                    int tcommaIndex = transformValue.indexOf(',');
                    px = Double.valueOf(-1 == tcommaIndex ? transformValue : transformValue.substring(0, tcommaIndex));
                    py = -1 == tcommaIndex ? 0.0d : Double.valueOf(transformValue.substring(tcommaIndex + 1, transformValue.length()));
                } catch (Exception e) {
                    px = 0.0d;
                    py = 0.0d;
                }
                // pre-concatenation applies the transforms in the order they are listed, as SVG
                // expects. A single-argument translate uses 0 for y.
                matrix.preTranslate((float) px, (float) py);
            } else if (transformName.equals("scale")) {
                // A single value scales both axes equally, so "scale(2)" becomes 2 by 2. If
                // parsing fails the scale is 0 by 0.
                double sw = 0.0d;
                double sh = 0.0d;
                int fcommaIndex = transformValue.indexOf(',');
                try {
                    if (fcommaIndex != -1) {
                        sw = Double.valueOf(transformValue.substring(0, transformValue.indexOf(',')));
                        sh = Double.valueOf(transformValue.substring(transformValue.indexOf(',') + 1, transformValue.length()));
                    } else {
                        sw = Double.valueOf(transformValue);
                        sh = sw;
                    }
                } catch (Exception e) {
                    sw = 0.0d;
                    sh = 0.0d;
                }
                matrix.preScale((float) sw, (float) sh);
            } else if (transformName.equals("rotate")) {
                // Three comma-separated values rotate by the angle about the point cx,cy, so
                // "rotate(45,10,10)" turns 45 degrees about 10,10. A parse failure resets all
                // three to 0, which gives no rotation.
                double rz = 0.0d;
                int rcommaIndex = transformValue.indexOf(',');
                if (rcommaIndex != -1) {
                    double rx = 0.0d;
                    double ry = 0.0d;
                    try {
                        rz = Double.valueOf(transformValue.substring(0, transformValue.indexOf(',')));
                        transformValue = transformValue.substring(transformValue.indexOf(',') + 1, transformValue.length());
                        rx = Double.valueOf(transformValue.substring(0, transformValue.indexOf(',')));
                        transformValue = transformValue.substring(transformValue.indexOf(',') + 1, transformValue.length());
                        // 最后一个参数后面可能还有逗号
                        ry = Double.valueOf(-1 == transformValue.indexOf(',') ? transformValue : transformValue.substring(0, transformValue.indexOf(',')));
                    } catch (Exception e) {
                        rz = 0.0d;
                        rx = 0.0d;
                        ry = 0.0d;
                    }

                    matrix.preRotate((float) rz, (float) rx, (float) ry);

                } else {
                    try {
                        // A bad single angle leaves rz at 0, so no rotation is applied.
                        rz = Double.valueOf(transformValue);
                    } catch (Exception e) { }

                    matrix.preRotate((float) rz);
                }
            } else if (transformName.equals("skewX")) {
                double sx = 0.0d;
                try {
                    sx = Double.valueOf(transformValue);
                } catch (Exception e) {
                }
                // An angle is turned into a skew factor, for example 45 degrees gives 1.0. The
                // other factor is 0, so only x is sheared.
                matrix.preSkew((float) Math.tan(Math.toRadians(sx)), 0);

            } else if (transformName.equals("skewY")) {
                // Works like skewX but on the y axis. A bad angle stays 0, which gives no shear.
                double sy = 0.0d;

                try {
                    sy = Double.valueOf(transformValue);
                } catch (Exception e) {
                }
                matrix.preSkew(0, (float) Math.tan(Math.toRadians(sy)));

            } else if (transformName.equals("matrix")) {
                // Values are split on commas and a trailing comma is appended so the last value is
                // read. "1,0,0,1,5,6" fills f with 1, 0, 0, 1, 5, 6. An entry that does not parse
                // stays 0, and any value past the sixth is dropped because its out-of-range store
                // is caught.
                float[] f = new float[6];
                int i = 0;
                int j = transformValue.indexOf(',');
                transformValue = transformValue.concat(",");
                while (-1 != j) {
                    try {
                        f[i] = Float.valueOf(transformValue.substring(0, j));
                    } catch (Exception e) {
                    }
                    transformValue = transformValue.substring(transformValue.indexOf(',') + 1, transformValue.length());
                    j = transformValue.indexOf(',');
                    i++;
                }

                // SVG's matrix(a,b,c,d,e,f) becomes the row-major 3x3 that Matrix.setValues
                // expects: [a c e; b d f; 0 0 1]. This puts e and f into the translation slots.
                float[] parms = new float[]{
                        f[0], f[2], f[4],
                        f[1], f[3], f[5],
                        0.0f, 0.0f, 1.0f
                };

                Matrix temp = new Matrix();
                temp.setValues(parms);
                // Pre-concatenation keeps the listed order, the same as the other branches.
                matrix.preConcat(temp);
            } else {
                // something at wrong;
                break;
            }
        }

        return matrix;
    }

}
