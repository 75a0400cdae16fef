/*
 * Draws a pie chart of named percentage shares on a double-buffered SWT canvas, with one coloured
 * legend line per share below it. updateValue stores a sorted copy of the shares and asks for a
 * redraw. The paint listener then fits the circle above the legend, fills one arc per share, and
 * prints each share to one decimal. Colours cycle through a four-entry palette; the Color objects
 * are created with the canvas and released when it is disposed.
 */
package org.ow2.sirocco.vmm.console.ui.chart;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Canvas that draws a pie of the shares given to updateValue, with a legend below it. Slices are
 * drawn in key order ("Free" before "Used"), each key taking the next colour of the palette.
 */
public class PieChart {

    /**
     * Slice i and legend line i both use entry i % 4, so a fifth key repeats the first colour.
     */
    private static final RGB[] PALETTE = { new RGB(90, 180, 90), new RGB(220, 80, 60),
            new RGB(70, 120, 200), new RGB(230, 180, 50) };

    private static final int MARGIN = 5;

    private Canvas canvas;

    private Color[] colors;

    /**
     * The TreeMap fixes slice and legend order by key. It starts empty, so a paint before the
     * first update draws only the outline.
     */
    private Map<String, Double> values = new TreeMap<String, Double>();

    /**
     * The title is not drawn: the dashboard shows it in the column header above the chart.
     */
    public PieChart(Composite parent, String title) {
        this.canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
        this.canvas.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        this.colors = new Color[PALETTE.length];
        for (int i = 0; i < PALETTE.length; i++) {
            this.colors[i] = new Color(parent.getDisplay(), PALETTE[i]);
        }
        this.canvas.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                PieChart.this.paint(e.gc);
            }
        });
        this.canvas.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // These Colors are native resources created by this chart, so they are released
                // together with the canvas.
                for (Color color : PieChart.this.colors) {
                    color.dispose();
                }
            }
        });
    }

    public Control getControl() {
        return this.canvas;
    }

    /**
     * The caller reuses its map, so the values are copied.
     */
    public void updateValue(Map<String, Double> values) {
        this.values = new TreeMap<String, Double>(values);
        this.canvas.redraw();
    }

    private void paint(GC gc) {
        Rectangle area = this.canvas.getClientArea();
        int lineHeight = gc.getFontMetrics().getHeight();
        int legendHeight = this.values.size() * lineHeight;
        // The circle fits both the width and the height left after the legend and a margin, less a
        // margin on each side. For example, a 200x180 area with two 15 px legend lines gives
        // min(200, 180-30-5) - 10 = 135.
        int diameter = Math.min(area.width, area.height - legendHeight - MARGIN) - 2 * MARGIN;
        // This centres the circle horizontally; in the example above it starts (200-135)/2 = 32 px
        // from the left.
        int x = area.x + (area.width - diameter) / 2;
        int y = area.y + MARGIN;

        // A NaN or infinite share (no capacity) or a zero total leaves the circle empty. Negative
        // shares (over-committed CPUs) count as zero.
        double total = 0;
        boolean drawable = true;
        for (Double value : this.values.values()) {
            // A null value also blocks the fill; its legend line reads "n/a".
            if (value == null || value.isNaN() || value.isInfinite()) {
                drawable = false;
            } else if (value > 0) {
                total += value;
            }
        }
        drawable = drawable && total > 0;

        if (diameter > 0) {
            if (drawable) {
                int start = 90;
                int drawn = 0;
                int i = 0;
                for (Double value : this.values.values()) {
                    // Each arc is the share's fraction of 360 degrees, rounded. For example,
                    // shares 30 and 70 of a total of 100 give 108 and 252.
                    int arc = (int) Math.round(360 * Math.max(value, 0) / total);
                    // the last slice closes the circle, whatever the rounding left
                    if (i == this.values.size() - 1) {
                        // For shares 25.1, 25.1 and 49.8, the first two round to 90 each. The last
                        // slice takes 360-180 = 180 instead of its own rounded 179.
                        arc = 360 - drawn;
                    }
                    gc.setBackground(this.colors[i % this.colors.length]);
                    // A start of 90 degrees is twelve o'clock, and the negative arc runs clockwise
                    // from there.
                    gc.fillArc(x, y, diameter, diameter, start, -arc);
                    start -= arc;
                    drawn += arc;
                    i++;
                }
            }
            gc.setForeground(this.canvas.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            gc.drawOval(x, y, diameter, diameter);
        }

        // The legend starts under the circle, or just under the top margin when no circle fits.
        int legendY = y + Math.max(diameter, 0) + MARGIN;
        int i = 0;
        for (Map.Entry<String, Double> entry : this.values.entrySet()) {
            Double value = entry.getValue();
            String text = entry.getKey() + " "
                    + (value == null || value.isNaN() || value.isInfinite() ? "n/a" : String.format("%.1f%%", value));
            Point textSize = gc.textExtent(text);
            int square = lineHeight - 4;
            // The colour square, a margin and the text are centred together as one block.
            int legendX = area.x + (area.width - textSize.x - square - MARGIN) / 2;
            gc.setBackground(this.colors[i % this.colors.length]);
            // The +2 offset and the lineHeight-4 size leave a 2 px gap above and below the square
            // within its line.
            gc.fillRectangle(legendX, legendY + i * lineHeight + 2, square, square);
            gc.setForeground(this.canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            gc.drawText(text, legendX + square + MARGIN, legendY + i * lineHeight, true);
            i++;
        }
    }

}
