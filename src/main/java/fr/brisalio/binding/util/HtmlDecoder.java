package fr.brisalio.binding.util;

/**
 * The reverse of HtmlEncoder: turns the entities it writes back into their characters.
 */
public class HtmlDecoder {

    /**
     * "&amp;" is replaced last, so "&amp;lt;" gives "&lt;" and not "<".
     */
    public static String decode(String text) {
        return text.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
    }
}
