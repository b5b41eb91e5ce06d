package app.explore2;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.data.LabeledItem;
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore;

public class ExploreAdapter extends RecyclerView.Adapter<ExploreAdapter.LabelViewHolder> {

    private ArrayList<LabeledItem> items;
    public OnItemClickListener listener;
    private String sampleText = "";

    public ExploreAdapter(ArrayList<LabeledItem> items, String sampleText) {
        this.items = items;
        this.sampleText = sampleText;
    }

    @Override
    public void onBindViewHolder(final LabelViewHolder holder, final int position) {

        // load the label image
        Glide.with(holder.itemView).load(items.get(position).index).into(holder.image);

        // fit the label text once the view is laid out
        holder.text.post(new Runnable() {
            public void run() {
                int viewWidth = holder.text.getWidth();
                float fontSize = holder.text.getTextSize();

                // get paint object
                Paint paint = holder.text.getPaint();

                // shrink the font while the sample text is wider than 1.4 times the view width
                while (paint.measureText(sampleText) > viewWidth * 1.4) {
                    fontSize -= 1.f;
                    holder.text.setTextSize(fontSize);
                }
                holder.text.setText(items.get(position).getTitle());

                // typeface depends on the remote config flag
                boolean isPrimary = RemoteConfigStore.INSTANCE.isSessionPrimary(holder.itemView.getContext());
                if (isPrimary) {
                    Typeface tf = ResourcesCompat.getFont(holder.itemView.getContext(), R.font.asap_semi_bold);
                    holder.text.setTypeface(tf);
                } else {
                    Typeface tf = ResourcesCompat.getFont(holder.itemView.getContext(), R.font.asap_medium);
                    holder.text.setTypeface(tf);
                }

                // label action on click
                holder.itemView.setOnClickListener((View view) -> {
                    if (listener != null) {
                        listener.onItemClick(items.get(position).count);
                    }
                });
            }
        });
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_explore_page_lable, parent, false));
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        listener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }


    class LabelViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;
        public TextView text;

        public LabelViewHolder(View view) {
            super(view);
            image = (RoundedImageView) view.findViewById(R.id.item_label_img);
            text = (TextView) view.findViewById(R.id.item_label_text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
