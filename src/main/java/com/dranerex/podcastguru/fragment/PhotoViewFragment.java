/*
 * Shows one zoomable image in a PhotoView, loaded by Glide from the URL stored under "image_url"
 * in the arguments that newInstance sets.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import io.getstream.photoview.PhotoView;

import com.bumptech.glide.Glide;

public class PhotoViewFragment extends Fragment {

    public static PhotoViewFragment newInstance(String imageUrl) {
        PhotoViewFragment result = new PhotoViewFragment();
        Bundle b = new Bundle();
        b.putString("image_url", imageUrl);
        result.setArguments(b);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the view stays empty and no load starts.
        if (arguments == null) {
            return;
        }

        String imageUrl = arguments.getString("image_url");

        PhotoView photoView = (PhotoView) requireView().findViewById(R.id.photo_view);
        // Glide.with(this) ties the request to this fragment's lifecycle, so it is paused and
        // cleared along with the fragment.
        Glide.with(this).load(imageUrl).into(photoView);
    }
}
