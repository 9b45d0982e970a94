/*
 * Decodes the PNG bytes passed in the "image" extra and shows them in ivFullImage.
 */
package com.galvonia.chrtismasgifanim.Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.galvonia.chrtismasgifanim.R;

/**
 * Shows a notification's picture, handed over as PNG bytes in the "image" extra.
 */
public class FullViewIMage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_view_image);
        byte[] png = getIntent().getByteArrayExtra("image");
        // Without the extra the view keeps what the layout gives it; bytes that don't decode give
        // a null bitmap, which leaves the view empty.
        if (png != null) {
            ((ImageView) findViewById(R.id.ivFullImage)).setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        }
    }
}
