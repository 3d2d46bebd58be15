/*
 * String helpers for displayed text. One turns literal backslash-n sequences into line breaks; the
 * other builds a styled copy of a string in which every regex match is coloured.
 */
package jalsanor.hamastars.ebook.utility;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtility {
    /**
     * Replaces each two-character sequence of backslash plus n with a real newline. In the
     * replacement the backslash escapes the newline, so the output holds just the line break.
     */
    public static String unescape(String s) {
        return s.replaceAll("\\\\n", "\\\n");
    }

    /**
     * matchString is compiled as a regular expression, so characters such as . or ( act as regex
     * syntax. The method returns null, not an uncoloured copy, when matchString is null or empty.
     */
    public static SpannableStringBuilder highlightSpannableString(String mString, String matchString, int foregroundColor, int backgroundColor) {
        SpannableStringBuilder spannable = null;
        if (matchString != null && !matchString.equals("")) {
            spannable = new SpannableStringBuilder(mString);
            Pattern p = Pattern.compile(matchString);
            Matcher m = p.matcher(mString);

            while (m.find()) {
                CharacterStyle span = new ForegroundColorSpan(foregroundColor);
                // Each match gets a foreground span and a background span over the same range. The
                // exclusive flags keep text later inserted at either edge uncoloured.
                spannable.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                span = new BackgroundColorSpan(backgroundColor);
                spannable.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
