/*
 * Offers a prepareContext hook that accepts a Context and performs no work.
 */
package com.mirabex.mirabex.maps;

import android.content.Context;

public class MapContextHelper {
    public void prepareContext(Context context) {
    }
}
