/*
 * Holds title and description text. Both start as empty strings, so the getters return "" rather
 * than null by default.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.TextEntity;

public class TextModel implements TextEntity {

    private String title = "";
    private String description = "";

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
