/*
 * Shows saved notes in a RecyclerView list, numbering each row, highlighting the selected one and
 * passing taps to an OnPlayListener so the host can play the note's URL. Taps and long presses
 * both read the shared items list and selectedPosition, so those fields have to match what the
 * RecyclerView currently displays. A long press offers either sending the URL to an external video
 * player through playUrl or deleting the note from NotesDatabase, after which the list is reloaded
 * from the database. getFilter rebuilds the list from the database by title match and pushes it
 * back through setItems.
 */
package com.raldazo.app.alb32.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;

public class PlayerListAdapter extends RecyclerView.Adapter  implements Filterable  {

    private final Context context;
    private final LayoutInflater inflater;
    private com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL;

    Activity activity;

    ArrayList<SavedNote> items;

    /**
     * Holds the 1-based number of the row bound most recently; every bind overwrites it.
     */
    int displayNumber = 0;

    OnPlayListener playListener;

    /**
     * Adapter index of the highlighted row, starting at the first row; a tap sets it, and both
     * binding and removal read it.
     */
    int selectedPosition = 0;
    OnSelectionListener sameItemListener;

    NotesDatabase store;

    public interface OnPlayListener {
        void onPlay(String url,String title,int what);
    }

    public interface OnSelectionListener {
        void onSelectedAgain();
    }

    /**
     * Index last passed to playListener; -1 means nothing has been played yet, so the first tap on
     * a row at index 0 or above goes to playListener rather than to sameItemListener.
     */
    int lastPlayedPosition = -1;

    /**
     * Keeps the caller's list as given and opens its own NotesDatabase, which removal and
     * filtering read from.
     */
    public PlayerListAdapter(Context context, Activity activity, ArrayList<SavedNote> items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.activity = activity;
        store =  new NotesDatabase(context);
    }

    /**
     * Opens the store page for the package named here; if no app can handle the market URI, a long
     * toast is shown and no exception escapes.
     */
    private void openMarket(){
        final String appPackageName = "com.mxtech.videoplayer.ad";
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent gMarket = new Intent(Intent.ACTION_VIEW,uri);
        try {
            context.startActivity(gMarket);
        }catch (ActivityNotFoundException e){
            Toast.makeText(context," unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView does not reuse a
     * holder created for one index at a different index.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public RecyclerView.ViewHolder  onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        return createHolder(parent, viewType);
    }

    public ChannelHolder createHolder(ViewGroup parent,int viewType){

        View v = inflater.inflate(R.layout.item_playlist2, parent, false);
        return new ChannelHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder  holder,
                                 final int position) {
        bindItem((ChannelHolder) holder, position);
    }



    /**
     * Holds one row's views; its long-press menu acts on the note at getAdapterPosition() when a
     * menu entry is chosen, not on the position seen at bind time.
     */
    public class ChannelHolder extends RecyclerView.ViewHolder {

        TextView nameView,idView;
        ImageView playIcon;


        ChannelHolder(View itemView) {
            super(itemView);

            // A long press opens a popup menu to play the item in MX Player or remove it
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Wrapping the context applies the PopupMenu style to the menu, which is
                    // anchored to the name view on its end side.
                    android.support.v7.view.ContextThemeWrapper wrapper = new android.support.v7.view.ContextThemeWrapper(context,R.style.PopupMenu);
                    final PopupMenu popup = new PopupMenu(wrapper, nameView, Gravity.END);
                    popup.inflate(R.menu.popup_menu2);
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {

                                case R.id.mx:

                                    // Only the URL is handed to playUrl; the title is not used for
                                    // this entry.
                                    SavedNote note = items.get(getAdapterPosition());
                                    playUrl(note.getUrl());

                                    break;

                                case R.id.remove:
                                    // Removal only proceeds when getAdapterPosition() is non-negative.
                                    if(getAdapterPosition()>=0){
                                        SavedNote entry = items.get(getAdapterPosition());
                                        // Deletion goes through the database by note title, and
                                        // the list is refreshed only when that call reports
                                        // success.
                                        if (Boolean.valueOf(store.remove(entry.getTitle()))) {

                                            Toast.makeText(context,"Removed",Toast.LENGTH_SHORT).show();
                                            // The whole list is reloaded from the database instead
                                            // of removing the entry in memory, so items becomes a
                                            // new list instance.
                                            items = store.getAll();

                                            // Replays the entry now at selectedPosition only when
                                            // that index is between 1 and size-1; for example,
                                            // with 5 notes and row 3 selected, removing one leaves
                                            // 4 notes and 3 < 4, so the note now at index 3 goes
                                            // to playListener with code 2, while a selection of 0
                                            // never triggers this.
                                            if(selectedPosition>0 && selectedPosition<items.size()){

                                                playListener.onPlay(items.get(selectedPosition).getUrl(),items.get(selectedPosition).getTitle(),2);

                                            }
                                            // The removal notice is followed by a full data
                                            // change, so every row rebinds and its number is
                                            // recomputed.
                                            PlayerListAdapter.this.notifyItemRemoved(getAdapterPosition());
                                            notifyDataSetChanged();

                                        }else{
                                            Toast.makeText(context,"Something went wrong",Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    break;

                            }

                            // Returning false reports the menu click as not consumed.
                            return false;
                        }
                    });
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // for it.
                    return true;
                }
            });

            nameView = itemView.findViewById(R.id.item_name);

            idView = itemView.findViewById(R.id.cusId);

            playIcon = itemView.findViewById(R.id.play);

        }





        /**
         * Only the title is set here; numbering, the play icon and selection are applied in
         * bindItem.
         */
        void bind(SavedNote item) {
            try {

                nameView.setText(item.getTitle());

                colorGenerator.getRandomColor();

            }catch (Exception e){}
        }
    }


    public void setPlayListener (OnPlayListener listener){

        this.playListener = listener;
    }


    public void setSameItemListener(OnSelectionListener listener){

        this.sameItemListener = listener;
    }


    /**
     * Tries the pro package first, then the ad package, each time sending an ACTION_VIEW intent
     * with the HLS MIME type and a headers extra. If neither package is installed, a dialog offers
     * to open the store page through openMarket.
     */
    public  void playUrl(String url) {
        // The array alternates header name and value: "User-Agent" followed by AppState.userAgent.
        String[] headers = new String[]{"User-Agent", AppState.userAgent};
        PackageManager  packageManager = context.getPackageManager();
        try{
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is what moves control to the next fallback.
            PackageInfo info = packageManager.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_META_DATA);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "application/x-mpegURL");
            intent.setPackage(info.packageName);
            intent.putExtra("headers", headers);
            context.startActivity(intent);

        }catch(android.content.pm.PackageManager.NameNotFoundException e){

            try{
                PackageInfo info1 = packageManager.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_META_DATA);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "application/x-mpegURL");
                intent.setPackage(info1.packageName);
                intent.putExtra("headers", headers);
                context.startActivity(intent);

            }catch(android.content.pm.PackageManager.NameNotFoundException e1){


                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(context).create();

                alertDialog.setTitle("MX Player nuk u gjet");
                alertDialog.setMessage("Deshironi ta shkarkoni ?");
                // The positive button opens the market, the negative one only dismisses.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Po", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        openMarket();

                    }});
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Jo", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();



                    }});
                alertDialog.show();




            }


        }



    }

    /**
     * Binds one row: the title, a 1-based number (position 0 shows "1"), and the play icon only on
     * the selected row. The click listener installed here captures this position, which is
     * compared with the holder's adapter position at tap time.
     */
    public void bindItem(final ChannelHolder holder, final int position){

        final SavedNote item = items.get(position);

        if(item!=null) {
            holder.bind(item);



            displayNumber = position+1;
            holder.idView.setText(displayNumber + "");

            Log.e("postion", position+"");

            // The icon is hidden before the selection check, so a rebound row that is no longer
            // selected loses its icon.
            holder.playIcon.setVisibility(View.INVISIBLE);

            if(selectedPosition==position){
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.itemView.setSelected(true);

            }else{
                holder.itemView.setSelected(false);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // selectedPosition is updated before the comparison; notifyDataSetChanged
                        // then rebinds every row, so the previously selected row clears its
                        // highlight and icon.
                        int selected = holder.getAdapterPosition();
                        selectedPosition = selected;
                        holder.playIcon.setVisibility(View.INVISIBLE);
                        if (selectedPosition == position) {
                            holder.playIcon.setVisibility(View.VISIBLE);
                            holder.itemView.setSelected(true);
                            notifyDataSetChanged();
                        }else{
                            holder.itemView.setSelected(false);
                        }

                        // A tap on the row last played calls sameItemListener instead of
                        // replaying; any other row plays only when its URL and playListener are
                        // both non-null, and only then does lastPlayedPosition advance.
                        if(lastPlayedPosition==selected){

                            //user already playing this list item
                            sameItemListener.onSelectedAgain();

                        }else{

                            // The note is read at the position captured when binding, not at the
                            // adapter position read on tap.
                            SavedNote item = items.get(position);
                            if(item.getUrl()!=null && playListener!=null){

                                lastPlayedPosition = selected;
                                playListener.onPlay(item.getUrl(),item.getTitle(),2);
                            }


                        }


                    }catch (Exception e){}

                }
            });

        }



    }

    /**
     * Replaces the list reference and redraws all rows; selectedPosition and lastPlayedPosition
     * keep their indexes, which then refer to entries of the new list.
     */
    public void setItems(ArrayList<SavedNote> items){
        this.items =  items;
        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        // This list is created once per getFilter call and shared by every filtering run of the
        // returned Filter.
        final ArrayList<SavedNote> filteredList = new ArrayList<SavedNote>();

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // An empty query copies every stored note; otherwise a note matches when its
                // lowercased title contains the lowercased query, so "news" matches "Evening
                // News".
                String charString = charSequence.toString();
                if (charString.isEmpty()) {
                    filteredList.addAll(store.getAll());
                } else {
                    for (SavedNote channel : store.getAll()) {

                        if (channel.getTitle().toLowerCase().contains(charString.toLowerCase()) || channel.getTitle().startsWith(charString)) {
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
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The result list replaces items through setItems, which also redraws the rows.
                setItems((ArrayList<SavedNote>) filterResults.values);


            }
        };
    }
}
