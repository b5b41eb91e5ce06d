/*
 * Holds one integer value with a line colour, a text colour and a label.
 * LimitLineRenderer.drawLimitLines transforms the value as an x coordinate and draws the label
 * only when it is not empty.
 */
package app.chart.renderer;

import android.graphics.Color;

public class LimitLine {

    private int lineColor = Color.rgb(237, 91, 91);
    /** limit / marker the line value */
    private int value = -1;
    private int textColor = Color.BLACK;

    private String label = ""; // 线上方显示的文字

    /**
     * The constructor always replaces the -1 default, so getValue returns the limit passed here.
     */
    public LimitLine(int limit) {
        this.value = limit;
    }
    public int getLineColor() {
        return lineColor;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
