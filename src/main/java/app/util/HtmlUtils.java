/*
 * Wraps a title in a font tag of the given colour and adds a trailing space; for example,
 * ("#FF0000", "Hi") gives <font color='#FF0000'>Hi </font>. Neither value is escaped.
 */
package app.util;

public class HtmlUtils {

    public static String getHtmlTitle(String color, String title) {
        StringBuilder html = new StringBuilder();
        html.append("<font color='");
        html.append(color);
        html.append("'>");
        html.append(title);
        html.append(" ");
        html.append("</font>");
        return html.toString();
    }

}
