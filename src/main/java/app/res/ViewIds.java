package app.res;

/** Raw view id resource value. */
public final class ViewIds {
	public static final int VIEW_ID = 2131364276;
}
