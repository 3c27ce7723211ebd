/*
 * Lets the user pick a photo, previews it and hands its file path to a delegate for sharing.
 * onCreateView binds the views, wires the buttons and starts in the select state. Both select
 * buttons only ask the delegate to choose a photo, and the chosen path comes back through
 * readyToSend, which switches to the preview state and stores the path that the send button
 * forwards. beforeChoosePhoto and readyToSend use views bound in onCreateView, so they must run
 * after it.
 */
package com.norromex.iphone6;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class SendPhotoFragment extends Fragment {
    View btnPanel;
    TextView hintText;
    /**
     * Stays null until readyToSend runs; while it is null the send button does nothing.
     */
    String mImagePath = null;
    ImageView previewImageView;
    View previewPanel;
    Button reSelectButton;
    Button selectButton;
    Button sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        this.previewPanel = view.findViewById(R.id.preview_panel);
        this.previewImageView = (ImageView) view.findViewById(R.id.preview);
        this.hintText = (TextView) view.findViewById(R.id.hint_text);
        this.btnPanel = view.findViewById(R.id.btn_panel);
        this.selectButton = (Button) view.findViewById(R.id.btn_select);
        this.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SendPhotoFragment.this.delegate != null) {
                    SendPhotoFragment.this.delegate.choosePhoto();
                }
            }
        });
        this.reSelectButton = (Button) view.findViewById(R.id.btn_reselect);
        this.reSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SendPhotoFragment.this.delegate != null) {
                    SendPhotoFragment.this.delegate.choosePhoto();
                }
            }
        });
        this.sendButton = (Button) view.findViewById(R.id.btn_send);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SendPhotoFragment.this.mImagePath != null && SendPhotoFragment.this.delegate != null) {
                    // The first argument is always null here; only the stored image path is
                    // passed.
                    SendPhotoFragment.this.delegate.onClickShare(null, SendPhotoFragment.this.mImagePath);
                }
            }
        });
        beforeChoosePhoto();
        return view;
    }

    /**
     * Assigned from outside; while it is null, every button click is ignored.
     */
    FragmentDelegate delegate = null;

    public void beforeChoosePhoto() {
        // Only the select button and the hint show.
        this.previewPanel.setVisibility(View.GONE);
        this.btnPanel.setVisibility(View.GONE);
        this.selectButton.setVisibility(View.VISIBLE);
        this.hintText.setVisibility(View.VISIBLE);
    }

    /**
     * The path is stored even if decoding fails, and then the previous preview image stays shown.
     */
    public void readyToSend(String imagePath) {
        this.previewPanel.setVisibility(View.VISIBLE);
        this.btnPanel.setVisibility(View.VISIBLE);
        this.selectButton.setVisibility(View.GONE);
        this.hintText.setVisibility(View.GONE);
        this.mImagePath = imagePath;
        Bitmap bmp = loadImage(imagePath);
        if (bmp != null) {
            this.previewImageView.setImageBitmap(bmp);
        }
    }

    // Decodes the image, raising the sample size on each failed attempt.
    public Bitmap loadImage(String imagePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options boundsOpts = new BitmapFactory.Options();
        boundsOpts.inJustDecodeBounds = true;
        boundsOpts.inScaled = false;
        // Reads only the dimensions, without allocating pixels; if the file can't be read, sz is
        // not above 2048 and the scale stays 1.
        BitmapFactory.decodeFile(imagePath, boundsOpts);
        int origWidth = boundsOpts.outWidth;
        int origHeight = boundsOpts.outHeight;
        int sz = Math.max(origWidth, origHeight);
        int initScaleDown = 1;
        // For a 4000x3000 image sz is 4000, so initScaleDown is 4000 / 1024 = 3 and the attempts
        // use sample sizes 3, 4, 5 and 6, which the decoder rounds to powers of two.
        if (sz > 2048) {
            initScaleDown = sz / 1024;
        }
        BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
        int tried = 0;
        // Up to four attempts; both a null result and a caught OutOfMemoryError move on to the
        // next, larger sample size.
        while (tried <= 3) {
            try {
                decodeOpts.inSampleSize = initScaleDown + tried;
                decodeOpts.inScaled = false;
                bitmap = BitmapFactory.decodeFile(imagePath, decodeOpts);
                if (bitmap != null) {
                    break;
                }
                tried++;
            } catch (OutOfMemoryError e) {
                tried++;
            }
        }
        // Null if every attempt failed.
        return bitmap;
    }
}
