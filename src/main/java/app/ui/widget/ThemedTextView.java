package app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.f0_2;

import resutil.FeatureFlags;
import resutil.AttributeReader;
import themewrap.ThemeOverlay;
import styleres.AttrIds;
import styleres.StyleableAttrs;

public class ThemedTextView extends f0_2 {

    public ThemedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ThemedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(ThemeOverlay.wrapContext(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyThemeStyle(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        if (isThemeEnabled(context)) {
            applyLineHeightStyle(context.getTheme(), resid);
        }
    }

    private void applyThemeStyle(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isThemeEnabled(context)) {
            return;
        }
        Resources.Theme theme = context.getTheme();
        if (hasLineHeightAttribute(context, theme, attrs, defStyleAttr, defStyleRes)) {
            return;
        }
        int styleRes = readStyleResourceId(theme, attrs, defStyleAttr, defStyleRes);
        if (styleRes != -1) {
            applyLineHeightStyle(theme, styleRes);
        }
    }

    private static boolean isThemeEnabled(Context context) {
        return FeatureFlags.isEnabled(context, AttrIds.THEME_ENABLED, true);
    }

    private static boolean hasLineHeightAttribute(
            Context context,
            Resources.Theme theme,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray themeArray = theme.obtainStyledAttributes(attrs, StyleableAttrs.THEME_ATTRS, defStyleAttr, defStyleRes);
        int styleLineHeight = readFirstAttribute(context, themeArray,
                StyleableAttrs.LINE_HEIGHT_THEME_ATTR,
                StyleableAttrs.LINE_HEIGHT_THEME_ATTR_FALLBACK);
        themeArray.recycle();
        return styleLineHeight != -1;
    }

    private static int readStyleResourceId(
            Resources.Theme theme,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray themeArray = theme.obtainStyledAttributes(attrs, StyleableAttrs.THEME_ATTRS, defStyleAttr, defStyleRes);
        int styleRes = themeArray.getResourceId(StyleableAttrs.THEME_STYLE_RES, -1);
        themeArray.recycle();
        return styleRes;
    }

    // Returns the first non-negative value among the given attributes, or -1.
    private static int readFirstAttribute(
            Context context,
            TypedArray styleArray,
            int... attrs) {
        int value = -1;
        int index = 0;
        while (index < attrs.length && value < 0) {
            value = AttributeReader.readInt(context, styleArray, attrs[index], -1);
            index++;
        }
        return value;
    }

    private void applyLineHeightStyle(
            Resources.Theme theme,
            int styleRes) {
        TypedArray styleArray = theme.obtainStyledAttributes(styleRes, StyleableAttrs.LINE_HEIGHT_STYLE);
        int styleLineHeight = readFirstAttribute(getContext(), styleArray,
                StyleableAttrs.LINE_HEIGHT_ATTR, StyleableAttrs.LINE_HEIGHT_ATTR_FALLBACK);
        styleArray.recycle();
        if (styleLineHeight >= 0) {
            setLineHeight(styleLineHeight);
        }
    }
}
