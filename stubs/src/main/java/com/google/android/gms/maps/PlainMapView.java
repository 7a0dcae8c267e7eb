/*
 * Stand-in for Google Maps (play-services-maps, not served by any registry): a plain map that
 * keeps its markers and camera and draws them on a blank background; no tiles are fetched. Draws the markers where
 * they stand (Web Mercator projection around the camera target), each with its info window when
 * shown; a tap on a marker goes to the marker click listener, a drag moves the camera.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Places each marker by projecting it and the camera target into Web Mercator pixels, 256 dp wide
 * at zoom 0 and doubling per zoom level, and offsetting from the view's centre. A drag moves the
 * camera without telling the listener; moveCamera reports it once when the finger lifts.
 */
class PlainMapView extends View {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final List<Runnable> afterLayout = new ArrayList<>();
    private final GestureDetector gestures;
    private boolean dragged;

    PlainMapView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker hit = markerAt(e.getX(), e.getY());
                if (hit != null) {
                    boolean consumed = map.markerClickListener != null && map.markerClickListener.onMarkerClick(hit);
                    // When no listener consumes the tap, the stub only moves the camera to the
                    // marker, while Google Maps' default also opens the marker's info window.
                    if (!consumed) {
                        map.moveCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!map.getUiSettings().gesturesEnabled) {
                    return false;
                }
                CameraPosition c = map.camera;
                double[] p = project(c.target, c.zoom);
                map.camera = new CameraPosition(unproject(p[0] + dx, p[1] + dy, c.zoom), c.zoom);
                dragged = true;
                invalidate();
                return true;
            }
        });
    }

    GoogleMap getMap() {
        return map;
    }

    void whenLaidOut(Runnable r) {
        if (getWidth() > 0 && getHeight() > 0) {
            post(r);
        } else {
            afterLayout.add(r);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && getHeight() > 0 && !afterLayout.isEmpty()) {
            List<Runnable> run = new ArrayList<>(afterLayout);
            afterLayout.clear();
            for (Runnable r : run) {
                post(r);
            }
        }
    }

    private double worldSize(float zoom) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    private double[] project(LatLng ll, float zoom) {
        double size = worldSize(zoom);
        double x = (ll.longitude + 180.0) / 360.0 * size;
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, ll.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    private LatLng unproject(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double lng = x / size * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    /** Screen position of a point for the current camera. */
    private float[] toScreen(LatLng ll) {
        CameraPosition c = map.camera;
        double[] center = project(c.target, c.zoom);
        double[] p = project(ll, c.zoom);
        return new float[]{(float) (getWidth() / 2.0 + p[0] - center[0]), (float) (getHeight() / 2.0 + p[1] - center[1])};
    }

    private Marker markerAt(float x, float y) {
        float r = 24 * density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker m = map.markers.get(i);
            if (m.getPosition() == null) {
                continue;
            }
            float[] p = toScreen(m.getPosition());
            if (Math.abs(x - p[0]) < r && y < p[1] + r / 3 && y > p[1] - 2 * r) {
                return m;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragged) {
            dragged = false;
            map.moveCamera(CameraUpdateFactory.newCameraPosition(map.camera));
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NONE ? Color.rgb(0xEE, 0xEE, 0xEE) : Color.rgb(0xE5, 0xEF, 0xE0));
        for (Marker m : map.markers) {
            if (m.getPosition() == null) {
                continue;
            }
            float[] p = toScreen(m.getPosition());
            drawPin(canvas, m, p[0], p[1]);
            if (m.isInfoWindowShown()) {
                drawInfoWindow(canvas, m, p[0], p[1]);
            }
        }
    }

    private void drawPin(Canvas canvas, Marker m, float x, float y) {
        int size = (int) (32 * density);
        Drawable icon = null;
        // Only an icon given by a drawable resource id is drawn; any other marker gets a plain red
        // circle in place of the pin Google Maps draws.
        if (m.getIcon() != null && m.getIcon().getResourceId() != 0) {
            try {
                icon = getContext().getResources().getDrawable(m.getIcon().getResourceId(), getContext().getTheme());
            } catch (RuntimeException e) {
                icon = null;
            }
        }
        if (icon != null) {
            icon.setBounds((int) x - size / 2, (int) y - size, (int) x + size / 2, (int) y);
            icon.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xDB, 0x44, 0x37));
            canvas.drawCircle(x, y - size / 2f, size / 3f, paint);
        }
    }

    private void drawInfoWindow(Canvas canvas, Marker m, float x, float y) {
        String title = m.getTitle();
        String snippet = m.getSnippet();
        if ((title == null || title.isEmpty()) && (snippet == null || snippet.isEmpty())) {
            return;
        }
        paint.setTextSize(14 * density);
        float titleW = title == null ? 0 : paint.measureText(title);
        float snippetW = snippet == null ? 0 : paint.measureText(snippet);
        float pad = 8 * density;
        float w = Math.max(titleW, snippetW) + 2 * pad;
        float line = 18 * density;
        float h = (title != null ? line : 0) + (snippet != null ? line : 0) + pad;
        float bottom = y - 36 * density;
        RectF box = new RectF(x - w / 2, bottom - h, x + w / 2, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 4 * density, 4 * density, paint);
        paint.setColor(Color.DKGRAY);
        float textY = box.top + line;
        if (title != null) {
            canvas.drawText(title, box.left + pad, textY, paint);
            textY += line;
        }
        if (snippet != null) {
            canvas.drawText(snippet, box.left + pad, textY, paint);
        }
    }
}
