/*
 * Stand-in for a Millennial Media ad request, an ad service that is not rebuilt here: it keeps
 * the request's meta values.
 */
package com.millennialmedia.android;

import java.util.HashMap;
import java.util.Map;

public class MMRequest {
    private Map<String, String> metaValues = new HashMap<>();

    public void setMetaValues(Map<String, String> metaValues) {
        this.metaValues = metaValues;
    }
}
