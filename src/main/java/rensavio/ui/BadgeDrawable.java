/*
 * Draws a count badge over whatever bounds it is given. setCount stores the text, decides once
 * whether anything will be drawn and asks for a redraw. draw then places a red circle with white
 * centred text near the top right corner.
 */
package rensavio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A count drawn in a filled circle at the top right of its bounds; nothing is drawn for "0" or "".
 */
public class BadgeDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTextRect = new Rect();

    private String mCount = "";
    private boolean mWillDraw = false;

    public BadgeDrawable(Context context) {
        // 12 sp converted to pixels with the user's font scale, so the text follows the system
        // text size setting.
        float textSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;

        mBadgePaint = new Paint();
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(String count) {
        mCount = count == null ? "" : count;
        // A null count is stored as empty. Only the exact strings "" and "0" hide the badge, so
        // "00" would still be drawn.
        mWillDraw = !mCount.isEmpty() && !mCount.equals("0");
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw)
            return;

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The radius is a quarter of the larger side, and positions are measured from 0 rather
        // than from bounds.left and bounds.top. For 48 by 48 bounds: radius 12, centre x
        // 48-12-1+5=40, centre y 12-5=7. The circle is drawn with radius 17.5, so it reaches past
        // the top and right edges.
        float radius = ((Math.max(width, height) / 2)) / 2;
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;

        canvas.drawCircle(centerX, centerY, radius + 5.5f, mBadgePaint);

        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTextRect);
        float textHeight = mTextRect.bottom - mTextRect.top;
        // The baseline is lowered by half the measured text height so the digits sit about the
        // circle's centre vertically; Align.CENTER centres them horizontally.
        canvas.drawText(mCount, centerX, centerY + (textHeight / 2f), mTextPaint);
    }

    /**
     * Alpha and color filters are ignored, so the paints keep their fixed red and white.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
