/*
 * Draws a round barometer dial as a custom view: a scale arc with ticks and labels, a highlighted
 * normal-pressure arc, optional weather icons, history min/max markers, and needles for the
 * current and marked values. Geometry that depends on the view size is computed once in onMeasure
 * and cached in fields; setBarBounds supplies the value range and formats, and recomputes icon and
 * text positions only if a size is already known. Angles for needles, markers and icons come from
 * the presentation provider. onDraw then only reads the cached state, so setters must be called
 * before the view is drawn.
 */
package org.zalnovio.mubarometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

import org.zalnovio.xbalib.XBAUtility;

public class BarometerView extends View {

    public interface OnValueClickListener {
        void onValueClick(View v);
    }

    /**
     * Sentinel meaning "no value". Presence checks elsewhere test value > ABSENT_VALUE.
     */
    public static float ABSENT_VALUE = -10000f;

    public float mMinValue;
    public float mMaxValue;

    public float mCurValue = ABSENT_VALUE;
    public String mCurValueText = "";
    public String mDiffValueText = "";

    public float mMarkedValue = ABSENT_VALUE;
    public String mMarkedTimeStamp = "";

    public float mTickDelta;
    public String mValueFormat;
    public DecimalFormat mTextValueFormatter;

    public String mUnitsString;
    public float mUnitsStringX, mUnitsStringY;

    public boolean mIsCustomBackground = false;

    public int mNumSections = 100;
    public int mStartTopHalf = 25;
    public int mEndTopHalf = 75;
    public float mDeltaRotate = 3.6f;
    public final RectF mNormalSectionOval = new RectF();
    public float mNormalStartAngle, mNormalSizeAngle;

    public int mNeedleColor = Color.BLUE;
    public int mMarkerNeedleColor = Color.RED;

    public Paint mBackgroundPaint;
    public Paint mBorderPaint;
    public Paint mScalePaint;
    public Paint mMarkedPaint;
    public Paint mValueTextPaint;
    public Paint mNormalSectionPaint;
    public Paint mDash1Paint;
    public Paint mHistMarkersPaint;
    public Paint mArrowPaint;
    public float mScaleY, mScaleY1, mScaleY2, mScaleTextY1, mScaleTextY2, mCurValueY;
    public float mMarkedTimeStampY, mMarkedDiffValueY;

    public static class Pt {
        public float x;
        public float y;
        public Pt(float pX, float pY) {
            x = pX;
            y = pY;
        }
    }
    public final Pt[] mArrowPoints = { new Pt(0f, 0f), new Pt(0f, 0f), new Pt(0f, 0f), new Pt(0f, 0f) };
    public final Path mArrowPath = new Path();
    public final Path mHistMarkerPath = new Path();

    public boolean mShowWeatherIcons = true;
    public float mBMPSunX, mBMPSunY, mBMPCloudyX, mBMPCloudyY, mBMPRainX, mBMPRainY;
    public float mBMPSunPressureValue = 0.f, mBMPCloudyPressureValue = 0.f, mBMPRainPressureValue = 0.f;
    public Bitmap mBMPSun, mBMPRain, mBMPCloudy;

    public float mHistMinValue = ABSENT_VALUE;
    public float mHistMaxValue = ABSENT_VALUE;

    public float mCenterX, mCenterY;
    public float mSize = 0, mBorderRadius = 0f;
    public final Rect mTextRect = new Rect();
    public final RectF mValueRect = new RectF();

    public OnValueClickListener mValueClickListener = null;

    public PressurePresentationProvider mPresentationProvider;

    public BarometerView(Context context) {
        super(context);
        commonInit(context);
    }

    public BarometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public BarometerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit(context);
    }

    public void setType(PressurePresentationProvider.ProviderType type) {
        mPresentationProvider.setType(type);
    }

    public void setBarBounds(
            float min
            , float max
            , float tick_d
            , int num_sections
            , String val_fmt
            , DecimalFormat text_value_fmt
            , String units_str
            , float normal_min
            , float normal_max
            , boolean show_wthr_icons
            , float bmp_sun_pressure
            , float bmp_cloudy_pressure
            , float bmp_rain_pressure
            , float hist_min
            , float hist_max
    ) {
        // The provider's settings are reloaded first, so the angles it returns from here on match
        // the new bounds.
        mPresentationProvider.reloadSettings();
        mMinValue = min;
        mMaxValue = max;
        mHistMinValue = hist_min;
        mHistMaxValue = hist_max;
        final float range;
        // range is 1.1 times the span, so the span covers 360/1.1 ≈ 327.27 degrees, about the
        // 327-degree scale arc. Equal bounds use 1 to avoid dividing by zero.
        if ( max == min )
            range = 1.f;
        else
            range = (max - min ) * 1.1f;
        mTickDelta = tick_d;
        mValueFormat = val_fmt;
        mTextValueFormatter = text_value_fmt;
        mUnitsString = units_str;

        mNumSections = num_sections;
        // Label indices strictly between these two are on the upper half of the dial. For 100
        // sections: 23 and 77, at about 181.5 and 358.2 degrees from the 106.2 start.
        mStartTopHalf = (num_sections/4)-2;
        mEndTopHalf = num_sections-mStartTopHalf;
        // For 100 sections this gives 3.2727 degrees per tick, so 100 steps sweep about 327.27
        // degrees.
        mDeltaRotate = (300.f+27.2727f)/num_sections;

        mNormalStartAngle = 106.2f;
        // A normal_min below min keeps the arc at the dial start.
        if ( normal_min > min ) {
            // Example: min 950, max 1050, range 110, normal_min 1000 gives 50 * 360 / 110 ≈ 163.6
            // degrees, so the arc starts near 269.8.
            mNormalStartAngle += (normal_min-min) * 360f/range;
        }

        // The ends are clipped to min and max, so the arc ends at normal_max. If normal_max is
        // below normal_min the sweep is negative.
        mNormalSizeAngle = (Math.min(normal_max, max) - Math.max(normal_min, min)) * 360f/range;

        mShowWeatherIcons = show_wthr_icons;

        mBMPSunPressureValue = bmp_sun_pressure;
        mBMPCloudyPressureValue = bmp_cloudy_pressure;
        mBMPRainPressureValue = bmp_rain_pressure;

        // Before the first measure, mSize is 0 and onMeasure will compute these positions itself.
        if ( mSize != 0.f ) {
            calcIconsPositions();
            calcUnitsStringPosition();
        }
    }

    public void setupBackgroundSettings(SharedPreferences prefs) {
        mIsCustomBackground = prefs.getBoolean("useAppCustomBg", false);
    }

    public void setupNeedleColors(
            final int needleColor,
            final int needleColorForMarked) {
        mNeedleColor = needleColor;
        mMarkerNeedleColor = needleColorForMarked;
        mHistMarkersPaint.setColor(needleColorForMarked);
    }

    /**
     * Only a changed value causes work. The value is clamped to the bounds before it is stored,
     * and the difference text is refreshed only while a marker exists.
     */
    public void setCurrentValue(float val, String text) {
        if ( mCurValue != val ) {
            if ( val > mMaxValue )
                val = mMaxValue;
            if ( val < mMinValue )
                val = mMinValue;
            mCurValue = val;
            mCurValueText = text;
            if ( mMarkedValue > ABSENT_VALUE )
                updateDiffValueText();
            invalidate();
        }
    }

    public void setMarkedValue(float val, String timeStamp) {
        // A redraw happens when the value changes or a timestamp is given, but the difference text
        // is always rebuilt, which needs the formatter from setBarBounds.
        boolean markerMoved = ((val != mMarkedValue) || !timeStamp.isEmpty());
        mMarkedValue = val;
        mMarkedTimeStamp = timeStamp;
        updateDiffValueText();
        if ( markerMoved )
            invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is kept square at 95% of the smaller measured side. All geometry below scales
        // with that size.
        final float aSize = Math.min(getMeasuredWidth(), getMeasuredHeight()) * 0.95f;

        setMeasuredDimension((int)aSize, (int)aSize);
        // An unchanged size keeps the cached geometry, so the rest runs only when the size
        // changes.
        if (aSize == mSize)
            return;
        mSize = aSize;
        mCenterX = mCenterY = mSize/2;

        final float needle_delta = 0.45f;

        mBorderRadius = mCenterX-mBorderPaint.getStrokeWidth()+4.f;

        // Example: size 400 gives arcDelta 20, an oval inset by 20 on every side, and mScaleY =
        // 200 + 180 - 5 = 375.
        final float arcDelta = mSize/2f-(mSize*needle_delta);
        mNormalSectionOval.set(arcDelta, arcDelta, mSize-arcDelta, mSize-arcDelta);

        float dTickHeight = mSize/20f;
        // Ticks are built at the bottom of the dial, below the centre, and rotated into place when
        // drawn.
        mScaleY = mCenterY+(mSize*needle_delta)-5f;

        mScaleY1 = mScaleY-dTickHeight;
        mScaleY2 = mScaleY-(dTickHeight/2f);
        // The height of "1" serves as the line height for all scale and centre text, and
        // calcUnitsStringPosition reads it from mTextRect.
        mScalePaint.getTextBounds("1",0,1, mTextRect);
        float aTextUpDelta = mTextRect.height()/2f;
        mScaleTextY1 = mScaleY1-aTextUpDelta;
        // The second label row sits one text height higher. Labels flipped by 180 degrees use it
        // because their glyphs then extend downward from the baseline.
        mScaleTextY2 = mScaleTextY1-mTextRect.height();

        calcIconsPositions();
        calcUnitsStringPosition();

        // The needle is a tapered quad pointing straight down: 2*d wide at the centre and 2 pixels
        // wide at its tip. With size 400, d is 8 and the tip is at y 364.
        float d = mSize/50f;
        float top = mCenterY+(mSize*needle_delta)-(d*2f);
        mArrowPoints[0].x = mCenterX-d;
        mArrowPoints[0].y = mCenterY;
        mArrowPoints[1].x = mCenterX-1f;
        mArrowPoints[1].y = top;
        mArrowPoints[2].x = mCenterX+1f;
        mArrowPoints[2].y = top;
        mArrowPoints[3].x = mCenterX+d;
        mArrowPoints[3].y = mCenterY;

        mArrowPath.reset();
        mArrowPath.moveTo(mArrowPoints[0].x, mArrowPoints[0].y);
        for( int pti=1; pti<mArrowPoints.length; ++pti ) {
            mArrowPath.lineTo(mArrowPoints[pti].x, mArrowPoints[pti].y);
        }

        // The history marker is a triangle with its apex on the scale line, pointing toward the
        // centre, and its base hist_d further out. That is 10 pixels for size 400.
        mHistMarkerPath.reset();
        final float hist_d = arcDelta/2f;
        float btmAnkY = mScaleY+hist_d;
        mHistMarkerPath.moveTo(mCenterX, mScaleY);
        mHistMarkerPath.lineTo(mCenterX-hist_d, btmAnkY);
        mHistMarkerPath.lineTo(mCenterX+hist_d, btmAnkY);
        mHistMarkerPath.lineTo(mCenterX, mScaleY);

        final float aValH = mSize/4f;
        // The tap area for the value text is a rectangle below the centre, size/2 wide and size/4
        // tall.
        mValueRect.set(mCenterX-aValH, mCenterY, mCenterX+aValH, mCenterY+aValH);
    }

    public void setOnValueClickListener(OnValueClickListener listener) {
        mValueClickListener = listener;
        if ( mValueClickListener == null )
            this.setOnTouchListener(null);
        else
            this.setOnTouchListener((v, event) -> {
                // Only ACTION_DOWN is checked. The listener fires inside mValueRect, performClick
                // runs on every down, and returning false leaves the event to the view's own touch
                // handling.
                if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    final float x = event.getX();
                    final float y = event.getY();
                    if ( x >= mValueRect.left && x <= mValueRect.right &&
                        y >= mValueRect.top && y <= mValueRect.bottom ) {
                        mValueClickListener.onValueClick(v);
                    }
                    v.performClick();
                }
                return false;
            });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw order gives the layering: face and border, then scale, then the marker needle under
        // the current needle, then the hub on top.
        drawBorder(canvas);
        drawScale(canvas);

        if ( mCurValue > ABSENT_VALUE ) {

            if ( mMarkedValue > ABSENT_VALUE ) {

                float marked_ts_text_w = mMarkedPaint.measureText(mMarkedTimeStamp);
                float marked_ts_x = mCenterX - marked_ts_text_w/2f;
                canvas.drawText(mMarkedTimeStamp, marked_ts_x, mMarkedTimeStampY, mMarkedPaint);

                float diff_text_w = mMarkedPaint.measureText(mDiffValueText);
                float diff_x = mCenterX - diff_text_w/2f;
                canvas.drawText(mDiffValueText, diff_x, mMarkedDiffValueY, mMarkedPaint);

                // The marked needle is drawn before the current one, so the current needle covers
                // it where they overlap.
                drawArrow(canvas, mMarkedValue, mMarkerNeedleColor);
            }

            drawArrow(canvas, mCurValue, mNeedleColor);

            // The outer hub circle uses the paint colour left by the last drawArrow call, the
            // current needle colour. The black inner dot changes the paint colour, but drawArrow
            // sets it again on every call.
            canvas.drawCircle(mCenterX, mCenterX, 25f, mArrowPaint);
            mArrowPaint.setColor(Color.BLACK);
            canvas.drawCircle(mCenterX, mCenterX, 7f, mArrowPaint);
        }
    }

    public final void commonInit(Context ctx) {

        // The provider is created before anything else so setType and setBarBounds can use it.
        mPresentationProvider = new PressurePresentationProvider(ctx, PressurePresentationProvider.ProviderType.app);

        int scaleColor;
        Resources res = ctx.getResources();

        SharedPreferences aPrefs = XBAUtility.getDefaultSharedPreferences(ctx);
        boolean isDarkSimpleTheme = ThemeManager.isDarkSimpleTheme(aPrefs);

        setupBackgroundSettings(aPrefs);

        // The dark theme uses light icon bitmaps and light grey scale ink. Other themes use the
        // normal bitmaps and black.
        if ( isDarkSimpleTheme ) {
            mBMPSun = BitmapFactory.decodeResource(res, R.drawable.sun_light);
            mBMPRain = BitmapFactory.decodeResource(res, R.drawable.rain_light);
            mBMPCloudy = BitmapFactory.decodeResource(res, R.drawable.cloudy_light);
            scaleColor = Color.LTGRAY;
        } else {
            mBMPSun = BitmapFactory.decodeResource(res, R.drawable.sun);
            mBMPRain = BitmapFactory.decodeResource(res, R.drawable.rain);
            mBMPCloudy = BitmapFactory.decodeResource(res, R.drawable.cloudy);
            scaleColor = Color.BLACK;
        }

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(Color.BLACK);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mBackgroundPaint.setStrokeWidth(1.f);

        // Stroke widths for the border, normal arc and ticks are multiplied by the screen density
        // so they keep their physical thickness. Text sizes come from dimension resources.
        final float dens = Resources.getSystem().getDisplayMetrics().density;

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        if ( isDarkSimpleTheme ) {
            mBorderPaint.setColor(Color.WHITE);
            mBorderPaint.setStrokeWidth(6f * dens);
        } else {
            mBorderPaint.setStrokeWidth(8f * dens);
            mBorderPaint.setColor(res.getColor(R.color.barometerBorder, ctx.getTheme()));
            EmbossMaskFilter emboss = new EmbossMaskFilter(new float[]{0, 1, 0.5f}, 0.8f, 3, 5f);
            mBorderPaint.setMaskFilter(emboss);

            // The tiled bitmap shader fills the dial face only when no custom background is used.
            // drawBorder then skips the face and border.
            if ( !mIsCustomBackground ) {
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.brass);
                Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mBackgroundPaint.setShader(shader);
            }
        }

        res = ctx.getResources();

        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint.setColor(scaleColor);
        mScalePaint.setStrokeWidth(3f);
        mScalePaint.setTextSize(res.getDimensionPixelSize(R.dimen.barometer_scale_text_size));

        mMarkedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkedPaint.setColor(Color.RED);
        mMarkedPaint.setStrokeWidth(2f);
        mMarkedPaint.setTextSize(res.getDimensionPixelSize(R.dimen.barometer_marked_timestamp_text_size));

        mValueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValueTextPaint.setColor(scaleColor);
        mValueTextPaint.setStrokeWidth(5f);
        mValueTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.barometer_scale_value_text_size));

        mNormalSectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNormalSectionPaint.setColor(Color.parseColor("#055c35"));
        mNormalSectionPaint.setStyle(Paint.Style.STROKE);
        mNormalSectionPaint.setStrokeWidth(5f*dens);

        mDash1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDash1Paint.setColor(scaleColor);
        mDash1Paint.setStyle(Paint.Style.STROKE);
        mDash1Paint.setStrokeWidth(3.f*dens);

        mHistMarkersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHistMarkersPaint.setColor(Color.RED);
        mHistMarkersPaint.setStyle(Paint.Style.FILL);
        mHistMarkersPaint.setStrokeWidth(4f);

        mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArrowPaint.setStyle(Paint.Style.FILL);
        mArrowPaint.setStrokeWidth(2f);
        mArrowPaint.setShadowLayer(10f, 0f, 2f, 0xFF000000);
        // The view is drawn in a software layer, which renders the shadow layer that the needle
        // paint carries.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, mArrowPaint);

        mScaleY = 0f;
        // mSize is set to 0 so setBarBounds skips position work until the first measure.
        mSize = 0f;
    }

    public final void drawBorder(Canvas canvas) {
        if ( !mIsCustomBackground ) {
            canvas.drawCircle(mCenterX, mCenterY, mBorderRadius, mBackgroundPaint);
            canvas.drawCircle(mCenterX, mCenterY, mBorderRadius, mBorderPaint);
        }
    }

    public final void drawScale(Canvas canvas) {

        mScalePaint.setStyle(Paint.Style.STROKE);
        // The scale arc starts at 106.2 degrees, which is the 90-degree bottom point plus the
        // 16.2-degree pre-rotation applied to the ticks below, so tick 0 lies on the arc start.
        canvas.drawArc(mNormalSectionOval, 106.2f, 327f, false, mScalePaint);

        if ( mShowWeatherIcons ) {
            if (mBMPSunX != 0f)
                canvas.drawBitmap(mBMPSun, mBMPSunX, mBMPSunY, null);
            if (mBMPCloudyX != 0f)
                canvas.drawBitmap(mBMPCloudy, mBMPCloudyX, mBMPCloudyY, null);
            if (mBMPRainX != 0f)
                canvas.drawBitmap(mBMPRain, mBMPRainX, mBMPRainY, null);
        }

        float draw_text_tick = mMinValue;
        // Starting the counter at 10 makes tick 0 a long, labelled tick. After a label the counter
        // resets to 0 and is incremented at once, so ticks 5 and 10 later are medium and long.
        int draw_smaller_angle = 10;
        mScalePaint.setStyle(Paint.Style.FILL);

        canvas.save();
        canvas.rotate(16.2f, mCenterX, mCenterY);
        // Every 5th tick is medium, every 10th is long and labelled; the rest are short.
        for ( int st=0; st <= mNumSections; ++st ) {

            if ( draw_smaller_angle == 5 || draw_smaller_angle == 10 ) {
                canvas.drawLine(mCenterX, mScaleY, mCenterX, (draw_smaller_angle == 5) ? mScaleY2 : mScaleY1, mDash1Paint);

                // Labels stop once draw_text_tick passes mMaxValue. The counter then is not reset,
                // so it grows past 10 and the remaining ticks draw short.
                if ( draw_smaller_angle >= 10 && draw_text_tick <= mMaxValue ) {
                    boolean is_need_rotate_text = ( st > mStartTopHalf && st < mEndTopHalf );

                    String text_str = String.format(mValueFormat, draw_text_tick);
                    float text_w = mScalePaint.measureText(text_str);
                    float text_x = mCenterX - text_w/2f;
                    float draw_y = mScaleTextY1;

                    // The canvas is rotated 180 degrees about the text start, then drawn at text_x
                    // minus the width. The text covers the same centred span as an upright label
                    // and reads upright on the upper half of the dial.
                    if ( is_need_rotate_text ) {
                        draw_y = mScaleTextY2;
                        canvas.save();
                        canvas.rotate(180f, text_x, draw_y);
                        text_x -= text_w;
                    }
                    canvas.drawText(text_str, text_x, draw_y, mScalePaint);
                    if ( is_need_rotate_text )
                        canvas.restore();

                    // Each label step adds mTickDelta. Example: min 950 with delta 10 labels 950,
                    // 960, and so on at every tenth tick.
                    draw_text_tick += mTickDelta;
                    draw_smaller_angle = 0;
                }
            } else {
                canvas.drawLine(mCenterX, mScaleY, mCenterX, mScaleY2, mScalePaint);
            }
            canvas.rotate(mDeltaRotate, mCenterX, mCenterY);
            ++draw_smaller_angle;
        }
        canvas.restore();

        // Each marker is drawn only when it is in range, so ABSENT_VALUE, or the 0 that an empty
        // history gives, draws none.
        if ( mHistMinValue >= mMinValue )
            drawHistMarker(canvas, mHistMinValue);
        if ( mHistMaxValue >= mMinValue && mHistMaxValue <= mMaxValue  )
            drawHistMarker(canvas, mHistMaxValue);

        // The normal arc uses the angles from setBarBounds and shares the scale oval, so it lies
        // on the scale arc.
        canvas.drawArc(mNormalSectionOval, mNormalStartAngle, mNormalSizeAngle, false, mNormalSectionPaint);

        // The current value text is centred horizontally. The units string position is precomputed
        // because it depends only on size and string.
        final float val_str_w = mValueTextPaint.measureText(mCurValueText);
        canvas.drawText(mCurValueText, mCenterX-val_str_w/2f, mCurValueY, mValueTextPaint);
        canvas.drawText(mUnitsString, mUnitsStringX, mUnitsStringY, mScalePaint);
    }

    public final void drawHistMarker(Canvas c, float val) {
        // The provider maps the value to a rotation of the downward-pointing marker about the
        // centre.
        float ang = mPresentationProvider.valueAngle(val);
        c.save();
        c.rotate(ang, mCenterX, mCenterY);
        c.drawPath(mHistMarkerPath, mHistMarkersPaint);
        // The line runs from just outside the scale line to the long-tick end, so the marker also
        // covers the tick band.
        c.drawLine(mCenterX, mScaleY+5, mCenterX, mScaleY1, mHistMarkersPaint);

        c.restore();
    }

    public final void drawArrow(Canvas c, float val, int needleColor) {
        // Clamping keeps a needle for an out-of-range value pinned at the nearest end of the
        // scale.
        if ( val < mMinValue )
            val = mMinValue;
        else if ( val > mMaxValue )
            val = mMaxValue;

        float ang = mPresentationProvider.valueAngle(val);

        c.save();
        c.rotate(ang, mCenterX, mCenterY);

        mArrowPaint.setColor(needleColor);
        c.drawPath(mArrowPath, mArrowPaint);

        c.restore();
    }

    public final void calcUnitsStringPosition() {

        // Rows stack downward from the centre, spaced by the text height. With height 20 the value
        // is at centre+60, units at +90, timestamp at +110 and difference at +132.
        float aTH = mTextRect.height();
        mCurValueY = mCenterY + aTH*3f;
        mUnitsStringY = mCurValueY + aTH*1.5f;
        float units_str_w = mScalePaint.measureText(mUnitsString);
        mUnitsStringX = mCenterX - units_str_w/2f;

        mMarkedTimeStampY = mUnitsStringY+aTH;
        mMarkedDiffValueY = mMarkedTimeStampY+(aTH*1.1f);
    }

    public final void calcIconsPositions() {

        if ( !mShowWeatherIcons )
            return;

        // A sun pressure of 0 or less selects a fixed layout of the three icons relative to the
        // centre. Otherwise each icon is placed by its pressure along the scale.
        if ( mBMPSunPressureValue <= .0f ) {
            mBMPSunX = mCenterX+mSize/10f;
            mBMPSunY = mCenterY-mSize/4f;
            mBMPCloudyX = mCenterX-mSize/7f;
            mBMPCloudyY = mCenterY-mSize/3.5f;
            mBMPRainX = mCenterX-mSize/3.5f;
            mBMPRainY = mCenterY-mSize/12f;
        } else {
            final float[] p = new float[2];
            final Matrix m = new Matrix();

            // Half the rain bitmap's height serves as the half-size for all three icons. Their row
            // sits that much plus 5 pixels above the upper label row.
            final float bmpW = mBMPRain.getHeight()/2f;
            final float y = (mScaleTextY2)-bmpW-5f;

            // An icon whose pressure is outside the bounds gets X 0, which drawScale treats as
            // hidden. The matrix and point buffer are reused across the three calls.
            if ( mBMPSunPressureValue >= mMinValue && mBMPSunPressureValue <= mMaxValue ) {
                mPresentationProvider.calcIconPosition(mBMPSunPressureValue, m, bmpW, mCenterX, y, p);
                mBMPSunX = p[0];
                mBMPSunY = p[1];
            } else
                mBMPSunX = 0f;

            if ( mBMPCloudyPressureValue >= mMinValue && mBMPCloudyPressureValue <= mMaxValue ) {
                mPresentationProvider.calcIconPosition(mBMPCloudyPressureValue, m, bmpW, mCenterX, y, p);
                mBMPCloudyX = p[0];
                mBMPCloudyY = p[1];
            } else
                mBMPCloudyX = 0f;

            if (mBMPRainPressureValue >= mMinValue && mBMPRainPressureValue <= mMaxValue) {
                mPresentationProvider.calcIconPosition(mBMPRainPressureValue, m, bmpW, mCenterX, y, p);
                mBMPRainX = p[0];
                mBMPRainY = p[1];
            } else
                mBMPRainX = 0f;
        }
    }

    public final void updateDiffValueText() {
        // Example: current 1013.2, marked 1010.0 and a "0.0" formatter give "(3.2)". A negative
        // difference keeps its sign.
        mDiffValueText = "(" + mTextValueFormatter.format(mCurValue - mMarkedValue) + ")";
    }
}
