/*
 * Holds optional accent-color settings built through a fluent builder. A value that is never set
 * stays null, so callers can tell "not given" from 0.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.DisplayEntity;

@SuppressWarnings("WeakerAccess")
public class DisplayModel implements DisplayEntity {
    Integer accentColor;
    Integer accentColorRes;

    public Integer getAccentColor() {
        return accentColor;
    }

    public Integer getAccentColorRes() {
        return accentColorRes;
    }

    @SuppressWarnings("unchecked")
    static class InternalBuilder<B extends InternalBuilder, T extends DisplayModel> {
        T model;

        InternalBuilder(Class<T> blazePinModel) {
            try {
                // T must have an accessible no-argument constructor. If reflection fails, the
                // stack trace is printed and model stays null, so a later setter throws
                // NullPointerException.
                model = blazePinModel.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        public B accentColor(int accentColor) {
            model.accentColor = accentColor;
            return (B) this;
        }

        public B accentColorRes(int accentColorRes) {
            model.accentColorRes = accentColorRes;
            return (B) this;
        }

        public T build() {
            // Returns the same instance on each call, so setter calls made after build change
            // objects already returned.
            return model;
        }
    }

    public static class Builder extends InternalBuilder<Builder, DisplayModel> {
        public Builder() {
            super(DisplayModel.class);
        }
    }
}
