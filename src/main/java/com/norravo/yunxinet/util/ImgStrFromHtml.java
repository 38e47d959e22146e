/*
 * Regex helpers: a plain find of any pattern in text, and collecting, in document order, the src
 * values of all img tags in an HTML string.
 */
package com.norravo.yunxinet.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImgStrFromHtml {
    private static final Pattern IMG = Pattern.compile("<img[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * The src value ends at a quote, whitespace or '>', so quoted and unquoted values both work:
     * <IMG SRC='a.png' alt=x> gives a.png.
     */
    private static final Pattern SRC = Pattern.compile("src\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

    // 文本中是否有匹配正则的部分
    public static boolean isContain(String text, String regex) {
        // The pattern is compiled on each call and may match anywhere in the text.
        return Pattern.compile(regex).matcher(text).find();
    }

    // 按顺序取出所有 <img> 的 src
    public static List<String> getImgStr(String html) {
        List<String> srcs = new ArrayList<String>();
        Matcher img = IMG.matcher(html);
        while (img.find()) {
            Matcher src = SRC.matcher(img.group());
            // Img tags without a src are skipped.
            if (src.find()) {
                srcs.add(src.group(1));
            }
        }
        return srcs;
    }
}
