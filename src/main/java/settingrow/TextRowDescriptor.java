package settingrow;

import android.graphics.Typeface;

/**
 * What a text setting row shows: a title, a content line and a right-hand label with an icon, each with
 * its own size, colour and typeface. Sizes of 0 or less and negative colour ids keep the row layout's own.
 */
public class TextRowDescriptor {

    /** Told when the row is clicked. */
    public interface RowClickListener {
        void onRowClick(TextRowDescriptor descriptor);
    }

    public CharSequence title;
    public CharSequence content;
    public int rightIcon;

    public int horizontalPadding;
    public boolean hasExtraStyle;

    public int titleSize;
    public int titleColor = -1;
    public Typeface titleTypeface;

    public int contentSize;
    public int contentColor = -1;
    public Typeface contentTypeface;

    public int rightTextSize;
    public int rightTextColor = -1;
    public Typeface rightTypeface;

    public RowClickListener listener;

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getContent() {
        return content;
    }

    public int getRightIcon() {
        return rightIcon;
    }
}
