package v4;

/** Views of Material's bottom sheet dialog. */
public final class SheetIds {
    public static final int bottomSheet = com.google.android.material.R.id.design_bottom_sheet;
}
