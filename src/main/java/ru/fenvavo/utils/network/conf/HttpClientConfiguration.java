/*
 * Holds immutable connection settings: url, Apache HttpClient Scheme, gzip flag, timeout and
 * number of attempts. Instances are created only by two static factories. They check the url
 * through a shared HttpsPresentUrlValidator before calling the private constructor and throw
 * IllegalArgumentException when it is rejected. Getters simply expose the fields.
 */
package ru.fenvavo.utils.network.conf;

import org.apache.http.annotation.Immutable;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;

import ru.fenvavo.utils.network.validation.HttpsPresentUrlValidator;
import ru.fenvavo.utils.network.validation.Validator;

/**
 * <code>HttpClientConfiguration</code> represents connection related parameters.
 */
@Immutable
public class HttpClientConfiguration {
    /**
     * Defaults used by createSimpleConfiguration: 5 attempts, and 60 passed as the timeout.
     */
    public static final int DEFAULT_NUMBER_OF_ATTEMPTS = 5;
    public static final int DEFAULT_MAX_REQUEST_DURATION = 60;
    private static final Validator<String> validator = new HttpsPresentUrlValidator();
    private final int timeout;
    private final int numberOfAttempts;
    private final String url;
    private final Scheme scheme;
    private final boolean gzipEnabled;

    private HttpClientConfiguration(String url, Scheme scheme,
                                    boolean gzipEnabled, int timeout, int numberOfAttempts) {
        this.url = url;
        this.scheme = scheme;
        this.gzipEnabled = gzipEnabled;
        this.timeout = timeout;
        this.numberOfAttempts = numberOfAttempts;
    }

    /**
     * Creates simple <code>HttpClientConfiguration</code> instance (with only url parameter)
     *
     * @param url to use
     * @return <code>HttpClientConfiguration</code> instance
     */
    public static HttpClientConfiguration createSimpleConfiguration(String url) {
        // The url is always validated here, because the simple form takes no caller-supplied
        // scheme.
        if (!validator.validate(url)) {
            throw new IllegalArgumentException("HttpClientConfiguration can not be created "
                    + "for url " + url + " without data about SSL.");
        }
        // Fixed plain-socket http scheme on port 80, gzip off, timeout 60 and 5 attempts.
        return new HttpClientConfiguration(url,
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80),
                false,
                DEFAULT_MAX_REQUEST_DURATION,
                DEFAULT_NUMBER_OF_ATTEMPTS);
    }

    /**
     * Creates <code>HttpClientConfiguration</code> instance by using specified parameters.
     *
     * @param url              to set
     * @param scheme           to use
     * @param isGzipEnabled    is gzip mode enabled
     * @param timeout          timeout
     * @param numberOfAttempts number of attempts to retrieve data from server
     * @return <code>HttpClientConfiguration</code> instance
     */
    public static HttpClientConfiguration createConfiguration(String url,
                                                              Scheme scheme,
                                                              boolean isGzipEnabled,
                                                              int timeout,
                                                              int numberOfAttempts) {
        // Validation runs only when no scheme is given. A caller that supplies a Scheme gets the
        // url accepted as is, while a null scheme with a url the validator rejects throws.
        if (scheme == null && !validator.validate(url)) {
            throw new IllegalArgumentException("HttpClientConfiguration can not be created "
                    + "for url " + url + " without data about SSL.");
        }
        // timeout and numberOfAttempts are stored as given, without any range check.
        return new HttpClientConfiguration(url, scheme, isGzipEnabled,
                timeout, numberOfAttempts);
    }

    public String getUrl() {
        return url;
    }

    public int getNumberOfAttempts() {
        return numberOfAttempts;
    }

    public Scheme getScheme() {
        return scheme;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    public int getTimeout() {
        return timeout;
    }
}
