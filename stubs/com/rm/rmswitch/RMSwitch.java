// Stand-in for the RMSwitch library's switch view (not served by the registry): a track that a
// tap toggles, calling each observer; setChecked only sets the state.
package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a rounded track, green with the knob at the right when checked and grey with it at the
 * left otherwise; a tap flips the state and then calls each observer.
 */
public class RMSwitch extends View {

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    private final List<RMSwitchObserver> observers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        for (RMSwitchObserver observer : new ArrayList<>(observers)) {
            observer.onCheckStateChange(this, checked);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        paint.setColor(checked ? Color.rgb(0x43, 0xA0, 0x47) : Color.rgb(0x9E, 0x9E, 0x9E));
        canvas.drawRoundRect(0, 0, getWidth(), height, height / 2, height / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? getWidth() - height / 2 : height / 2, height / 2, height * 0.4f, paint);
    }
}
