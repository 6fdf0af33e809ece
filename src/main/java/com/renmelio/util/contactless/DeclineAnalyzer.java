/*
 * Reports a contactless decline only when the tag value is exactly "00". A null or any other value
 * gives false.
 */
package com.renmelio.util.contactless;

public class DeclineAnalyzer {
    public static boolean declineContactLessTransaction(String tagDF25_8002) {
        return (tagDF25_8002 != null) && "00".equals(tagDF25_8002);
    }
}
