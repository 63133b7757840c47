/*
 * Draws a thin open chevron pointing left, scaled to the size the view is measured at. onMeasure
 * stores the spec sizes in fields that drawArrow reads on each onDraw, and getDefaultPaint builds
 * a new black 1dp stroke paint on every draw, converting the width through ScreenUtils with the
 * context that init saves. Every constructor calls init, so the context is set before any drawing.
 */
package com.velletix.facecheck.lib.agrement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.velletix.facecheck.lib.agrement.utils.ScreenUtils;

/**
 * items of the agreement list's listView show description , the view is the back arrow mark in the item end
 * 展示协议列表的listView的每一项，最后是一个图标，表示再次跳转到协议内容页，该view就是那个图标
 */
public class BackArrowView extends View {

    private int sizeWidth;

    private int sizeHeight;

    private Context ctx;

    public BackArrowView(Context context) {
        super(context);
        init(context);
    }

    public BackArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BackArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BackArrowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArrow(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are the sizes the parent offers, read before super measures; if a spec size is 0
        // the arrow collapses to a point.
        sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * back arrow path
     */
    private void drawArrow(Canvas canvas) {
        Path arrowPath = new Path();
        // Top point at half width and 30% height, tip at a quarter width and mid height, bottom at
        // half width and 70% height; for 40x40 that gives (20,12), (10,20), (20,28), with integer
        // division truncating.
        arrowPath.moveTo(sizeWidth / 2, sizeHeight * 3 / 10);
        arrowPath.lineTo(sizeWidth / 4, sizeHeight / 2);
        arrowPath.lineTo(sizeWidth / 2, sizeHeight * 7 / 10);

        canvas.drawPath(arrowPath, getDefaultPaint());
    }

    /**
     * default paint
     *
     * @return paint
     */
    private Paint getDefaultPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#000000"));
        paint.setStrokeWidth(ScreenUtils.dp2px(ctx, 1));
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

}
