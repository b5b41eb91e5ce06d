package weight;

/** One weighing: the user's height and weight on a day ({@code date}, millis), and when it was last changed. */
public class WeightRecord {

    private final double height;
    private final double weight;
    private final long date;
    private final long updatedAt;

    public WeightRecord(double height, double weight, long date, long updatedAt) {
        this.height = height;
        this.weight = weight;
        this.date = date;
        this.updatedAt = updatedAt;
    }

    public double getHeight() {
        return height;
    }

    public double getWeight() {
        return weight;
    }

    public long getDate() {
        return date;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
