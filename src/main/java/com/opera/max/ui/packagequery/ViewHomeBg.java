/*
 * Full-size background view that fills itself with a diagonal three-color gradient and, in the
 * night theme, animates twinkling sparkles. setBgColorType swaps the color and stop arrays,
 * rebuilds the gradient and turns animation on or off; refreshBgColor picks night or green from
 * the sleep-mode state when sleep-mode awareness is on, and is rerun on event-bus events while the
 * view is attached. onSizeChanged creates the sparkle positions and timers, and onDraw advances
 * them and reposts a repaint task on the main thread to keep the animation going. Static mode
 * draws a background drawable instead.
 */
package com.opera.max.ui.packagequery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.opera.max.R;
import com.opera.max.core.util.EventBusHelper;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.core.web.NetworkEvent;
import com.opera.max.core.web.RequestInfo;
import com.opera.max.core.screen.ScreenStateEvent;
import com.opera.max.core.web.SleepModeManager;

import java.util.Random;

public class ViewHomeBg extends View {
    private LinearGradient gradient;
    private Paint paint;
    private float[] stops;
    private int[] colors;
    private Drawable sparkleDrawable;
    private Drawable staticDrawable;
    private boolean animating;
    /**
     * Per-sparkle elapsed time in ms; a negative value is the remaining delay before the sparkle
     * appears.
     */
    private long[] startTimes;
    /**
     * Per-sparkle lifetime in ms.
     */
    private long[] durations;
    private Point[] points;
    private final Random random = new Random();
    /**
     * Zero means no animated frame has been drawn yet.
     */
    private long lastFrameTime = 0;
    private boolean staticMode = false;
    /**
     * Milliseconds between repaint posts; setFrameInterval keeps it at no less than 80.
     */
    private int frameInterval = 80;
    private boolean sleepModeAware = false;

    private final Runnable repaintTask = new Runnable() {
        @Override
        final public void run() {
            invalidate();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the pending repaint stops the animation loop posting invalidates for a
        // detached view, and unregistering stops event delivery.
        ThreadUtils.cancelPending(repaintTask);
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events are received only while attached.
        EventBusHelper.register(this);
    }


    /**
     * Each theme places its three colors at 0, 0.3 and 1 along the gradient line.
     */
    public static final float[] redStops = new float[] {0f, 0.3f, 1f};
    public static final int[] redColors = new int[] {Color.rgb(0xDD, 0x34, 0x27), Color.rgb(0xED, 0x52, 0x29), Color.rgb(0xF9, 0x75, 0x40)};
    public static final float[] nightStops = new float[] {0f, 0.3f, 1f};
    public static final int[] nightColors = new int[] {Color.rgb(0x04, 0x23, 0x57), Color.rgb(0x1B, 0x4E, 0x8E), Color.rgb(0x04, 0x27, 0x3E)};
    public static final float[] greenStops = new float[] {0f, 0.3f, 1f};
    public static final int[] greenColors = new int[] {Color.rgb(0x05, 0x92, 0x49), Color.rgb(0x0A, 0x9F, 0x57), Color.rgb(0x0F, 0xC0, 0x7B),};


    public ViewHomeBg(Context context) {
        super(context);
        initPaint();
    }

    public ViewHomeBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public ViewHomeBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        stops = nightStops;
        colors = nightColors;
        sparkleDrawable = getResources().getDrawable(R.drawable.page1_sparkle);
        staticDrawable = getResources().getDrawable(R.drawable.page1_blackground);
        animating = true;
        setDrawingCacheEnabled(false);
        // The layout editor gets no hardware layer, and uses NORMAL instead of consulting sleep
        // mode; NORMAL hits the default branch of setBgColorType, which turns on static mode.
        if (!isInEditMode()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        if (isInEditMode()) {
            setBgColorType(ThemeMode.NORMAL);
        } else {
            refreshBgColor();
        }
    }

    private void updateGradient(int width, int height) {
        // The gradient runs from the bottom-left corner (0, height) to the top-right (width, 0).
        gradient = new LinearGradient(0, height, width, 0, colors, stops, Shader.TileMode.MIRROR);
        paint.setShader(gradient);
    }

    private void refreshBgColor() {
        // Night is chosen only when awareness is on and the device is in sleep mode; otherwise
        // green, so RED and static mode come only from direct setBgColorType calls.
        if (sleepModeAware && SleepModeManager.getInstance().isInSleepMode()) {
            setBgColorType(ThemeMode.NIGHT);
        } else {
            setBgColorType(ThemeMode.GREEN);
        }
    }

    public void setSleepModeAware(boolean aware) {
        sleepModeAware = aware;
        refreshBgColor();
    }

    public void setBgColorType(ThemeMode bgColorType) {
        switch(bgColorType) {
        case NIGHT:
            stops = nightStops;
            colors = nightColors;
            staticMode = false;
            // Of the four branches, only night animates.
            setAnimating(true);
            break;
        case GREEN:
            stops = greenStops;
            colors = greenColors;
            staticMode = false;
            setAnimating(false);
            break;
        case RED:
            stops = redStops;
            colors = redColors;
            staticMode = false;
            setAnimating(false);
            break;
        default:
            stops = nightStops;
            colors = nightColors;
            staticMode = true;
            setAnimating(false);
            break;
        }
        // Before the first layout the size is 0, giving a degenerate gradient; onSizeChanged
        // rebuilds it with the real size.
        updateGradient(getWidth(), getHeight());
        invalidate();
    }

    private void setAnimating(boolean v) {
        animating = v;
        invalidate();
    }

    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
        // Values below 80 ms are raised, e.g. 30 becomes 80.
        if (this.frameInterval < 80) {
            this.frameInterval = 80;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Static mode draws only the drawable, sized in onSizeChanged, and posts no further
        // frames.
        if (staticMode) {
            staticDrawable.draw(canvas);
            return;
        }

        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // No repaint is posted when not animating, so the loop stops until something invalidates
        // the view again.
        if(!animating) {
            return;
        }

        long interval;
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first animated frame advances timers by 0; later frames advance them by the real
        // elapsed time, so sparkle speed does not depend on frameInterval.
        if (lastFrameTime == 0) {
            lastFrameTime = now;
            interval = 0;
        } else {
            interval = now - lastFrameTime;
            lastFrameTime = now;
        }

        // update data
        if (points != null && points.length > 0) {
            for (int i = 0; i < points.length; i++) {
                startTimes[i] += interval;
                // A sparkle past its lifetime gets a new random delay of up to 6 s, stored as a
                // negative start time, and a new random duration under 6 s. Example: a start of
                // −2000 with frames 80 ms apart reaches 0 after 25 frames.
                if(startTimes[i] >= 0 && startTimes[i] > durations[i]) {
                    startTimes[i] = -random.nextInt(6000);
                    durations[i] = random.nextInt(6000);
                }
            }

            // Reposting from inside onDraw keeps the loop running; it happens only once sparkle
            // points exist, i.e. after a nonzero size.
            ThreadUtils.postDelayedMain(repaintTask, frameInterval);
        }


        // draw
        if (points != null && points.length > 0) {
            for (int i = 0; i < points.length; i++) {
                // Drawn only while 0 < start ≤ duration, so waiting sparkles stay hidden and a
                // zero duration is never divided by.
                if (startTimes[i] > 0 && startTimes[i] <= durations[i]) {
                    // Scale rises linearly from 0 to 1 at mid-life and falls back to 0; e.g. 750
                    // ms into a 1000 ms life gives 1 − |0.75 − 0.5|·2 = 0.5, drawing the sparkle
                    // at half its intrinsic size.
                    float scale = 1 - Math.abs(((float) startTimes[i] / durations[i] - 0.5F) * 2);
                    int width = (int) (sparkleDrawable.getIntrinsicWidth() * scale / 2);
                    int height = (int) (sparkleDrawable.getIntrinsicHeight() * scale / 2);
                    // The bounds are centered on the sparkle's point.
                    sparkleDrawable.setBounds(points[i].x - width, points[i].y - height, width + points[i].x, height
                            + points[i].y);
                    sparkleDrawable.draw(canvas);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the previous sparkle arrays and gradient.
        if (w > 0 && h > 0) {
            updateGradient(w, h);
            // Fifty sparkles: the first 25 lie in the top-right area (x from 70% of the width, y
            // in the top 20%), the rest anywhere. Example: w=1000, h=500 gives x in 700..999 and y
            // in 0..99.
            points = new Point[50];
            startTimes = new long[50];
            durations = new long[50];

            int x = (int) (w * 0.7f);
            int y = (int) (h * 0.2f);
            // Raising these to at least 1 keeps the nextInt bounds positive for tiny sizes, e.g.
            // h=3 gives y=0, raised to 1.
            x = x <= 0 ? 1 : x;
            y = y <= 0 ? 1 : y;

            int i = 0;
            for (; i < 25; i++) {
                points[i] = new Point(random.nextInt(w - x) + x, random.nextInt(y));
                // With both at 0, the first frame that advances time gives each sparkle its own
                // random delay and duration, so they appear at staggered times.
                startTimes[i] = durations[i] = 0;
            }

            for (; i < 50; i++) {
                points[i] = new Point(random.nextInt(w), random.nextInt(h));
                startTimes[i] = durations[i] = 0;
            }
        }

        // The static drawable always tracks the view size, even a zero one.
        staticDrawable.setBounds(0, 0, w, h);
    }

    /**
     * Any RequestInfo event re-evaluates the theme whatever the awareness setting; with awareness
     * off it always resolves to green.
     */
    public void onEventMainThread(RequestInfo info) {
        refreshBgColor();
    }

    public void onEventMainThread(NetworkEvent event) {
        // Network and screen-state events matter only when sleep-mode awareness is on.
        if (sleepModeAware) {
            refreshBgColor();
        }
    }

    public void onEventMainThread(ScreenStateEvent event) {
        if (sleepModeAware) {
            refreshBgColor();
        }
    }
}
