/*
 * Holds one precompiled pattern that finds web links; its last character cannot be '.', ',', ';',
 * '!', '?' or ':'.
 */
package com.selnelor.mediaedit.util;

import java.util.regex.Pattern;

public class RegexUtils {

    /** An http or https link, up to the first character that cannot be part of a URL (space, CJK text...). */
    public static Pattern webLinkPattern = Pattern.compile("https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");
}
