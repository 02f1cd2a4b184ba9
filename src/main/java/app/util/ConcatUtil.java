/*
 * Joins a URL, an id, a language part and an extension by plain string concatenation.
 */
package app.util;

public class ConcatUtil {
   public static String join(String url, Object id, String fileLang, String ext) {
      return url + id + fileLang + ext;
   }
}
