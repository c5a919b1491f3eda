package app.text;

import image.header.StringUtils2;

/**
 * Static helpers that build strings from texts and numbers.
 */
public class StringBuilders {

    public static StringBuilder start(String text) {
        return new StringBuilder(StringUtils2.valueOrEmpty(text));
    }

    public static StringBuilder startWith(String text) {
        return start(text);
    }

    public static StringBuilder create(String text) {
        return start(text);
    }

    public static StringBuilder startWithNumber(String text, long number, String text2) {
        return start(text).append(number).append(text2);
    }

    public static StringBuilder startWithTwoNumbers(String text, long number, String text2,
            long number2, String text3) {
        return startWithNumber(text, number, text2).append(number2).append(text3);
    }

    public static StringBuilder startWithNumberAndText(String text, long number, String text2,
            String text3, String text4) {
        return startWithNumber(text, number, text2).append(text3).append(text4);
    }

    public static String concatNumber(String text, long number, String text2) {
        return startWithNumber(text, number, text2).toString();
    }

    public static String concatTwoNumbers(String text, long number, String text2, long number2,
            String text3) {
        return startWithTwoNumbers(text, number, text2, number2, text3).toString();
    }

    public static String concatTrailingNumber(String text, long number) {
        return start(text).append(number).toString();
    }

    public static String concatText(String text, String text2, String text3) {
        return start(text).append(text2).append(text3).toString();
    }

    public static String concatTrailingText(String text, String text2) {
        return start(text).append(text2).toString();
    }

    public static String finishWithText(StringBuilder sb, String text, String text2) {
        return sb.append(text).append(text2).toString();
    }

    public static String finishWithNumber(StringBuilder sb, long number, String text) {
        return sb.append(number).append(text).toString();
    }

    public static String appendAndBuild(StringBuilder sb, String text, String text2) {
        return finishWithText(sb, text, text2);
    }

    public static void logException(Throwable e, StringBuilder sb, String tag) {
        StringUtils2.logException(e, sb, tag);
    }
}
