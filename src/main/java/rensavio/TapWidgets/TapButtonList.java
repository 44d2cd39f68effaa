package rensavio.TapWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import rensavio.R;
import rensavio.TapMainApplication;

/**
 * A list-row button drawn by hand: white fill, grey top and bottom lines, and an optional label
 * and picto read from XML attributes.
 */
public class TapButtonList extends View {

    // picto name
    private String mPictoName;

    // text to display on the button
    private String mLabelText;

    // label color
    private int mLabelColor;

    // text position
    private float mTextX = 0.0f;
    private float mTextY = 10.0f;

    // element width / height
    private float mWidth = 0.0f;
    private float mHeight = 0.0f;

    // fill rectangle
    private Paint mBackgroundPaint;
    // text paint
    private Paint mTextPaint;
    // line paint
    private Paint mLinePaint;

    // constructor
    public TapButtonList(Context context) {
        // Without attributes init() reads the defaults: no label, no picto, a transparent label colour.
        super(context);
        init(context, null, 0);
    }

    public TapButtonList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TapButtonList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    // read the styled attributes and set up the paints
    private void init(Context aContext, AttributeSet aAttrs, int aDefStyle) {

        // Load attributes
        final TypedArray a = aContext.getTheme().obtainStyledAttributes(aAttrs, R.styleable.TapButtonList, aDefStyle, 0);

        // The picto name is lowercased and resolved as a drawable by name each time the view
        // draws.
        mPictoName = a.getString(R.styleable.TapButtonList_pictoName);

        // text
        mLabelText = a.getString(R.styleable.TapButtonList_labelText);

        // label color
        mLabelColor = a.getColor(R.styleable.TapButtonList_labelColor, Color.TRANSPARENT);


        // TEXT PAINT
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mLabelColor);
        // Text size is in raw pixels and is not scaled for screen density.
        mTextPaint.setTextSize(36);

        // BACKGROUND
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(Color.WHITE);

        // LINE
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(0xffaaaaaa);
        mLinePaint.setStrokeWidth(3);

        // style recycle
        a.recycle();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {


        // store the new size
        mWidth = w;
        mHeight = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Paint the whole rectangle
        canvas.drawRect(0, 0, mWidth, mHeight, mBackgroundPaint);

        // top bottom lines
        canvas.drawLine(0, 0, mWidth, 0, mLinePaint);
        // The bottom line sits at height minus 1 so it stays inside the view bounds.
        canvas.drawLine(0, mHeight-1, mWidth, mHeight-1, mLinePaint);

        // Draw the text.
        if ( mLabelText != null ) {

            // text x/height
            float textX = 150;
            // Baseline for 36 px text, roughly centred vertically. For example, a height of 120
            // gives a baseline of 75.
            float textY = (mHeight + 30) / 2;

            // Draw the text.
            canvas.drawText(mLabelText, textX, textY, mTextPaint);
        }

        if ( mPictoName != null ) {

            // current context
            Context currentContext = TapMainApplication.getContextOfApplication();

            // get picto by name
            int imgResId = currentContext.getResources().getIdentifier(mPictoName.toLowerCase(),
                    "drawable", currentContext.getPackageName());
            // A name with no matching drawable yields no bitmap, which the null check below skips.
            Bitmap roundBitmap = BitmapFactory.decodeResource(currentContext.getResources(), imgResId);

            if (roundBitmap != null) {

                // android.graphics.Rect(int left, int top, int right, int bottom)
                Rect rectSource = new Rect();
                Rect rectDestination = new Rect();

                rectSource.right = roundBitmap.getWidth();
                rectSource.bottom = roundBitmap.getHeight();

                rectDestination.left = 64;
                rectDestination.top  = 16;

                // The right edge is height - 16 + 48 from a left edge of 64, so the picto is a
                // square of height - 32. A height of 120 gives 64..152 by 16..104, which is 88 by
                // 88.
                rectDestination.right = (int) mHeight - 16 + 48;
                rectDestination.bottom  = (int) mHeight - 16;

                // Drawn without a paint, so the label colour's alpha does not hide the picto.
                canvas.drawBitmap(roundBitmap, rectSource, rectDestination, null);

            }

        }

    }

    public void setLabelText(String aValue)
    {
        mLabelText = aValue;

        // Redraws the view and asks for a new layout so the new label is shown.
        invalidate();
        requestLayout();
    }

}
