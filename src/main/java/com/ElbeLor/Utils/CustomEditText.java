/*
 * On each finger lift, onTouchEvent checks the touch against the padding strips of the four
 * compound drawables. When one is hit and a listener is set, it reports that side and consumes the
 * event; otherwise the text field handles the touch normally.
 */
package com.ElbeLor.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText that reports a tap on one of its compound drawables to its DrawableClickListener.
 */
public class CustomEditText extends AppCompatEditText {

    /**
     * Null until it is set; with no listener, touches are never intercepted.
     */
    private DrawableClickListener clickListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked, so the DOWN still reaches the EditText, and a drawable tap
        // can also focus the field or move the cursor.
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            DrawableClickListener.DrawablePosition target = drawableAt(event.getX(), event.getY());
            if (target != null) {
                clickListener.onClick(target);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private DrawableClickListener.DrawablePosition drawableAt(float x, float y) {
        // Order of getCompoundDrawables: left, top, right, bottom.
        Drawable[] drawables = getCompoundDrawables();
        // Right is tested first, so on a field too narrow for both strips a tap in the overlap
        // counts as RIGHT; for example, with width 300 and right compound padding 48, any x of 252
        // or more hits.
        if (drawables[2] != null && x >= getWidth() - getCompoundPaddingRight()) {
            return DrawableClickListener.DrawablePosition.RIGHT;
        }
        if (drawables[0] != null && x <= getCompoundPaddingLeft()) {
            return DrawableClickListener.DrawablePosition.LEFT;
        }
        // Top and bottom are checked after the sides, so a corner tap counts as LEFT or RIGHT
        // whenever that side has a drawable.
        if (drawables[1] != null && y <= getCompoundPaddingTop()) {
            return DrawableClickListener.DrawablePosition.TOP;
        }
        if (drawables[3] != null && y >= getHeight() - getCompoundPaddingBottom()) {
            return DrawableClickListener.DrawablePosition.BOTTOM;
        }
        return null;
    }
}
