/* Stand-in for Google Maps' CameraUpdateFactory: moves to a position, or fits bounds into the view. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * newLatLngBounds fits the bounds using the view's size when the update is applied, and it accepts
 * a view not yet laid out, whereas Google Maps throws in that case.
 */
public final class CameraUpdateFactory {
    static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(int width, int height) {
                double spanX = Projection.worldX(bounds.northeast) - Projection.worldX(bounds.southwest);
                double spanY = Projection.worldY(bounds.southwest) - Projection.worldY(bounds.northeast);
                double zoomX = Math.log(Math.max(1, width - 2 * padding) / (256 * spanX)) / Math.log(2);
                double zoomY = Math.log(Math.max(1, height - 2 * padding) / (256 * spanY)) / Math.log(2);
                float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        };
    }
}
