/*
 * Rewrites the parent's measure specs before the normal ScrollView measuring: an AT_MOST width
 * becomes an exact width of 80% of the screen width, and an AT_MOST height keeps its mode but is
 * capped at 500dp. Screen sizes are read again on every measure, using the context stored by init.
 */
package com.velletix.facecheck.lib.agrement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.velletix.facecheck.lib.agrement.utils.ScreenUtils;

/**
 * ScrollView whose width becomes 80% of the screen and whose height is capped at 500dp
 * when the parent only gives an upper bound
 */
public class FixedHeightScrooView extends ScrollView {

    private Context ctx;
    private int modeWidth;
    private int sizeWidth;
    private int modeHeight;
    private int sizeHeight;

    private int screenHeight;
    private int screenWidth;

    public FixedHeightScrooView(Context context) {
        super(context);
        init(context);
    }

    public FixedHeightScrooView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FixedHeightScrooView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        screenHeight = ScreenUtils.getScreenHeight(ctx);
        screenWidth = ScreenUtils.getScreenWidth(ctx);

        int height = ScreenUtils.dp2px(ctx, 500);
        // EXACTLY and UNSPECIFIED widths pass through unchanged; with a 1080-wide screen an
        // AT_MOST width becomes exactly 864, even if the parent offered less.
        if (modeWidth == MeasureSpec.AT_MOST) {
            sizeWidth = (int)(screenWidth * 0.8);
            modeWidth = MeasureSpec.EXACTLY;
        }
        if (modeHeight == MeasureSpec.AT_MOST) {
            // Only a larger bound is lowered, so content shorter than 500dp still measures
            // shorter, and a smaller parent bound stays as it is.
            if (sizeHeight >= height) {
                sizeHeight = height;
            }
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth), MeasureSpec.makeMeasureSpec(sizeHeight, modeHeight));
    }

}
