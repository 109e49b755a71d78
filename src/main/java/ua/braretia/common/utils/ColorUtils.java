package ua.braretia.common.utils;

import java.util.regex.Pattern;

public class ColorUtils {

    private static final Pattern CODE = Pattern.compile("&([0-9a-fk-or])", Pattern.CASE_INSENSITIVE);

    /**
     * Коды цвета и формата "&x" становятся "§x", любой другой '&' остаётся.
     */
    public static String colored(String text) {
        return CODE.matcher(text).replaceAll(match -> "§" + match.group(1).toLowerCase());
    }

    /**
     * Заменяет каждую переменную pairs[i] на pairs[i + 1]: "{player}", name, "{reason}", reason.
     */
    public static String replaced(String text, String... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        return text;
    }

    /**
     * Цвета в тексте, затем переменные; значения переменных не окрашиваются.
     */
    public static String colored(String text, String... pairs) {
        return replaced(colored(text), pairs);
    }
}
