/*
 * A line series that draws only values above zero, joining each such value to the previous one by
 * a straight segment scaled to the viewport and clipped to the graph content area, with optional
 * filled dots and a filled area beneath. draw() maps each value to content coordinates (origin
 * bottom-left, y up), clips the segment, converts it to canvas coordinates, records the canvas
 * position with the series and then paints. The lowest Y likewise ignores values not above zero,
 * reading the base series' private data list by reflection. Setters only change Styles; draw()
 * applies them through setupPaint on its next pass.
 */
package com.tallatra.rwj.npi.ui.graph;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BaseSeries;
import com.jjoe64.graphview.series.DataPointInterface;

import java.util.Iterator;
import java.util.List;

public class WeightLineGraph<E extends DataPointInterface> extends BaseSeries<E> {

    /**
     * graphics styles
     */
    private final class Styles {
        /**
         * thickness / stroke width
         */
        private int thickness = 5;

        /**
         * true for drawing the background beneath the graph
         */
        private boolean drawBackground = false;

        /**
         * When true, paintPoint draws a filled circle of dataPointsRadius at each drawn value.
         */
        private boolean drawDataPoints = false;

        private float dataPointsRadius = 10f;

        /**
         * background color
         */
        private int backgroundColor = Color.argb(100, 172, 218, 255);
    }
    /**
     * Set only from the constructor's array length; nothing else in this class updates it.
     */
    private int mSize = 0;

    private Paint mPaint;
    private Styles mStyles;

    private Path mPath;

    private Path mPathBackground;
    private Paint mPaintBackground;

    /**
     * @param values values for the graph
     */
    public WeightLineGraph(E[] values) {
        super(values);
        init();
        mSize = values.length;
    }
    /**
     * @return amount of data points
     */
    public int getSize() {
        return mSize;
    }

    protected void init() {
        mStyles = new Styles();
        mPaint = new Paint();
        // Round caps make consecutive segments meet without visible gaps at their joints.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaintBackground = new Paint();
        mPathBackground = new Path();

        mPath = new Path();
    }

    private void setupPaint() {
        // Applied on every draw so setter changes and the current series colour take effect on the
        // next pass.
        mPaint.setStrokeWidth(mStyles.thickness);
        mPaint.setColor(getColor());
        mPaint.setAntiAlias(true);
        mPaintBackground.setColor(mStyles.backgroundColor);
    }
    /**
     * draws the series in the graphview, skipping values that are not above zero
     *
     * @param graphView graphview
     * @param canvas canvas
     * @param isSecondScale flag for using second vertical scale
     */
    @Override
    public void draw(GraphView graphView, Canvas canvas, boolean isSecondScale) {
        // Clears the positions recorded during the last draw, so only this pass's points are
        // registered.
        resetDataPoints();

        setupPaint();

        if(mStyles.drawBackground) {
            mPathBackground.reset();
        }

        // get data
        double minX = graphView.getViewport().getMinX(false);
        double maxX = graphView.getViewport().getMaxX(false);

        double maxY,minY;
        if (isSecondScale) {
            maxY = graphView.getSecondScale().getMaxY(false);
            minY = graphView.getSecondScale().getMinY(false);
        } else {
            maxY = graphView.getViewport().getMaxY(false);
            minY = graphView.getViewport().getMinY(false);
        }

        // position of the current value on the viewport
        double intervalXy[] = new double[2];

        // Previous drawn point in content coordinates; skipped values leave it unchanged, so the
        // next segment bridges them.
        double lastEndY = 0;
        double lastEndX = 0;

        int i = 0;
        float backgroundStartX = 0f;
        float lastEndXOnCanvas = 0f;
        // Only values for the visible x range are walked.
        Iterator<E> iterator = getValues(minX, maxX);
        float graphheight = graphView.getGraphContentHeight();
        float graphwidthmain = graphView.getGraphContentWidth();
        float graphleft = graphView.getGraphContentLeft();
        float graphtop = graphView.getGraphContentTop();
        boolean isFirstPoint = true;
        // The first value above zero only starts the line; from the second on, segments are drawn.
        boolean isContinuousLine = false;
        while (iterator.hasNext()) {
            E value = iterator.next();

            // Values not above zero are skipped entirely: no dot, no registration, no segment and
            // no fill point.
            if(value.getY() > 0) {
                // the first valid value only starts the line, lines are drawn from the second one on
                if(isFirstPoint) {
                    isFirstPoint = false;
                } else {
                    isContinuousLine = true;
                }

                double diffY = maxY - minY;
                double diffX = maxX - minX;

                // Example: minY 60, maxY 80, content height 200 and y 70 give 100 px from the
                // bottom.
                intervalXy[1] = (value.getY() - minY) / diffY * graphheight;
                intervalXy[0] = (value.getX() - minX) / diffX * graphwidthmain;

                if (i >= 0) {

                    // clip the line to the graph content area
                    if (intervalXy[0] > graphwidthmain) {
                        double d1x = intervalXy[0] - lastEndX;
                        double d1y = intervalXy[1] - lastEndY;

                        intervalXy[1] = lastEndY + (graphwidthmain - lastEndX) * d1y / d1x;
                        intervalXy[0] = graphwidthmain;
                    }
                    // An end below the bottom is moved along the segment to y 0.
                    if (intervalXy[1] < 0) {
                        double d1x = intervalXy[0] - lastEndX;
                        double d1y = intervalXy[1] - lastEndY;

                        intervalXy[0] = lastEndX + (0 - lastEndY) * d1x / d1y;
                        intervalXy[1] = 0;
                    }
                    // An end above the top is moved along the segment to the content height.
                    if (intervalXy[1] > graphheight) {
                        double d1x = intervalXy[0] - lastEndX;
                        double d1y = intervalXy[1] - lastEndY;

                        intervalXy[0] = lastEndX + (graphheight - lastEndY) * d1x / d1y;
                        intervalXy[1] = graphheight;
                    }

                    // The start point is clipped the same way, against the bottom, the left and
                    // the top edge in turn.
                    if (lastEndY < 0) {
                        double d1x = intervalXy[0] - lastEndX;
                        double d1y = intervalXy[1] - lastEndY;

                        lastEndX = intervalXy[0] - d1x * (intervalXy[1] - 0) / d1y;
                        lastEndY = 0;
                    }
                    if (lastEndX < 0) {
                        double d1x = intervalXy[0] - lastEndX;
                        double d1y = intervalXy[1] - lastEndY;

                        lastEndY = intervalXy[1] - d1y * (intervalXy[0] - 0) / d1x;
                        lastEndX = 0;
                    }
                    if (lastEndY > graphheight) {
                        double d1x = intervalXy[0] - lastEndX;

                        lastEndX = intervalXy[0] - (graphheight - intervalXy[1]) * d1x / (lastEndY - intervalXy[1]);
                        lastEndY = graphheight;
                    }

                    // Flips content y into canvas y: top 20, height 200 and y 100 give canvas y
                    // 120.
                    float startY = (float) (graphtop - lastEndY) + graphheight;
                    float endY = (float) (graphtop - intervalXy[1]) + graphheight;

                    // Both x values are shifted one pixel right of the content left edge.
                    float startX = (float) lastEndX + graphleft + 1;
                    float endX = (float) intervalXy[0] + graphleft + 1;

                    paintPoint(canvas, endX, endY);

                    // Records the canvas position for this value with the series, so later
                    // position lookups find it.
                    registerDataPoint(endX, endY, value);

                    // draw line segment
                    mPath.reset();
                    mPath.moveTo(startX, startY);
                    mPath.lineTo(endX, endY);
                    // isContinuousLine is set only from the second value above zero on, so the
                    // first value draws no segment.
                    if (i > 0 && isContinuousLine) {
                        canvas.drawPath(mPath, mPaint);
                    }

                    if (mStyles.drawBackground) {
                        // The fill path is started at the first valid value.
                        if (!isContinuousLine) {
                            // The fill path starts at the first drawn point; every later point
                            // extends it.
                            mPathBackground.moveTo(endX, endY);
                            backgroundStartX = endX;
                        }
                        mPathBackground.lineTo(endX, endY);
                    }

                    // Kept in canvas coordinates so drawBackground can close the fill at the last
                    // point's x.
                    lastEndXOnCanvas = endX;
                    lastEndY = intervalXy[1];
                    lastEndX = intervalXy[0];
                } else {
                    boolean drawDataPoints = mStyles.drawDataPoints;
                }
            }
            ++i;
        }

        if (mStyles.drawBackground) {
            // end / close path
            drawBackground(canvas, graphheight, graphtop, lastEndXOnCanvas, backgroundStartX);
        }
    }

    private void drawBackground(Canvas canvas, float graphheight, float graphtop, float lastEndX, float startX) {
        if (mStyles.drawBackground) {
            // Closes the fill down to the content bottom at the last x, back along the bottom to
            // the start x and up to the first point.
            mPathBackground.lineTo(lastEndX, graphheight + graphtop);
            mPathBackground.lineTo(startX, graphheight + graphtop);
            mPathBackground.close();

            canvas.drawPath(mPathBackground, mPaintBackground);
        }
    }

    private void paintPoint(Canvas canvas, float x, float y) {
        // draw data point
        if (mStyles.drawDataPoints) {
            // The stroke style is restored so the following line segments are not drawn filled.
            Paint.Style storePaintStyle = mPaint.getStyle();
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, mStyles.dataPointsRadius, mPaint);
            mPaint.setStyle(storePaintStyle);
        }
    }

    /**
     * @param thickness stroke width of the line
     */
    public void setThickness(int thickness) {
        this.mStyles.thickness = thickness;
    }

    /**
     * @return stroke width of the line
     */
    public int getThickness(){return this.mStyles.thickness;}

    /**
     * @param drawBackground true for a background below the graph line
     */
    public void setDrawBackground(boolean drawBackground) {
        this.mStyles.drawBackground = drawBackground;
    }

    /**
     * @param drawDataPoints true for a point at each datavalue
     */
    public void setDrawDataPoints(boolean drawDataPoints) {
        this.mStyles.drawDataPoints = drawDataPoints;
    }

    /**
     * @param dataPointsRadius radius
     */
    public void setDataPointsRadius(float dataPointsRadius) {
        this.mStyles.dataPointsRadius = dataPointsRadius;
    }

    /**
     * @param color background color
     */
    public void setBackgroundColor(int color) {
        this.mStyles.backgroundColor = color;
    }


    /**
     * Points are drawn in draw(); a selected point gets no extra mark.
     */
    @Override
    public void drawSelection(GraphView graphView, Canvas canvas, boolean isSecondScale, DataPointInterface value) {
    }

    /**
     * Reads BaseSeries' private data list; null if the reflective read fails.
     */
    private List<E> getDataList() {
        Object oData = GraphUtilities.readPrivateField("mData",BaseSeries.class,this);
        return oData != null ? (List<E>)oData : null;
    }

    /**
     * try to find the lowest value above zero on Y-axis.
     *
     * @return lowest value for the Y-axis. 0 if no values or unknown
     */
    @Override
    public double getLowestValueY() {
        List<E> oData = getDataList();
        if(oData != null) {
            if(oData.isEmpty()) {
                return 0;
            } else {
                // Starts from the base series' highest Y, so values 0, 72 and 70 give 70; if no
                // value is above zero, that highest Y is returned unchanged.
                double nLowestY = getHighestValueY();
                for(int nI = 0;nI<oData.size();++nI) {
                    double n = oData.get(nI).getY();
                    if(n > 0) {
                        if(nLowestY > n) {
                            nLowestY = n;
                        }
                    }
                }
                return nLowestY;
            }
        }
        // A failed read of the data list also gives 0.
        return 0;
    }
}
