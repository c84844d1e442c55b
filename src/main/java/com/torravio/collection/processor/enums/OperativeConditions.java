/*
 * Lists operative conditions with their stored codes; only the in-collection condition is defined.
 */
package com.torravio.collection.processor.enums;

public enum OperativeConditions {
    IN_COLLECTION("CBR");

    private final String code;

    private OperativeConditions(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
    
}
