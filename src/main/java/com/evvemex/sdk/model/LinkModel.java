/*
 * Read-only link data. The fields start as empty strings, so a getter returns "" rather than null
 * when nothing else has assigned the field.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.LinkEntity;

public class LinkModel implements LinkEntity {

    private String label = "";
    private String value = "";
    private String type = "";

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getValue() {
        return value;
    }
}
