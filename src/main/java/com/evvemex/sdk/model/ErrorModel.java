/*
 * Holds an API error's code, description and optional extra text, and formats them into one
 * readable message.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.util.HexUtils;

@SuppressWarnings("WeakerAccess")
public class ErrorModel {
    private String code;
    private String description;
    private String extraInfo;

    public ErrorModel() {
    }

    public ErrorModel(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        // Example: with code "E1", description "Bad" and no extra info counted as present, the
        // result is "API Error: code E1. Bad". A null description is appended as the text "null".
        StringBuilder sb = new StringBuilder("API Error:");

        if (!HexUtils.isEmpty(code)) {
            sb.append(" code ").append(code).append(".");
        }

        sb.append(" ").append(description);

        if (!HexUtils.isEmpty(extraInfo)) {
            sb.append(". ").append(extraInfo);
        }

        return sb.toString();
    }
}
