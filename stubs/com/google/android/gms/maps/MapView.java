/*
 * Stand-in for Google Maps (see README): a plain view with no tiles, centred on the last marker
 * added and a tenth of a degree wide, that draws each marker as a red dot with its title.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public class MapView extends View {
    private static final double SPAN = 0.1;
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(225, 235, 215));
        paint.setTextSize(28);
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.markers.isEmpty()) {
            return;
        }
        Marker center = map.markers.get(map.markers.size() - 1);
        for (Marker marker : map.markers) {
            float x = (float) ((marker.getPosition().longitude - center.getPosition().longitude) / SPAN + 0.5) * getWidth();
            float y = (float) ((center.getPosition().latitude - marker.getPosition().latitude) / SPAN + 0.5) * getHeight();
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, 12, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(String.valueOf(marker.getTitle()), x + 16, y, paint);
        }
    }
}
