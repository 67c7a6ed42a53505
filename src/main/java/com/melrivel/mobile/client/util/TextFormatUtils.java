/*
 * Formats amounts, dates and identifiers for display. Amounts go through DecimalFormat with two
 * fixed decimals, and dates go through SimpleDateFormat in the default time zone and locale. The
 * masking helpers keep the start and end of an ID and hide the middle with four asterisks. Every
 * method is static and builds its own formatter on each call, so calls share no state.
 */
package com.melrivel.mobile.client.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 描述：日期金额格式化工具
 */
public class TextFormatUtils {
    /**
     * 将金额(移除科学计数法后,格式化 ,xx0.00)
     *
     * @param money 金额的数字
     * @return 将金额(格式000.00)
     */
    public static String moneyformat(double money) {
        // The grouping size is the three digits after the comma, so 1234567.891 becomes
        // "1,234,567.89"; DecimalFormat rounds half-even by default.
        DecimalFormat format = new DecimalFormat(",##0.00");
        return format.format(money);
    }

    /**
     * @param money 金额的数字
     * @return 输出double类型的金额
     */
    public static double moneyformatDecimal(double money) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675, which is stored slightly
        // below 2.675, formats as "2.67" before it is parsed back.
        BigDecimal bd_a = new BigDecimal(money);
        DecimalFormat df = new DecimalFormat("0.00");
        return Double.parseDouble(df.format(bd_a));
    }

    /**
     * 将日期转换为 ,xx月xx日
     *
     * @param time 日期
     * @return 将日期转换为 ,xx月xx日 的字符
     */
    public static String formatDate(Date time) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(time);
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(cal.getTime());
    }

    /**
     * 将时间转换为 ,xx月xx日
     *
     * @param time 毫秒时间戳
     * @return 将时间转换为 ,xx月xx日 的字符
     */
    public static String formatDate(long time) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date(time));
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(cal.getTime());
    }

    public static String formatDate(String str) {
        String s = "";
        if (TextUtils.isEmpty(str)) {
            s = "";
        } else {
            // A string that does not fit this pattern leaves s empty, the same result as empty
            // input; on success only the two-digit day of the month is returned.
            SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat sf2 = new SimpleDateFormat("dd");
            try {
                s = sf2.format(sf1.parse(str));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * 纯数字类型 添加逗号和两位小数点的金额
     */
    public static String moneyNumAddDot(Object money) {
        DecimalFormat format = new DecimalFormat(",##0.00");
        if (money instanceof String) {
            // A String that is not a number throws NumberFormatException; an Integer, a BigDecimal
            // or any other type yields an empty string.
            return format.format(Double.parseDouble((String) money));
        } else if (money instanceof Double) {
            return format.format((Double) money);
        } else {
            return "";
        }
    }

    public static String formatCertId(String id) {
        // Example: "ABCDEFGHIJ" becomes "ABCD****GHIJ"; IDs shorter than ten characters are
        // returned unmasked.
        if (id.length() >= 10) {
            return id.substring(0, 4) + "****" + id.substring(id.length() - 4, id.length());
        } else {
            return id;
        }
    }

    public static String getStandardPhoneNum(String phoneNum) {
        // Unlike InputValidationUtil.getStandardPhoneNum, this version strips only whitespace and
        // "-" before it removes at most one leading prefix.
        String s = phoneNum.replaceAll("\\s", "").replaceAll("-", "");
        StringBuffer s1 = new StringBuffer(s);
        if (s.startsWith("17951")) {
            s1.delete(0, 5);
        } else if (s.startsWith("0086")) {
            s1.delete(0, 4);
        } else if (s.startsWith("+86")) {
            s1.delete(0, 3);
        } else if (s.startsWith("19389")) {
            s1.delete(0, 5);
        } else if (s.startsWith("12593")) {
            s1.delete(0, 5);
        } else if (s.startsWith("17911")) {
            s1.delete(0, 5);
        } else if (s.startsWith("17901")) {
            s1.delete(0, 5);
        } else if (s.startsWith("10193")) {
            s1.delete(0, 5);
        }
        return s1.toString();
    }

    public static String numberformat(String certid) {
        // Example: "abcdefghijk" becomes "abc****hijk"; IDs of seven characters or fewer are
        // returned unchanged.
        if (certid.length() > 7) {
            String str = "";
            for (int i = 0; i < 4; i++) {
                str += "*";
            }
            certid = certid.substring(0, 3) + str + certid.substring(certid.length() - 4, certid.length());
        }
        return certid;
    }
}
