package model;

import java.util.List;

/** A group of suggestions with its title and the items whose data was found. */
public class ExploreSection {

    private final String title;
    private final List<ConfigItem> items;

    public ExploreSection(String title, List<ConfigItem> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<ConfigItem> getItems() {
        return items;
    }
}
