/*
 * Draws a seat map (seats, an optional stage and text labels) scaled so the map's width fills the
 * view's measured width, and supports pinch-zoom, panning and tapping seats. A single drawMatrix
 * holds the current zoom and pan; the gesture listeners and the zoom animation change it, and
 * onDraw clamps it to the allowed zoom and pan range before applying it to the canvas. Per-seat
 * state (selected, available, colour, restricted view) comes from the presenter, and every such
 * check answers false while no presenter is set. Taps are mapped back through the matrix and the
 * map-to-view ratio into map coordinates and hit-tested against a square around each seat centre.
 * Nothing is drawn until setSeatMap supplies a map.
 */
package com.galvaria.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galvaria.R;
import com.galvaria.domain.model.Seat;
import com.galvaria.presentation.eventbooking.seat_map.SeatMapPresenter;
import com.galvaria.ui.model.SeatMap;
import com.galvaria.ui.model.SeatMapLabel;
import com.galvaria.ui.model.Stage;
import com.galvaria.ui.model.UiSeat;
import com.galvaria.ui.model.mapper.UiSeatConverter;

import timber.log.Timber;

public class SeatMapView extends View {

    public static final int TEXT_SIZE_SECTION_LABEL_SP = 6;
    public static final int TEXT_SIZE_SEAT_LABEL_SP = 3;
    public static final int COLOR_SEAT_UNAVAILABLE = 0xffe7e7e1;
    public static final int COLOR_SEAT_SELECTED_FILL = 0xffffffff;
    public static final int COLOR_LABELS = 0xff606b70;

    /**
     * Radii are in seat-map units; the drawing code converts them with the same map-to-view ratio
     * as seat centres, so seats grow with the view width.
     */
    private static final float SEAT_RADIUS_NORMAL = 4.25f;
    private static final float SEAT_RADIUS_SELECTED_FILL = 2.0f;
    private static final float SEAT_RADIUS_SELECTED = 5.75f;
    /**
     * Hit-test half-width in seat-map units, equal to the selected radius, so a tap counts
     * anywhere in the square around the largest drawn circle.
     */
    private static final float SEAT_RADIUS_CLICK_AREA = 5.75f;

    /**
     * Bounds for the scale entry of drawMatrix; 1 shows the whole map width across the view, 5 is
     * five times that.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;

    private SeatMap seatMap;
    @Nullable private SeatMapPresenter presenter;

    private Paint seatBrush;
    private Paint stageBrush;
    private Paint sectionLabelBrush;
    private Paint seatLabelBrush;
    private RectF restrictedViewIconBounds;

    /**
     * Only ever gets scale and translation entries, which is what the tap inversion in
     * onSingleTapConfirmed relies on.
     */
    private Matrix drawMatrix;
    /**
     * Shared scratch buffer for getMatrixValue and setMatrixValue, so those helpers are meant for
     * the UI thread only.
     */
    private float[] matrixValues;


    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;

    private Bitmap restrictedViewBitmap;

    private UiSeatConverter uiSeatConverter;

    public SeatMapView(Context context) {
        super(context);
        init();
    }

    public SeatMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeatMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPresenter(@NonNull SeatMapPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * invalidate redraws with the new map and requestLayout re-measures so the aspect-ratio logic
     * in onMeasure sees the new map size.
     */
    public void setSeatMap(@NonNull SeatMap seatMap) {
        this.seatMap = seatMap;
        invalidate();
        requestLayout();
    }

    /**
     * Compares exactly, so a scale reached by pinching, which is only applied while strictly below
     * MAX_ZOOM, reports false.
     */
    public boolean isFullyZoomedIn() {
        return getMatrixValue(drawMatrix, Matrix.MSCALE_X) == MAX_ZOOM;
    }

    /**
     * Animates from the current scale and translation to MAX_ZOOM with the seat at the view
     * centre, over 300 ms.
     */
    public void animateZoomInToSeat(@NonNull Seat seat) {
        ValueAnimator zoomAndCenterAnimator = ValueAnimator.ofFloat(0f, 1f);

        float startZoom = getMatrixValue(drawMatrix, Matrix.MSCALE_X);
        // The seat centre is taken in unzoomed view coordinates, so the end translation does not
        // depend on the current matrix.
        PointF seatCenterInViewCoordinates = getCenterInViewCoordinates(seat);

        float startTranslateX = getMatrixValue(drawMatrix, Matrix.MTRANS_X);
        float startTranslateY = getMatrixValue(drawMatrix, Matrix.MTRANS_Y);
        // Places the seat centre, scaled by MAX_ZOOM, at mid-view; e.g. view width 1000 and seat
        // at x 300 gives 500 - 1500 = -1000, and 300 * 5 - 1000 = 500. onDraw may still clamp this
        // for seats near an edge, so they stop short of the centre.
        float endTranslateX = (getMeasuredWidth() / 2) - (seatCenterInViewCoordinates.x * MAX_ZOOM);
        float endTranslateY = (getMeasuredHeight() / 2) - (seatCenterInViewCoordinates.y * MAX_ZOOM);

        zoomAndCenterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();


                // Linear blend of each value between start and end; the interpolator only shapes
                // the animated fraction.
                float animatedZoom = startZoom + (animatedValue * (MAX_ZOOM - startZoom));
                float animatedTranslationX = startTranslateX + (animatedValue * (endTranslateX - startTranslateX));
                float animatedTranslationY = startTranslateY + (animatedValue * (endTranslateY - startTranslateY));

                // Writes absolute values into the matrix rather than composing, so each frame
                // replaces whatever scale and pan a gesture set meanwhile.
                setMatrixValue(drawMatrix, Matrix.MSCALE_X, animatedZoom);
                setMatrixValue(drawMatrix, Matrix.MSCALE_Y, animatedZoom);
                setMatrixValue(drawMatrix, Matrix.MTRANS_X, animatedTranslationX);
                setMatrixValue(drawMatrix, Matrix.MTRANS_Y, animatedTranslationY);
                invalidate();
            }
        });

        zoomAndCenterAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        zoomAndCenterAnimator.setDuration(300);
        zoomAndCenterAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to both detectors; the gesture detector call sits left of the || so it
        // still runs when the scale detector already returned true.
        boolean retVal = scaleDetector.onTouchEvent(event);
        retVal = gestureDetector.onTouchEvent(event) || retVal;
        return retVal || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long startTime = SystemClock.elapsedRealtime();

        if (seatMap == null) {
            return;
        }

        canvas.save();
        // Clamping happens here at draw time and is written back into drawMatrix, so a gesture
        // that overshot is corrected on the next frame and the corrected values persist.
        limitZoomAndPan(drawMatrix);
        canvas.concat(drawMatrix);
        drawSeatMap(canvas);
        canvas.restore();

        logOperationDuration("Seat map drawn ", startTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets the superclass measure first, then replaces one dimension to follow the map's
        // proportions.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (seatMap != null) {
            keepSeatMapAspectRatio(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void init() {
        seatBrush = new Paint(Paint.ANTI_ALIAS_FLAG);

        stageBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        stageBrush.setColor(COLOR_SEAT_UNAVAILABLE);
        stageBrush.setStyle(Paint.Style.FILL);

        sectionLabelBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        sectionLabelBrush.setColor(COLOR_LABELS);
        sectionLabelBrush.setTextSize(complexUnitToPx(TEXT_SIZE_SECTION_LABEL_SP, TypedValue.COMPLEX_UNIT_SP));
        sectionLabelBrush.setTextAlign(Paint.Align.LEFT);

        seatLabelBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        seatLabelBrush.setColor(COLOR_LABELS);
        seatLabelBrush.setTextSize(complexUnitToPx(TEXT_SIZE_SEAT_LABEL_SP, TypedValue.COMPLEX_UNIT_SP));
        seatLabelBrush.setTextAlign(Paint.Align.LEFT);

        // Decoded once here and reused for every restricted-view seat on every frame.
        restrictedViewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_visibility_off_white_48dp);
        restrictedViewIconBounds = new RectF();

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());

        drawMatrix = new Matrix();
        matrixValues = new float[9];

        uiSeatConverter = new UiSeatConverter();
    }

    /**
     * Later draws paint over earlier ones: seats, then stage, stage label, section labels and seat
     * labels.
     */
    private void drawSeatMap(@NonNull Canvas canvas) {
        for (UiSeat uiSeat : seatMap.getSeats()) {
            drawSeat(uiSeat, canvas, seatBrush);
        }

        if (seatMap.getStage() != null) {
            drawStage(seatMap.getStage(), canvas, stageBrush);
        }

        if (seatMap.getStageLabel() != null) {
            drawLabel(seatMap.getStageLabel(), canvas, sectionLabelBrush);
        }

        for (SeatMapLabel sectionLabel : seatMap.getSectionLabels()) {
            drawLabel(sectionLabel, canvas, sectionLabelBrush);
        }

        for (SeatMapLabel seatLabel : seatMap.getSeatLabels()) {
            drawLabel(seatLabel, canvas, seatLabelBrush);
        }
    }

    /**
     * Used for all three kinds of label, not only the stage label; every label fades while any
     * seat is selected.
     */
    private void drawLabel(@NonNull SeatMapLabel stageLabel, @NonNull Canvas canvas, @NonNull Paint brush) {
        float x = seatMapCoordinateToViewCoordinate(stageLabel.getX());
        float y = seatMapCoordinateToViewCoordinate(stageLabel.getY());
        applyAlpha(brush, isAnySeatSelected());
        canvas.drawText(stageLabel.getText(), x, y, brush);
    }

    private void drawStage(@NonNull Stage stage, @NonNull Canvas canvas, @NonNull Paint brush) {
        float left = seatMapCoordinateToViewCoordinate(stage.getX());
        float top = seatMapCoordinateToViewCoordinate(stage.getY());
        float right = seatMapCoordinateToViewCoordinate(stage.getX() + stage.getWidth());
        float bottom = seatMapCoordinateToViewCoordinate(stage.getY() + stage.getHeight());
        applyAlpha(brush, isAnySeatSelected());
        canvas.drawRect(left, top, right, bottom, brush);
    }

    /**
     * Three cases: a selected seat becomes a coloured circle of radius 5.75 with a white centre of
     * radius 2; an available seat is a coloured circle faded when some seat is selected outside
     * its block; any other seat is grey, faded when any seat is selected.
     */
    private void drawSeat(@NonNull UiSeat uiSeat, @NonNull Canvas canvas, @NonNull Paint brush) {
        float measuredCircleCenterX = seatMapCoordinateToViewCoordinate(uiSeat.getCenterX());
        float measuredCircleCenterY = seatMapCoordinateToViewCoordinate(uiSeat.getCenterY());

        // Each seat is converted on every frame because the presenter's checks take domain seats.
        Seat seat = uiSeatConverter.uiToDomainSeat(uiSeat);

        if (isSeatSelected(seat)) {
            brush.setStyle(Paint.Style.FILL);
            // The selected branch calls no applyAlpha, so its colour keeps whatever alpha the
            // presenter's colour carries.
            brush.setColor(findColorForSeat(seat));
            canvas.drawCircle(measuredCircleCenterX, measuredCircleCenterY, seatMapCoordinateToViewCoordinate(SEAT_RADIUS_SELECTED), brush);

            brush.setStyle(Paint.Style.FILL);
            brush.setColor(COLOR_SEAT_SELECTED_FILL);
            canvas.drawCircle(measuredCircleCenterX, measuredCircleCenterY, seatMapCoordinateToViewCoordinate(SEAT_RADIUS_SELECTED_FILL), brush);
        } else if (isSeatAvailable(seat)) {
            brush.setStyle(Paint.Style.FILL);
            brush.setColor(findColorForSeat(seat));
            applyAlpha(brush, isAnySeatSelected() && !isSeatInSelectedSeatBlock(seat));
            canvas.drawCircle(measuredCircleCenterX, measuredCircleCenterY, seatMapCoordinateToViewCoordinate(SEAT_RADIUS_NORMAL), brush);

            if (isSeatWithRestrictedView(seat)) {
                restrictedViewIconBounds.left = measuredCircleCenterX - SEAT_RADIUS_NORMAL;
                restrictedViewIconBounds.top = measuredCircleCenterY - SEAT_RADIUS_NORMAL;
                restrictedViewIconBounds.right = measuredCircleCenterX + SEAT_RADIUS_NORMAL;
                restrictedViewIconBounds.bottom = measuredCircleCenterY + SEAT_RADIUS_NORMAL;

                canvas.drawBitmap(restrictedViewBitmap, null, restrictedViewIconBounds, null);
            }
        } else {
            brush.setStyle(Paint.Style.FILL);
            brush.setColor(COLOR_SEAT_UNAVAILABLE);
            applyAlpha(brush, isAnySeatSelected());
            canvas.drawCircle(measuredCircleCenterX, measuredCircleCenterY, seatMapCoordinateToViewCoordinate(SEAT_RADIUS_NORMAL), brush);
        }
    }

    /**
     * Falls back to the unavailable grey when there is no presenter or it has no colour for the
     * seat.
     */
    @NonNull
    private Integer findColorForSeat(Seat seat) {
        Integer seatColor;
        if (presenter == null) {
            seatColor = COLOR_SEAT_UNAVAILABLE;
        } else {
            seatColor = presenter.getSeatColor(seat);
            if (seatColor == null) {
                seatColor = COLOR_SEAT_UNAVAILABLE;
            }
        }
        return seatColor;
    }

    /**
     * The shared brushes keep their last colour, so every draw sets alpha either way: AND with
     * 0x4dffffff keeps RGB and leaves alpha at most 0x4d (e.g. 0xffe7e7e1 becomes 0x4de7e7e1),
     * while OR with 0xff000000 makes it opaque.
     */
    private void applyAlpha(@NonNull Paint brush, boolean applyAlpha) {
        if (applyAlpha) {
            brush.setColor(brush.getColor() & 0x4dffffff);
        } else {
            brush.setColor(brush.getColor() | 0xff000000);
        }
    }

    /**
     * One ratio, view width over map width, is used for both axes so shapes keep their
     * proportions; e.g. map width 200 in a 1000-pixel view maps x 40 to 200.
     */
    private float seatMapCoordinateToViewCoordinate(float seatMapCoordinate) {
        return getMeasuredWidth() * seatMapCoordinate / seatMap.getWidth();
    }

    /**
     * Inverse of seatMapCoordinateToViewCoordinate using the same width ratio.
     */
    private float viewCoordinateToSeatMapCoordinate(float viewCoordinate) {
        return seatMap.getWidth() * viewCoordinate / getMeasuredWidth();
    }

    /**
     * Adjusts only when exactly one dimension is flexible; when both are fixed or both flexible,
     * the superclass's size stands.
     */
    private void keepSeatMapAspectRatio(int widthMeasureSpec, int heightMeasureSpec) {
        boolean canResizeWidth = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY;
        boolean canResizeHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;

        int width;
        int height;

        if (!canResizeWidth && canResizeHeight) {
            width = getMeasuredWidth();
            height = (int) ((width / seatMap.getWidth()) * seatMap.getHeight());
            setMeasuredDimension(width, height);
        } else if (canResizeWidth && !canResizeHeight) {
            height = getMeasuredHeight();
            width = (int) ((height / seatMap.getHeight()) * seatMap.getWidth());
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Scale is clamped first because the pan limits depend on it; translation is kept within [size
     * * (1 - scale), 0], e.g. scale 2 and width 1000 allow tx from -1000 to 0, so the zoomed
     * content always covers the view, and at scale 1 the pan is pinned to 0.
     */
    private void limitZoomAndPan(@NonNull Matrix drawMatrix) {
        float scaleFactor = limitValueToRange(getMatrixValue(drawMatrix, Matrix.MSCALE_X), MIN_ZOOM, MAX_ZOOM);
        float translateX = limitValueToRange(getMatrixValue(drawMatrix, Matrix.MTRANS_X), getMeasuredWidth() * (1 - scaleFactor), 0);
        float translateY = limitValueToRange(getMatrixValue(drawMatrix, Matrix.MTRANS_Y), getMeasuredHeight() * (1 - scaleFactor), 0);

        setMatrixValue(drawMatrix, Matrix.MTRANS_X, translateX);
        setMatrixValue(drawMatrix, Matrix.MTRANS_Y, translateY);
        setMatrixValue(drawMatrix, Matrix.MSCALE_X, scaleFactor);
        setMatrixValue(drawMatrix, Matrix.MSCALE_Y, scaleFactor);
    }

    /**
     * Swaps the bounds if given in the wrong order, so callers may pass them either way.
     */
    private float limitValueToRange(float value, float min, float max) {
        if (min > max) {
            float tmp = min;
            min = max;
            max = tmp;
        }
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Reads all nine entries each time, so the result always reflects the matrix's current state.
     */
    private float getMatrixValue(@NonNull Matrix matrix, int valueKey) {
        matrix.getValues(matrixValues);
        return matrixValues[valueKey];
    }

    /**
     * Read-modify-write so the other eight entries keep their current values.
     */
    private void setMatrixValue(@NonNull Matrix matrix, int valueKey, float value) {
        matrix.getValues(matrixValues);
        matrixValues[valueKey] = value;
        matrix.setValues(matrixValues);
    }

    /**
     * Works in seat-map coordinates; when squares overlap, the first seat in list order wins, and
     * null means the tap hit no seat.
     */
    @Nullable
    private UiSeat findSeatAt(float x, float y) {
        for (UiSeat seat : seatMap.getSeats()) {
            float seatCenterX = seat.getCenterX();
            float seatCenterY = seat.getCenterY();

            RectF seatClickableArea = new RectF(
                    seatCenterX - SEAT_RADIUS_CLICK_AREA,
                    seatCenterY - SEAT_RADIUS_CLICK_AREA,
                    seatCenterX + SEAT_RADIUS_CLICK_AREA,
                    seatCenterY + SEAT_RADIUS_CLICK_AREA
            );

            if (seatClickableArea.contains(x, y)) {
                return seat;
            }
        }
        return null;
    }

    private boolean isAnySeatSelected() {
        return presenter != null && presenter.isAnySeatSelected();
    }

    private boolean isSeatSelected(@NonNull Seat seat) {
        return presenter != null && presenter.isSeatSelected(seat);
    }

    private boolean isSeatAvailable(@NonNull Seat seat) {
        return presenter != null && presenter.isSeatAvailable(seat);
    }

    private boolean isSeatInSelectedSeatBlock(@NonNull Seat seat) {
        return presenter != null && presenter.isSeatInSelectedSeatBlock(seat);
    }

    private  boolean isSeatWithRestrictedView(@NonNull Seat seat) {
        // The presenter is asked by seat id here, not by seat object as in the other checks.
        return presenter != null && presenter.isSeatWithRestrictedView(seat.getId());
    }

    private float complexUnitToPx(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    /**
     * Goes through the converter with the map to get the seat's map centre, then to view
     * coordinates without applying drawMatrix.
     */
    private PointF getCenterInViewCoordinates(Seat seat) {
        UiSeat uiSeat = uiSeatConverter.domainToUiSeat(seat, seatMap);
        float seatMapCoordinatesCenterX = uiSeat.getCenterX();
        float seatMapCoordinatesCenterY = uiSeat.getCenterY();
        return new PointF(
                seatMapCoordinateToViewCoordinate(seatMapCoordinatesCenterX),
                seatMapCoordinateToViewCoordinate(seatMapCoordinatesCenterY));
    }

    /**
     * Logged time has millisecond resolution, since elapsedRealtime counts milliseconds.
     */
    private static void logOperationDuration(@NonNull String operation, long startTimeMillis) {
        long duration = SystemClock.elapsedRealtime() - startTimeMillis;
        Timber.d("%s in %d ms", operation, duration);
    }

    /**
     * Remembers the previous focus point so that moving the fingers during a pinch also pans the
     * map.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float lastFocusX;
        private float lastFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            return true;
        }

        /**
         * Each step moves the focus to the origin, scales by the step factor, then moves back plus
         * the focus shift since the last event, and composes that onto drawMatrix.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Matrix transformationMatrix = new Matrix();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            float stepScaleFactor = detector.getScaleFactor();
            float currentScaleFactor = getMatrixValue(drawMatrix, Matrix.MSCALE_X);
            float newScaleFactor = currentScaleFactor * stepScaleFactor;

            // A step that would reach or cross a zoom limit is dropped whole, e.g. scale 4.8 with
            // step 1.1 gives 5.28 and nothing is applied.
            if (MIN_ZOOM < newScaleFactor && newScaleFactor < MAX_ZOOM) {
                transformationMatrix.postTranslate(-focusX, -focusY);
                transformationMatrix.postScale(stepScaleFactor, stepScaleFactor);

                float focusShiftX = focusX - lastFocusX;
                float focusShiftY = focusY - lastFocusY;
                transformationMatrix.postTranslate(focusX + focusShiftX, focusY + focusShiftY);

                drawMatrix.postConcat(transformationMatrix);
            }

            // Updated even when the step was dropped, so the next accepted step does not pan by
            // the accumulated focus shift.
            lastFocusX = focusX;
            lastFocusY = focusY;
            invalidate();
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returns false without a presenter or map so the tap is not consumed.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (presenter == null || seatMap == null) {
                return false;
            }

            float canvasTranslationX = getMatrixValue(drawMatrix, Matrix.MTRANS_X);
            float canvasTranslationY = getMatrixValue(drawMatrix, Matrix.MTRANS_Y);
            float canvasZoom = getMatrixValue(drawMatrix, Matrix.MSCALE_X);

            // Undoes the matrix by subtracting the translation and dividing by the scale; e.g. tap
            // x 600, tx -1000, zoom 5 gives canvas x 320, which with view width 1000 and map width
            // 200 is map x 64.
            float canvasClickedX = (e.getX() - canvasTranslationX) / canvasZoom;
            float canvasClickedY = (e.getY() - canvasTranslationY) / canvasZoom;

            float seatMapClickedX = viewCoordinateToSeatMapCoordinate(canvasClickedX);
            float seatMapClickedY = viewCoordinateToSeatMapCoordinate(canvasClickedY);

            Timber.d("Single tap (%f, %f) -> (%f, %f) -> (%f, %f)", e.getX(), e.getY(),
                    canvasClickedX, canvasClickedY, seatMapClickedX, seatMapClickedY);

            UiSeat clickedSeat = findSeatAt(seatMapClickedX, seatMapClickedY);
            if (clickedSeat == null) {
                presenter.onNonSeatingAreaClicked();
            } else {
                presenter.onSeatClicked(uiSeatConverter.uiToDomainSeat(clickedSeat));
            }
            return true;
        }

        /**
         * The scroll distance is previous minus current position, so it is negated to move the
         * content with the finger; no limit is applied here because onDraw clamps the result.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            drawMatrix.postTranslate(-distanceX, -distanceY);
            invalidate();
            return true;
        }
    }
}
