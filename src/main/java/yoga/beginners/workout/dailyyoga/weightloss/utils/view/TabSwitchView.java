/*
 * Builds a horizontal tab bar from layout attributes: one centered TextView per tab, plus an
 * indicator image sized to one tab's share of the screen width. A tap selects the tapped label,
 * moves an attached ReportViewPager to that page and switches label fonts. Once setViewPager is
 * called, the pager's scroll callbacks blend label colors and slide the indicator by whole
 * indicator widths, and page selection updates fonts and logs analytics events. The tabViews list
 * is the shared state: its index, each view's tag and the page position all match, and it is
 * filled in initViews before anything reads it.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils.view;

import utils.DensityUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.common.StyleableIds;
import app.common.StringDecoder;

import java.util.ArrayList;

import analytics.EventLogger;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.fragment.reports.viewpager.customview.ReportViewPager;

public class TabSwitchView extends LinearLayout {

    private LinearLayout tabLayout;
    private LinearLayout tabBgLayout;
    private ImageView bgImageView;
    private LinearLayout tabContentLayout;
    private ReportViewPager viewPager;

    /**
     * Kept so the click and pager callbacks can load fonts.
     */
    private Context context;
    /**
     * Pixel width of one tab slot; also the distance the indicator moves per page.
     */
    private int indicatorWidth;

    private int selectedColor;
    private int unselectedColor;

    private int tabResId = 0;


    /**
     * Index in this list equals the tab's tag and its pager position.
     */
    private ArrayList<View> tabViews = new ArrayList<>();

    public TabSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context, attrs);
    }

    /**
     * States are matched in order, so pressed or selected text takes the second argument and any
     * other state takes the first; the empty state set must stay last because it matches
     * everything.
     */
    private ColorStateList createTextColorList(int textColorNormala, int textColorSelected) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{} // default
        };
        int[] colors = new int[]{
                textColorSelected,
                textColorSelected,
                textColorNormala
        };
        return new ColorStateList(states, colors);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.layout_tabs_switch, this);
        tabLayout = view.findViewById(R.id.ll_tab);
        tabBgLayout = view.findViewById(R.id.bg_tab);
        bgImageView = view.findViewById(R.id.bg_iv_tab);
        tabContentLayout = view.findViewById(R.id.ll_tab_content);

        // Only two name slots exist, so tabCount must not exceed 2; applyTabTypefaces also needs
        // at least two tabs.
        String[] tabNames = new String[2];
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.TAB_SWITCH_VIEW);
        // Index 7 gives the background resource for the tab row; it defaults to the platform white
        // color.
        int radius = ta.getResourceId(7, android.R.color.white);
        int indicatorResId = ta.getResourceId(2, R.color.white);
        // Two tabs when the attribute is absent.
        int tabCount = ta.getInteger(1, 2);
        tabNames[0] = ta.getString(5);
        tabNames[1] = ta.getString(6);
        selectedColor = ta.getColor(3, 0x82c23f);
        unselectedColor = ta.getColor(4, 0xffffff);
        tabResId = ta.getResourceId(0, 0);
        // Init background
        tabBgLayout.setBackgroundResource(radius);

        bgImageView.setBackgroundResource(indicatorResId);

        ViewGroup.LayoutParams layoutParams = bgImageView.getLayoutParams();
        // Available width is the screen width minus the horizontal padding of both containers; for
        // example, a 1080 px screen with paddings 40, 40, 8 and 8 leaves 984, so two tabs get 492
        // px each. Integer division drops any remainder.
        int bgWidth = DensityUtils.getScreenWidth(context) - tabLayout.getPaddingStart() - tabLayout.getPaddingEnd() - tabBgLayout.getPaddingStart() - tabBgLayout.getPaddingEnd();
        int tabWidth = bgWidth / tabCount;
        layoutParams.width = tabWidth;
        bgImageView.setLayoutParams(layoutParams);

        indicatorWidth = layoutParams.width;

        for (int i = 0; i < tabCount; i++) {
            TextView tabView = new TextView(context);
            tabView.setText(tabNames[i]);
            tabView.setHeight(context.getResources().getDimensionPixelSize(R.dimen.dp_36));
            ColorStateList textColor = createTextColorList(selectedColor, unselectedColor);
            tabView.setTextColor(textColor);
            tabView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tabView.setOnClickListener(tabClickListener);
            tabView.setTag(i);
            tabViews.add(tabView);

            // Weight 1 splits the row's spare width among the tabs, and MATCH_PARENT height fills
            // the content row.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER_VERTICAL;
            tabView.setLayoutParams(params);
            tabContentLayout.addView(tabView);
        }

        setSelect(tabViews.get(0));

        applyTabTypefaces(0, view.getContext());

        ta.recycle();

    }

    /**
     * Field initializers run right after the superclass constructor, so this listener already
     * exists when initViews attaches it.
     */
    private OnClickListener tabClickListener = v -> {
        onTabClicked(v);
    };

    /**
     * Selection, pager sync and fonts follow the tag set in initViews; without a pager, only the
     * tab bar changes.
     */
    private void onTabClicked(View view) {
        int position = (int) view.getTag();
        setSelect(view);
        syncViewPager(position);
        applyTabTypefaces(position, context);
    }

    private void syncViewPager(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Handles exactly the first two tabs: position 0 bolds the first, and any other position bolds
     * the second.
     */
    private void applyTabTypefaces(int position, Context context) {
        TextView tab1 = (TextView) tabViews.get(0);
        TextView tab2 = (TextView) tabViews.get(1);
        if (position == 0) {
            tab1.setTypeface(ResourcesCompat.getFont(context, R.font.asap_semi_bold));
            tab2.setTypeface(ResourcesCompat.getFont(context, R.font.asap_medium));
        } else {
            tab1.setTypeface(ResourcesCompat.getFont(context, R.font.asap_medium));
            tab2.setTypeface(ResourcesCompat.getFont(context, R.font.asap_semi_bold));
        }
    }


    /**
     * Toggling the selected state lets the ColorStateList pick each label's color.
     */
    private void setSelect(View view){
        for(View item : tabViews){
            item.setSelected(item == view);
        }
    }

    // Blends the RGB channels; the result is always fully opaque
    public int blendColor(float fraction, int startValue, int endValue) {
        // Worked case: fraction 0.5, start 0x000000, end 0xff8000 gives R 127 (127.5 truncated), G
        // 64, B 0, so the result is 0xff7f4000.
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        return ((startR + (int) (fraction * (endR - startR))) << 16) | 0xff000000 |
                ((startG + (int) (fraction * (endG - startG))) << 8) |
                (startB + (int) (fraction * (endB - startB)));
    }

    public void setViewPager(ReportViewPager viewPager) {
        if (viewPager != null) {
            this.viewPager = viewPager;
            this.viewPager.setOnPageChangeListener(new ReportViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // With offset 0, the tab at position gets unselectedColor and the next tab
                    // gets selectedColor, and the two move in opposite directions as the offset
                    // grows.
                    TextView tabView = (TextView) tabViews.get(position);
                    tabView.setTextColor(blendColor(positionOffset, unselectedColor, selectedColor));

                    // The last tab has no right neighbour, so it is skipped to stay inside the
                    // list.
                    if (position < tabViews.size() - 1) {
                        TextView tabViewNext = (TextView) tabViews.get(position + 1);
                        tabViewNext.setTextColor(blendColor(1 - positionOffset, unselectedColor, selectedColor));
                    }

                    // For example, position 0 with offset 0.5 and a 492 px indicator moves it 246
                    // px, halfway to the second slot.
                    bgImageView.setTranslationX(position * indicatorWidth + (indicatorWidth * positionOffset));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    applyTabTypefaces(position, context);
                    // Logs one analytics event for the first page and two for any other page.
                    if (position == 0) {
                        EventLogger.logEvent(getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    } else {
                        EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        EventLogger.logEvent(getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                }
            });
        }
    }

}
