/*
 * Builds a short toast from a custom layout with an optional title, message and image, and shows
 * it as soon as it is constructed.
 */
package com.fenberen.musicplayerstyleoss.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.musicplayerstyleoss.R;

public class CustomToast extends Toast{

    String title,message;
    TextView titleTV,bodyTV;
    Bitmap bmp = null;
    ImageView imageView;
    Context context;
    public CustomToast(Context context, String title, String message) {
        super(context);
        this.title=title;
        this.message=message;
        this.context = context;
        // Constructing the object shows it; each further showToast call inflates a new view and
        // shows it again.
        showToast();
    }

    public void showToast() {

      View toastRoot = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
      titleTV = (TextView) toastRoot.findViewById(R.id.tv_toast_title);
      bodyTV = (TextView) toastRoot.findViewById(R.id.tv_toast_message);
      imageView = (ImageView) toastRoot.findViewById(R.id.iv_toast);
        // bmp is still null during the constructor's call, so the image is hidden in that case.
        if (bmp == null)
        {
            imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setImageBitmap(bmp);
        }

        // Only null hides a text view; an empty string still leaves it visible.
        if(message ==null){
            bodyTV.setVisibility(View.GONE);
        }
        else{
            bodyTV.setText(message);
        }

        if(title==null){
            titleTV.setVisibility(View.GONE);
        }
        else{
            titleTV.setText(title);
        }

        setView(toastRoot);
        setDuration(Toast.LENGTH_SHORT);
        show();
    }

}
