/*
 * Static helpers that turn style data from handlers, themes, ColorPair values and Orientation
 * styles into Android view settings: padding and margins, gravity, backgrounds, borders,
 * gradients, typefaces, text colours, hints and keyboard actions. Level bytes in Insets go through
 * toPixels into WidgetDimens pixel values, and alignment bytes mostly go through
 * getGravityFromAlign, so several methods share one mapping. The text path runs styleText or
 * styleTextColor into applyTextStyle and createTypeface, which use TextSizes.typeface as the
 * shared base font. ColorPair values decide between a solid colour and a gradient in
 * applyBackgroundFill and createBackgroundDrawable, which buildHeaderBar and styleFooterBar use to
 * dress the header and footer bars. The class has no fields of its own; it reads static fields
 * such as WidgetDimens, TextSizes, SidebarView.backgroundColor and DeviceSettings at call time.
 */
package app.ui.input;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calendar.widget.OutlinedShapeDrawable;
import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.connect.SplashScreenConfig;
import app.layout.style.ColorPair;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.controller.event.SyncEventHandler;
import app.synevel.screen.DeviceSettings;
import app.sidebar.SidebarListener;
import app.sidebar.SidebarView;
import app.ui.form.group.ColorRange;
import app.ui.form.group.DismissListener;
import app.ui.spans.TypefaceSpannableString;
import app.ui.widget.TextSizes;
import app.ui.widget.WidgetDimens;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;


import image.header.StringUtils2;
import image.header.view.ViewFactory;

import java.util.List;


public class ViewStyles {

    // constants with paddings for controls
    public static final void applyOuterPadding(View view)
    {
        // Uses fixed WidgetDimens pixel values, not Insets levels; left, top, right and bottom
        // each come from a different dimen.
        view.setPadding(WidgetDimens.paddingTiny, WidgetDimens.spacingTiny, WidgetDimens.spacingSmall, WidgetDimens.spacingMicro);
    }

    public static final void applyInnerPadding(View view)
    {
        // These are the same four values that styleButton sets on every button it styles.
        view.setPadding(WidgetDimens.marginSmall, WidgetDimens.marginMedium, WidgetDimens.marginLarge, WidgetDimens.paddingSmall);
    }


    /**
     * Aplica los margenes del inset directamente sobre los {@code LayoutParams} si son {@code MarginLayoutParams}.
     *
     * @param layoutParams de la vista
     * @param inset: margenes
     */
    public static void applyMargins(ViewGroup.LayoutParams layoutParams, Insets inset) {
        if (layoutParams == null) {
            return; // Sin LayoutParams no se aplican margenes
        }
        // Margins are only written when the params support them; other LayoutParams types are left
        // untouched. The params object is changed in place and is not handed back through
        // setLayoutParams here.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;

            // Each Insets side is a level byte that toPixels maps, so a side of 2 becomes
            // WidgetDimens.paddingLarge and a side of 0 becomes 0.
            int left = toPixels(inset.left);
            int top = toPixels(inset.top);
            int rigth = toPixels(inset.right);
            int buttom = toPixels(inset.bottom);

            params.setMargins(left, top, rigth, buttom);
        }
    }

    /**
     * Aplica el inset de margenes a los views que viajan en forma de array.
     *
     * @param insets: margenes
     * @param views
     */
    public static void applyMarginsToViews(Insets insets, View... views) {
        // Each view is handled on its own: a null view is skipped, and a null insets skips every
        // view, so the call then does nothing.
        for (View view : views) {
            if (view == null || insets == null) {
                continue; // Si la vista o el inset son nulos, omitir.
            }

            // Obtener LayoutParams de la vista
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // When the view has no params yet, fresh MarginLayoutParams with WRAP_CONTENT size
            // give the margins somewhere to live.
            if (layoutParams == null) {
                // Creamos un nuevo LayoutParams si es nulo
                layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Params that are not MarginLayoutParams get no margins and are not reassigned to the
            // view.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;

                int startMargin = toPixels(insets.left); // Margen izquierdo
                int topMargin = toPixels(insets.top);  // Margen superior
                int endMargin = toPixels(insets.right);  // Margen derecho
                int bottomMargin = toPixels(insets.bottom);

                params.setMargins(startMargin, topMargin, endMargin, bottomMargin);

                // Asignar los nuevos LayoutParams a la vista
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Sets padding from Insets level bytes on each non-null view; padding needs no LayoutParams,
     * so every non-null view changes when insets is non-null.
     */
    public static void applyPaddingToViews(Insets insets, View... views) {
        for (View view : views) {
            if (view == null || insets == null) {
                continue; // Si la vista o el inset son nulos, omitir.
            }
            else{
                int startPadding = toPixels(insets.left); // Padding izquierdo
                int topPadding = toPixels(insets.top);  // Padding superior
                int endPadding = toPixels(insets.right);  // Padding derecho
                int bottomPadding = toPixels(insets.bottom);

                // Asignar el padding directamente al Control
                view.setPadding(startPadding, topPadding, endPadding, bottomPadding);

            }

        }
    }

    /**
     * Single-view form of applyPaddingToViews; a null view is ignored, while insets is read
     * without a check and must be non-null.
     */
    public static void applyPadding(View view, Insets insets) {
        if(view != null){
            int left = toPixels(insets.left); // Padding izquierdo
            int top = toPixels(insets.top);  // Padding superior
            int right = toPixels(insets.right);  // Padding derecho
            int buttom = toPixels(insets.bottom);

            // Asignar el padding directamente al Control
            view.setPadding(left, top, right, buttom);

        }

    }

    /**
     * Only ScrollViews are styled; the handler supplies both the visibility flag and the colour,
     * which is taken from getMetrics().getExtraSpace().
     */
    public static void applyScrollViewState(final View view, SyncEventHandler eg)
    {
        if (view == null || !(view instanceof ScrollView) || eg == null)
            return;
        setScrollbarStyle(view, eg.isScrollbarVisible(), eg.getMetrics().getExtraSpace());
    }

    /**
     * When the boolean is true, scrollbar fading is turned off so the bars stay on screen. A
     * colour of 0 leaves the drawable untinted; any other value is set on the GradientDrawable
     * loaded from R.drawable.custom_vertical_scrollbar_drawable.
     */
    public static void setScrollbarStyle(final View view, boolean basebolend, int foregroundColor)
    {
        if (view == null || !(view instanceof ScrollView))
        {
            return;
        }
        view.setScrollbarFadingEnabled(!basebolend);
        if (foregroundColor != 0)
        {
            // The resource must resolve to a GradientDrawable, or the cast throws
            // ClassCastException.
            GradientDrawable verticalScrollbarDrawable = (GradientDrawable)ViewFactory.getDrawable(view.getContext(),
                    R.drawable.custom_vertical_scrollbar_drawable);
            verticalScrollbarDrawable.setColor(foregroundColor);
        }
    }



    /**
     * Añade los flags indicados a la visibilidad de la interfaz del sistema de la vista.
     */
    public static void setSystemUiFlags(View view, int flags)
    {
        if (view != null)
        {
            // Flags are ORed into the current value, so flags already set stay set; this method
            // can add flags but never clear them.
            int sysUiVis = view.getSystemUiVisibility();
            view.setSystemUiVisibility(sysUiVis | flags);
        }
    }

   /**
    * The layout must sit in a LinearLayout parent, because its params are cast to
    * LinearLayout.LayoutParams and used without a null check. Mode 0 centres vertically, 2 aligns
    * to the bottom, and 1 or any other value aligns to the top; setting the params back makes the
    * change take effect.
    */
   public static final void setLayoutGravity(LinearLayout linearLayout, byte mode)
    {
        if (linearLayout != null)
        {
           LinearLayout.LayoutParams ap = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
            switch (mode)
            {
                case 0:
                    ap.gravity = Gravity.CENTER_VERTICAL;
                    break;
                case 2:
                    ap.gravity = Gravity.BOTTOM;
                    break;
                default:
                    ap.gravity = Gravity.TOP;
            }
            linearLayout.setLayoutParams(ap);
        }
    }

    /**
     * Frames a cell of a grid screen in the colour of its primary style, or of its secondary one
     * when the primary has none; a cell whose styles carry no colour gets no frame.
     */
    public static void applyCellStyle(View cell, Orientation primary, Orientation secondary, byte flags, int width)
    {
        // Example: a primary with color -1 and a secondary with color 0xFFFF0000 frame the cell in
        // that red; a null primary with a null secondary gives no frame.
        Orientation style = primary != null && primary.color != -1 ? primary : secondary;
        boolean framed = style != null && style.color != -1;
        // Orientation 1 makes setViewBorder draw only the outline. The colour 0 passed for an
        // unframed cell is never drawn, because setViewBorder returns before painting.
        setViewBorder(cell, framed, framed ? style.color : 0, (byte) 1, width);
    }

    /**
     * Without a border, the background becomes a transparent colour, which replaces any earlier
     * background. With one, a RectShape drawable is painted in color with the given stroke width
     * in pixels; orientation 1 strokes only the edges, and every other value fills the whole rect
     * as well as stroking it.
     */
    public static void setViewBorder(View view, boolean hasBorder, int color, byte orientation, int width)
    {
        if (view == null) {
            return;
        }
        if (!hasBorder)
        {
            view.setBackgroundColor(Color.TRANSPARENT);
            return;
        }

        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
       Paint paint = drawable.getPaint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
        if (orientation == 1)
        {
            paint.setStyle(Paint.Style.STROKE);
        }
        else
        {
           paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        view.setBackground(drawable);
    }


    /**
     * Without a background the view gets none. Otherwise a round rect of the given corner radius
     * in color; borderStyle 1 draws only its outline, any other value fills it.
     */
    public static void applyBackground(View view, boolean hasBackground, int color, byte borderStyle, int cornerRadius)
    {
        if (view == null) {
            return;
        }
        if (!hasBackground) {
            view.setBackground(null);
            return;
        }
        // RoundRectShape takes an x and a y radius for each of the four corners, starting at the
        // top-left and going clockwise, hence eight values. cornerRadius is used as pixels with no
        // dp conversion.
        float[] radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        // Null inset and inner radii give a solid round rect with no hole.
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        Paint paint = drawable.getPaint();
        paint.setColor(color);
        paint.setStyle(borderStyle == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
        view.setBackground(drawable);
    }

    /**
     * Devuelve el espaciado en pixeles que corresponde al nivel dado.
     *
     * @param value: niveles 1 a 6, cualquier otro valor da 0
     **/
    public static int toPixels(final byte value)
    {
        int amountPixel = 0;
        // Level 0, negative values and anything above 6 fall through the switch and yield 0. For
        // example, toPixels((byte) 4) returns WidgetDimens.paddingXXLarge and toPixels((byte) 9)
        // returns 0.
        switch (value){
            case 1:
                amountPixel = WidgetDimens.paddingMedium;
            break;

            case 2:
                amountPixel = WidgetDimens.paddingLarge;
            break;

            case 3:
                amountPixel = WidgetDimens.paddingXLarge;
            break;

            case 4:
                amountPixel = WidgetDimens.paddingXXLarge;
            break;


            case 5:
                amountPixel = WidgetDimens.paddingHuge;
            break;

            case 6:
                amountPixel = WidgetDimens.paddingMax;
            break;
        }
        return amountPixel;
    }

    // HeaderBar
    public static HeaderBar buildHeaderBar(View view,SyncEventHandler eg, int resourceId, SidebarListener eventListener, DismissListener clearFocusListener) {
      // The bar must exist in view under resourceId and be a HeaderBar; the handler and its title
      // style are used without null checks.
      HeaderBar hb = (HeaderBar) view.findViewById(resourceId);

        Orientation p = eg.getTitleStyle();
        byte alignment = eg.getTitleAlignment();

        // The style's own colour is also passed as the fallback, so styleText ends with p.color as
        // the text colour in both of its branches.
        styleText(hb.headerTextView, p, alignment, p.color);

        // The alignment also goes to the header text view's own setAlignment, besides the gravity
        // that styleText sets.
        hb.headerTextView.setAlignment(alignment);
        hb.updateButtonCounts();
        hb.setSideBarEventListener(eventListener);
        hb.setClearFocusListener(clearFocusListener);
        // The sidebar icon pair is only fetched when a listener exists. Both the normal and the
        // active bitmap must be present, or the button keeps its current background.
        if (eventListener != null)
        {
            Bitmap icon = eg.getStyle().getSidebarIcon(false);
            Bitmap activeIcon = eg.getStyle().getSidebarIcon(true);
            if (icon != null && activeIcon != null)
            {
                hb.sideBarButton.setCombinedBackground(icon, activeIcon);
            }
        }
        // The sidebar button shows only when ClientProxy's statusFlag is 2,
        // DeviceSettings.sideBarVisible is set and a listener was given; if any one is missing,
        // the button is hidden.
        hb.setSideBarButtonVisibility(
                ClientProxy.getInstance().statusFlag ==
                        2 && DeviceSettings.sideBarVisible && eventListener != null?
                        true : false);
        // The icon and the title are only set when present, so a null icon or an empty title
        // leaves what the bar already shows.
        Bitmap headerIconImg = (Bitmap)eg.getScreenTypeIcon();
        if (headerIconImg != null)
        {
            hb.setScreenTypeIconBitmap(headerIconImg);
        }
        String screenTitle = eg.getTitle();
        if (!StringUtils2.isEmpty(screenTitle))
        {
            hb.setScreenTitle(screenTitle);
        }
        // Indicator 2 makes applyBackgroundFill start any gradient from the pair's first colour
        // and span the bar's own width.
        applyBackgroundFill(eg.getMetrics().getBorder(), hb, 2);

        int separatorColor = eg.getMetrics().getOpacity();
        byte separatorStyle = eg.getHeaderSeparatorStyle();
        byte separatorWeight = eg.getHeaderSeparatorWeight();
        ColorPair cp = eg.getMetrics().getVertical();
        boolean separatorVisible = eg.isHeaderSeparatorVisible();
        try {
            ColorPair colorPair;
            // The first colour is swapped for the sidebar's when three things hold: the separator
            // pair can blend, the sidebar colour is not -1, and the weight is not 2. The separator
            // gradient then starts from the sidebar colour, while the second colour and the weight
            // are kept. Example: a pair (A, B, weight 1) with sidebar colour S becomes (S, B,
            // weight 1).
            if ((cp.isBlendable()) && (SidebarView.backgroundColor != -1) && (cp.weight != 2)) {
                colorPair = new ColorPair(SidebarView.backgroundColor, cp.getSecondValue(), cp.weight, true);
            } else {
                colorPair = cp;
            }
            hb.colorPair = colorPair;
            // The result is either an Integer colour or a PaintDrawable, and each case goes to the
            // matching separator setter. The blended colour passed is the original pair's first
            // value, not the swapped one.
            Object background = createBackgroundDrawable(hb.colorPair, cp.getFirstValue());
            if (background instanceof Integer){
                       hb.separator.setSeparatorBackgroundColor((Integer) background);
            } else  {
                if(background instanceof PaintDrawable)
                    hb.separator.setSeparatorBackgroundDrawable((PaintDrawable) background);

            }
            hb.separator.setSeparatorColor(separatorColor);
            hb.separator.setSeparatorWeight(separatorWeight);
            hb.separator.setSeparatorStyle(separatorStyle);
            hb.separator.setSeparatorVisibility(separatorVisible);
        } catch (Exception e) {
            // Any failure while building the separator is logged under the HEADER tag, and the bar
            // is still returned with the styling already applied.
            StringUtils2.logException(e, StringUtils2.newBuilder("Exception in HeaderBar: "), "HEADER");
        }
        return hb;
    }

    /**
     * Devuelve un degradado horizontal si el par de colores lo pide, el color dado si se puede mezclar
     * de otra forma, o el color de reserva del par.
     *
     * @param colorPair
     * @param blendedColor
     * @return {@code PaintDrawable} o {@code Integer}
     */
    public static Object createBackgroundDrawable(ColorPair colorPair, final int blendedColor)
    {
        // A pair that cannot blend yields its fallback colour, boxed as an Integer.
        if (!colorPair.isBlendable())
        {
            return colorPair.getFallbackValue();
        }
        final int firstValue = colorPair.getFirstValue();
        final int secondValue = colorPair.getSecondValue();
        Object result = null;
        // Weight 1 builds a horizontal gradient drawable; any other weight returns blendedColor,
        // so only weight 1 yields a PaintDrawable.
        if (colorPair.weight == 1)
        {
            // Horizontal
            ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory()
            {
                @Override
                public Shader resize(int width, int height) {
                    // Horizontal Shader
                    Point a = new Point(0, 0);
                    // The factory runs on each resize, so the gradient always spans the drawable's
                    // current width, from firstValue at x 0 to secondValue at the right edge.
                    // REPEAT tiles it past that range.
                    Point b = new Point(width, 0);
                    LinearGradient result = new LinearGradient(a.x, a.y, b.x, b.y, new int[] { firstValue, secondValue },
                            null, Shader.TileMode.REPEAT);
                    return result;
                }
            };
            PaintDrawable background = new PaintDrawable();
            background.setShape(new RectShape());
            background.setShaderFactory(sf);
            result = background;
        }
        else
        {
            result = blendedColor;
        }
        return result;
    }

    /**
     * A null image returns null. Otherwise the image goes through ViewFactory.scaleBitmap with
     * factor 0.95 and is wrapped using the resources of the activity held by ClientProxy, so that
     * activity must be set.
     */
    public static final BitmapDrawable createBitmapDrawable(Bitmap image, boolean enabled)
    {
        BitmapDrawable imgDrawable = null;
        if (image != null)
        {
            float widthScale = 0.95f;
            Resources res = ClientProxy.getInstance().activity.getResources();
            Bitmap img = ViewFactory.scaleBitmap(image, widthScale);
            imgDrawable = new BitmapDrawable(res, img);
            if (imgDrawable != null)
            {
                // Alpha 255 is fully opaque; 128 draws a disabled icon at about half opacity.
                int paintAlpha = enabled ? 255: 128;
                imgDrawable.setAlpha(paintAlpha);
            }
        }
        return imgDrawable;
    }

    /**
     * The corner radius is fixed at 0 dp, so the corners are square. borderWidth is taken in dp
     * and converted to pixels before it reaches OutlinedShapeDrawable, and contentColor goes on
     * its defaultPaint.
     */
    public static final ShapeDrawable createRoundRectDrawable(int borderColor, int contentColor, float borderWidth)
    {
        float radius = 0;
        radius = DisplayUtils.dpToPx(radius);
        float[] outerRadii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        float strokeWidth = DisplayUtils.dpToPx(borderWidth);
       OutlinedShapeDrawable drawable = new OutlinedShapeDrawable(new RoundRectShape(outerRadii, null, null),
                borderColor, strokeWidth);
        Paint p = drawable.defaultPaint;
        p.setColor(contentColor);
        return drawable;
    }

    /**
     * iconId 1 to 7 map to the matching bitmap of the style, each drawn enabled; any other id, or
     * a null bitmap, returns null. The style must be non-null when the id is in range.
     */
    public static final Drawable createIconDrawable(Settings2 style, byte iconId)
    {
        Drawable icon = null;
        switch (iconId)
        {
            case 1:
                icon = createBitmapDrawable(style.getEmpty(), true);
                break;
            case 2:
                icon = createBitmapDrawable((Bitmap)style.getPriority(), true);
                break;
            case 3:
                icon = createBitmapDrawable(style.getExtent(), true);
                break;
            case 4:
                icon = createBitmapDrawable(style.getGlobal(), true);
                break;
            case 5:
                icon = createBitmapDrawable(style.getLayer(), true);
                break;
            case 6:
                icon = createBitmapDrawable(style.getDefaultValue(), true);
                break;
            case 7:
                icon = createBitmapDrawable(style.getJoin(), true);
                break;
        }
        return icon;
    }

    /**
     * The result starts from 0, so it is never below 0: [3, -2, 5] gives 5, while an empty list or
     * [-4, -1] gives 0. The list must be non-null and hold no null elements, since unboxing a null
     * throws.
     */
    public static final byte maxByte(List<Byte> list)
    {
        byte result = 0;
        for (int count = 0; count < list.size(); count++)
        {
            if (list.get(count) > result)
            {
                result = list.get(count);
            }
        }
        return result;
    }

    /**
     * Level 0 gives TextSizes.smallTextHeight, 2 gives largeTextHeight and 3 gives
     * extraLargeTextHeight; 1 and any other value keep mediumTextHeight.
     */
    public static final int resolveBorderColor(byte level)
    {
        int borderColor = TextSizes.mediumTextHeight;
        switch (level)
        {
            case 0:
                borderColor = TextSizes.smallTextHeight;
                break;
            case 2:
                borderColor = TextSizes.largeTextHeight;
                break;
            case 3:
                borderColor = TextSizes.extraLargeTextHeight;
                break;
        }
        return borderColor;
    }

    /**
     * Builds a stroke-only rectangle with square corners. The width is read in dp and converted,
     * so a width of 1 draws a one-dp line on any screen density.
     */
    public static final ShapeDrawable createStrokeDrawable(int color, float width)
    {
        ShapeDrawable result = new ShapeDrawable();
        float radius = 0;
        radius = DisplayUtils.dpToPx(radius);
        float[] outerRadii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        width = DisplayUtils.dpToPx(width);
        result.setShape(new RoundRectShape(outerRadii, null, null));
       Paint p = result.getPaint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(width);
        p.setColor(color);
        return result;
    }

    /**
     * The corners use a 2 dp radius. FILL_AND_STROKE with a 2 dp stroke centred on the outline
     * draws the shape 1 dp larger on every side than a plain fill would.
     */
    public static final ShapeDrawable createFilledRoundRect(int color)
    {
        ShapeDrawable result = new ShapeDrawable();
        float radius = 2;
        radius = DisplayUtils.dpToPx(radius);
        float[] outerRadii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        float width = 2;
        width = DisplayUtils.dpToPx(width);
        result.setShape(new RoundRectShape(outerRadii, null, null));
       Paint p = result.getPaint();
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setStrokeWidth(width);
        p.setColor(color);
        return result;
    }

    /**
     * parameters.horizontal sets the style: 1 is bold, 2 italic, 3 bold italic, and 0 or any other
     * value normal. The base family is TextSizes.typeface when set, otherwise the default typeface
     * for that style; parameters must be non-null.
     */
    public static Typeface createTypeface(Orientation parameters)
    {
        byte horzStyle = parameters.horizontal;
        Typeface result = null;
        switch (horzStyle)
        {
            default:
                result = TextSizes.typeface != null? Typeface.create(TextSizes.typeface, Typeface.NORMAL) : Typeface.create(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
                break;
            case 1:
                result = TextSizes.typeface != null? Typeface.create(TextSizes.typeface, Typeface.BOLD) : Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                break;
            case 2:
                result = TextSizes.typeface != null? Typeface.create(TextSizes.typeface, Typeface.ITALIC) : Typeface.create(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                break;
            case 3:
                result = TextSizes.typeface != null? Typeface.create(TextSizes.typeface, Typeface.BOLD_ITALIC) : Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
                break;
        }
        return result;
    }

    /**
     * Unlike createTypeface, no style is applied: the shared TextSizes.typeface is returned as is,
     * or Typeface.DEFAULT when it is unset.
     */
    public static Typeface getDefaultTypeface() {
       Typeface defaultTypeface = TextSizes.typeface;
        if (defaultTypeface == null)
        {
            defaultTypeface = Typeface.DEFAULT;
        }
        return defaultTypeface;
    }

    /**
     * Aplica al texto la gravedad que corresponde a la alineación.
     *
     * @param view
     * @param alignment
     */
    public static final void setTextGravity(TextView view, byte alignment)
    {
        view.setGravity(getGravityFromAlign(alignment));
    }

    /**
     * Sets the gravity of the layout's children: 1 is right, 2 is centred on both axes, and any
     * other value is left. Unlike getGravityFromAlign, it adds no vertical centring for right or
     * left.
     */
    public static void setGravity2(LinearLayout linearLayout, byte alignment) {
        switch (alignment) {
            case 1:
                linearLayout.setGravity(Gravity.RIGHT); // Alineación a la derecha
                break;
            case 2:
                linearLayout.setGravity(Gravity.CENTER); // Alineación centrada
                break;
            default:
                linearLayout.setGravity(Gravity.LEFT); // Alineación a la izquierda por defecto
        }
    }


    /**
     * Null colors leaves the background untouched. A pair that cannot blend sets its fallback as a
     * solid colour; otherwise a PaintDrawable with a gradient from the first to the second colour
     * replaces the background.
     */
    public static final void applyBackgroundFill(ColorPair colors, final View view, final int horizontalIndicator)
    {
        if (colors == null)
        {
            return;
        }
        if (colors.isBlendable())
        {
            // These are copied into final locals so the anonymous shader factory, which runs later
            // on every resize, can capture them.
            final int blendColor = colors.getSecondValue();
            final byte style = colors.weight;
            ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory()
            {
                @Override
                public Shader resize(int width, int height)
                {
                    // Indicator 1 stretches the gradient to the root view's width, so a narrower
                    // view shows only the start of a gradient as wide as the root. Any other
                    // indicator uses the view's own width.
                    if (horizontalIndicator == 1)
                    {
                        width = view.getRootView().getWidth();
                    }
                    Point a, b = null;
                    // Weight 1 runs the gradient from left to right; any other weight runs it from
                    // top to bottom over the view height.
                    if (style == 1)
                    {
                        // Horizontal Shader
                        a = new Point(0, 0);
                        b = new Point(width, 0);
                    }
                    // Vertical Shader
                           else
                    {
                        a = new Point(0, 0);
                        b = new Point(0, height);
                    }
                    int color;
                    if (horizontalIndicator == 2)
                    {
                        color = SidebarView.backgroundColor;
                        color = colors.getFirstValue();
                    }
                    else
                    {
                        color = colors.getFirstValue();
                    }

                    // CLAMP keeps the end colours beyond the gradient line, so pixels past its end
                    // stay at blendColor.
                    LinearGradient result = new LinearGradient(a.x, a.y, b.x, b.y, new int []{color, blendColor},
                            null, Shader.TileMode.CLAMP);
                    return result;
                }
            };
            PaintDrawable background = new PaintDrawable();
            background.setShape(new RectShape());
            background.setShaderFactory(sf);
            view.setBackground(background);
        }
        else
        {
            view.setBackgroundColor(colors.getFallbackValue());
        }
    }
    // *** Botones

    public static final void styleButton(View triggeredView, byte buttonStyle, int [] colors, Orientation p, byte alignment,
                                         boolean isClicked, int desactiveColor)
    {
        // The minimum height and padding are set before the background, using the same
        // WidgetDimens values as applyInnerPadding.
        triggeredView.setMinimumHeight(WidgetDimens.iconSize);
        triggeredView.setPadding(WidgetDimens.marginSmall, WidgetDimens.marginMedium, WidgetDimens.marginLarge,
                WidgetDimens.paddingSmall);
        Drawable background = ViewFactory.createButtonBackground(buttonStyle, colors, isClicked);

        triggeredView.setBackground(background);

        // A Button is styled directly. A LinearLayout button must contain a TextView with id
        // buttonText, which carries the label, its colour and the layout's gravity.
        if (triggeredView instanceof Button)
        {
            Button button = (Button)triggeredView;
            styleText(button, p, alignment, p.color);
        }
        else if (triggeredView instanceof LinearLayout)
        {
            LinearLayout layout = (LinearLayout)triggeredView;
            TextView innerText = (TextView) layout.findViewById(R.id.buttonText);
            styleText(innerText, p, alignment, p.color);
            layout.setGravity(getGravityFromAlign(alignment));
        }
        final ColorStateList csl;
        // A ColorStateList picks the first entry whose states match. A pressed view therefore
        // shows desactiveColor, an enabled one shows p.color, and a disabled one (the negated
        // state_enabled) shows p.color, while the empty last spec catches every other state.
        if (buttonStyle == 1)
        {
            csl = new ColorStateList(new int[][] {
                    new int[] { android.R.attr.state_pressed },
                    new int[] { android.R.attr.state_enabled },
                    new int[] { android.R.attr.state_focused, android.R.attr.state_pressed },
                    new int[] { android.R.attr.state_enabled * -1 }, new int[] {}
            }, new int[] { desactiveColor, p.color, desactiveColor, p.color, p.color });
        }
        else
        {
            csl = new ColorStateList(new int[][] {
                    new int[] { android.R.attr.state_pressed },
                    new int[] { android.R.attr.state_enabled },
                    new int[] { android.R.attr.state_focused, android.R.attr.state_pressed },
                    new int[] { android.R.attr.state_enabled * -1 }, new int[] {}
            }, new int[] { desactiveColor, p.color, desactiveColor, p.color, p.color });
        }

        if (triggeredView instanceof Button)
        {
            // Only clicked-style buttons get the state list; otherwise the text keeps p.color in
            // every state.
            if (isClicked)
            {
                ((Button)triggeredView).setTextColor(csl);
            }
            else
            {
                ((Button)triggeredView).setTextColor(p.color);
            }
        }
        else if (triggeredView instanceof LinearLayout)
        {
            LinearLayout layout = (LinearLayout)triggeredView;
            TextView innerText = (TextView) layout.findViewById(R.id.buttonText);
            if (isClicked)
            {
                innerText.setTextColor(csl);
            }
            else
            {
                innerText.setTextColor(p.color);
            }
        }
    }

    /**
     * This always passes isClicked true, so the default button's text turns desactiveColor while
     * pressed.
     */
    public static final void styleDefaultButton(Button button, byte buttonStyle, int [] colors, Orientation p, byte alignment,
                                                int desactiveColor)
    {
        styleButton(button, buttonStyle, colors, p, alignment, true, desactiveColor);

    }



    /**
     * Dialog version of applyScrollViewState: a Theme supplies the fading flag from isEnabled2 and
     * the colour from getSizes().getNarrow().
     */
    public static void applyScrollViewStyle(View view, Theme t)
    {
        if (!(view instanceof ScrollView) || t == null) {
            return;
        }
        setDialogScrollbarStyle(view, t.isEnabled2(), t.getSizes().getNarrow());
    }

    /**
     * Follows the same rules as setScrollbarStyle, but tints
     * R.drawable.custom_dialog_vertical_scrollbar_drawable.
     */
    public static void setDialogScrollbarStyle(final View view, boolean baseBlend, int foreGround)
    {
        if (view == null || !(view instanceof ScrollView)) {
            return;
        }
        view.setScrollbarFadingEnabled(!baseBlend);
        if (foreGround != 0) {
            GradientDrawable verticalScrollbarDrawable = (GradientDrawable) ViewFactory.getDrawable(view.getContext(),
                    R.drawable.custom_dialog_vertical_scrollbar_drawable);
            // Cambiar el color del foreground
            verticalScrollbarDrawable.setColor(foreGround);
        }
    }

    /**
     * Focus, touch focus and the cursor switch together, so a field set non-focusable shows no
     * cursor and cannot be focused by touch.
     */
    public static final void setEditTextFocusable(EditText editText, boolean focusable)
    {
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusable);
        editText.setCursorVisible(focusable);
    }


    // *************************** Estilo de Imput


    public static void setHintStyle(final String hint, final int hintColor, final EditText editText, final Orientation p)
    {
        final String finalHint;
        // A null or empty hint becomes an empty string, so the span is always built on non-null
        // text.
        if (StringUtils2.isEmpty(hint))
        {
            finalHint = "";
        }
        else
        {
            finalHint = hint;
        }

        final Typeface tf = editText.getTypeface();
        byte styleHint;
        // Without a style the hint is italic; the switch also maps 2 and unknown values to italic.
        if(p != null) {
            styleHint = p.horizontal;
        } else {
            styleHint = 2;
        }

        int styleText;
        switch (styleHint)
        {
            case 0:
                styleText = Typeface.NORMAL;
                break;
            case 1:
                styleText = Typeface.BOLD;
                break;
            case 3:
                styleText = Typeface.BOLD_ITALIC;
                break;
            default:
                styleText = Typeface.ITALIC;
        }
        Float textSize;
        // The style's font size is multiplied by the system display density to get pixels,
        // matching getTextSize, which returns pixels. For example, a size of 14 at density 2 gives
        // 28.
        if(p != null){
            textSize = SplashScreenConfig.getFontSize(p.vertical) * Resources.getSystem().getDisplayMetrics().density;
        } else {
            textSize = editText.getTextSize();
        }
        // The span uses the field's current typeface, so calling applyTextStyle first decides the
        // hint's font family.
        editText.setHint(new TypefaceSpannableString(tf, finalHint, styleText, textSize));
        editText.setHintTextColor(hintColor);

    }


    /**
     * p must be non-null. After text styling, the field is fixed at WidgetDimens.iconSize pixels
     * tall.
     */
    public static void styleEditText(EditText editText, Orientation p, byte determineAlignment)
    {

        styleText(editText, p, determineAlignment, p.color);

        editText.setHeight(WidgetDimens.iconSize);

    }
    /**
     * Alignment 0 gives left, vertically centred text.
     */
    public static void styleTextView(TextView controller, Orientation p) {
        styleText(controller, p, (byte)0, p.color);
    }


    public static void styleFooterBar(final FooterBar footerBar, SyncEventHandler eg)
    {

        // The footer's main layout must have id FooterBarMainLayout. Indicator 0 keeps any
        // gradient within the layout's own width.
        final LinearLayout layout = (LinearLayout)footerBar.findViewById(R.id.FooterBarMainLayout);

        applyBackgroundFill(eg.getMetrics().getUnit(), layout, 0);


        final Orientation backButtonStyle = eg.getBackButtonStyle();
        final Orientation okButtonStyle = eg.getOkButtonStyle();
        // The back label is aligned left (0) and the OK label right (1).
        styleText(footerBar.backButtonText, backButtonStyle, (byte)0, backButtonStyle.color);
        styleText(footerBar.okButtonText, okButtonStyle, (byte)1, okButtonStyle.color);

        Metrics lc = eg.getMetrics();
        ColorPair colorPair = lc.getVertical();

        // The separator is first drawn from the pair as is; for weight 2, it is drawn again once
        // the colour behind the footer has been read.
        footerBar.updateSeparator(eg.getMetrics().getOpacity(), eg.getFooterSeparatorStyle(), eg.getFooterSeparatorWeight(), colorPair, eg.isFooterSeparatorVisible());

        // With weight 2 the color is read from the drawn screen behind the footer
        if (colorPair.weight == 2)
        {

            // Layout listeners fire on every layout pass, so this one removes itself first and
            // samples only once.
            footerBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // This is a hack which delays color reading until the view was laid out and placed.
                @Override
                public void onGlobalLayout() {
                    footerBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    View rootView = footerBar.getRootView();
                    // Building the drawing cache renders the root view into a bitmap, so one pixel
                    // of it can be read.
                    rootView.setDrawingCacheEnabled(true);
                    rootView.buildDrawingCache();

                    Bitmap drawingCache = rootView.getDrawingCache();
                    if(drawingCache != null){
                        // This samples the rightmost column at the row where the footer starts
                        // within its parent. For example, with a parent 1920 px tall and a footer
                        // 120 px tall, y is 1800.
                        int x = rootView.getWidth() - 1;

                        int y = ((View)footerBar.getParent()).getHeight() - footerBar.getHeight();
                        int c = drawingCache.getPixel(x,y);

                        // Caching is turned off and the bitmap is recycled once the pixel has been
                        // read.
                        rootView.setDrawingCacheEnabled(false);
                        drawingCache.recycle();

                        // The range runs from the pair's first colour to the sampled colour,
                        // keeping weight 2.
                        ColorRange cr = new ColorRange(colorPair.getFirstValue(), c, colorPair.weight);

                        footerBar.updateSeparator(eg.getMetrics().getOpacity(), eg.getFooterSeparatorStyle(), eg.getFooterSeparatorWeight(), cr, eg.isFooterSeparatorVisible());

                    }


                }
            });

        }
    }


    /**
     * p must be non-null. The text style and size are applied first, then gravity from the
     * alignment, then the colour: p.color unless it is -1, in which case textColor.
     */
    public static final void styleText(TextView view, Orientation p, byte alignment, int textColor)
    {
        applyTextStyle(view, p);
        int gravity;
        gravity = getGravityFromAlign(alignment);
        view.setGravity(gravity);
        int color;
        if (p.color != -1)
        {
            color = p.color;
            view.setTextColor(color);
        }
        else
        {
            view.setTextColor(textColor);
        }
    }

    /**
     * Same as styleText, but leaves the gravity as it is.
     */
    public static final void styleTextColor(TextView view, Orientation p, int textColor)
    {
        applyTextStyle(view, p);

        int color;
        if (p.color != -1)
        {
            color = p.color;
            view.setTextColor(color);
        }
        else
        {
            view.setTextColor(textColor);
        }

    }

    /**
     * Replaces the view's filters with the array that EditTextUtils.appendFilter builds from the
     * view and a new LengthFilter, which caps the text at maxLength characters.
     */
    public static final void setMaxLength(TextView textView, int maxLength) {
        InputFilter[] filters = EditTextUtils.appendFilter(textView, new InputFilter.LengthFilter(maxLength));
        textView.setFilters(filters);
    }

    /**
     * Aplica tipo de letra y tamaño del estilo, conservando el hint.
     *
     * @param textView
     * @param style
     */
    public static final void applyTextStyle(TextView textView, Orientation style)
    {
        // The hint is read before the typeface and size change and set back afterwards, so the
        // call leaves the hint as it found it.
        CharSequence hint = textView.getHint();
        Typeface typeface = createTypeface(style);
        textView.setTypeface(typeface);
        float fontSize = SplashScreenConfig.getFontSize(style.vertical);
        // The font size is applied in dp, so the same level looks alike across densities.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        textView.setHint(hint);
    }

    public static final void setDefaultLayoutParams(View view)
    {
        // Fresh params replace whatever the view had, with WRAP_CONTENT size and only left and
        // right margins; top and bottom stay 0, unlike in setMarginsFromDefaults.
        LinearLayout.LayoutParams lpib = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpib.leftMargin = WidgetDimens.paddingTiny;
        lpib.rightMargin = WidgetDimens.spacingSmall;
        view.setLayoutParams(lpib);
    }

    /**
     * Combina la gravedad horizontal y vertical en los LayoutParams.
     *
     * @param lp
     * @param horizontalAlignment
     * @param verticalAlignment
     */
    public static final void setLayoutGravityCombined(LinearLayout.LayoutParams lp, byte horizontalAlignment, byte verticalAlignment)
    {
        // Horizontal 1 is right, 2 is centred and any other value is left; vertical 0 is centred,
        // 1 is top and any other value is bottom, and the two are then ORed. Example: (2, 0) gives
        // CENTER_HORIZONTAL | CENTER_VERTICAL, and (1, 5) gives RIGHT | BOTTOM. Unlike
        // setLayoutGravity, unknown vertical values here mean bottom.
        int horizontalGravity;
        switch (horizontalAlignment)
        {
            case 2:
                horizontalGravity = Gravity.CENTER_HORIZONTAL;
                break;
            case 1:
                horizontalGravity = Gravity.RIGHT;
                break;
            default:
                horizontalGravity = Gravity.LEFT;
        }
        int verticalGravity;
        switch (verticalAlignment)
        {
            case 0:
                verticalGravity = Gravity.CENTER_VERTICAL;
                break;
            case 1:
                verticalGravity = Gravity.TOP;
                break;
            default:
                verticalGravity = Gravity.BOTTOM;
        }
        lp.gravity = horizontalGravity | verticalGravity;
    }

    /**
     * Only IME_ACTION_NEXT and IME_ACTION_DONE are handled; other values, a null field or a
     * missing translator on ClientProxy leave the field unchanged. The action key's label is the
     * translated text for the input-next or input-done key.
     */
    public static final void setImeAction(EditText editText, final int style)
    {
        final Localizer translator = ClientProxy.getInstance().translator;
        if (editText != null && translator != null)
        {
            CharSequence nextLabel;
            switch (style)
            {
                case EditorInfo.IME_ACTION_NEXT:
                    nextLabel = translator.getText("input-next");
                    editText.setImeActionLabel(nextLabel, EditorInfo.IME_ACTION_NEXT);
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    nextLabel = translator.getText("input-done");
                    editText.setImeActionLabel(nextLabel, EditorInfo.IME_ACTION_DONE);
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }
    }


    /**
     * Sets all four margins in place on existing params, using the same left and right values as
     * setDefaultLayoutParams.
     */
    public static final void setMarginsFromDefaults(LinearLayout.LayoutParams lp)
    {
        lp.leftMargin = WidgetDimens.paddingTiny;
        lp.rightMargin = WidgetDimens.spacingSmall;
        lp.topMargin = WidgetDimens.spacingTiny;
        lp.bottomMargin = WidgetDimens.spacingMicro;
    }



    /**
     * Alignment 1 gives right, 2 centres on both axes, and any other value gives left; right and
     * left are also centred vertically. styleText, setTextGravity and styleButton all use this, so
     * they map text alignment the same way.
     */
    public static int getGravityFromAlign(byte alignment)
    {
        int gravity;
        switch (alignment)
        {
            case 1:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case 2:
                gravity = Gravity.CENTER;
                break;
            default:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
        }
        return gravity;
    }


}
