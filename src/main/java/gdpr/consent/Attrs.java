package gdpr.consent;

/** Theme attributes the consent sheets read. */
public final class Attrs {
    public static final int navigationBarColor = android.R.attr.navigationBarColor;
}
