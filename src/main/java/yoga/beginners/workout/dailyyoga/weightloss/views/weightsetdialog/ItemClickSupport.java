/*
 * Lets a RecyclerView report taps on its rows by row position. One click listener is shared by all
 * rows: it is put on each row view as the row attaches and taken off as it detaches. On a tap, it
 * looks up the row's holder and hands the adapter position to the listener. Only rows that attach
 * after addTo get the listener.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views.weightsetdialog;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Tells a listener which item of a RecyclerView was tapped. */
public class ItemClickSupport {

    /** Hears a tap on an item. */
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    /**
     * A single instance serves every row, since the tapped view is enough to find the row's holder
     * and position.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, a tap is ignored, so setOnItemClickListener(null) turns
            // reporting off.
            if (onItemClickListener == null) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            // While the adapter has changed and the list has not laid out again, the position can
            // be NO_POSITION; such a tap is dropped rather than reported for a stale row.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Detached views are recycled, so the listener is cleared here and set again when
                // the view is attached for another row.
                view.setOnClickListener(null);
            }
        });
    }

    /** Listens to the items of {@code recyclerView}. */
    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        // Returns this so that addTo(list).setOnItemClickListener(...) reads as one call.
        onItemClickListener = listener;
        return this;
    }
}
