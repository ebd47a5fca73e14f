/*
 * Exposes the zoom button's view id as a public constant.
 */
package res;

import com.mirabex.mirabex.R;

public final class ResourceIds {
    public static final int resourceId = R.id.zoom_button;
}
