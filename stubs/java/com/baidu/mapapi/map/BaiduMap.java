/*
 * Stand-in for the Baidu Map SDK's BaiduMap (not the real SDK). There are no map tiles:
 * the map keeps what the code sets (overlays, centre and zoom, map type, "my location"
 * data and configuration, the shown InfoWindow, click listeners) and its view draws the
 * overlays on a plain background. It may be changed from any thread; drawing and listener
 * calls happen on the main thread.
 *
 * Run-facing additions (not in the SDK), for tests and scripted runs:
 *   getOverlays()             the overlays added and not removed, in order of adding
 *   getInfoWindow()           the InfoWindow shown, or null
 *   performMarkerClick(m)     calls the OnMarkerClickListener as a tap on marker m would
 *   performMapClick(latLng)   calls OnMapClickListener.onMapClick as a tap on that point would
 *   performInfoWindowClick()  calls the shown InfoWindow's click listener
 * A tap on the map view does the same by hit-testing the info window, then the markers
 * (top-most first), else it is a map click at the tapped point.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }

    private final View view;
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    /** Centre and zoom; targetScreen is filled in by getMapStatus(). Starts over Beijing. */
    private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f, null);
    private volatile int mapType = MAP_TYPE_NORMAL;
    private volatile boolean indoorEnabled;
    private volatile boolean myLocationEnabled;
    private volatile MyLocationData locationData;
    private volatile MyLocationConfiguration locationConfiguration;
    private volatile InfoWindow infoWindow;
    private volatile OnMarkerClickListener markerClickListener;
    private volatile OnMapClickListener mapClickListener;

    BaiduMap(View view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    public void removeOverLays(List<Overlay> list) {
        for (Overlay overlay : list) {
            removeOverlay(overlay);
        }
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            redraw();
        }
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
        redraw();
    }

    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
    }

    public synchronized void setMapStatus(MapStatusUpdate update) {
        LatLng target = update.target != null ? update.target : status.target;
        float zoom = Float.isNaN(update.zoom) ? status.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        status = new MapStatus(target, zoom, null);
        redraw();
    }

    /** No animation: the change is applied at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        MapStatus current = status;
        return new MapStatus(current.target, current.zoom, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        redraw();
    }

    public int getMapType() {
        return mapType;
    }

    public void setIndoorEnable(boolean enabled) {
        // The flag is only kept in this stub and nothing changes on the map, whereas the real SDK
        // turns indoor map display on or off with it.
        indoorEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        redraw();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
        redraw();
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        redraw();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        redraw();
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        return listener != null && listener.onMarkerClick(marker);
    }

    public void performMapClick(LatLng latLng) {
        OnMapClickListener listener = mapClickListener;
        if (listener != null) {
            listener.onMapClick(latLng);
        }
    }

    public void performInfoWindowClick() {
        InfoWindow window = infoWindow;
        if (window != null && window.listener != null) {
            window.listener.onInfoWindowClick();
        }
    }

    void redraw() {
        view.postInvalidate();
    }

    /** A tap on the map view at (x, y) pixels. */
    void handleTap(float x, float y) {
        Projection projection = getProjection();
        InfoWindow window = infoWindow;
        if (window != null && infoWindowRect(window, projection).contains(x, y)) {
            performInfoWindowClick();
            return;
        }
        List<Marker> markers = markersByZIndex();
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markerRect(markers.get(i), projection).contains(x, y)) {
                performMarkerClick(markers.get(i));
                return;
            }
        }
        // A tap that hits neither the info window nor a marker always becomes onMapClick at the
        // tapped point; onMapPoiClick is never called in this stub, whereas the real SDK calls it
        // for taps on points of interest.
        performMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
    }

    void draw(Canvas canvas) {
        // Satellite type only changes the background colour in this stub; no imagery is drawn,
        // unlike the real SDK's satellite layer.
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3E4B3A : 0xFFF1EEE8);
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polygon) {
                Polygon polygon = (Polygon) overlay;
                Path path = path(polygon.points, projection, true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.fillColor);
                canvas.drawPath(path, paint);
                if (polygon.stroke != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(polygon.stroke.strokeWidth);
                    paint.setColor(polygon.stroke.color);
                    canvas.drawPath(path, paint);
                }
            } else if (overlay instanceof Polyline) {
                Polyline polyline = (Polyline) overlay;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(polyline.width);
                paint.setColor(polyline.color);
                canvas.drawPath(path(polyline.points, projection, false), paint);
            }
        }
        drawMyLocation(canvas, projection, paint);
        for (Marker marker : markersByZIndex()) {
            RectF rect = markerRect(marker, projection);
            Bitmap bitmap = marker.icon != null ? marker.icon.getBitmap() : null;
            canvas.save();
            canvas.rotate(-marker.rotate, rect.centerX(), rect.centerY());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, rect, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE53935);
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
            }
            canvas.restore();
        }
        InfoWindow window = infoWindow;
        if (window != null && window.bitmapDescriptor != null && window.bitmapDescriptor.getBitmap() != null) {
            canvas.drawBitmap(window.bitmapDescriptor.getBitmap(), null, infoWindowRect(window, projection), paint);
        }
    }

    private void drawMyLocation(Canvas canvas, Projection projection, Paint paint) {
        MyLocationData data = locationData;
        if (!myLocationEnabled || data == null) {
            return;
        }
        Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
        double metresPerPixel = Math.cos(Math.toRadians(data.latitude)) * 2 * Math.PI * 6378137
                / (256 * Math.pow(2, status.zoom));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x332196F3);
        canvas.drawCircle(p.x, p.y, (float) (data.accuracy / metresPerPixel), paint);
        MyLocationConfiguration configuration = locationConfiguration;
        Bitmap icon = configuration != null && configuration.customMarker != null
                ? configuration.customMarker.getBitmap() : null;
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, paint);
        } else {
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(p.x, p.y, 12, paint);
            paint.setColor(0xFF2196F3);
            canvas.drawCircle(p.x, p.y, 9, paint);
        }
    }

    private List<Marker> markersByZIndex() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
            }
        });
        return markers;
    }

    private static RectF markerRect(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.position);
        Bitmap bitmap = marker.icon != null ? marker.icon.getBitmap() : null;
        float width = bitmap != null ? bitmap.getWidth() : 24;
        float height = bitmap != null ? bitmap.getHeight() : 24;
        float left = p.x - marker.anchorX * width;
        float top = p.y - marker.anchorY * height;
        return new RectF(left, top, left + width, top + height);
    }

    private static RectF infoWindowRect(InfoWindow window, Projection projection) {
        Point p = projection.toScreenLocation(window.position);
        Bitmap bitmap = window.bitmapDescriptor != null ? window.bitmapDescriptor.getBitmap() : null;
        float width = bitmap != null ? bitmap.getWidth() : 0;
        float height = bitmap != null ? bitmap.getHeight() : 0;
        float bottom = p.y - window.yOffset;
        return new RectF(p.x - width / 2, bottom - height, p.x + width / 2, bottom);
    }

    private static Path path(List<LatLng> points, Projection projection, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }
}
