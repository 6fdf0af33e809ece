/*
 * Lists HTTP methods, each with a lower-case code. getByCode matches codes ignoring case, so
 * "POST" and "Post" both give POST, and a null or unknown code throws IllegalArgumentException.
 */
package ru.fenvavo.utils.network.request;

public enum RequestMethod {

    GET("get"),
    POST("post"),
    DELETE("delete"),
    PUT("put"),
    HEAD("head"),
    OPTIONS("options"),
    PATCH("patch"),
    TRACE("trace");

    private String code;

    public String getCode() {
        return code;
    }

    RequestMethod(String code) {
        this.code = code;
    }

    public static RequestMethod getByCode(String code) {
        for (RequestMethod requestMethod : values()) {
            if (requestMethod.getCode().equalsIgnoreCase(code)) {
                return requestMethod;
            }
        }
        throw new IllegalArgumentException("There is no request of type " + code);
    }
}
