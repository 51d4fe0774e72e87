/*
 * Shows a list of images one at a time in a built-in layout. It starts at the "position" extra,
 * each tap moves to the next image, and after the last it goes back to the first. Each image comes
 * from its local file when that exists and from its url otherwise. When "editable", a done button
 * returns the list as the result under "editImageList", which startForResult callers receive.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.common.util.ImageLoadUtils;

/**
 * Shows images one at a time from "position" on (a tap shows the next), each from its local file
 * where that is there, else from its url. When "editable", its done button hands the images back
 * as "editImageList".
 */
public class TopicImageViewerActivity extends AppCompatActivity {
    private ArrayList<TopicImage> images;
    private ImageView imageView;
    /**
     * The index currently shown, always in range after show runs; the tap handler reads it to pick
     * the next image.
     */
    private int position;

    public static void start(Context context, List<TopicImage> images, int position, boolean editable) {
        context.startActivity(intent(context, images, position, editable));
    }

    public static void startForResult(Fragment fragment, List<TopicImage> images, int position, boolean editable,
                                      int requestCode) {
        fragment.startActivityForResult(intent(fragment.getContext(), images, position, editable), requestCode);
    }

    private static Intent intent(Context context, List<TopicImage> images, int position, boolean editable) {
        // Copied into an ArrayList so the list can travel as a Serializable extra, whatever list
        // type the caller passed.
        return new Intent(context, TopicImageViewerActivity.class).putExtra("images", new ArrayList<>(images))
                .putExtra("position", position).putExtra("editable", editable);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back as the same ArrayList type that intent() put in, which makes the unchecked
        // cast hold.
        images = (ArrayList<TopicImage>) getIntent().getSerializableExtra("images");
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setOnClickListener(v -> show(position + 1));
        // Height 0 with weight 1 lets the image take all the space that the done button leaves.
        page.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (getIntent().getBooleanExtra("editable", false)) {
            Button done = new Button(this);
            done.setText(R.string.image_viewer_done);
            done.setOnClickListener(v -> {
                // Returns the list that was read from the Intent; nothing in this activity changes
                // it.
                setResult(RESULT_OK, new Intent().putExtra("editImageList", images));
                finish();
            });
            page.addView(done);
        }
        setContentView(page);
        show(getIntent().getIntExtra("position", 0));
    }

    private void show(int index) {
        // An empty list shows nothing and leaves the title unchanged, which also keeps the modulo
        // below from dividing by zero.
        if (images.isEmpty()) {
            return;
        }
        // Negative indexes become 0, and the index wraps past the end: with 3 images, index 3
        // gives 0 and index 4 gives 1.
        position = Math.max(0, index) % images.size();
        // One-based for display: the first of three images shows "1/3".
        setTitle((position + 1) + "/" + images.size());
        TopicImage image = images.get(position);
        String localPath = image.getLocalPath();
        // Decodes the local file at full size when it exists; otherwise loads the url with a
        // gallery placeholder.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(localPath));
        } else {
            ImageLoadUtils.displayImage(this, image.getImgUrl(), imageView, android.R.drawable.ic_menu_gallery);
        }
    }
}
