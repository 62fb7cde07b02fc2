package com.lormeno.mobileapp.fragments;

import android.widget.RelativeLayout;

import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;

/**
 * Keeps the views of one list row (kept as the row's tag): the row, the canvas drawn in it and
 * the overlay laid over it.
 */
public class ListRowViewHolder {

    public RelativeLayout mResultRow;
    public CanvasViewInterface mRowLayout;
    public RelativeLayout mRowOverlay;
}
