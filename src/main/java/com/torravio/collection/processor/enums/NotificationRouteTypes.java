/*
 * Lists the notification channels, each with a code and a filter; the filter is the address type
 * DestinationInformation uses to find e-mail addresses.
 */
package com.torravio.collection.processor.enums;

public enum NotificationRouteTypes {
    EMAIL("EML", "CE"),
    SMS("SMS", "CEL");

    private final String code;
    private final String filter;

    private NotificationRouteTypes(String code, String filter) {
        this.code = code;
        this.filter = filter;
    }

    public String getCode() {
        return code;
    }

    public String getFilter() {
        return filter;
    }

}
