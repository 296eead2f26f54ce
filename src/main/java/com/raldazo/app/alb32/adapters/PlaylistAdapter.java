/*
 * Displays a list of M3U Channel entries in a RecyclerView, each row showing the channel's tvg id
 * and name, with the selected row highlighted. A tap updates selectedPosition, redraws the list
 * and passes the channel's stream URL and position to the OnItemClickListener given at
 * construction. The list starts empty and is replaced through setItems.
 */
package com.raldazo.app.alb32.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldazo.app.alb32.M3U.Channel;
import com.raldazo.app.alb32.R;
import com.raldazo.app.alb32.playerExo;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final LayoutInflater inflater;
    OnItemClickListener listener;

    private List<Channel> items = new ArrayList<>();

    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;

    private playerExo player = new playerExo();

    /**
     * Adapter index of the highlighted row, starting at the first row.
     */
    int selectedPosition = 0;
    int previousPosition = 0;

    public interface OnItemClickListener {
        void onItemSelected(String url, int position);
    }


    public PlaylistAdapter(Context context,OnItemClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every row, so any holder can be rebound to any position.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder  onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ItemHolder createItemHolder(ViewGroup parent,int viewType){
        View v = inflater.inflate(R.layout.playeritems, parent, false);
        return new ItemHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder  holder,
                                 final int position) {
        bindItem((ItemHolder) holder, position);
    }
    /**
     * The highlight is set from selectedPosition on every bind, while the click listener reads the
     * channel at the holder's adapter position at tap time.
     */
    public void bindItem(final ItemHolder holder, final int position){

        Channel item = items.get(position);



        if(selectedPosition==position){
            holder.itemView.setSelected(true);
        }else{
            holder.itemView.setSelected(false);
        }


        if(item!=null) {
            holder.bind(item);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int preSelectedPosition = holder.getAdapterPosition();
                    selectedPosition = preSelectedPosition;
                    // The full redraw happens only when the tapped holder's current position
                    // equals the position it was bound with, rebinding all rows so the old
                    // highlight clears.
                    if (selectedPosition == position) {
                        holder.itemView.setSelected(true);
                        notifyDataSetChanged();
                    }

                    Channel item = items.get(preSelectedPosition);


                    // The callback receives the channel's streamUrl as its url argument, and fires only
                    // when that streamUrl is non-null.
                    if(item.getStreamUrl()!=null && items.get(preSelectedPosition).getStreamUrl()!=null){
                        listener.onItemSelected(item.getStreamUrl(),preSelectedPosition);
                    }

                }catch (Exception e){}

            }
        });



    }

    /**
     * Replaces the list and redraws all rows; selectedPosition keeps its index, which then refers
     * to the new list.
     */
    public void setItems(List<Channel> items){
        this.items =  items;
        notifyDataSetChanged();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView nameView,indexView;
        ImageView imageView;


        ItemHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.item_name);
            imageView = itemView.findViewById(R.id.cimg);
            indexView = itemView.findViewById(R.id.cusId);

        }


        void bind(Channel item) {
            try {

                // The index label is the tvg id followed by a colon, so a tvg id of "7" shows
                // "7:".
                indexView.setText(String.format("%s:", item.getTvgId()));
                nameView.setText(item.getName());


            }catch (Exception e){}
        }
    }

}
