package model;

/** A titled group of suggestions on the search screen. */
public class ConfigGroup {

    private final int titleResId;
    private final ConfigItem[] items;

    public ConfigGroup(int titleResId, ConfigItem[] items) {
        this.titleResId = titleResId;
        this.items = items;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public ConfigItem[] getItems() {
        return items;
    }
}
