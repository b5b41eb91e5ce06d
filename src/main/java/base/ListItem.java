package base;

/**
 * An entry of the workout history list. The list adapters draw an entry of type 1 as a week's title
 * and any other as one finished workout, which is what an entry is unless it says otherwise.
 */
public abstract class ListItem {

    public int getType() {
        return 0;
    }
}
