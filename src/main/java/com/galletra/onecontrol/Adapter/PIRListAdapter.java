/*
 * Binds PIRModel entries to card rows that show the PIR name plus delete and clock icons. Each of
 * the four clickable views passes itself and the row's current adapter position to the one
 * OnItemClickListener, so the caller tells the actions apart by the view it receives. remove
 * deletes an entry from the caller's list and animates the row away.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.PIRModel;
import com.galletra.onecontrol.R;

import java.util.List;

public class PIRListAdapter extends RecyclerView.Adapter<PIRListAdapter.PIRListViewHolder> {

    Context context;
    Typeface tf, tf1,tf2;
    OnItemClickListener mListener;
    List<PIRModel> model;

    public PIRListAdapter(Context context, List<PIRModel> model, OnItemClickListener listener) {
        this.context = context;
        this.mListener = listener;
        this.model = model;
        tf = Typeface.createFromAsset(context.getAssets(), "settings_font.ttf");
        // tf1 is applied to the delete view and tf2 to the clock view on every bind.
        tf1 = Typeface.createFromAsset(context.getAssets(), "onecontrolfont.ttf");
        tf2 = Typeface.createFromAsset(context.getAssets(), "untitled_font_9.ttf");
    }

    @Override
    public PIRListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pir_list_adapter_row_view, parent, false);
        return new PIRListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PIRListViewHolder holder, final int position) {
        // Both animations are loaded on every bind. Even positions slide in from the left and odd
        // positions from the right, so neighboring cards alternate.
        Animation animationLeft = AnimationUtils.loadAnimation(context, R.anim.left_to_right);
        Animation animationRight = AnimationUtils.loadAnimation(context, R.anim.right_to_left);
        if (position % 2 == 0) {
            holder.cardView.startAnimation(animationLeft);
        } else {
            holder.cardView.startAnimation(animationRight);
        }

        holder.tvPIRName.setText(model.get(position).getPirName());

        holder.tvDeletePIR.setTypeface(tf1);
        holder.clockBtn.setTypeface(tf2);
        holder.llPIR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time rather than using the bound position, so
                // after remove shifts the rows, later rows still report their current index.
                mListener.onItemClick(holder.llPIR, holder.getAdapterPosition());
            }
        });

        holder.tvPIRName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(holder.tvPIRName, holder.getAdapterPosition());
            }
        });

        holder.tvDeletePIR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(holder.tvDeletePIR, holder.getAdapterPosition());
            }
        });

        holder.clockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(holder.clockBtn, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return model.size();
    }

    public class PIRListViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llPIR;
        CardView cardView;
        TextView tvPIRName, tvDeletePIR,clockBtn;

        public PIRListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            llPIR = (LinearLayout) itemView.findViewById(R.id.llPIR);
            tvPIRName = (TextView) itemView.findViewById(R.id.tvPIRName);
            tvDeletePIR = (TextView) itemView.findViewById(R.id.tvDeletePIR);
            clockBtn = (TextView) itemView.findViewById(R.id.clock_icon);
        }
    }

    /**
     * Edits the caller's list in place, and position must be within its range. notifyItemRemoved
     * has to follow the removal so the RecyclerView's item count matches the list again.
     */
    public void remove(int position) {
        model.remove(position);
        notifyItemRemoved(position);
    }
}
