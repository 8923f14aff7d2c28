/*
 * Stand-in for the Baidu map SDK (see README): a plain view with no tiles that fits all its
 * markers in and draws each as a blue dot.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(235, 230, 215));
        paint.setColor(Color.BLUE);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The Baidu SDK draws at its map status's centre and zoom; this stub instead refits the
     * markers' bounding box into the middle 80% of the view on every draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Marker m : map.markers) {
            minLat = Math.min(minLat, m.getPosition().latitude);
            maxLat = Math.max(maxLat, m.getPosition().latitude);
            minLng = Math.min(minLng, m.getPosition().longitude);
            maxLng = Math.max(maxLng, m.getPosition().longitude);
        }
        for (Marker m : map.markers) {
            float x = (float) (0.1 + 0.8 * (m.getPosition().longitude - minLng) / Math.max(maxLng - minLng, 1e-6)) * getWidth();
            float y = (float) (0.9 - 0.8 * (m.getPosition().latitude - minLat) / Math.max(maxLat - minLat, 1e-6)) * getHeight();
            canvas.drawCircle(x, y, 12, paint);
        }
    }
}
