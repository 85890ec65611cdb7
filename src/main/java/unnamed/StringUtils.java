/*
 * isEmpty treats null and "" alike. encode form-encodes as UTF-8, so "Hip Hop" becomes "Hip+Hop"
 * and null becomes "".
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If the encoding is refused, the raw value goes out unencoded.
            return value;
        }
    }
}
