/*
 * Draws GraphView grid lines and axis labels at the library's computed step positions, with human
 * rounding off and vertical labels cut to whole numbers. Before each drawing pass, and after
 * reloadStyles, it re-reads the base class's private view, paints and step maps by reflection and
 * rebuilds the step maps in canvas coordinates: horizontal keys shifted by the content left edge,
 * vertical keys flipped against the content bottom. Both draw methods then iterate these copies,
 * not the base maps.
 */
package com.tallatra.rwj.npi.ui.graph;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;

import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeightGridLabelRenderer extends GridLabelRenderer {

    /**
     * GridLabelRenderer keeps these private and makes new paints and steps as it goes, so they are
     * read from it again before each use.
     */
    private GraphView mGraphView;
    private Paint mPaintLabel;
    private Paint mPaintLine;
    /**
     * Keyed by canvas pixel (x for horizontal steps, y for vertical ones) and valued by the axis
     * value at that step; LinkedHashMap keeps the order of the base maps.
     */
    private Map<Integer, Double> mStepsHorizontal;
    private Map<Integer, Double> mStepsVertical;

    @SuppressWarnings("unchecked")
    private void readPrivateFields() {
        mGraphView = (GraphView) GraphUtilities.readPrivateField("mGraphView", GridLabelRenderer.class, this);
        mPaintLabel = (Paint) GraphUtilities.readPrivateField("mPaintLabel", GridLabelRenderer.class, this);
        mPaintLine = (Paint) GraphUtilities.readPrivateField("mPaintLine", GridLabelRenderer.class, this);
        Map<Integer, Double> stepsHorizontal = (Map<Integer, Double>) GraphUtilities.readPrivateField("mStepsHorizontal", GridLabelRenderer.class, this);
        Map<Integer, Double> stepsVertical = (Map<Integer, Double>) GraphUtilities.readPrivateField("mStepsVertical", GridLabelRenderer.class, this);
        // There a step's position is counted from the content area's left or bottom edge; the
        // drawing below takes canvas positions.
        mStepsHorizontal = new LinkedHashMap<Integer, Double>();
        mStepsVertical = new LinkedHashMap<Integer, Double>();
        // If the view or either base map could not be read, both copies stay empty and no steps
        // are drawn.
        if (mGraphView != null && stepsHorizontal != null && stepsVertical != null) {
            for (Map.Entry<Integer, Double> step : stepsHorizontal.entrySet()) {
                // Example: content left 40 and step key 100 give canvas x 140.
                mStepsHorizontal.put(mGraphView.getGraphContentLeft() + step.getKey(), step.getValue());
            }
            for (Map.Entry<Integer, Double> step : stepsVertical.entrySet()) {
                // Canvas y grows downward, so a larger key lands higher: content top 20, height
                // 300 and key 50 give y 270.
                mStepsVertical.put(mGraphView.getGraphContentTop() + mGraphView.getGraphContentHeight() - step.getKey(), step.getValue());
            }
        }
    }

    /**
     * @param view view to use for styles
     *             and to draw the labels on
     */
    public WeightGridLabelRenderer(GraphView view) {
        super(view);
        // one label per day, week or month point, not at rounded steps in between
        setHumanRounding(false);
    }

    @Override
    public void reloadStyles() {
        super.reloadStyles();
        // super.reloadStyles() may set up the paints, so they are read again before anti-aliasing
        // is switched on.
        readPrivateFields();

        mPaintLabel.setAntiAlias(true);
        mPaintLine.setAntiAlias(true);
    }

    /**
     * draws the horizontal steps
     *
     * @param canvas   canvas
     */
    @Override
    protected void drawHorizontalSteps(Canvas canvas) {
        // Refreshed on every pass because the base renderer may have recomputed its steps or
        // paints since the last read.
        readPrivateFields();
        final float textSize = getTextSize();
        mPaintLabel.setTextSize(textSize);

        // draw steps
        mPaintLabel.setColor(getHorizontalLabelsColor());
        for (Map.Entry<Integer,Double> step : mStepsHorizontal.entrySet()) {

            // With zero-line highlighting, the step at value 0 gets a 5 px stroke and every other
            // step a 0 (hairline) stroke; the width last set stays on the paint after the loop.
            if (this.mStyles.highlightZeroLines) {
                if(step.getValue() == 0d)
                    this.mPaintLine.setStrokeWidth(5f);
                else
                    this.mPaintLine.setStrokeWidth(0f);
            }

            // vertical grid line
            if (getGridStyle().drawVertical()) {
                canvas.drawLine(step.getKey(), mGraphView.getGraphContentTop(), step.getKey(), mGraphView.getGraphContentTop() + mGraphView.getGraphContentHeight(), mPaintLine);
            }

            if (isHorizontalLabelsVisible()) {
                mPaintLabel.setTextAlign(Paint.Align.CENTER);

                // get label
                String label = getLabelFormatter().formatLabel(step.getValue(), true);
                if (label == null) {
                    label = "";
                }
                String[] lines = label.split("\n");
                for(int i=0;i<lines.length;++i) {
                    // The baseline is the canvas height minus padding and the axis title height,
                    // plus the labels space minus padding again.
                    canvas.drawText(lines[i], (float)step.getKey(), canvas.getHeight() - mStyles.padding - getHorizontalAxisTitleHeight() - (lines.length-i-1)*textSize*1.1f + getLabelsSpace()-mStyles.padding, mPaintLabel);
                }

            }
        }
    }

    /**
     * draws the vertical steps, cutting off the decimal places of the labels
     *
     * @param canvas   canvas
     */
    @Override
    protected void drawVerticalSteps(Canvas canvas) {
        readPrivateFields();
        final float textSize = getTextSize();
        mPaintLabel.setTextSize(textSize);

        final float horStart = mGraphView.getGraphContentLeft();

        // draw steps
        mPaintLabel.setColor(getVerticalLabelsColor());
        mPaintLabel.setTextAlign(getVerticalLabelsAlign());
        for (Map.Entry<Integer,Double> step : mStepsVertical.entrySet()) {

            if (mStyles.highlightZeroLines) {
                if(step.getValue() == 0d)
                    this.mPaintLine.setStrokeWidth(5f);
                else
                    this.mPaintLine.setStrokeWidth(0f);
            }

            // horizontal grid line
            if (getGridStyle().drawHorizontal()) {
                canvas.drawLine(horStart, step.getKey(), horStart + mGraphView.getGraphContentWidth(), step.getKey(), mPaintLine);
            }

            if (isVerticalLabelsVisible()) {
                // Left-aligned labels start at 0, right-aligned ones at the label column width
                // minus the labels space, centred ones at half the width; all are then shifted
                // right by padding and the vertical axis title width.
                int textBorder = getLabelVerticalWidth();
                int textX = 0;
                if (getVerticalLabelsAlign() == Paint.Align.RIGHT) {
                    textX = textBorder - getLabelsSpace();
                } else if (getVerticalLabelsAlign() == Paint.Align.CENTER) {
                    textX = textBorder / 2;
                }
                textX += mStyles.padding + getVerticalAxisTitleWidth();

                // get label
                float textY = step.getKey();

                String label = getLabelFormatter().formatLabel(step.getValue(), false);
                if (label == null) {
                    label = "";
                }

                String[] lines = label.split("\n");
                // Centres the block of lines on the step: with two lines and text size 20, comp is
                // y + 22, so the first line is drawn at y and the second at y + 22.
                float comp = textY + lines.length * getTextSize() * 1.1f / 2f;
                for(int i=0;i<lines.length;++i) {

                    // Drops everything from the first decimal separator on, so "72.5" is drawn as "72". This
                    // truncates rather than rounds.
                    final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                    // Uses the default locale's separator; when indexOf returns -1 the whole line
                    // is kept.
                    String line = lines[i].substring(0,lines[i].indexOf(decimalSeparator) >= 0 ? lines[i].indexOf(decimalSeparator) : lines[i].length());
                    canvas.drawText(line, textX, comp - (lines.length-i-1)*textSize*1.1f, mPaintLabel);
                }
            }
        }
    }
}
