/*
 * Renders one CalendarCell into an inflated day-cell layout in one of three styles: a long cell
 * with a connecting background and an uppercase label, a next-month cell that shows its
 * description, or a plain day with an optional selection marker. setCell does all the work on each
 * call. It then shifts the day and description toward the start or end edge by a margin derived
 * from the screen width, unless the cell's gravity is CENTER.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;

import app.calendar.CalendarCell;

import app.common.StringDecoder;

import locale.LocaleHelper;

import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class CalendarCellView extends ConstraintLayout {

    private ConstraintLayout rootLayout;
    private TextView dayTextView;
    private TextView descTextView;
    private ImageView selectedImageView;

    public CalendarCellView(Context context) {
super(context);
initViews(context);
}

private void initViews(Context context) {
View view = LayoutInflater.from(context).inflate(R.layout.item_guide_calendar_cell, this, true);
rootLayout = view.findViewById(R.id.root_view);
dayTextView = view.findViewById(R.id.day_tv);
descTextView = view.findViewById(R.id.des_tv);
selectedImageView = view.findViewById(R.id.selected_iv);
}

public void setCell(CalendarCell calendarCell) {
        // Long cells: a visible cell gets the full long background, otherwise END gravity picks
        // the right-end piece and any other gravity the left-end piece.
        if (calendarCell.isLong()) {
        dayTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        if (calendarCell.isVisible()) {
        rootLayout.setBackgroundResource(R.drawable.bg_round_long_cell);
        } else {
        if (calendarCell.getGravity() == GravityCompat.END) {
        rootLayout.setBackgroundResource(R.drawable.bg_round_long_cell_right);
        } else {
        rootLayout.setBackgroundResource(R.drawable.bg_round_long_cell_left);
        }
        }
        selectedImageView.setVisibility(View.INVISIBLE);
        descTextView.setVisibility(View.VISIBLE);
        // An empty description leaves whatever text the view already shows.
        if (!TextUtils.isEmpty(calendarCell.getDescription())) {
        descTextView.setText(calendarCell.getDescription().toUpperCase(LocaleHelper.INSTANCE.getLocale()));
        }
        // For one language the label is shrunk to the sp_10 dimension; COMPLEX_UNIT_PX is used
        // because getDimensionPixelSize has already converted it to pixels.
        if (LocaleHelper.INSTANCE.getLocale().getLanguage().equals(StringDecoder.decode("", ""))) {
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_10));
        }
        } else {
        rootLayout.setBackgroundResource(R.drawable.bg_round_cell);
        if (calendarCell.isShowNextMonth()) {
        Typeface typeface = Typeface.create(getContext().getString(R.string.roboto_medium), Typeface.NORMAL);
        selectedImageView.setVisibility(View.INVISIBLE);
        descTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_50));
        descTextView.setTypeface(typeface);
        descTextView.setVisibility(View.VISIBLE);
        descTextView.setText(calendarCell.getDescription());
        } else {
        // GONE removes the description from layout, while the marker uses INVISIBLE so it keeps
        // its space.
        descTextView.setVisibility(View.GONE);
        if (calendarCell.isSelected()) {
        selectedImageView.setVisibility(View.VISIBLE);
        } else {
        selectedImageView.setVisibility(View.INVISIBLE);
        }
        }
        // Outside long cells, the selected day is black and bold and other days are dimmed and
        // medium weight.
        if (calendarCell.isSelected()) {
        dayTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        dayTextView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.asap_bold));
        } else {
        dayTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_50));
        dayTextView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.asap_medium));
        }
        }
        // Drives any state-list background on the root view.
        rootLayout.setSelected(calendarCell.isSelected());
        dayTextView.setText(String.valueOf(calendarCell.getDay()));
        // Centers the day text inside a slot 39/375 of the screen wide: for example, a 1080 px
        // screen gives about 112.3, and text 30 px wide leaves (112.3 - 30) / 2, about 41 px.
        int margin = (int) ((ScreenUtils.getScreenWidth(getContext()) * 39d / 375d - dayTextView.getPaint().measureText(String.valueOf(calendarCell.getDay()))) / 2);
        if (calendarCell.getGravity() != Gravity.CENTER) {
        ConstraintLayout.LayoutParams dayLp = (ConstraintLayout.LayoutParams) dayTextView.getLayoutParams();
        ConstraintLayout.LayoutParams desLp = (ConstraintLayout.LayoutParams) descTextView.getLayoutParams();
        // Gravity other than START and CENTER is treated as end alignment.
        if (calendarCell.getGravity() == Gravity.START) {
        dayLp.setMarginStart(margin);
        dayLp.endToEnd = -1;
        dayTextView.setLayoutParams(dayLp);
        desLp.setMarginStart(margin);
        desLp.endToEnd = -1;
        descTextView.setLayoutParams(desLp);
        } else {
        dayLp.setMarginEnd(margin);
        dayLp.startToStart = -1;
        dayTextView.setLayoutParams(dayLp);
        desLp.setMarginEnd(margin);
        desLp.startToStart = -1;
        descTextView.setLayoutParams(desLp);
        }
        }
        }
        }
