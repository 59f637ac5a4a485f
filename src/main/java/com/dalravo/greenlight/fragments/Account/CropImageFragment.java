/*
 * Shows the image at a given Uri in a cropping view. When the user taps Crop, the cropped result
 * is written as a JPEG into the app's cache directory. A crop wider than 512 pixels is first
 * scaled to exactly 512 by 512. After a successful write the fragment pops itself from
 * HomeActivity and posts the File on the default EventBus for any subscriber to pick up. If the
 * write fails, it returns without popping or posting.
 */
package com.dalravo.greenlight.fragments.Account;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class CropImageFragment extends BaseFragment {

    CropImageView cropImageView;
    private NavigationTopBar navigationTopBar;
    /**
     * Held in a field for direct use and also in the arguments, so it can be recovered when the
     * fragment is recreated and the field starts null.
     */
    private Uri uri;

    /**
     * The uri is stored in a field and in the arguments Bundle.
     */
    public static CropImageFragment newInstance(Uri uri){
        CropImageFragment cropImageFragment = new CropImageFragment();
        cropImageFragment.uri = uri;
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        cropImageFragment.setArguments(args);
        return cropImageFragment;

    }

    @Override
    public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
        navigationTopBar.reset();

        navigationTopBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(R.anim.slide_from_right_out);
            }
        });

        navigationTopBar.getTitle().setText("Crop Image");
        navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);

        navigationTopBar.addRightButton("Crop", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFilePath();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        // After recreation the field is null, so the Uri is read back from the arguments bundle.
        if (uri == null && getArguments() != null) {
            uri = getArguments().getParcelable("uri");
        }
        cropImageView.setImageUriAsync(uri);
    }

    private void getFilePath(){
        Bitmap bitmap = cropImageView.getCroppedImage();
        // With no cropped bitmap the Crop tap does nothing: no file, no pop, no event.
        if (bitmap == null) {
            return;
        }
        // Only width is tested, so 800x300 becomes 512x512 while 500x900 is kept as is.
        if(bitmap.getWidth() > 512){
            bitmap = Bitmap.createScaledBitmap(bitmap, 512, 512, false);
        }
        // The millisecond timestamp in the name gives each save its own file in the cache
        // directory.
        File file = new File(getContext().getCacheDir(), "greenlight"+ Calendar.getInstance().getTimeInMillis() + ".jpeg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        } catch (IOException e1) {
            e1.printStackTrace();
            bitmap.recycle();
            return;
        }
        // The bitmap is recycled once written; subscribers receive the file on disk, not the
        // bitmap.
        bitmap.recycle();
        ((HomeActivity) getActivity()).popFragment();
        // The event is posted after the fragment is popped.
        EventBus.getDefault().post(file);
    }
}
