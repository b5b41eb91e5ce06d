/*
 * Mutable description of one guide row; only label, hint and gravity can be changed, while title,
 * enabled and position keep their defaults of null, false and 0.
 */
package app.calendar;

public class GuideItem {
    private String title;

    /**
     * Hint and label start empty rather than null, so readers get a string before any setter runs.
     */
    private String hint = "";

    private int gravity = 0;

    private String label = "";

    private boolean enabled;

    private int position;

    private boolean checked = false;

    private boolean visible = true;

    private boolean pinned = false;

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public int getGravity() {
        return gravity;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

}
