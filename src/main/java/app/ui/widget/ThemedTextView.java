/*
 * A TextView that takes its line height from a Material text appearance. Construction wraps the
 * context with any Material theme overlay first. If the theme allows appearance line heights and
 * neither the view's attributes nor its style set a line height, the line height from its
 * textAppearance is applied. setTextAppearance does the same for each appearance set later.
 * readFirstAttribute resolves the line height from the android lineHeight attribute or, failing
 * that, the app one.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ThemedTextView extends AppCompatTextView {

    public ThemedTextView(Context context, AttributeSet attrs) {
        // The constructor used for XML inflation; it falls back to the platform textViewStyle.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ThemedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The wrap has to happen in the super call, because super reads attributes through the
        // context it is given.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyThemeStyle(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // Runs after super has applied the rest of the appearance.
        if (canApplyTextAppearanceLineHeight(context)) {
            applyLineHeightStyle(context.getTheme(), resid);
        }
    }

    private void applyThemeStyle(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!canApplyTextAppearanceLineHeight(context)) {
            return;
        }
        Resources.Theme theme = context.getTheme();
        // A lineHeight set on the view or its style takes priority, so the appearance is never
        // read.
        if (hasLineHeightAttribute(context, theme, attrs, defStyleAttr, defStyleRes)) {
            return;
        }
        int styleRes = readStyleResourceId(theme, attrs, defStyleAttr, defStyleRes);
        // -1 means no textAppearance was set.
        if (styleRes != -1) {
            applyLineHeightStyle(theme, styleRes);
        }
    }

    private static boolean canApplyTextAppearanceLineHeight(Context context) {
        // When the theme does not define the attribute, the default is true.
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    private static boolean hasLineHeightAttribute(
            Context context,
            Resources.Theme theme,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray themeArray = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int styleLineHeight = readFirstAttribute(context, themeArray,
                R.styleable.MaterialTextView_android_lineHeight,
                R.styleable.MaterialTextView_lineHeight);
        // TypedArrays come from a shared pool and must be recycled once read.
        themeArray.recycle();
        return styleLineHeight != -1;
    }

    private static int readStyleResourceId(
            Resources.Theme theme,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray themeArray = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int styleRes = themeArray.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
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
            // Example: if android:lineHeight is unset and lineHeight is 20dp, the first pass gives
            // -1 and the second gives 20dp in pixels, which ends the loop.
            value = MaterialResources.getDimensionPixelSize(context, styleArray, attrs[index], -1);
            index++;
        }
        return value;
    }

    private void applyLineHeightStyle(
            Resources.Theme theme,
            int styleRes) {
        TypedArray styleArray = theme.obtainStyledAttributes(styleRes, R.styleable.MaterialTextAppearance);
        int styleLineHeight = readFirstAttribute(getContext(), styleArray,
                R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        styleArray.recycle();
        // 0 is applied; only -1, meaning not found, is skipped.
        if (styleLineHeight >= 0) {
            setLineHeight(styleLineHeight);
        }
    }
}
