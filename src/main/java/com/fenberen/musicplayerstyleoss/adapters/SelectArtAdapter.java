/*
 * Shows candidate album-art thumbnails from a list of image URLs inside a selection dialog and,
 * when one is tapped, downloads a larger version and stores it as the album's cover file. Each row
 * loads its thumbnail with Picasso. A tap resolves the download size and starts a DownloadAlbumArt
 * task for that row. The task swaps the small-size token in the URL for the chosen size and saves
 * the decoded image as a JPEG. On success it refreshes the tag editor and closes the dialog; the
 * context passed in must be the TagEditActivty that owns that dialog.
 */
package com.fenberen.musicplayerstyleoss.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.TagEditActivty;
import com.fenberen.musicplayerstyleoss.customDialogs.CustomDialogSelectAlbumArt;
import com.fenberen.musicplayerstyleoss.views.CustomToast;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SelectArtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Image URLs, one per row; a null entry skips loading, so that row keeps whatever image its
     * recycled view last held.
     */
    ArrayList<String> list = new ArrayList<>();
    Context context;
    CustomDialogSelectAlbumArt customDialogSelectAlbumArt;
    /**
     * smallSize is the size token found in the thumbnail URLs; a download replaces it with
     * downloadSize to request a bigger image of the same art.
     */
    String artist, albumID, smallSize;
    String downloadSize;
    TagEditActivty tagEditActivty;

    public SelectArtAdapter(Context context, ArrayList<String> list, CustomDialogSelectAlbumArt customDialogSelectAlbumArt, String artist, String albumID, String smallSize, String downloadSize) {

        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.customDialogSelectAlbumArt = customDialogSelectAlbumArt;
        this.artist = artist;
        this.albumID = albumID;
        // The cast throws ClassCastException unless the context is a TagEditActivty, which the
        // finished download needs to refresh the art view.
        this.tagEditActivty = (TagEditActivty) context;
        this.smallSize = smallSize;
        this.downloadSize = downloadSize;

    }

    /**
     * Takes effect on the next tap, because onClick reads the field only at that moment.
     */
    public void setDownloadSize(String downloadSize) {
        this.downloadSize = downloadSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_dialog_selectart, parent, false);
        return new ArtListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ArtListItemViewHolder holderItem = (ArtListItemViewHolder) holder;
        String url = list.get(position);

        if (url != null) {
            // The cast binds before the multiplication, so the density is truncated first: 2.625
            // becomes 2, giving a 240-pixel square. The small placeholder also shows when loading
            // fails.
            Picasso.with(context)
                    .load(url)
                    .resize((int) GlobalVariablesClass.screenDensity * 120, (int) GlobalVariablesClass.screenDensity * 120)
                    .noFade()
                    .centerCrop()
                    .error(R.drawable.album_art_small)
                    .placeholder(R.drawable.album_art_small)
                    .into(holderItem.art);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ArtListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView art;
        RelativeLayout rl;

        public ArtListItemViewHolder(View itemView) {
            super(itemView);

            art = (ImageView) itemView.findViewById(R.id.iv_art);
            rl = (RelativeLayout) itemView.findViewById(R.id.item_back);
            art.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {


            // The resolved size is written back into the field, so after the first tap the switch
            // is skipped and the stored size is reused. A density type not listed here keeps the
            // value "Auto".
            if (downloadSize.contentEquals("Auto")) {

                switch (GlobalVariablesClass.screenDensityType) {
                    case "DENSITY_LOW": {
                        downloadSize = "300x300";
                        break;
                    }
                    case "DENSITY_MEDIUM": {
                        downloadSize = "400x400";
                        break;
                    }
                    case "DENSITY_HIGH": {
                        downloadSize = "600x600";
                        break;
                    }
                    case "DENSITY_XHIGH": {
                        downloadSize = "800x800";
                        break;
                    }

                    case "DENSITY_XXHIGH": {
                        downloadSize = "1000x1000";
                        break;
                    }
                    case "DENSITY_XXXHIGH": {
                        downloadSize = "1200x1200";
                        break;
                    }
                    case "DENSITY_TV": {
                        downloadSize = "800x800";
                        break;
                    }
                }
            }
            // The row is read from the holder at tap time, so the task downloads the URL now bound
            // to that view.
            new DownloadAlbumArt(getAdapterPosition(), downloadSize).execute();

        }
    }

    /**
     * Downloads the full-size image in the background, then, once it is saved, updates the tag
     * editor and closes the dialog on the UI thread.
     */
    class DownloadAlbumArt extends AsyncTask<Void, Void, Void> {

        String size;
        int position;
        /**
         * Set only once the image has been decoded and written to the cover file.
         */
        boolean saved = false;

        public DownloadAlbumArt(int adapterPosition, String size) {
            position = adapterPosition;
            this.size = size;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                String sUrl = list.get(position);
                // String.replace changes every occurrence: with smallSize "100x100" and size
                // "600x600", each 100x100 in the URL becomes 600x600.
                sUrl = sUrl.replace(smallSize, size);
                Log.e("URL", "url ; " + sUrl);
                URL url = new URL(sUrl);

                Bitmap image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                // An error page or an image that does not decode gives null; the cover file is
                // then left as it is.
                if (image == null)
                    return null;
                // This artist_albumID.jpg name under coverArtPath is the file ViewAllAdapter
                // checks before falling back to MediaStore art, so a saved download replaces the
                // cover shown there.
                String mPath = GlobalVariablesClass.coverArtPath
                        + artist + "_" + albumID + ".jpg";
                File imageFile = new File(mPath);
                // Only the first-use setup creates the folder, so it may not exist yet.
                imageFile.getParentFile().mkdirs();
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                // JPEG quality on Bitmap.compress's 0 to 100 scale, where a lower value gives a
                // smaller file with less detail.
                int quality = 60;
                boolean written = image.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();
                // compress returns false when it cannot encode, so saved follows the write result.
                // Any IOException, including a malformed URL, skips this line and leaves saved
                // false.
                saved = written;


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // On a failure the dialog stays open, so another cover can be picked.
            if (!saved) {
                new CustomToast(context, "Album Art Not Updated", null);
                return;
            }
            new CustomToast(context, "Album Art Updated", null);
            // Runs on the UI thread after doInBackground, so the tag editor reloads the art from
            // the new file before the dialog closes.
            tagEditActivty.setAlbumArtView();
            customDialogSelectAlbumArt.dismiss();
        }
    }

}
