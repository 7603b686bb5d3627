/*
 * Shows a confirmation dialog for deleting a media item or a playlist, or for clearing the Now
 * Playing queue, with the wording chosen by the type string. The yes or no choice goes to an
 * optional OnDialogResult callback, and then the dialog closes.
 */
package com.fenberen.musicplayerstyleoss.customDialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.R;

public class CustomDialogDelete extends Dialog implements View.OnClickListener {

    private TextView title, warning, yes, no;
    private Context context;
    private String name, type;

    /**
     * name fills the warning text for media and playlist. type picks the wording in onCreate and
     * must be non-null, because a switch on a null String throws NullPointerException.
     */
    public CustomDialogDelete(Context context,String name,String type) {
        super(context);
        this.context = context;
        this.type = type;
        this.name = name;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_delete_dialog);
        yes = (TextView) findViewById(R.id.btn_yes);
        no = (TextView) findViewById(R.id.btn_no);
        warning = (TextView) findViewById(R.id.tv_playlistname);
        title = (TextView) findViewById(R.id.tv_title);

        // Any type other than the three handled here leaves the title and warning as the layout
        // defines them.
        switch (type) {
            case "media":
                title.setText("Delete Media !");
                warning.setText("Are you sure you want to delete \" " + this.name + " \" ?");
                break;
            case "playlist":
                title.setText("Delete Playlist !");
                warning.setText("Are you sure you want to delete \" " + this.name + " \" ?");
                break;
            case "queue":
                title.setText("Clear Queue !");
                warning.setText("Are you sure you want to clear Now Playing queue?");
                break;
        }
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button reports its choice only if a callback was set before the click. Both dismiss
        // either way, so without a callback the dialog simply closes.
        switch (v.getId()) {
            case R.id.btn_yes:
                if (onDialogResult != null) {
                    onDialogResult.dialogResult(true);
                }
                dismiss();
                break;
            case R.id.btn_no:
                if (onDialogResult != null) {
                    onDialogResult.dialogResult(false);
                }
                dismiss();
                break;
        }
    }

    public interface OnDialogResult {
        void dialogResult(boolean result);
    }

    /**
     * Set through setOnDialogResult; while it is null, clicks only dismiss.
     */
    OnDialogResult onDialogResult;

    public void setOnDialogResult(CustomDialogDelete.OnDialogResult onDialogResult) {
        this.onDialogResult = onDialogResult;
    }
}
