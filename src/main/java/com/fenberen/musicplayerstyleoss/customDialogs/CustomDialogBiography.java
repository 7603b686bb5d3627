/*
 * Shows a bottom-anchored dialog with an artist's name, the image passed in, and a biography read
 * from a file named after the artist under GlobalVariablesClass.artistBiographyPath. If no such
 * file exists, the biography view keeps whatever text the layout gives it.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.modelClasses.LastFMArtistDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CustomDialogBiography extends Dialog{

    ImageView artistImageIV, artistImageIVBG;
    TextView artistNameTV, summaryTV;
    Context context;
    LastFMArtistDetails item;
    String artistName;
    Bitmap artistImage;

    public CustomDialogBiography(Context context, LastFMArtistDetails item, String artistName, Bitmap artistImage) {
        super(context);
        this.context = context;
        this.item = item;
        this.artistName = artistName;
        this.artistImage = artistImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_biography);
        initialize();
    }

    private void initialize(){
        artistImageIV = (ImageView) findViewById(R.id.dialog_iv_artist);
        artistNameTV = (TextView) findViewById(R.id.dialog_tv_artistName);
        summaryTV = (TextView) findViewById(R.id.dialog_tv_biography);

        artistNameTV.setText(artistName);
        // The file name is the artist name appended to artistBiographyPath as is, with no
        // separator added.
        File file = new File(GlobalVariablesClass.artistBiographyPath + artistName);
        if(file.exists()){
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                // readLine drops line breaks, so lines are joined with no separator; a read error
                // stops reading, and the text read so far is still shown.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();
            }
            catch (IOException e) {
            }
            String summary = text.toString();
            // strip the trailing link from the stored biography
            int start = summary.indexOf("<a");
            if (start >= 0) {
                // The suffix starts at the first "<a", so replace removes only that tail: "Text
                // here. <a href=...>more</a>" becomes "Text here. ".
                String subString = summary.substring(start);
                summary = summary.replace(subString, "");
            }
            summaryTV.setText(summary);
        }
        // The image is set whether or not a biography file was found.
        artistImageIV.setImageBitmap(artistImage);
    }
}
