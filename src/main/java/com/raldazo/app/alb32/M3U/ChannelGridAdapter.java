/*
 * Binds playlist channels into grid cells that show a name and a logo; a tap starts the player
 * activity. The list comes in through setChannels, which the filter also calls with its matches,
 * and the filter always searches the full playlist held in AppState. Unlike the list adapter, this
 * one keeps no favourite flags and no selection state.
 */
package com.raldazo.app.alb32.M3U;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.raldazo.app.alb32.AppState;
import com.raldazo.app.alb32.R;
import com.raldazo.app.alb32.playerExo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter. Tapping a cell opens playerExo with a stream address built from the channel's streamId
 * field.
 */
public class ChannelGridAdapter extends RecyclerView.Adapter<ChannelGridAdapter.GridViewHolder> implements Filterable {
    private List<Channel> channels;
    /**
     * Only the filter writes and reads this field.
     */
    private List<Channel> allChannels;
    private Context context;

    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator;

    public ChannelGridAdapter(Context context) {
        this.context = context;
        this.channels = new ArrayList<>();
        this.colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public GridViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_items, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    /**
     * The click listener goes on the ripple layout rather than on the item view, and it closes
     * over this cell's channel.
     */
    public void bindItem(GridViewHolder holder, int position) {
        final Channel channel = channels.get(position);
        holder.nameView.setText(channel.getName());

        holder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, playerExo.class);

                // The streamId field is only the last path part, placed before ".ts". For example, streamId
                // "101" ends the address in "/101.ts".
                intent.putExtra("Url", AppState.server + "/live/demo_user/PASSWORD_PLACEHOLDER/" + channel.getStreamId() + ".ts");
                // The new-task flag lets startActivity work when context is not an activity, such
                // as an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // A random colour is drawn on each bind, so a letter tile can change colour when its cell
        // is rebound.
        int color = colorGenerator.getRandomColor();

        // An empty logoUrl gets a letter tile of size 30. A null logoUrl or an empty name throws here,
        // and nothing catches it.
        if (channel.getLogoUrl().isEmpty()) {
            com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder().buildRoundRect(String.valueOf(channel.getName().charAt(0)), color, 30);
            holder.logoView.setImageDrawable(drawable);
        } else {
            Picasso.get().load(channel.getLogoUrl()).into(holder.logoView);
        }
    }

    /**
     * Stores the list by reference, without copying it, and redraws every cell.
     */
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    /**
     * Works like the list adapter's filter. Names are matched case-insensitively over the full
     * playlist, an empty query keeps every channel, and the captured result list is handed to
     * setChannels when results are published.
     */
    public Filter getFilter() {
        final List<Channel> filteredList = new ArrayList();

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // allChannels holds the full playlist, not the filter result.
                allChannels = AppState.playlist.getChannels();
                String charString = constraint.toString();

                if (charString.isEmpty()) {
                    filteredList.addAll(allChannels);
                } else {

                    for (Channel channel : allChannels) {

                        // search for user input in item's name
                        if (channel.getName().toLowerCase().contains(charString.toLowerCase()) || channel.getName().startsWith(charString)) {
                            filteredList.add(channel);
                        }
                    }

                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setChannels(filteredList);
            }
        };
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView logoView;
        MaterialRippleLayout ripple;

        /**
         * Taps are handled on the ripple layout found by R.id.viewitem, whose listener bindItem
         * sets.
         */
        GridViewHolder(View itemView) {
            super(itemView);
            ripple = itemView.findViewById(R.id.viewitem);
            nameView = itemView.findViewById(R.id.item_name);
            logoView = itemView.findViewById(R.id.cimg);
        }

    }
}
