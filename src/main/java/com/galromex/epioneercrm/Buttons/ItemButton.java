/*
 * Draws one swipe button and checks taps against the rectangle it was last laid out or drawn in.
 * Its click region is set by setClickRegion or by each onDraw, and onClick compares taps with that
 * region. Until one of those calls happens, taps on the button are ignored.
 */
package com.galromex.epioneercrm.Buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.galromex.epioneercrm.Interface.OnItemButtonClickListener;

/**
 * One button behind a swiped row: a rectangle in its colour with its icon (or its text when there
 * is no icon). A tap inside the rectangle passes the row's adapter position to the listener.
 */
public class ItemButton {
    private Context context;
    private String text;
    private int imageResId;
    private int textSize;
    private int color;
    private OnItemButtonClickListener listener;
    private RectF clickRegion;

    public ItemButton(Context context, String text, int imageResId, int textSize, int color, OnItemButtonClickListener listener) {
        this.context = context;
        this.text = text;
        this.imageResId = imageResId;
        this.textSize = textSize;
        this.color = color;
        this.listener = listener;
    }

    public void setClickRegion(RectF rect) {
        clickRegion = rect;
    }

    /**
     * Returns false without calling the listener when no region is set yet or the point lies
     * outside it. A true result tells the caller the tap was used.
     */
    public boolean onClick(float x, float y, int position) {
        if (clickRegion == null || !clickRegion.contains(x, y)) {
            return false;
        }
        listener.OnItemButtonClick(position);
        return true;
    }

    public void onDraw(Canvas c, RectF rect) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        c.drawRect(rect, paint);
        // An image id of 0 means there is no icon. A null drawable also falls through to the text
        // branch.
        Drawable icon = imageResId == 0 ? null : ContextCompat.getDrawable(context, imageResId);
        if (icon != null) {
            // The icon is a square whose side is the smaller of the rectangle's width and height,
            // capped at the icon's intrinsic width when that is positive. Example: a 200×120
            // rectangle and a 48 px icon give a 48 px square, centred at the rectangle's centre.
            float size = Math.min(rect.width(), rect.height());
            if (icon.getIntrinsicWidth() > 0) {
                size = Math.min(size, icon.getIntrinsicWidth());
            }
            int left = (int) (rect.centerX() - size / 2);
            int top = (int) (rect.centerY() - size / 2);
            icon.setBounds(left, top, left + (int) size, top + (int) size);
            icon.draw(c);
        } else {
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // The baseline is moved a third of the text size below the centre so the glyphs sit
            // about mid-height. For example, a text size of 30 puts the baseline 10 px below the
            // centre.
            c.drawText(text, rect.centerX(), rect.centerY() + textSize / 3f, paint);
        }
        // Each draw refreshes the click region, so taps follow the rectangle the button was last
        // drawn in.
        clickRegion = rect;
    }
}
