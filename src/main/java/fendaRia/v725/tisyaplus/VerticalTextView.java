/*
 * A TextView drawn rotated a quarter turn counterclockwise: onMeasure swaps the measured width and
 * height, and onDraw rotates the canvas to match.
 */
package fendaRia.v725.tisyaplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class VerticalTextView extends TextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The sizes TextView measured before the swap, kept for onDraw.
     */
    private int measuredWidth, measuredHeight;
    private final Rect bounds = new Rect();

    private String getTextString()
    {
        return super.getText().toString();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();

        canvas.translate(measuredHeight, measuredWidth);
        canvas.rotate(-90);

        Paint textPaint = this.getPaint();
        // The paint is the view's own, so its color is reset to the default text color on every
        // draw.
        textPaint.setColor(this.getTextColors().getDefaultColor());

        String text = getTextString();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // Draw text at specified location
        canvas.drawText(text, getCompoundPaddingLeft(), (bounds.height() - measuredHeight) / 2, textPaint);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        // For example, text measured 200 by 40 pixels is reported as 40 wide and 200 tall.
        setMeasuredDimension(measuredHeight, measuredWidth);
    }
}
