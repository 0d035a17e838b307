/*
 * Displays the image from the starting Intent with Glide and, when the share button is pressed,
 * sends it through a system chooser. The title text depends on the "from" extra, and file Uris are
 * converted before they leave the app.
 */
package com.ixmezo.mirrorcollage.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.ixmezo.mirrorcollage.R;

import java.io.File;

/**
 * Shows one saved image and shares it with other apps. Started with the image Uri as data and the
 * extra "from": "Gallery" for a listed image, "Image" for one an editor has just saved. Back
 * returns there.
 */
public class ShareActivity extends Activity {
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imageUri = getIntent().getData();
        // Any value other than "Gallery", a missing extra included, gets the saved-to-folder
        // title.
        boolean fromGallery = "Gallery".equals(getIntent().getStringExtra("from"));
        ((TextView) findViewById(R.id.share_title)).setText(fromGallery ? getString(R.string.share_title)
                : getString(R.string.share_saved, getString(R.string.storage_folderName)));
        Glide.with(this).load(imageUri).fitCenter().into((ImageView) findViewById(R.id.share_image));
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_share).setOnClickListener(v -> share());
    }

    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, readableUri(imageUri));
        // Lets the receiving app read the content Uri without a storage permission of its own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share_with)));
    }

    /** Another app may read a content Uri only: a file is handed on through the app's FileProvider. */
    private Uri readableUri(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // The authority must match the FileProvider declared in the manifest, and the file
            // must lie in one of its configured paths, or getUriForFile throws.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(uri.getPath()));
        }
        return uri;
    }
}
