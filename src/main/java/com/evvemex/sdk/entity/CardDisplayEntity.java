/*
 * Card appearance, with the image offered as a URL, bitmap, drawable resource or drawable, and the
 * foreground colour given as a value or through its Res variant.
 */
package com.evvemex.sdk.entity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 *  Holds card display properties
 */
public interface CardDisplayEntity extends DisplayEntity {
    String getCardImageUrl();
    Bitmap getCardImage();
    Integer getCardImageDrawableRes();
    Drawable getCardImageDrawable();
    Integer getCardForegroundColor();
    Integer getCardForegroundColorRes();
}
