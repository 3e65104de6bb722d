// Stand-in for Google Maps' map view, under the name the app uses in app.property (the maps SDK is
// not served here). It owns one MapWrapper and draws it on a plain canvas: a background by map
// type, polygons as filled shapes, markers as their icons (anchored at the bottom centre) and the
// device location as a dot. A tap goes to the topmost marker under it, else to the map.
package app.property;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

public class MapHostView extends View {
    /** Smallest side of a marker's tap area, in pixels. */
    private static final int MIN_TAP_SIZE = 48;

    private final MapWrapper map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new MapWrapper(this, null, 1);
    }

    public MapHostView(Context context, GoogleMapOptions options) {
        super(context);
        map = new MapWrapper(this, options != null ? options.getCamera() : null, options != null ? options.getMapType() : 1);
    }

    MapWrapper getMap() {
        return map;
    }

    /** The map is ready at once; the callback runs on the main thread after this call returns. */
    public void getMapAsync(final MapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    // The stand-in keeps no tiles or threads, so the lifecycle calls have nothing to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == 1 ? 0xFFEDE8DC : 0xFF3B5230);
        for (PolygonOptions polygon : map.polygons) {
            Path path = new Path();
            for (LatLng point : polygon.getPoints()) {
                Point p = map.toScreen(point);
                if (path.isEmpty()) {
                    path.moveTo((float) p.x, (float) p.y);
                } else {
                    path.lineTo((float) p.x, (float) p.y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            Rect bounds = iconBounds(marker);
            if (marker.icon != null && marker.icon.bitmap != null) {
                canvas.drawBitmap(marker.icon.bitmap, null, bounds, null);
            } else if (marker.icon != null && marker.icon.resourceId != 0) {
                Drawable drawable = getContext().getDrawable(marker.icon.resourceId);
                drawable.setBounds(bounds);
                drawable.draw(canvas);
            } else {
                paint.setColor(0xFFD32F2F);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 3f, paint);
            }
        }
        if (map.getMyLocation() != null) {
            Point p = map.toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle((float) p.x, (float) p.y, 12, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                if (iconBounds(marker).contains((int) event.getX(), (int) event.getY())) {
                    map.onMarkerTap(marker);
                    return true;
                }
            }
            map.onMapTap(event.getX(), event.getY());
        }
        return true;
    }

    /** Where a marker's icon is drawn, grown to the smallest tap size. */
    private Rect iconBounds(Marker marker) {
        int width = 0;
        int height = 0;
        if (marker.icon != null && marker.icon.bitmap != null) {
            Bitmap bitmap = marker.icon.bitmap;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else if (marker.icon != null && marker.icon.resourceId != 0) {
            Drawable drawable = getContext().getDrawable(marker.icon.resourceId);
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        width = Math.max(MIN_TAP_SIZE, width);
        height = Math.max(MIN_TAP_SIZE, height);
        Point p = map.toScreen(marker.position);
        int x = (int) Math.round(p.x);
        int y = (int) Math.round(p.y);
        return new Rect(x - width / 2, y - height, x + width / 2, y);
    }
}
