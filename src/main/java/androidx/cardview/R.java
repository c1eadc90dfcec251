package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        /**
         * Background color for CardView.
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".</p>
         * <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         */
        public static final int cardBackgroundColor = 2130903178;

        /**
         * Corner radius for CardView.
         * <p>Must be a dimension value, in the form "<code><i>&lt;integer&gt;</i></code>+<strong>px</strong>" that
         * specifies an exact size in pixels, "<code><i>&lt;integer&gt;</i></code>+<strong>in</strong>"
         * for physical inches, "<code><i>&lt;integer&gt;</i></code>+<strong>mm</strong>" for physical
         * millimeters, "<code><i>&lt;integer&gt;</i></code>+<strong>pt</strong>" for points,
         * "<code><i>&lt;integer&gt;</i></code>+<strong>dp</strong>" for device-independent pixels or
         * "<code><i>&lt;integer&gt;</i></code>+<strong>sp</strong>" for scaled-pixels with scaling
         * by text size.</p>
         * <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         * <p>This may also be a regular float value for literal pixels (such as "25.4"), in which case
         * it is treated as pixels.</p>
         */
        public static final int cardCornerRadius = 2130903179;

        /**
         * Card's elevation in dips.
         * <p>Must be a dimension value, in the form "<code><i>&lt;integer&gt;</i></code>+<strong>px</strong>" that
         * specifies an exact size in pixels, "<code><i>&lt;integer&gt;</i></code>+<strong>in</strong>"
         * for physical inches, "<code><i>&lt;integer&gt;</i></code>+<strong>mm</strong>" for physical
         * millimeters, "<code><i>&lt;integer&gt;</i></code>+<strong>pt</strong>" for points,
         * "<code><i>&lt;integer&gt;</i></code>+<strong>dp</strong>" for device-independent pixels or
         * "<code><i>&lt;integer&gt;</i></code>+<strong>sp</strong>" for scaled-pixels with scaling
         * by text size.</p>
         * <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         * <p>This may also be a regular float value for literal pixels (such as "25.4"), in which case
         * it is treated as pixels.</p>
         */
        public static final int cardElevation = 2130903180;

        /**
         * Maximum Card's elevation in dips.
         * <p>Must be a dimension value, in the form "<code><i>&lt;integer&gt;</i></code>+<strong>px</strong>" that
         * specifies an exact size in pixels, "<code><i>&lt;integer&gt;</i></code>+<strong>in</strong>"
         * for physical inches, "<code><i>&lt;integer&gt;</i></code>+<strong>mm</strong>" for physical
         * millimeters, "<code><i>&lt;integer&gt;</i></code>+<strong>pt</strong>" for points,
         * "<code><i>&lt;integer&gt;</i></code>+<strong>dp</strong>" for device-independent pixels or
         * "<code><i>&lt;integer&gt;</i></code>+<strong>sp</strong>" for scaled-pixels with scaling
         * by text size.</p>
         * <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         * <p>This may also be a regular float value for literal pixels (such as "25.4"), in which case
         * it is treated as pixels.</p>
         */
        public static final int cardMaxElevation = 2130903182;

        /**
         * Add padding to CardView to prevent intersections between the Card content and rounded corners.
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
         * <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         */
        public static final int cardPreventCornerOverlap = 2130903183;

        /**
         * Whether CardView should add extra padding to content to avoid overlaps with the CardView corners.
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
         * <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         */
        public static final int cardUseCompatPadding = 2130903184;

        /**
         * Default CardView style.
         */
        public static final int cardViewStyle = 2130903185;

        /**
         * Specifies padding value to be applied to all edges of the CardView's content.
         * <p>Must be a dimension value, in the form "<code><i>&lt;integer&gt;</i></code>+<strong>px</strong>" that
         * specifies an exact size in pixels, "<code><i>&lt;integer&gt;</i></code>+<strong>in</strong>"
         * for physical inches, "<code><i>&lt;integer&gt;</i></code>+<strong>mm</strong>" for physical
         * millimeters, "<code><i>&lt;integer&gt;</i></code>+<strong>pt</strong>" for points,
         * "<code><i>&lt;integer&gt;</i></code>+<strong>dp</strong>" for device-independent pixels or
         * "<code><i>&lt;integer&gt;</i></code>+<strong>sp</strong>" for scaled-pixels with scaling
         * by text size.</p>
         * <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         * <p>This may also be a regular float value for literal pixels (such as "25.4"), in which case
         * it is treated as pixels.</p>
         */
        public static final int contentPadding = 2130903282;

        /**
         * Specifies padding value to be applied to the bottom edge of the CardView's content.
         * <p>Must be a dimension value, in the form "<code><i>&lt;integer&gt;</i></code>+<strong>px</strong>" that
         * specifies an exact size in pixels, "<code><i>&lt;integer&gt;</i></code>+<strong>in</strong>"
         * for physical inches, "<code><i>&lt;integer&gt;</i></code>+<strong>mm</strong>" for physical
         * millimeters, "<code><i>&lt;integer&gt;</i></code>+<strong>pt</strong>" for points,
         * "<code><i>&lt;integer&gt;</i></code>+<strong>dp</strong>" for device-independent pixels or
         * "<code><i>&lt;integer&gt;</i></code>+<strong>sp</strong>" for scaled-pixels with scaling
         * by text size.</p>
         * <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         * <p>This may also be a regular float value for literal pixels (such as "25.4"), in which case
         * it is treated as pixels.</p>
         */
        public static final int contentPaddingBottom = 2130903283;

        /**
         * Specifies padding value to be applied to the left edge of the CardView's content.
         * <p>Must be a dimension value, in the form "<code><i>&lt;integer&gt;</i></code>+<strong>px</strong>" that
         * specifies an exact size in pixels, "<code><i>&lt;integer&gt;</i></code>+<strong>in</strong>"
         * for physical inches, "<code><i>&lt;integer&gt;</i></code>+<strong>mm</strong>" for physical
         * millimeters, "<code><i>&lt;integer&gt;</i></code>+<strong>pt</strong>" for points,
         * "<code><i>&lt;integer&gt;</i></code>+<strong>dp</strong>" for device-independent pixels or
         * "<code><i>&lt;integer&gt;</i></code>+<strong>sp</strong>" for scaled-pixels with scaling
         * by text size.</p>
         * <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         * <p>This may also be a regular float value for literal pixels (such as "25.4"), in which case
         * it is treated as pixels.</p>
         */
        public static final int contentPaddingLeft = 2130903285;

        /**
         * Specifies padding value to be applied to the right edge of the CardView's content.
         * <p>Must be a dimension value, in the form "<code><i>&lt;integer&gt;</i></code>+<strong>px</strong>" that
         * specifies an exact size in pixels, "<code><i>&lt;integer&gt;</i></code>+<strong>in</strong>"
         * for physical inches, "<code><i>&lt;integer&gt;</i></code>+<strong>mm</strong>" for physical
         * millimeters, "<code><i>&lt;integer&gt;</i></code>+<strong>pt</strong>" for points,
         * "<code><i>&lt;integer&gt;</i></code>+<strong>dp</strong>" for device-independent pixels or
         * "<code><i>&lt;integer&gt;</i></code>+<strong>sp</strong>" for scaled-pixels with scaling
         * by text size.</p>
         * <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         * <p>This may also be a regular float value for literal pixels (such as "25.4"), in which case
         * it is treated as pixels.</p>
         */
        public static final int contentPaddingRight = 2130903286;

        /**
         * Specifies padding value to be applied to the top edge of the CardView's content.
         * <p>Must be a dimension value, in the form "<code><i>&lt;integer&gt;</i></code>+<strong>px</strong>" that
         * specifies an exact size in pixels, "<code><i>&lt;integer&gt;</i></code>+<strong>in</strong>"
         * for physical inches, "<code><i>&lt;integer&gt;</i></code>+<strong>mm</strong>" for physical
         * millimeters, "<code><i>&lt;integer&gt;</i></code>+<strong>pt</strong>" for points,
         * "<code><i>&lt;integer&gt;</i></code>+<strong>dp</strong>" for device-independent pixels or
         * "<code><i>&lt;integer&gt;</i></code>+<strong>sp</strong>" for scaled-pixels with scaling
         * by text size.</p>
         * <p>May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         * <p>This may also be a regular float value for literal pixels (such as "25.4"), in which case
         * it is treated as pixels.</p>
         */
        public static final int contentPaddingTop = 2130903288;

        private attr() {
        }
    }

    public static final class color {
        /**
         * The background color for a card view in dark color scheme
         */
        public static final int cardview_dark_background = 2131034161;

        /**
         * The background color for a card view in light color scheme
         */
        public static final int cardview_light_background = 2131034162;

        /**
         * The shadow color for a card view when they don't have elevation
         */
        public static final int cardview_shadow_end_color = 2131034163;

        /**
         * The shadow color for a card view when they don't have elevation
         */
        public static final int cardview_shadow_start_color = 2131034164;

        private color() {
        }
    }

    public static final class dimen {
        /**
         * Inset width for the faked shadow borders on platforms where
         * real shadows are available
         */
        public static final int cardview_compat_inset_shadow = 2131099747;

        /**
         * Default elevation value for a card view
         */
        public static final int cardview_default_elevation = 2131099748;

        /**
         * Default radius value for a card view
         */
        public static final int cardview_default_radius = 2131099749;

        private dimen() {
        }
    }

    public static final class style {
        /**
         * Internal style used in the theme
         */
        public static final int Base_CardView = 2131886103;

        /**
         * Default styles for CardView
         */
        public static final int CardView = 2131886316;

        /**
         * Custom theme which has dark colors.
         */
        public static final int CardView_Dark = 2131886317;

        /**
         * Custom theme which has light colors.
         */
        public static final int CardView_Light = 2131886318;

        private style() {
        }
    }

    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_android_minHeight = 1;

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_android_minWidth = 0;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * 
         * @attr name androidx.cardview:cardBackgroundColor
         */
        public static final int CardView_cardBackgroundColor = 2;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * 
         * @attr name androidx.cardview:cardCornerRadius
         */
        public static final int CardView_cardCornerRadius = 3;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * 
         * @attr name androidx.cardview:cardElevation
         */
        public static final int CardView_cardElevation = 4;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * 
         * @attr name androidx.cardview:cardMaxElevation
         */
        public static final int CardView_cardMaxElevation = 5;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * 
         * @attr name androidx.cardview:cardPreventCornerOverlap
         */
        public static final int CardView_cardPreventCornerOverlap = 6;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * 
         * @attr name androidx.cardview:cardUseCompatPadding
         */
        public static final int CardView_cardUseCompatPadding = 7;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * 
         * @attr name androidx.cardview:contentPadding
         */
        public static final int CardView_contentPadding = 8;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * 
         * @attr name androidx.cardview:contentPaddingBottom
         */
        public static final int CardView_contentPaddingBottom = 9;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * 
         * @attr name androidx.cardview:contentPaddingLeft
         */
        public static final int CardView_contentPaddingLeft = 10;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * 
         * @attr name androidx.cardview:contentPaddingRight
         */
        public static final int CardView_contentPaddingRight = 11;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * 
         * @attr name androidx.cardview:contentPaddingTop
         */
        public static final int CardView_contentPaddingTop = 12;

        /**
         * Attributes that can be used with a CardView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CardView_android_minWidth android:minWidth}</code></td><td>Minimum width for CardView.</td></tr>
         * <tr><td><code>{@link #CardView_android_minHeight android:minHeight}</code></td><td>Minimum height for CardView.</td></tr>
         * <tr><td><code>{@link #CardView_cardBackgroundColor androidx.cardview:cardBackgroundColor}</code></td><td>Background color for CardView.</td></tr>
         * <tr><td><code>{@link #CardView_cardCornerRadius androidx.cardview:cardCornerRadius}</code></td><td>Corner radius for CardView.</td></tr>
         * <tr><td><code>{@link #CardView_cardElevation androidx.cardview:cardElevation}</code></td><td>Card's elevation in dips.</td></tr>
         * <tr><td><code>{@link #CardView_cardMaxElevation androidx.cardview:cardMaxElevation}</code></td><td>Maximum Card's elevation in dips.</td></tr>
         * <tr><td><code>{@link #CardView_cardPreventCornerOverlap androidx.cardview:cardPreventCornerOverlap}</code></td><td>Add padding to CardView to prevent intersections between the Card content and rounded corners.</td></tr>
         * <tr><td><code>{@link #CardView_cardUseCompatPadding androidx.cardview:cardUseCompatPadding}</code></td><td>Whether CardView should add extra padding to content to avoid overlaps with the CardView corners.</td></tr>
         * <tr><td><code>{@link #CardView_contentPadding androidx.cardview:contentPadding}</code></td><td>Specifies padding value to be applied to all edges of the CardView's content.</td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingBottom androidx.cardview:contentPaddingBottom}</code></td><td>Specifies padding value to be applied to the bottom edge of the CardView's content.</td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingLeft androidx.cardview:contentPaddingLeft}</code></td><td>Specifies padding value to be applied to the left edge of the CardView's content.</td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingRight androidx.cardview:contentPaddingRight}</code></td><td>Specifies padding value to be applied to the right edge of the CardView's content.</td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingTop androidx.cardview:contentPaddingTop}</code></td><td>Specifies padding value to be applied to the top edge of the CardView's content.</td></tr>
         * </table>
         *
         * @see #CardView_android_minHeight
         * @see #CardView_android_minWidth
         * @see #CardView_cardBackgroundColor
         * @see #CardView_cardCornerRadius
         * @see #CardView_cardElevation
         * @see #CardView_cardMaxElevation
         * @see #CardView_cardPreventCornerOverlap
         * @see #CardView_cardUseCompatPadding
         * @see #CardView_contentPadding
         * @see #CardView_contentPaddingBottom
         * @see #CardView_contentPaddingLeft
         * @see #CardView_contentPaddingRight
         * @see #CardView_contentPaddingTop
         */
        public static final int[] CardView = new int[]{
                16843071, 16843072, 2130903178, 2130903179, 2130903180, 2130903182, 2130903183, 2130903184,
                2130903282, 2130903283, 2130903285, 2130903286, 2130903288
        };

        private styleable() {
        }
    }
}
