package yoga.beginners.workout.dailyyoga.weightloss.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LevelItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected LevelItemVH(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {
    }
}
