/*
 * Binds a list of GuideItem entries to settings rows for a list view. getView reuses a recycled
 * row when one is given, or inflates one of two row layouts depending on layout direction and
 * caches its child views in a ViewHolder stored as the row's tag. It then picks which block of the
 * row to show from the item's gravity value: a subtitle-only row, a cloud sync block, a button
 * block, or a standard row with an optional switch or lock. The label and position values are
 * applied after that to every row whatever its kind. isEnabled makes the gravity-5 rows, the ones
 * drawn as subtitles, unselectable.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.common.StringDecoder;

import app.calendar.GuideItem;

import java.util.ArrayList;

import locale.LocaleHelper;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/**
 * The adapter keeps the list reference it is given rather than a copy, so edits to that list show
 * up once notifyDataSetChanged is called.
 */
public class SettingAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GuideItem> items;
    /**
     * Selects the status icon on the sync row: 0 gives the update icon and 1 the autorenew icon;
     * any other value sets no icon, leaving whatever a recycled view already showed.
     */
    private int syncMode = 0;

    public SettingAdapter(Context context, ArrayList<GuideItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the list is reordered.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflation and the findViewById lookups happen only for a new row; a recycled row keeps
        // the layout direction it was first inflated with.
        if (convertView == null) {
            if (!LocaleHelper.isRtl(context)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.setting_list_item_subtitle, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.ldrtl_setting_list_item_subtitle, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.setSubTitle(convertView.findViewById(R.id.sub_title));
            viewHolder.setItemLayout(convertView.findViewById(R.id.item_layout));
            viewHolder.setItem(convertView.findViewById(R.id.item));
            viewHolder.setItemButtonLayout(convertView.findViewById(R.id.item_button_layout));
            viewHolder.setItemRadio(convertView.findViewById(R.id.item_radio));
            viewHolder.setItemDetail(convertView.findViewById(R.id.item_detail));
            // This view is looked up with an id from the Lottie library's R class, so the row
            // layouts must give the icon that id.
            viewHolder.setIcon(convertView.findViewById(com.airbnb.lottie.R.id.icon));
            viewHolder.setLargeIconLayout(convertView.findViewById(R.id.ly_large_icon));
            viewHolder.setLargeIcon(convertView.findViewById(R.id.iv_large_icon));
            viewHolder.setLargeItem(convertView.findViewById(R.id.tv_large_item));
            viewHolder.setSyncTime(convertView.findViewById(R.id.tv_sync_time));
            viewHolder.setStatus(convertView.findViewById(R.id.iv_status));
            viewHolder.setProText(convertView.findViewById(R.id.tv_pro));
            viewHolder.setLock(convertView.findViewById(R.id.iv_lock));
            viewHolder.setButton(convertView.findViewById(R.id.ly_button));
            // Storing the holder as the tag lets recycled rows skip every lookup above.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Because rows are recycled, the branches below set the visibility of the subtitle, item
        // layout, large-icon layout and button containers each time so a row never keeps the
        // previous item's block.
        final GuideItem item = items.get(position);

        // The pro text follows isEnabled on every row, independent of gravity.
        if (item.isEnabled()) {
            viewHolder.getProText().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getProText().setVisibility(View.GONE);
        }

        // Gravity 5 shows only the subtitle, filled from the hint.
        if (item.getGravity() == 5) {
            viewHolder.getSubTitle().setVisibility(View.VISIBLE);
            viewHolder.getItemLayout().setVisibility(View.GONE);
            viewHolder.getLargeIconLayout().setVisibility(View.GONE);
            viewHolder.getButton().setVisibility(View.GONE);
            viewHolder.getSubTitle().setText(item.getHint());
        } else if (item.getGravity() == 6) {
            viewHolder.getSubTitle().setVisibility(View.GONE);
            viewHolder.getItemLayout().setVisibility(View.GONE);
            viewHolder.getLargeIconLayout().setVisibility(View.VISIBLE);
            viewHolder.getButton().setVisibility(View.GONE);

            if (!TextUtils.isEmpty(item.getTitle())) {
                viewHolder.getLargeIcon().setVisibility(View.VISIBLE);
                viewHolder.getLargeIcon().setImageResource(R.drawable.ic_sync_cloud_small_green);
                viewHolder.getStatus().setVisibility(View.VISIBLE);
                viewHolder.getSyncTime().setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.getLargeIcon().setImageResource(R.drawable.ic_sync_cloud_small_gray);
                viewHolder.getStatus().setVisibility(View.GONE);
                viewHolder.getSyncTime().setTextColor(context.getResources().getColor(R.color.gray9a));
            }

            // The hint is the sync block's main text, with a fixed string used when the hint is
            // empty.
            if (!TextUtils.isEmpty(item.getHint())) {
                viewHolder.getLargeItem().setText(item.getHint());
            } else {
                viewHolder.getLargeItem().setText(context.getString(R.string.setting_keep_in_cloud));
            }

            // The label wins for the sync-time text; with no label and no title a fixed string is
            // shown, and with no label but a title the text is not set here.
            if (!TextUtils.isEmpty(item.getLabel())) {
                viewHolder.getSyncTime().setText(item.getLabel());
            } else if (TextUtils.isEmpty(item.getTitle())) {
                viewHolder.getSyncTime().setText(context.getString(R.string.setting_save_data_drive));
            }
            if (syncMode == 0) {
                viewHolder.getStatus().setImageResource(R.drawable.ic_update_white_24dp);
            } else if (syncMode == 1) {
                viewHolder.getStatus().setImageResource(R.drawable.ic_autorenew_white_24dp);
            }
        } else if (item.getGravity() == 8) {
            viewHolder.getSubTitle().setVisibility(View.GONE);
            viewHolder.getItemLayout().setVisibility(View.GONE);
            viewHolder.getLargeIconLayout().setVisibility(View.GONE);
            viewHolder.getButton().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getSubTitle().setVisibility(View.GONE);
            viewHolder.getItemLayout().setVisibility(View.VISIBLE);
            viewHolder.getLargeIconLayout().setVisibility(View.GONE);
            viewHolder.getLock().setVisibility(View.GONE);
            viewHolder.getButton().setVisibility(View.GONE);
            viewHolder.getItemRadio().setVisibility(View.GONE);
            viewHolder.getItem2().setText(item.getHint());

            // Case 0 hides the button area, case 2 shows the switch, case 7 shows the lock; any
            // other value leaves the button area's visibility as the recycled view had it.
            switch (item.getGravity()) {
                case 0:
                    viewHolder.getItemButtonLayout().setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.getItemButtonLayout().setVisibility(View.VISIBLE);
                    viewHolder.getItemRadio().setVisibility(View.VISIBLE);
                    Log.v(StringDecoder.decode("", ""), StringDecoder.decode("", "") + position + StringDecoder.decode("", "") + item.isChecked());
                    RelativeLayout buttonLayout = viewHolder.getItemButtonLayout();
                    // The switch is detached while its checked state is set and then added back as
                    // the last child of the button layout.
                    buttonLayout.removeView(viewHolder.getItemRadio());
                    viewHolder.getItemRadio().setChecked(item.isChecked());
                    buttonLayout.addView(viewHolder.getItemRadio());
                    // Hidden here, but the label check below runs afterwards and shows the detail
                    // again when the label is non-empty.
                    viewHolder.getItemDetail().setVisibility(View.GONE);
                    break;
                case 7:
                    viewHolder.getLock().setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Runs for every gravity, so the label must not be null; for example a gravity-2 row with
        // label "On" ends up showing "On" despite the hide in its case.
        if (!item.getLabel().equals("")) {
            viewHolder.getItemDetail().setVisibility(View.VISIBLE);
            viewHolder.getItemDetail().setText(item.getLabel());
        } else {
            viewHolder.getItemDetail().setVisibility(View.GONE);
        }

        // The item's position value is used as a drawable resource id, with 0 meaning no icon.
        if (item.getPosition() != 0) {
            viewHolder.getIcon().setVisibility(View.VISIBLE);
            viewHolder.getIcon().setImageResource(item.getPosition());
        } else {
            viewHolder.getIcon().setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Matches the subtitle-only rendering of gravity 5 so those rows cannot be clicked or
        // selected.
        return items.get(position).getGravity() != 5;
    }

    @Override
    public void notifyDataSetChanged() {

        // Only delegates to the base class, which tells attached list views to redraw.
        super.notifyDataSetChanged();
    }

    /**
     * Holds the child views found once per inflated row so getView can rebind them without
     * searching the view tree again.
     */
    class ViewHolder {
        private TextView subTitle;
        private RelativeLayout itemLayout;
        private TextView item;
        private TextView itemDetail;
        private RelativeLayout itemButtonLayout;
        private SwitchCompat itemRadio;
        private ImageView icon;
        private LinearLayout largeIconLayout;
        private ImageView largeIcon;
        private TextView largeItem;
        private TextView syncTime;
        private ImageView status;
        private TextView proText;
        private ImageView lock;
        private RelativeLayout button;

        private void setProText(TextView proText) {
            this.proText = proText;
        }

        private void setItemRadio(SwitchCompat itemRadio) {
            this.itemRadio = itemRadio;
        }

        private void setStatus(ImageView status) {
            this.status = status;
        }

        private void setSubTitle(TextView subTitle) {
            this.subTitle = subTitle;
        }

        private RelativeLayout getButton() {
            return button;
        }

        private RelativeLayout getItemButtonLayout() {
            return itemButtonLayout;
        }

        private TextView getItemDetail() {
            return itemDetail;
        }

        private ImageView getIcon() {
            return icon;
        }

        private TextView getItem2() {
            return item;
        }

        private RelativeLayout getItemLayout() {
            return itemLayout;
        }

        private LinearLayout getLargeIconLayout() {
            return largeIconLayout;
        }

        private ImageView getLargeIcon() {
            return largeIcon;
        }

        private TextView getSyncTime() {
            return syncTime;
        }

        private TextView getLargeItem() {
            return largeItem;
        }

        private ImageView getLock() {
            return lock;
        }

        private TextView getProText() {
            return proText;
        }

        private SwitchCompat getItemRadio() {
            return itemRadio;
        }

        private ImageView getStatus() {
            return status;
        }

        private TextView getSubTitle() {
            return subTitle;
        }

        private void setButton(RelativeLayout button) {
            this.button = button;
        }

        private void setItemButtonLayout(RelativeLayout itemButtonLayout) {
            this.itemButtonLayout = itemButtonLayout;
        }

        private void setItemDetail(TextView itemDetail) {
            this.itemDetail = itemDetail;
        }

        private void setIcon(ImageView icon) {
            this.icon = icon;
        }

        private void setItem(TextView item) {
            this.item = item;
        }

        private void setItemLayout(RelativeLayout itemLayout) {
            this.itemLayout = itemLayout;
        }

        private void setLargeIcon(ImageView largeIcon) {
            this.largeIcon = largeIcon;
        }

        private void setLargeIconLayout(LinearLayout largeIconLayout) {
            this.largeIconLayout = largeIconLayout;
        }

        private void setSyncTime(TextView syncTime) {
            this.syncTime = syncTime;
        }

        private void setLargeItem(TextView largeItem) {
            this.largeItem = largeItem;
        }

        private void setLock(ImageView lock) {
            this.lock = lock;
        }
    }
}
