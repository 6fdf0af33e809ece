package ru.fenvavo.utils.network.validation;

/**
 * Https present url validator class
 * <p>Used in order to validate of presence 'https' word in lower case in url string
 *
 * @see Validator
 */
public class HttpsPresentUrlValidator implements Validator<String> {

    public static final String HTTPS_PREFIX = "https";

    /**
     * Checks the url string against the 'https' prefix, ignoring case
     *
     * @param string the string that need to be analyzed
     * @return true if the string is non-empty and does not start with 'https', false otherwise
     */
    @Override
    public boolean validate(String string) {
        return string != null &&
                !string.isEmpty() &&
                !string.toLowerCase().startsWith(HTTPS_PREFIX);
    }

}
