// Stand-in for the speedviewlib gauge (not served by the registry): a dial that shows a value
// from 0 to 100 as a swept arc and its number.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PointerSpeedometer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float speed;

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getSpeed() {
        return speed;
    }

    /** Moves the pointer to speed, held within 0 to 100. */
    public void speedTo(float speed) {
        this.speed = Math.max(0, Math.min(100, speed));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 10);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(size / 10, size / 10, size * 0.9f, size * 0.9f, 135, 270, false, paint);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        canvas.drawArc(size / 10, size / 10, size * 0.9f, size * 0.9f, 135, 270 * speed / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf((int) speed), size / 2, size / 2 + size / 15, paint);
    }
}
