/*
 * Sets one fixed Typeface on the paint both when the span's text is drawn and when it is measured,
 * so the measured width matches the drawn glyphs. The family name only goes to the superclass.
 */
package com.galromex.epioneercrm.Fonts;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws and measures the spanned text with the given Typeface.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface type;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        this.type = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(type);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(type);
    }
}
