/*
 * Text helpers for reinterpreting a charset, URL-encoding, checking email format, formatting dates
 * and displaying car park counts. The methods that can throw catch the exception, print the stack
 * trace and return a fallback: the input unchanged, or an empty string for dates.
 */
package hk.com.cyroren.link.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Patterns;

import com.cyroren.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

    /**
     * Converts only strings whose every character fits in ISO-8859-1. Any other string, and any
     * failure, returns the input unchanged.
     */
    public static String parseString(String in) {
        Charset WINDOWS_1252 = Charset.forName("ISO-8859-1");
        try {
            if (WINDOWS_1252.newEncoder().canEncode(in)) {
                // Reinterpret the ISO-8859-1 bytes as UTF-8.
                in = new String(in.getBytes("ISO-8859-1"), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }


    /**
     * Form-encodes as UTF-8: "a b" becomes "a+b", and each non-ASCII character becomes %XX escapes
     * of its UTF-8 bytes. If the charset is unsupported, the key is returned as it was.
     */
    public static String convertUtf8(String key) {
        String encodeKey = key;
        try {
            encodeKey = URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeKey;
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * date is in epoch milliseconds and type is a SimpleDateFormat pattern, applied with the
     * default locale and time zone. An invalid pattern yields "".
     */
    public static String parseDate(long date, String type) {
        String result = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(type);
            result = sdf.format(new Date(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A negative count shows a localized string, and 100 or more is capped at "99+". Example: 150
     * gives "99+", 7 gives "7".
     */
    public static String getFormattedAvailableCarParksWithoutZero(Resources res, int availableCarParks) {
        if (availableCarParks < 0) {
            return res.getString(R.string.negative_carpark_space);
        } else if (availableCarParks >= 100) {
            return "99+";
        } else {
            return availableCarParks + "";
        }
    }

    /**
     * Pads to three digits: 7 gives "007", 42 gives "042", 0 gives "000", and 123 or more is not
     * padded. Negative counts show the localized string.
     */
    public static String getFormattedAvailableCarParksWithZero(Context mContext, int availableCarParks) {

        if (availableCarParks < 0) {
            return mContext.getString(R.string.negative_carpark_space);
        }else if(availableCarParks ==0){
            return "000";
        } else if (availableCarParks < 10) {
            return "00" + availableCarParks;
        } else if (availableCarParks < 100) {
            return "0" + availableCarParks;
        } else {
            return availableCarParks + "";
        }

    }

}
