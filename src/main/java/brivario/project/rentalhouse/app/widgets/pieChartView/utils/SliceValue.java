package brivario.project.rentalhouse.app.widgets.pieChartView.utils;

/**
 * One sector of the pie: its name, its size (valueScore; the sectors' shares of their sum decide
 * the angles), its colour (ARGB) and the money text shown with it.
 */
public class SliceValue {

    private final String label;
    private double valueScore;
    private final int color;
    private final String valueLabel;

    public SliceValue(String label, double valueScore, int color, String valueLabel) {
        this.label = label;
        this.valueScore = valueScore;
        this.color = color;
        this.valueLabel = valueLabel;
    }

    public String getLabel() {
        return label;
    }

    public double getValueScore() {
        return valueScore;
    }

    public void setValueScore(double valueScore) {
        this.valueScore = valueScore;
    }

    public int getColor() {
        return color;
    }

    public String getValueLabel() {
        return valueLabel;
    }
}
