/*
 * Shows playlist channels as a numbered list, each row with a logo, a name, a play icon on the
 * selected row and a star on favourites. setChannels swaps in a new list and rebuilds the
 * favourite flags by matching stored favourite names against channel names; the filter also calls
 * it. bindItem reads those flags by position. A tap records the selection, redraws, and hands the
 * channel's streamUrl and name to the PlayListener. A long press opens a menu that stores the
 * channel as a favourite or sends its stream to an external player app through play; favorites,
 * faviPos and markers are rebuilt the same way in both setChannels and that menu action.
 */
package com.raldazo.app.alb32.M3U;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldazo.app.alb32.AppState;
import com.raldazo.app.alb32.NotesDatabase;
import com.raldazo.app.alb32.R;
import com.raldazo.app.alb32.SavedNote;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context context;
    /**
     * Adapter position of the row that shows the play icon; -1 means no row is selected, so no
     * icon shows until the first tap.
     */
    int selected = -1;
    int offset = 0;
    /**
     * Position of the channel last handed to the PlayListener.
     */
    int playingPosition = 0;
    /**
     * favorites holds the stored favourite rows. faviPos holds the channel indexes whose names
     * match one of them, in ascending order. markers holds the per-row "yes"/"no" flags that
     * bindItem reads.
     */
    ArrayList<SavedNote> favorites = new ArrayList();
    ArrayList<Integer> faviPos = new ArrayList();
    ArrayList<String> markers = new ArrayList<>();
    Activity activity;
    ChannelListener listener;
    PlayListener playListener;
    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;
    NotesDatabase favoritesStore;
    private List<Channel> channels;
    private final LayoutInflater inflater;

    public ChannelAdapter(Context context, Activity activity) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.channels = new ArrayList();
        this.activity = activity;
        // The favourites store is opened once per adapter and used by setChannels and by the
        // favourite menu action.
        favoritesStore = new NotesDatabase(context);
    }

    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=com.mxtech.videoplayer.ad");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return this.channels.size();
    }

    /**
     * Ids are just positions, so an id follows the row slot rather than the channel in it.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row uses the same item_playlist layout, which matches getItemViewType always returning
     * 0.
     */
    public ChannelAdapter.ChannelViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_playlist, parent, false);
        return new ChannelAdapter.ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ChannelAdapter.ChannelViewHolder) holder, position);
    }

    int displayNumber = 0;

    /**
     * Fills one row. bind sets the name and logo, and the number is position plus one, so position
     * 0 shows "1". The star comes from markers, and the play icon and selected state come from
     * comparing selected with position. A new click listener is attached on each bind and closes
     * over this position.
     */
    public void bindItem(final ChannelViewHolder holder, final int position) {
        final Channel channel = this.channels.get(position);
        if (channel != null) {
            holder.bind(channel);
            displayNumber = position + 1;
            holder.numberView.setText(displayNumber + "");
            Log.e("postion", position + "");

            // markers stays empty until setChannels has run; until then the star visibility is
            // left as the layout or an earlier binding set it.
            if (markers != null && markers.size() > 0) {
                if (markers.get(position).equals("yes")) {
                    holder.favIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.favIcon.setVisibility(View.GONE);
                }
            }
            // Reset first because holders are recycled; without it, a row reused from the selected
            // one would keep its play icon.
            holder.playIcon.setVisibility(View.INVISIBLE);
            if (selected == position) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // getAdapterPosition gives the row's current slot, which can differ from
                        // the bound position after the list changes. A holder with no slot returns
                        // -1; channels.get(-1) then throws and the catch absorbs it.
                        int pos = holder.getAdapterPosition();
                        selected = pos;
                        holder.playIcon.setVisibility(View.INVISIBLE);
                        // The icon change and full redraw happen only when the current slot still
                        // equals the bound one. notifyDataSetChanged then rebinds every row, so
                        // the previously selected row loses its icon.
                        if (selected == position) {
                            holder.playIcon.setVisibility(View.VISIBLE);
                            holder.itemView.setSelected(true);
                            notifyDataSetChanged();
                        }
                        // Playback starts only for channels with a streamUrl value and only when a
                        // PlayListener is set. The streamUrl value is what is sent as the stream. Any
                        // exception in the click is swallowed.
                        final Channel channel = channels.get(pos);
                        if (channel.getStreamUrl() != null) {
                            if (playListener != null) {
                                playingPosition = pos;
                                playListener.onPlay(channel.getStreamUrl(), channel.getName(), 1);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public void setPlayListener(PlayListener l) {
        playListener = l;
    }

    public void setChannelListener(ChannelListener l) {
        this.listener = l;
    }

    /**
     * Hands url to an external player as an HLS stream and passes the app's user agent as a
     * "User-Agent" header pair in the "headers" extra. The .pro package is tried first, then the
     * .ad package; getPackageInfo throwing NameNotFoundException is what moves on to the next
     * step. If neither package is installed, a themed dialog offers to open the store listing
     * (positive button) or simply closes (negative button).
     */
    public void play(String url) {
        String[] headers = {"User-Agent", AppState.userAgent};

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo("com.mxtech.videoplayer.pro",
                    PackageManager.GET_META_DATA);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "application/x-mpegURL");
            intent.setPackage(info.packageName);
            intent.putExtra("headers", headers);
            context.startActivity(intent);

        } catch (PackageManager.NameNotFoundException e) {
            try {
                PackageInfo info = pm.getPackageInfo("com.mxtech.videoplayer.ad",
                        PackageManager.GET_META_DATA);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "application/x-mpegURL");
                intent.setPackage(info.packageName);
                intent.putExtra("headers", headers);
                context.startActivity(intent);

            } catch (PackageManager.NameNotFoundException ex) {
                android.support.v7.view.ContextThemeWrapper ctw = new android.support.v7.view.ContextThemeWrapper(activity, R.style.myDialog);
                android.support.v7.app.AlertDialog alertDialog;
                alertDialog = new android.support.v7.app.AlertDialog.Builder(ctw).create();
                alertDialog.setTitle("MX Player nuk u gjet");
                alertDialog.setMessage("Deshironi ta shkarkoni ?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Po", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        openMarket();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Jo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        d.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Replaces the list by reference and rebuilds the favourite flags. Each stored favourite is
     * compared by exact name with every channel, so a name shared by two channels marks both, and
     * the work is favourites times channels comparisons. It ends with notifyDataSetChanged so
     * every visible row is rebound.
     */
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        favorites = favoritesStore.getFavourites();
        faviPos.clear();
        markers.clear();
        for (int q = 0; q < favorites.size(); q++) {
            for (int i = 0; i < this.channels.size(); i++) {
                if (favorites.get(q).getName().equals(this.channels.get(i).getName())) {
                    faviPos.add(i);
                }
            }
        }
        // The insertion step below needs ascending order: each insert then lands at or after the
        // previous one, so it never shifts an earlier target.
        Collections.sort(faviPos);
        for (int j = 0; j < faviPos.size(); j++) {
            Log.e("data", faviPos.get(j) + "" + j);
        }

        // one marker per channel: "yes" at favourite positions, "no" elsewhere
        for (int o = 0; o < this.channels.size(); o++) {
            markers.add("no");
        }
        // add(index, "yes") inserts rather than replaces, so markers ends up longer than the
        // channel list. Example: three channels with favourites at 0 and 2 give [no,no,no], then
        // [yes,no,no,no], then [yes,no,yes,no,no]. bindItem reads only indexes 0 to 2 and sees
        // yes, no, yes.
        for (int p = 0; p < faviPos.size(); p++) {
            markers.add(faviPos.get(p), "yes");
        }
        this.notifyDataSetChanged();
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public ChannelAdapter.ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    /**
     * A result list is created on each getFilter call and captured by the returned Filter.
     * publishResults hands that same list, which is also results.values, to setChannels, so the
     * favourite flags are recomputed for the filtered rows.
     */
    public Filter getFilter() {
        final List<Channel> filteredList = new ArrayList();

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Each search runs over the full playlist, not the current list. This runs off the
                // main thread, so the adapter's own list changes only in publishResults.
                List<Channel> channels = AppState.playlist.getChannels();
                String charString = constraint.toString();

                // An empty query keeps every playlist channel.
                if (charString.isEmpty()) {
                    filteredList.addAll(channels);
                } else {

                    // Matching is a case-insensitive substring search on the name; for example,
                    // "news" matches "World NEWS".
                    for (Channel channel : channels) {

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

    public interface ChannelListener {
    }

    /**
     * Receives the tapped channel's streamUrl and name; this adapter always passes 1 as what.
     */
    public interface PlayListener {
        void onPlay(String url, String name, int what);
    }

    /**
     * Holds the row views and owns the long-press menu. As an inner class, it reads the adapter's
     * channels, favourites store and flag lists directly.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView nameView;
        TextView numberView;
        ImageView playIcon;
        ImageView favIcon;

        ChannelViewHolder(View itemView) {
            super(itemView);

            // Returning true consumes the long press, so the row's tap listener does not also
            // fire.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    android.support.v7.view.ContextThemeWrapper wrapper = new android.support.v7.view.ContextThemeWrapper(context, R.style.PopupMenu);
                    // The menu is anchored at the end of the name view and shown before its item
                    // listener is set; the listener matters only once an item is chosen.
                    PopupMenu menu = new PopupMenu(wrapper, nameView, Gravity.END);
                    menu.inflate(R.menu.popup_menu);
                    menu.show();
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.fvt:
                                    // -1 means the holder is no longer tied to a row, so the
                                    // action is skipped.
                                    if (getAdapterPosition() >= 0) {
                                        Channel channel = channels.get(getAdapterPosition());
                                        // A favourite is looked up by channel name. The cursor is
                                        // closed right after its row count is read, before any
                                        // insert.
                                        Cursor stored = favoritesStore.queryFavourite(channel.getName());
                                        int storedCount = stored.getCount();
                                        stored.close();
                                        if (storedCount == 0) {
                                            // Stores the name and streamUrl. On success the star
                                            // shows at once, then the flags are rebuilt exactly as
                                            // in setChannels and every row is rebound.
                                            Boolean added = favoritesStore.addFavourite(channel.getName(), channel.getStreamUrl());
                                            if (added) {
                                                Toast.makeText(context, "Add to favorite list", Toast.LENGTH_SHORT).show();
                                                favIcon.setVisibility(View.VISIBLE);
                                                favorites.clear();
                                                favorites = favoritesStore.getFavourites();
                                                faviPos.clear();
                                                markers.clear();
                                                for (int q = 0; q < favorites.size(); q++) {
                                                    for (int i = 0; i < channels.size(); i++) {
                                                        if (favorites.get(q).getName().equals(channels.get(i).getName())) {
                                                            faviPos.add(i);
                                                        }
                                                    }
                                                }
                                                Collections.sort(faviPos);
                                                for (int j = 0; j < faviPos.size(); j++) {
                                                    Log.e("data", faviPos.get(j) + "" + j);
                                                }

                                                for (int o = 0; o < channels.size(); o++) {
                                                    markers.add("no");
                                                }
                                                for (int p = 0; p < faviPos.size(); p++) {
                                                    markers.add(faviPos.get(p), "yes");
                                                }
                                                ChannelAdapter.this.notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(context, "Something went wrong try again", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, "Already added in favorite list", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                    break;
                                // Sends the row's stream to play, which picks an installed
                                // external player or offers the store dialog.
                                case R.id.mx:

                                    // The streamUrl field is what goes to the external player as the
                                    // URL.
                                    Channel channel = channels.get(getAdapterPosition());
                                    play(channel.getStreamUrl());
                                    break;
                                default:
                                    break;
                            }
                            // Returning false reports the item as not handled here; the chosen
                            // action has already run.
                            return false;
                        }
                    });
                    return true;
                }
            });

            // The views are looked up after the long-press listener is set. The listener reads
            // nameView only when a long press happens, and by then it is assigned.
            nameView = itemView.findViewById(R.id.item_name);
            numberView = itemView.findViewById(R.id.cusId);
            playIcon = itemView.findViewById(R.id.play);
            favIcon = itemView.findViewById(R.id.star);
            logo = itemView.findViewById(R.id.cimg);
        }

        /**
         * Errors are swallowed so binding never throws. Examples are a null logoUrl, or an empty
         * name, where charAt(0) fails.
         */
        void bind(Channel channel) {
            try {
                nameView.setText(channel.getName());
                // A random material colour is drawn on every bind, so a letter tile may change
                // colour when its row is rebound.
                int color = colorGenerator.getRandomColor();
                // For an empty logoUrl, the first character of the name feeds a tile of size 20.
                if (channel.getLogoUrl().isEmpty()) {
                    logo.setImageDrawable(com.amulyakhare.textdrawable.TextDrawable.builder().buildRoundRect(String.valueOf(channel.getName().charAt(0)), color, 20));
                } else {
                    // Picasso loads the logo asynchronously into the view.
                    Picasso.get().load(channel.getLogoUrl()).into(logo);
                }
            } catch (Exception x) {

            }

        }
    }
}
