/*
 * Shows a reader page bitmap, animates page turns with a page-curl or slide effect, and routes
 * touch gestures to a PageProvider. onTouchEvent sorts each gesture into an edge-zone tap, centre
 * tap or swipe, long tap, drag curl or pinch zoom. flipNext and flipPrevious ask the provider to
 * turn and load mForeground and mBackground. FlipAnimationStep then moves mMovement each step and
 * reposts itself through a Handler. doCurl turns mMovement into the fold points, which onDraw uses
 * to clip the background and paint the curled edge. Drawing and touch both rely on initialize
 * having set pageProvider and the edge paint.
 */
package gr.alverix.android.reader.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.tallelor.android.Settings;
import com.tallelor.android.util.Log;

import gr.alverix.android.reader.NativeCalls;
import gr.alverix.android.reader.ReaderActivity;
import gr.alverix.android.reader.SelectionRectsProxy;
import gr.alverix.android.reader.Util;

public class PageView extends View {

    /**
     * Pixels added to mMovement.x on each animation step; the amount is negated when the animation
     * runs backwards.
     */
    private static int CURL_SPEED = 400;
    /**
     * Delay in milliseconds between animation steps posted through FlipAnimationHandler.sleep.
     */
    private static long FIXED_UPDATE_TIME = 30;
    /**
     * Start value for both mMovement coordinates, also added as a horizontal shift to both bitmap
     * draw rectangles.
     */
    private static int CURL_START_OFFSET = 10;

    private Paint mCurlEdgePaint;
    /**
     * Curl position measured inward from the bottom-right corner: doCurl places F at (width - x,
     * height - y).
     */
    private Point mMovement = new Point();
    private PageProvider pageProvider;
    /**
     * Current touch point, with y taken relative to the reading area's top margin and clamped to
     * at least 0.
     */
    private Point mFinger = new Point();
    /**
     * Finger position from the previous event, used to get drag deltas and the drag direction.
     */
    private Point mOldMovement = new Point();

    private boolean bFirstTime;
    /**
     * While false, FlipAnimationStep returns at once, so this flag is what keeps the animation
     * loop running.
     */
    private boolean bFlipping;
    /**
     * Holds the inverse of the western-direction flag; when true, the curl paths are mirrored
     * horizontally and edge-zone turn directions are swapped.
     */
    private boolean leftToRight;
    /**
     * Direction of the running curl: true adds CURL_SPEED each step and swaps the bitmaps when the
     * animation ends.
     */
    private boolean bFlipNext;
    private FlipAnimationHandler mAnimationHandler;
    /**
     * Drawn over the whole view; mBackground is drawn on top of it, clipped to the region beyond
     * the fold.
     */
    private Bitmap mForeground;
    private Bitmap mBackground;
    /**
     * Set to the view width on the first draw; CapMovement keeps mMovement within this distance of
     * mOrigin.
     */
    private float mFlipRadius;
    /**
     * Edge-zone turns armed on ACTION_DOWN and carried out on ACTION_UP; a long tap or a centre
     * swipe clears them.
     */
    private boolean mustPerformLeftTurn;
    private boolean mustPerformRightTurn;
    /**
     * Fold geometry in view coordinates from doCurl: A lies on the bottom edge, D on the right
     * edge, E is the far end of the folded flap, and F is the folded corner. B and C are set only
     * by ResetClipEdge, to the bottom-right and top-right corners.
     */
    private Point mA = new Point();
    private Point mB = new Point();
    private Point mC = new Point();
    private Point mD = new Point();
    private Point mE = new Point();
    private Point mF = new Point();
    /**
     * F as it was when A was last pinned at x 0; doCurl uses it to stop F moving further once the
     * fold reaches the left edge.
     */
    private Point mOldF = new Point();

    /**
     * Centre for CapMovement; ResetClipEdge sets it to (view width, 0).
     */
    private Point mOrigin = new Point();

    private int backGroundColor = Color.WHITE;

    /**
     * Milliseconds before the long-tap runnable fires, and also the window after tapTime in which
     * a new press is offered as a double tap.
     */
    private final int LONGTAP_SENSITIVITY = 1000;

    /**
     * Set while a flip animates, so onTouchEvent ignores input; bEnableInputAfterDraw defers the
     * unblock to the next onDraw, after the final frame is drawn.
     */
    private boolean bBlockTouchInput = false;
    private boolean bEnableInputAfterDraw = false;

    /**
     * Set when the provider handled the press as a tap or double tap, or after a centre tap; later
     * MOVE events then return early and UP returns false.
     */
    private boolean bEventConsumed;
    private boolean bCenterTap;
    private boolean bLongTap;
    /**
     * Time of the last centre press or long-tap start, used for the double-tap window and the 500
     * ms centre-tap limit.
     */
    private long tapTime;

    /**
     * Set after a zoom or a provider-driven move; it makes the next FlipAnimationStep end on its
     * first step.
     */
    private boolean noAnimationRefresh = false;

    /**
     * True only while two fingers started more than 10 px apart and the provider reported canMove.
     */
    private boolean zoomMode = false;
    private float oldDist = 1f;
    private static final float MAX_PINCH_ZOOM = 2.5f;
    /**
     * Pinch factor applied to the foreground draw rectangle; it is reset to 1 after the zoom is
     * handed to the provider on pointer up.
     */
    private float scale = 1f;
    /**
     * Press position, used for the 15 px move threshold and the 50 px centre-tap tolerance.
     */
    private Point mTapStart = new Point();

    /**
     * Left edge of the last foreground draw rectangle, exposed through getMargin.
     */
    private int rectLeft = 0;

    public int getMargin() {
        return rectLeft;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * True once flipNext or flipPrevious got the provider to accept a turn during the current
     * gesture; it is reset on ACTION_DOWN.
     */
    private boolean startedFlipping = false;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageTurnNormal(boolean westernPageTurnDirection) {
        this.leftToRight = !westernPageTurnDirection;
    }

    /**
     * Both bitmaps start as the provider's first page. ResetClipEdge may run here before layout,
     * when the width is still 0, so onDraw repeats it on its first call once the view has a size.
     */
    public void initialize(PageProvider pageProvider, boolean westernPageTurnDirection, boolean animationIsActive) {
        this.pageProvider = pageProvider;
        leftToRight = !westernPageTurnDirection;

        mAnimationHandler = new FlipAnimationHandler();
        Log.d(this, "PageView.initialize: pageProvider.getCurrent()");
        mForeground = pageProvider.initialize();
        mBackground = mForeground;
        mCurlEdgePaint = new Paint();
        mCurlEdgePaint.setColor(backGroundColor);
        mCurlEdgePaint.setAntiAlias(true);
        mCurlEdgePaint.setStyle(Paint.Style.FILL);
        mCurlEdgePaint.setShadowLayer(25, -15, 15, Color.DKGRAY);
        setBackgroundColor(backGroundColor);
        ResetClipEdge();

        setFocusable(true);
        setFocusableInTouchMode(true);
        Log.d(this,
                "PageView.initialize(" + (leftToRight ? "LeftToRight" : "RightToLeft") + ","
                        + (animationIsActive ? "animationIsActive" : "animationIsNotActive") + ")");
    }

    /**
     * Switches between white and black backgrounds; on black, the curl edge is painted light gray
     * so the fold stays visible.
     */
    public void inverse() {
        if (backGroundColor == Color.WHITE) {
            backGroundColor = Color.BLACK;
            mCurlEdgePaint.setColor(Color.LTGRAY);
        } else {
            backGroundColor = Color.WHITE;
            mCurlEdgePaint.setColor(backGroundColor);
        }
        setBackgroundColor(backGroundColor);
    }

    /**
     * Each message runs one animation step; sleep removes pending messages before posting, so at
     * most one step is queued.
     */
    private class FlipAnimationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            FlipAnimationStep();
        }

        public void sleep(long delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }
    }

    /**
     * Programmatic turn forward: it sets up the bitmaps and curl start through flipNext, then
     * starts the animation loop.
     */
    public void next() {
        Log.d(this, "PageView.next()");
        flipNext();
        bFlipping = true;
        FlipAnimationStep();
    }

    public void previous() {
        Log.d(this, "PageView.previous()");
        flipPrevious();
        bFlipping = true;
        FlipAnimationStep();
    }

    public void refresh() {
        Log.d(this, "PageView.refresh: pageProvider.getCurrent()");
        mForeground = pageProvider.getCurrent();
        mBackground = mForeground;

        invalidate();
    }

    /**
     * Only when the provider accepts the turn: the curl starts at the bottom-right offset,
     * selection rects are cleared and marked for re-fetch, the background becomes the provider's
     * current page and the foreground its previous one, which is curled away.
     */
    private void flipNext() {
        Log.d(this, "PageView.flipNext()");
        if (pageProvider.nextTap()) {
            startedFlipping = true;
            bFlipNext = true;
            mMovement.x = CURL_START_OFFSET;
            mMovement.y = CURL_START_OFFSET;
            SelectionRectsProxy.getInstance().clear();
            SelectionRectsProxy.getInstance().setAlreadyFechedPageRects(false);
            Log.d(this, "PageView.flipNext: pageProvider.getCurrent()");
            mBackground = pageProvider.getCurrent();

            Log.d(this, "PageView.flipNext: pageProvider.getPrevious()");
            mForeground = pageProvider.getPrevious();
        }
    }

    /**
     * Starts fully curled (mMovement.x = 2 × width) with bFlipNext false, so the animation unrolls
     * the current page back over the next one without swapping bitmaps at the end.
     */
    private void flipPrevious() {
        Log.d(this, "PageView.flipPrevious()");
        if (pageProvider.previousTap()) {
            startedFlipping = true;
            bFlipNext = false;
            int w = this.getWidth();
            mMovement.x = w * 2;
            mMovement.y = CURL_START_OFFSET;
            SelectionRectsProxy.getInstance().clear();
            SelectionRectsProxy.getInstance().setAlreadyFechedPageRects(false);
            Log.d(this, "PageView.flipPrevious: pageProvider.getNext()");
            mBackground = pageProvider.getNext();
            Log.d(this, "PageView.flipPrevious: getCurrent()");
            mForeground = pageProvider.getCurrent();
        }
    }

    /**
     * Euclidean distance between the first two pointers.
     */
    private float spacing(WrapMotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    private Handler longTap = new Handler();

    /**
     * Fires LONGTAP_SENSITIVITY ms after a press unless up, move or a second pointer removes it;
     * it cancels any armed edge turn and hands the long tap to the provider at the current finger
     * position.
     */
    private Runnable longTapRunnable = new Runnable() {

        public void run() {
            Log.d(this, "******** LONG ********* TAP *********");
            tapTime = System.currentTimeMillis();
            mustPerformRightTurn = false;
            mustPerformLeftTurn = false;
            bLongTap = true;
            pageProvider.longTapStart(mFinger.x, mFinger.y);
        }
    };

    /**
     * Left zone is the leftmost 15% of the width in integer math, for example x < 162 on a 1080 px
     * view.
     */
    private boolean pointIsLeft(float x) {
        return x < getWidth() * 15 / 100;
    }

    /**
     * Right zone is beyond 85% of the width, for example x > 918 on a 1080 px view.
     */
    private boolean pointIsRight(float x) {
        return x > getWidth() * 85 / 100;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WrapMotionEvent wrapEvent = WrapMotionEvent.wrap(event);

        // While an animation blocks input, events are still reported as handled but change
        // nothing.
        if (!bBlockTouchInput) {
            mFinger.x = event.getX();
            mFinger.y = event.getY() - ReaderActivity.getInstance().getReadingInfo().getTopMargin();
            if (mFinger.y < 0)
                mFinger.y = 0;
            // Masking drops the pointer-index bits, so secondary-pointer actions match the cases
            // below.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    bCenterTap = false;
                    mustPerformLeftTurn = false;
                    mustPerformRightTurn = false;
                    noAnimationRefresh = false;
                    startedFlipping = false;
                    // Drops a long-tap timer still pending from an earlier gesture.
                    longTap.removeCallbacks(longTapRunnable);
                    Log.d(this, "PageView.onTouchEvent.ACTION_DOWN");
                    bEventConsumed = false;
                    zoomMode = false;
                    mOldMovement.x = mFinger.x;
                    mOldMovement.y = mFinger.y;
                    mTapStart.x = mFinger.x;
                    mTapStart.y = mFinger.y;

                    // The touch listener sees every press first, so later moves can be forwarded
                    // to it.
                    if (pageProvider.hasTouchListener()) {
                        pageProvider.getTouchListener().onTouch(this, event);
                    }

                    // A press the provider handles as a tap ends the gesture here; the consumed
                    // flag makes the following MOVE and UP events bail out.
                    if (pageProvider.tap(mFinger.x, mFinger.y)) {
                        Log.d(this, "PageView.onTouchEvent.ACTION_DOWN:tap");
                        if (pageProvider.needsRefresh())
                            refresh();
                        bEventConsumed = true;
                        return true;
                    }

                    // A press within 1000 ms of tapTime is offered to the provider as a double
                    // tap, which also cancels the long-tap timer.
                    if (System.currentTimeMillis() - tapTime < LONGTAP_SENSITIVITY) {
                        if (pageProvider.doubletap(mFinger.x, mFinger.y)) {
                            Log.d(this, "doubletap=true");
                            if (pageProvider.needsRefresh())
                                refresh();
                            longTap.removeCallbacks(longTapRunnable);
                            bEventConsumed = true;
                            return true;
                        }
                    }

                    // Right-zone press arms a turn when one exists in that direction: previous for
                    // leftToRight (so not on the first page), otherwise next (so not on the last
                    // page). The long-tap timer still runs, so holding the press turns it into a
                    // long tap.
                    if (!bLongTap && pointIsRight(mOldMovement.x)
                            && ((leftToRight && !isTheFirstPage()) || (!leftToRight && !isTheLastPage()))) {
                        Log.d(this, "PageView.onTouchEvent.ACTION_DOWN: 1 me isFirstOrLastPage");
                        Log.d(this, "THETI TO cornerLongTap TRUE STO CORNER TOUCH");
                        mustPerformLeftTurn = false;
                        mustPerformRightTurn = true;
                        longTap.postDelayed(longTapRunnable, LONGTAP_SENSITIVITY);

                        return true;
                    } else if (!bLongTap
                            && pointIsLeft(mOldMovement.x)
                            && ((leftToRight && !isTheLastPage()) || (!leftToRight && !isTheFirstPage()))) {
                        // Mirror of the right-zone case: the left zone arms the opposite turn and
                        // checks the opposite page boundary.
                        Log.d(this, "PageView.onTouchEvent.ACTION_DOWN: 2 me isFirstOrLastPage");
                        Log.d(this, "THETI TO cornerLongTap TRUE STO CORNER TOUCH");
                        mustPerformLeftTurn = true;
                        mustPerformRightTurn = false;
                        longTap.postDelayed(longTapRunnable, LONGTAP_SENSITIVITY);

                        return true;
                    } else {
                        // Presses outside both armed edge zones count as centre presses and record
                        // tapTime.
                        bCenterTap = true;
                        tapTime = System.currentTimeMillis();
                        Log.d(this, "KALI TO longTap.postDelayed STO TELOS TOUS ACION DOWN");
                        longTap.postDelayed(longTapRunnable, LONGTAP_SENSITIVITY);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    Log.d(this, "THETI TO cornerLongTap FALSE STO ACTION_UP");
                    longTap.removeCallbacks(longTapRunnable);

                    // An armed edge turn is carried out only on release, in the direction set by
                    // leftToRight.
                    if (mustPerformRightTurn) {
                        mustPerformRightTurn = false;
                        if (leftToRight) {
                            Log.d(this, "PageView.onTouchEvent.ACTION_UP: 1 leftToRight flipPrevious");
                            flipPrevious();
                        } else {
                            Log.d(this, "PageView.onTouchEvent.ACTION_UP: 1 RightToleft flipNext");
                            flipNext();
                        }
                    } else if (mustPerformLeftTurn) {
                        if (leftToRight) {
                            Log.d(this, "PageView.onTouchEvent.ACTION_UP: 2 leftToRight flipNext");
                            flipNext();
                        } else {
                            Log.d(this, "PageView.onTouchEvent.ACTION_UP: 2 RightToleft flipPrevious");
                            flipPrevious();
                        }
                    }
                    Log.d(this, "PageView.onTouchEvent.ACTION_UP");
                    if (bEventConsumed) {
                        return false;
                    }
                    zoomMode = false;
                    long time = System.currentTimeMillis();

                    // Ending a long tap returns before any flip animation.
                    if (bLongTap) {
                        if (pageProvider.longTapEnd(mFinger.x, mFinger.y))
                            refresh();
                        bLongTap = false;
                        return true;
                    } else if (bCenterTap && time - tapTime < 500 && Math.abs(mFinger.x - mTapStart.x) < 50
                            && Math.abs(mFinger.y - mTapStart.y) < 50) {
                        // A centre press counts as a tap only if released within 500 ms and within
                        // 50 px on each axis, for example a press at (500, 800) released at (530,
                        // 820) after 300 ms.
                        bCenterTap = false;
                        pageProvider.centerTap();
                        bEventConsumed = true;
                        return true;
                    } else {
                        // Otherwise a drag or a started turn finishes its curl through the
                        // animation loop.
                        if (!bCenterTap || startedFlipping) {
                            bFlipping = true;
                            FlipAnimationStep();
                        }
                        return true;
                    }

                case MotionEvent.ACTION_POINTER_UP:

                    // Commits the pinch: the provider gets the scaled and the base bitmap sizes,
                    // for example scale 1.5 on 1000×1400 gives (1500, 2100, 1000, 1400), then the
                    // page is reloaded at scale 1.
                    longTap.removeCallbacks(longTapRunnable);

                    Log.d(this, "PageView.onTouchEvent.ACTION_POINTER_UP");
                    zoomMode = false;
                    pageProvider.scaleChanged((int) (mForeground.getWidth() * scale),
                            (int) (mForeground.getHeight() * scale), mForeground.getWidth(), mForeground.getHeight());
                    mForeground = pageProvider.getCurrent();
                    scale = 1.0f;
                    refresh();

                    return true;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Zoom starts only if the fingers are more than 10 px apart and the provider
                    // can move the page.
                    noAnimationRefresh = false;
                    longTap.removeCallbacks(longTapRunnable);

                    Log.d(this, "PageView.onTouchEvent.ACTION_POINTER_DOWN");
                    oldDist = spacing(wrapEvent);
                    if (oldDist > 10f) {
                        zoomMode = pageProvider.canMove();
                        Log.d(this, "mode=ZOOM");
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    Log.d(this, "PageView.onTouchEvent.ACTION_MOVE");
                    // Ignore small finger movements
                    if (!(Math.abs(mFinger.x - mTapStart.x) > 15 || Math.abs(mFinger.y - mTapStart.y) > 15)) {
                        return true;
                    }
                    // Past the 15 px threshold the gesture can no longer become a long tap.
                    longTap.removeCallbacks(longTapRunnable);

                    if (!bEventConsumed) {
                        if (zoomMode) {
                            // The scale is the ratio of the current finger spacing to the spacing
                            // at pointer down. It is accepted only if both scaled sides stay below
                            // 2.5 × the largest screen dimension; for example, with 1920 that
                            // limit is 4800, so a 1400 px tall page allows about 3.42.
                            float newDist = spacing(wrapEvent);
                            float scaleTemp = newDist / oldDist;
                            if (mForeground.getHeight() * scaleTemp < Util.getMaxScreenDimension() * MAX_PINCH_ZOOM
                                    && mForeground.getWidth() * scaleTemp < Util.getMaxScreenDimension()
                                            * MAX_PINCH_ZOOM) {
                                // The scale is applied only for PDFs or when the setting allows
                                // pinch in EPUB, but the listener is consulted either way.
                                if (Settings.READER_ALLOW_PINCH_IN_EPUB || ReaderActivity.getInstance().getReadingInfo().isPDF()) {
                                    scale = scaleTemp;
                                }
                                Log.d(this, "scale=" + scale);
                                if (pageProvider.hasTouchListener() && pageProvider.getTouchListener().onTouch(this, event)) {
                                    pageProvider.move();
                                    refresh();
                                } else {
                                    invalidate();
                                }
                                noAnimationRefresh = true;
                            }
                            return true;
                        } else {
                            // While a long tap is active, movement goes to the provider instead of
                            // curling.
                            if (bLongTap) {
                                if (pageProvider.longTapMove(mFinger.x, mFinger.y))
                                    refresh();
                                return true;
                            }

                            // A drag moves mMovement opposite to the finger because it is measured
                            // from the bottom-right corner: a finger moving 20 px left adds 20 to
                            // mMovement.x. The result is capped to the flip radius, and y is kept
                            // at least 1.
                            if (!bCenterTap) {
                                mMovement.x -= mFinger.x - mOldMovement.x;
                                mMovement.y -= mFinger.y - mOldMovement.y;
                                mMovement = CapMovement(mMovement, true);
                                if (mMovement.y <= 1.0f)
                                    mMovement.y = 1.0f;

                                // Direction comes from the last horizontal step, a leftward step
                                // meaning next, mirrored for leftToRight.
                                bFlipNext = mFinger.x < mOldMovement.x;

                                if (leftToRight) {
                                    bFlipNext = !bFlipNext;
                                }
                                mOldMovement.x = mFinger.x;
                                mOldMovement.y = mFinger.y;
                                doCurl();
                                invalidate();
                                return true;
                            } else if (bCenterTap && !startedFlipping) {
                                // A centre swipe that stays within 10 px vertically starts a turn.
                                // The curl animation is launched on release by the startedFlipping
                                // branch.
                                if (Math.abs(mFinger.y - mOldMovement.y) < 10) {
                                    Log.d(this, "PageView.onTouchEvent.ACTION_MOVE.bCenterTap");
                                    mustPerformLeftTurn = false;
                                    mustPerformRightTurn = false;
                                    if (mFinger.x < mOldMovement.x) {
                                        if (leftToRight)
                                            flipPrevious();
                                        else
                                            flipNext();
                                    } else {
                                        if (leftToRight)
                                            flipNext();
                                        else
                                            flipPrevious();
                                    }
                                    return true;
                                }
                            }
                        }
                    } else {
                        return true;
                    }
                    break;
            }
            // Moves not handled above go to the provider's touch listener, which can pan the page;
            // the flag then makes a later flip animation end immediately.
            if (!bLongTap && !bEventConsumed && !zoomMode && pageProvider.hasTouchListener()
                    && pageProvider.getTouchListener().onTouch(this, event)) {
                pageProvider.move();
                refresh();
                noAnimationRefresh = true;
            }
        }
        return true;
    }

    /**
     * With bMaintainMoveDir, a point beyond the radius is pulled back along its direction from
     * mOrigin: origin (1080, 0), radius 1080 and point (2500, 0) give (2160, 0). Otherwise x is
     * clamped to origin.x ± radius and y is put on the circle, sqrt(r² - dx²) via sin(acos); at x
     * = 2160, dx = r, so y = 0. The point may be changed in place or replaced.
     */
    private Point CapMovement(Point point, boolean bMaintainMoveDir) {
        // Make sure point is not on a radius larger than mFlipRadius
        double distance = point.distance(mOrigin);
        if (distance > mFlipRadius) {
            if (bMaintainMoveDir) {
                point = mOrigin.sum(point.sub(mOrigin).normalize().mult(mFlipRadius));
            } else {
                if (point.x > mOrigin.x + mFlipRadius)
                    point.x = mOrigin.x + mFlipRadius;
                else if (point.x < mOrigin.x - mFlipRadius)
                    point.x = mOrigin.x - mFlipRadius;

                point.y = (float) (Math.sin(Math.acos(Math.abs(point.x - mOrigin.x) / mFlipRadius)) * mFlipRadius);
            }
        }
        return point;
    }

    /**
     * One animation step: it advances mMovement by CURL_SPEED in the flip direction, caps it, and
     * recomputes the fold. The animation ends when A comes within 1 px of either side, when page
     * animation is disabled, or after a zoom or pan. Forward flips then swap bitmaps so the new
     * page becomes the foreground. Otherwise the next step is posted 30 ms later. Input stays
     * blocked from the first step until the final frame is drawn.
     */
    public void FlipAnimationStep() {
        if (!bFlipping)
            return;

        bBlockTouchInput = true;

        int w = this.getWidth();
        float curlSpeed = CURL_SPEED;

        if (!bFlipNext)
            curlSpeed *= -1.0f;
        mMovement.x += curlSpeed;
        mMovement = CapMovement(mMovement, false);
        doCurl();
        // After curl is finished fine tune the animation
        if (mA.x < 1 || mA.x > w - 1 || !Settings.page_animation_active || noAnimationRefresh) {
            bFlipping = false;

            if (bFlipNext)
                SwapViews();

            ResetClipEdge();

            // Create the final curl state.
            doCurl();
            bEnableInputAfterDraw = true;
        } else {
            mAnimationHandler.sleep(FIXED_UPDATE_TIME);
        }
        invalidate();
    }

    /**
     * The first call sets the flip radius from the now-known width and rebuilds the geometry.
     * Drawing order matters: foreground, then the clipped background over it, then the curl edge,
     * then highlights on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!bFirstTime) // Called only once in the first draw function
        {
            bFirstTime = true;
            // First time setup
            mFlipRadius = (this.getWidth());
            ResetClipEdge();
            doCurl();
        }
        Paint paint = new Paint();
        drawForeground(canvas, paint);
        drawBackground(canvas, paint);
        if (!Settings.slideMode)
            drawCurlEdge(canvas);

        for (ShapeDrawable highlight : PageHighlights.getInstance().getHighlights()) {
            highlight.draw(canvas);
        }

        if (bEnableInputAfterDraw) {
            bBlockTouchInput = false;
            bEnableInputAfterDraw = false;
        }

        Log.d(this, "pai na kalesi tin FetchPageRectsTask");
        // Page rects are fetched only once per page, after a bitmap height is known; flipNext and
        // flipPrevious reset the fetched flag.
        if ((!SelectionRectsProxy.alreadyFechedPageRects) && (ReaderActivity.getInstance().getReadingInfo().getBitmapHeight() != 0)) {
            Log.d(this,"vriski to alreadyFechedPageRects false kai kali tin FetchPageRectsTask");

            FetchPageRectsTask fprt = new FetchPageRectsTask();
            fprt.execute();
        }else{
            Log.d(this,"vriski to alreadyFechedPageRects TRUE KAI DEN KALI tin FetchPageRectsTask");
        }
    }

    /**
     * Centres the scaled bitmap on the display width, shifts it by CURL_START_OFFSET and by the
     * gap between the scaled width and either the display width or, in slide mode, A.x. For a 1080
     * px bitmap on a 1080 px display at scale 1 this gives left 10 and right 1090; in slide mode
     * with A.x = 500 the left edge is -570, so the page slides with the fold. Vertical position
     * follows the provider's scroll.
     */
    private void drawForeground(Canvas canvas, Paint paint) {
        Rect r = new Rect();
        int w_desnihna = (int) ((mForeground.getWidth() * scale) - ReaderActivity.getInstance().getWindowManager()
                .getDefaultDisplay().getWidth());

        r.left = w_desnihna / 2;
        r.right = (int) ((mForeground.getWidth() * scale) + w_desnihna / 2);

        r.top = -pageProvider.getScroll();
        r.bottom = (int) ((mForeground.getHeight() * scale) - pageProvider.getScroll());

        r.left = r.left
                + CURL_START_OFFSET
                - (int) ((mForeground.getWidth() * scale - (Settings.slideMode ? (int) mA.x : ReaderActivity
                        .getInstance().getWindowManager().getDefaultDisplay().getWidth())));

        r.right = r.right
                + CURL_START_OFFSET
                - (int) ((mForeground.getWidth() * scale - (Settings.slideMode ? (int) mA.x : ReaderActivity
                        .getInstance().getWindowManager().getDefaultDisplay().getWidth())));

        rectLeft = r.left;
        try {
            canvas.drawBitmap(mForeground, null, r, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clip path A→B→C→D covers the part of the page beyond the fold, mirrored when
     * leftToRight. The save/restore pair keeps the clip from affecting later drawing. The rect is
     * unscaled, and the EPUB margin is added only to its left edge. In slide mode the page follows
     * A.x, and outside an animation its left edge is pushed to the view's right border.
     */
    private void drawBackground(Canvas canvas, Paint paint) {
        final Path path = new Path();
        if (leftToRight) {
            path.moveTo(this.getWidth() - mA.x, mA.y);
            path.lineTo(this.getWidth() - mB.x, mB.y);
            path.lineTo(this.getWidth() - mC.x, mC.y);
            path.lineTo(this.getWidth() - mD.x, mD.y);
            path.lineTo(this.getWidth() - mA.x, mA.y);
        } else {
            path.moveTo(mA.x, mA.y);
            path.lineTo(mB.x, mB.y);
            path.lineTo(mC.x, mC.y);
            path.lineTo(mD.x, mD.y);
            path.lineTo(mA.x, mA.y);
        }

        canvas.save();
        if (!Settings.slideMode)
            canvas.clipPath(path);

        Rect r = new Rect();
        int w_desnihna = mForeground.getWidth()
                - ReaderActivity.getInstance().getWindowManager().getDefaultDisplay().getWidth();
        r.left = w_desnihna / 2;
        r.right = mForeground.getWidth() + w_desnihna / 2;
        r.top = -pageProvider.getScroll();
        r.bottom = mForeground.getHeight() - pageProvider.getScroll();

        r.left = r.left + CURL_START_OFFSET + (Settings.slideMode ? (int) mA.x : 0) +  ReaderActivity.getInstance().getReadingInfo().getEPubMargin();
        r.right = r.right + CURL_START_OFFSET + (Settings.slideMode ? (int) mA.x : 0);
        if (Settings.slideMode && !bFlipping) {
            r.left = this.getWidth();
        }

        try {
            canvas.drawBitmap(mBackground, null, r, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restore();
    }

    /**
     * Fills the quadrilateral A→D→E→F, the back of the folded corner, with the shadowed edge
     * paint.
     */
    private void drawCurlEdge(Canvas canvas) {
        if (Settings.slideMode)
            return;

        final Path curlEdgePath = new Path();
        if (leftToRight) {
            curlEdgePath.moveTo(this.getWidth() - mA.x, mA.y);
            curlEdgePath.lineTo(this.getWidth() - mD.x, mD.y);

            curlEdgePath.lineTo(this.getWidth() - mE.x, mE.y);
            curlEdgePath.lineTo(this.getWidth() - mF.x, mF.y);
            curlEdgePath.lineTo(this.getWidth() - mA.x, mA.y);
        } else {
            curlEdgePath.moveTo(mA.x, mA.y);
            curlEdgePath.lineTo(mD.x, mD.y);

            curlEdgePath.lineTo(mE.x, mE.y);
            curlEdgePath.lineTo(mF.x, mF.y);

            curlEdgePath.lineTo(mA.x, mA.y);
        }

        canvas.drawPath(curlEdgePath, mCurlEdgePaint);
    }

    /**
     * The fold line is the perpendicular bisector of the segment from the bottom-right corner to
     * F, and BH is half that segment's length. A is where the fold meets the bottom edge (w -
     * BH/cos α) and D where it meets the right edge (h - BH/sin α). Example with w = 1080, h =
     * 1920 and mMovement = (10, 10): F = (1070.1, 1910.1), both deltas are 9.9, α is 45°, giving A
     * = (1070.1, 1920) and D = (1080, 1910.1).
     */
    private void doCurl() {
        final int w = this.getWidth();
        final int h = this.getHeight();

        // F is the intersection point of the the finger with the lower border
        mF.x = w - mMovement.x + 0.1f;
        mF.y = h - mMovement.y + 0.1f;
        // When the finger is to the left of the crossing border it must tap
        // instead.
        if (mA.x == 0) {
            // The check uses A from the previous call: once the fold touched the left edge, F may
            // not move right or up of its recorded position.
            mF.x = Math.min(mF.x, mOldF.x);
            mF.y = Math.max(mF.y, mOldF.y);
        }

        // Length of the triangle's edges:
        final float deltaX = w - mF.x;
        final float deltaY = h - mF.y;

        final float BH = (float) (Math.sqrt(deltaX * deltaX + deltaY * deltaY) / 2);

        final double tangAlpha = deltaY / deltaX;
        final double alpha = Math.atan(deltaY / deltaX);
        final double cosAlpha = Math.cos(alpha);
        final double sinAlpha = Math.sin(alpha);

        mA.x = (float) (w - (BH / cosAlpha));
        mA.y = h;

        mD.y = (float) (h - (BH / sinAlpha));
        mD.x = w;
        // A is clamped to the left edge, and F is recorded at that moment for the next call's
        // limit.
        mA.x = Math.max(0, mA.x);
        if (mA.x == 0) {
            mOldF.x = mF.x;
            mOldF.y = mF.y;
        }

        mE.x = mD.x;
        mE.y = mD.y;

        // When the fold passes above the top edge, D's x is moved along the fold by D.y·tan α, and
        // E is put on the top edge at w + tan(2α)·D.y, so the edge quad stays a four-point shape.
        if (mD.y < 0) {
            mD.x = (float) w + (float) ((mD.y) * tangAlpha);
            mE.y = 0;
            mE.x = (float) w + (float) (Math.tan(2 * alpha) * (mD.y));
        }
    }

    private void SwapViews() {
        Bitmap bm = mForeground;
        mForeground = mBackground;
        mBackground = bm;
    }

    /**
     * Returns to the rest state: mMovement at the start offset, so the next doCurl puts the fold
     * at the bottom-right corner as in doCurl's example. All recorded points are cleared, and
     * mOrigin is set to (width, 0) for CapMovement.
     */
    private void ResetClipEdge() {
        mMovement.x = CURL_START_OFFSET;
        mMovement.y = CURL_START_OFFSET;
        mOldMovement.x = 0;
        mOldMovement.y = 0;
        mA.set(CURL_START_OFFSET, 0);
        mB.set(getWidth(), getHeight());
        mC.set(getWidth(), 0);
        mD.set(0, 0);
        mE.set(0, 0);
        mF.set(0, 0);
        mOldF.set(0, 0);
        mOrigin.set(getWidth(), 0);
    }

    /**
     * Unlike inverse, this leaves the curl edge paint's colour unchanged.
     */
    public void setBackgroundToWhite() {
        Log.i("setBackgroundToWhite ", "setBackgroundToWhite");
        backGroundColor = Color.WHITE;
        setBackgroundColor(backGroundColor);
    }

    public void setBackgroundToSomeThingElse(int color) {
        Log.i("setBackgroundToSomeThingElse ", "setBackgroundToSomeThingElse me color" + color);
        backGroundColor = color;
        setBackgroundColor(backGroundColor);
    }

    /**
     * True only when the reading info is on page 0 and the native isFirstPage call returns 0.
     */
    public boolean isTheFirstPage() {
        Log.d(this, "isTheFirstPage:" + ReaderActivity.getInstance().getReadingInfo().getPage() + "/"
                + pageProvider.getPages());
        return ((ReaderActivity.getInstance().getReadingInfo().getPage() ==  0) && 
        		(NativeCalls.getNativeCalls().isFirstPage()==0));

    }

    /**
     * True only when the page is at or past three before the provider's page count (for 100 pages,
     * from page 97 on) and the native isLastPage call returns 0.
     */
    public boolean isTheLastPage() {
        Log.d(this, "isTheLastPage:" + ReaderActivity.getInstance().getReadingInfo().getPage() + "/"
                + pageProvider.getPages());
        return ((ReaderActivity.getInstance().getReadingInfo().getPage() >= pageProvider.getPages() - 3) 
        		&&
        		(NativeCalls.getNativeCalls().isLastPage()==0)
        		);
    }
}
