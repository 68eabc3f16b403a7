package fr.brisalio.binding.util;

/**
 * Escapes the characters that XML text cannot hold raw, so that plain text can stand between
 * markup tags.
 */
public class HtmlEncoder {

    /**
     * Replaces '&', '<' and '>' by their entities and passes every other character through. For
     * example, "a < b & c" gives "a &lt; b &amp; c".
     */
    public static String encodeText(String text) {
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                buf.append("&amp;");
            } else if (c == '<') {
                buf.append("&lt;");
            } else if (c == '>') {
                buf.append("&gt;");
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }
}
