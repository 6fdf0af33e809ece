/*
 * Routes library log output to Timber under one fixed tag, with a static on/off flag that starts
 * disabled. The flag is read and written through synchronized accessors, so a change made on one
 * thread is seen by the others. logSpireResponse checks the flag before doing any work. The
 * logMessage overloads forward straight to Helper without checking the flag.
 */
package ru.fenvavo.util.spirelib.logging;

import timber.log.Timber;

/**
 * Лог самой библиотеки
 */
public class SpireLogger {

    public static final String LOG_TAG = "Spire_log";// константа для тэга логов библиотеки

    private static final Helper helper = new Helper(); // инстанс класса логирования

    private static boolean loggingEnabled = false; // флаг включения/отключения логов. По умолчанию - выключен

    public static synchronized void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static synchronized boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Запись в лог полученного сообщения
     */
    public static void logSpireResponse(byte[] sourceBytes, int bytesLength, String resultLogResponse) {
        // Returning early skips building the byte dump when logging is off.
        if (!isLoggingEnabled()) {
            return;
        }

        try {
            StringBuilder byteLogResponse = new StringBuilder("[");
            // Prints the first bytesLength bytes as signed decimals. For example, bytes {2, -1, 3}
            // with length 3 become "[2, -1, 3]", and a length of 1 takes the else branch and gives
            // "[2]". A length of 0, or one past the end of the array, throws inside the try. Both
            // log lines are then dropped without any output.
            if (bytesLength != 1) {
                for (int i = 0; i < (bytesLength - 1); i++) {
                    byteLogResponse.append(sourceBytes[i]).append(", ");
                }
                byteLogResponse.append(sourceBytes[bytesLength - 1]);
            } else {
                byteLogResponse.append(sourceBytes[0]);
            }
            byteLogResponse.append("]");
            logMessage("Received byte message - " + byteLogResponse.toString());
            logMessage("Received string message - " + resultLogResponse);
        } catch (Exception ignored) {
        }
    }

    /**
     * The overload without a level logs at DEBUG.
     */
    public static void logMessage(String message) {
        helper.logMessage(Level.DEBUG, LOG_TAG, message);
    }

    public static void logMessage(Level level, String message) {
        helper.logMessage(level, LOG_TAG, message);
    }

    public enum Level {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    private static class Helper {

        void logMessage(Level logLevel, String loggerTag, String message) {
            // The switch covers each Level constant. A null level throws NullPointerException from
            // the switch itself.
            switch (logLevel) {
                case DEBUG:
                    Timber.tag(loggerTag).d(message);
                    break;
                case INFO:
                    Timber.tag(loggerTag).i(message);
                    break;
                case WARN:
                    Timber.tag(loggerTag).w(message);
                    break;
                case ERROR:
                    Timber.tag(loggerTag).e(message);
                    break;
            }
        }

    }
}
