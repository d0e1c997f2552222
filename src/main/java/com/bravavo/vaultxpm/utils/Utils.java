package com.bravavo.vaultxpm.utils;

import java.util.regex.Pattern;

public class Utils {

    /**
     * True when the regex matches anywhere in the text (use ^ and $ to match the whole text).
     */
    public static boolean checkPattern(String text, String regex) {
        // The regex is compiled on every call; an invalid regex throws PatternSyntaxException.
        return Pattern.compile(regex).matcher(text).find();
    }

    /**
     * Masks an account name for display: the name before the '@' keeps its first and last
     * characters and the rest become stars, e.g. "johnsmith@mail.com" -> "j*******h@mail.com".
     * Text without an '@' is masked the same way as a whole.
     */
    public static String starString(String text) {
        if (text == null) {
            // Null gives an empty string instead of throwing.
            return "";
        }
        int at = text.indexOf('@');
        String name = at >= 0 ? text.substring(0, at) : text;
        String rest = at >= 0 ? text.substring(at) : "";
        StringBuilder sb = new StringBuilder();
        // Short names hide more, e.g. "ab@x" -> "a*@x" and "a@x" -> "*@x".
        for (int i = 0; i < name.length(); i++) {
            // The first character shows when there are at least two, the last when at least three.
            boolean keep = (i == 0 && name.length() >= 2) || (i == name.length() - 1 && name.length() >= 3);
            sb.append(keep ? name.charAt(i) : '*');
        }
        return sb.append(rest).toString();
    }
}
