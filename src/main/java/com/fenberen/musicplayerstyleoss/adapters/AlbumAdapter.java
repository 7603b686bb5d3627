/*
 * Shows an alphabetical album list in which entries whose isAlbum() is false become letter headers
 * and the other entries become album rows with cover art. Cover art is loaded with Picasso from a
 * cached jpg named from the artist and album id when that file exists, and from the MediaStore
 * album art URI otherwise. animateTo brings the list to a new list of albums, such as a filtered
 * list, through single removals, insertions and moves. Each of these steps sends its own
 * notification, so RecyclerView can animate the change.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.modelClasses.Album;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    private LayoutInflater inflater;
    Context context;
    int mutedColor,darkMutedColor;
    /**
     * The constructor replaces this empty list with the caller's list, so edits made by animateTo
     * also change the caller's list.
     */
    private ArrayList<Album> albumList = new ArrayList<>();


    public AlbumAdapter(Context context, ArrayList<Album> albumList){
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.albumList = albumList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Only the two types returned by getItemViewType reach here; any other value would leave
        // holder null.
        if (viewType == TYPE_HEADER) {

            View view = inflater.inflate(R.layout.indexing_header, parent, false);
            holder =  new AlbumHeaderView(view);

        }else if(viewType == TYPE_ITEM) {

            View view = inflater.inflate(R.layout.item_album, parent, false);
            holder = new AlbumViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof AlbumViewHolder) {
            AlbumViewHolder holderItem = (AlbumViewHolder)holder;
            Album album = albumList.get(position);
            holderItem.albumName.setText(album.getAlbum());
            holderItem.artistName.setText(album.getArtist());

            // The cache file name is coverArtPath followed by artist, underscore, album id and
            // ".jpg".
            File f = new File(GlobalVariablesClass.coverArtPath + album.getArtist() + "_" + album.getAlbumID() + ".jpg");
            if (f.exists()) {
                Picasso.with(context)
                        .load(f)
                        .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                        .resize((int)(100*GlobalVariablesClass.screenDensity), (int)(100*GlobalVariablesClass.screenDensity))
                        .centerCrop()
                        .placeholder(R.drawable.album_art_small)
                        .error(R.drawable.album_art_small)
                        .into(holderItem.albumArt);
            } else {
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");
                // Without a cached file, the album id is appended to the MediaStore album art URI;
                // the album_art_small drawable is shown while loading and on error.
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, album.getAlbumID());

                Picasso.with(context)
                        .load(albumArtUri)
                        .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                        .resize((int)(100*GlobalVariablesClass.screenDensity), (int)(100*GlobalVariablesClass.screenDensity))
                        .centerCrop()
                        .placeholder(R.drawable.album_art_small)
                        .error(R.drawable.album_art_small)
                        .into(holderItem.albumArt);

            }
        }
        else {
            AlbumHeaderView holderItem = (AlbumHeaderView)holder;
            // Header rows show the entry's getAlphabet() text as the section letter.
            Album album = albumList.get(position);
            holderItem.index.setText(album.getAlphabet());

        }

    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Entries that are not albums are the alphabet dividers.
        return (!albumList.get(position).isAlbum()) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position <= 1;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView artistName;
        TextView albumName;

        ImageView albumArt;

        RelativeLayout darkMutedBg;
        RelativeLayout lightMutedBg;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            artistName = (TextView)itemView.findViewById(R.id.al_artist_name);
            albumName = (TextView)itemView.findViewById(R.id.al_album_name);
            albumArt = (ImageView)itemView.findViewById(R.id.al_album_image);



        }
    }

    class AlbumHeaderView extends RecyclerView.ViewHolder {

        TextView index;

        public AlbumHeaderView(View itemView) {
            super(itemView);
            index = (TextView)itemView.findViewById(R.id.index_order);


        }
    }

    class getAlbumArtAsynchronously extends AsyncTask<Void,Void,Bitmap> {
        AlbumViewHolder innerHolder;
        long albumId;
        Context context;

        public getAlbumArtAsynchronously(AlbumViewHolder holder, long id, Context context) {
            this.innerHolder = holder;
            this.albumId = id;
            this.context = context;


        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap art=null;

            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);


            try {
                art = MediaStore.Images.Media.getBitmap(context.getContentResolver(), albumArtUri);
                art = Bitmap.createScaledBitmap(art, 300, 300, true);

            } catch (FileNotFoundException exception){

                art = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_art_large);
                art = Bitmap.createScaledBitmap(art, 300, 300, true);

            } catch (IOException ex) {

            }

            return art;
        }

        @Override
        protected void onPostExecute(Bitmap art) {
            super.onPostExecute(art);
            innerHolder.albumArt.setImageBitmap(art);

        }
    }



    // Remove the RecyclerView item at the given position
    public Album removeItem(int position) {
        // Removes the entry and notifies only that slot, so RecyclerView animates a single
        // removal.
        Album model = albumList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Album model) {
        albumList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing first and then inserting at toPosition matches the index meaning of
     * notifyItemMoved.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Album model = albumList.remove(fromPosition);
        albumList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters: removals first, then additions, then moves. For example, going from
     * [A,B,C] to [C,A] removes B to give [A,C], adds nothing, then moves A from 0 to 1 to give
     * [C,A]. Membership is tested with contains and indexOf, so it depends on Album.equals.
     */
    public void animateTo(List<Album> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Album> newModels) {
        // Walking backwards means each removal shifts only indices that have already been checked.
        for (int i = albumList.size() - 1; i >= 0; i--) {
            final Album model = albumList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Album> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Album model = newModels.get(i);
            if (!albumList.contains(model)) {
                // Each new model is inserted at its index in the new list; this index is valid
                // because earlier indices already hold new-list entries.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Album> newModels) {
        // After the removals and additions, the two lists hold the same entries, so only order
        // differences remain to be fixed here.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Album model = newModels.get(toPosition);
            final int fromPosition = albumList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }




}
