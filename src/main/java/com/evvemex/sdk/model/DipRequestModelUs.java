/*
 * Stateless request value: every instance equals every other, so hashCode returns a constant.
 */
package com.evvemex.sdk.model;

public class DipRequestModelUs {

    public DipRequestModelUs() {
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof DipRequestModelUs;
    }

    @Override
    public int hashCode() {
        return 0;
    }

}
