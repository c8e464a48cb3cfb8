/*
 * An ImageView that rounds the corners of bitmap images. The radius comes from the radius layout
 * attribute. Every BitmapDrawable set through setImageDrawable, including those that
 * setImageResource resolves, is rewrapped as a RoundedBitmapDrawable with that radius. Other
 * drawables pass through unchanged.
 */
package com.evvemex.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.evvemex.sdk.R;

/**
 * Displays an image view with rounded corners
 */

public class EmlRoundedImageView extends ImageView {

    /**
     * Held in pixels as returned by getDimension. It stays 0, meaning square corners, when no
     * attributes are given.
     */
    private float cornerRadius;

    public EmlRoundedImageView(Context context) {
        this(context, null, 0);
    }

    public EmlRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmlRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = null;
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.EmlRoundedImageView);
            // The current value, 0, is the default when the attribute is absent.
            cornerRadius = a.getDimension(R.styleable.EmlRoundedImageView_radius, cornerRadius);
            a.recycle();

            // The superclass constructor has already set any XML src through the overridden
            // setImageDrawable, before the radius was read, so that drawable was wrapped with
            // radius 0 and is corrected here.
            Drawable drawable = getDrawable();
            if (drawable instanceof RoundedBitmapDrawable) {
                ((RoundedBitmapDrawable) drawable).setCornerRadius(cornerRadius);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Resources resources = getContext().getResources();
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Passing the resources lets the new drawable scale the bitmap for the screen density.
            RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(resources,
                    bitmap);
            bitmapDrawable.setCornerRadius(cornerRadius);
            super.setImageDrawable(bitmapDrawable);
        } else {
            // This branch includes null, which clears the image.
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        try {
            // The drawable is resolved here rather than in super so that it goes through the
            // rounding in setImageDrawable.
            Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
            setImageDrawable(drawable);
        } catch (Exception e) {
            Log.w("EmlRoundedImageView", "Unable to find resource: " + resId, e);
            // Resource id 0 clears the image instead of leaving the previous one in place.
            super.setImageResource(0);
        }
    }
}
