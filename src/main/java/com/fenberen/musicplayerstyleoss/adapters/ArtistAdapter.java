/*
 * Binds a list of artists to a RecyclerView, either as a grid of names over pictures or as a list
 * with album counts. The layout is chosen by the type given at construction. The adapter keeps the
 * caller's list itself, and removeItem, addItem and moveItem edit it in place while sending the
 * matching notify call. animateTo combines those three to turn the shown list into a new one, item
 * by item. Artist pictures load from files named after the artist under
 * GlobalVariablesClass.artistCoverPath.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;
import com.fenberen.musicplayerstyleoss.modelClasses.Artist;
import com.fenberen.musicplayerstyleoss.utilities.AppPrefs;
import com.fenberen.musicplayerstyleoss.utilities.DimensionUtilities;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    Context context;
    int type;
    AppPrefs appPrefs;
    private LayoutInflater inflater;
    ArrayList<Artist>artistList=new ArrayList<>();
    LibraryActivity libraryActivity;


    public ArtistAdapter(Context context, ArrayList<Artist>artistList, int type) {
        this.context=context;
        inflater=LayoutInflater.from(context);
        // Stores the caller's list rather than a copy, so removals, inserts and moves here change
        // that list too.
        this.artistList=artistList;
        appPrefs=new AppPrefs(context);
        this.type=type;
        // The cast throws ClassCastException unless the context is a LibraryActivity.
        libraryActivity=(LibraryActivity)context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder=null;

        // type 0 picks the grid layout and any other value picks the list layout. This choice
        // applies to every row, because viewType is not consulted.
        if(type==0){
            View view = inflater.inflate(R.layout.item_artist_text_grid, parent, false);
            viewHolder = new ArtistViewHolder(view);
        }


        else {
            View view = inflater.inflate(R.layout.item_artist_list, parent, false);
            viewHolder = new ArtistListViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ArtistViewHolder) {
            ArtistViewHolder holderItem = (ArtistViewHolder) holder;

            Artist artistListItem=artistList.get(position);

            String artistName=artistListItem.getArtistName();
            holderItem.artistName.setText(artistName);
            // Each artist carries its own text size, which is converted with
            // DimensionUtilities.pixelsToDp before being set.
            holderItem.artistName.setTextSize(DimensionUtilities.pixelsToDp(context,artistListItem.getTextSize()));
            // The image span follows the album count up to three and then drops: 1, 2 or 3 albums
            // give span 1, 2 or 3, while 4 or more give 2.
            int span=artistListItem.getTotalAlbums();
            if(span>3){
                span=2;
            }
            File file=new File(GlobalVariablesClass.artistCoverPath+artistName+".jpg");
            // The density is cast to int before multiplying. At density 2.75 with span 3, the
            // image is resized to 2*70*3 = 420 px square.
            Picasso.with(context).load(file).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).centerCrop().resize((int)GlobalVariablesClass.screenDensity*70*span, (int)GlobalVariablesClass.screenDensity*70*span).into(holderItem.artistImage);



        }
        if (holder instanceof ArtistListViewHolder) {
            ArtistListViewHolder holderItem = (ArtistListViewHolder) holder;

            Artist artistListItem=artistList.get(position);


            String artistName=artistListItem.getArtistName();
            holderItem.artistName.setText(artistName);
            // Appends " albums" to the count, e.g. "5 albums".
            holderItem.totalAlbums.setText(artistListItem.getTotalAlbums()+" albums");
            File file=new File(GlobalVariablesClass.artistCoverPath+artistName+".jpg");
            // List pictures are 40 times the truncated density, so 80 px at density 2.75. The
            // artist placeholder shows while loading and when the file cannot be loaded.
            Picasso.with(context).load(file).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).centerCrop().resize((int)GlobalVariablesClass.screenDensity*40, (int)GlobalVariablesClass.screenDensity*40).placeholder(R.drawable.icon_artist_placeholder).error(R.drawable.icon_artist_placeholder).into(holderItem.artistImage);


        }
    }

    @Override
    public int getItemCount() {
        return artistList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    class ArtistViewHolder extends RecyclerView.ViewHolder{
        TextView artistName;
        ImageView artistImage;
        public ArtistViewHolder(View itemView) {
            super(itemView);
            artistName=(TextView)itemView.findViewById(R.id.artist_name);
            artistImage=(ImageView)itemView.findViewById(R.id.iv_artist_image);

        }
    }

    class ArtistListViewHolder extends RecyclerView.ViewHolder{
        TextView totalAlbums,artistName;
        ImageView artistImage;
        public ArtistListViewHolder(View itemView) {
            super(itemView);
            totalAlbums=(TextView)itemView.findViewById(R.id.artist_totalAlbums);
            artistName=(TextView)itemView.findViewById(R.id.artist_name);
            artistImage=(ImageView)itemView.findViewById(R.id.iv_artist_image);

        }
    }

    public Artist removeItem(int position) {
        final Artist model = artistList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Artist model) {
        artistList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing first and then inserting at toPosition matches RecyclerView's move semantics:
     * moving 0 to 2 in [A,B,C] gives [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Artist model = artistList.remove(fromPosition);
        artistList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order is needed. Removals run first so that additions can insert at their index in the
     * new list, and moves then put the survivors in place. Example: [A,B,C] to [C,A,D] removes B
     * to give [A,C], adds D at 2 to give [A,C,D], then moves A from 0 to 1 to give [C,A,D].
     */
    public void animateTo(List<Artist> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Artist> newModels) {
        // Walks backwards so that removing an item does not shift the indexes still to be checked.
        for (int i = artistList.size() - 1; i >= 0; i--) {
            final Artist model = artistList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Artist> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Artist model = newModels.get(i);
            if (!artistList.contains(model)) {
                // Inserts each missing model at its index in the new list, relying on Artist
                // equality through contains.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Artist> newModels) {
        // Goes from the end of the new list, moving each model found at another index to its
        // target position.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Artist model = newModels.get(toPosition);
            final int fromPosition = artistList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


}
