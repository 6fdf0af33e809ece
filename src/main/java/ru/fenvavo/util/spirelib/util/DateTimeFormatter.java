package ru.fenvavo.util.spirelib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Transaction date and time as the terminal reads them: yyMMddHHmmss.
 */
public class DateTimeFormatter {

    private static final String DATE_TIME_PATTERN = "yyMMddHHmmss";

    public static String format(Date date) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
    }
}
