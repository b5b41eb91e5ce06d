package model;

/** The head of one week of a plan's day list: the week's number and how many of its days are done. */
public class SectionHeader {

    private final String week;
    private final int progress;
    private final int total;

    public SectionHeader(String week, int progress, int total) {
        this.week = week;
        this.progress = progress;
        this.total = total;
    }

    /** The week's number, as text. */
    public String week() {
        return week;
    }

    /** The days of the week that are done. */
    public int progress() {
        return progress;
    }

    /** The days of the week. */
    public int total() {
        return total;
    }
}
