/*
 * Shows CubeManager's list in a two-column grid and keeps it current: refreshCubes starts one info
 * request per real cube and rebinds at once, and each answer rebinds again through onCubeInfo. A
 * click records the cube in clickedCube before opening it, and saveCubeImage later writes that
 * cube's photo, so a click must come before a save.
 */
package com.cyroza.cubemeteo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeInfoFetcher;
import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.utils.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Home tab: every cube of CubeManager in a grid, with the "+" placeholder last. Each cube is
 * asked from the service on resume and on refreshCubesDelayed.
 */
public class HomeFragment extends Fragment implements CubeClickListener, CubeInfoFetcher.CubeInfoListener
{
    private CubeListAdapter adapter;
    Cube clickedCube = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_cube_activity, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // The empty-id placeholder is the "+" cell; addCube keeps a single one, last.
        CubeManager.getInstance().addCube(new Cube("", ""));
        adapter = new CubeListAdapter(getActivity(), CubeManager.getInstance().getCubes());
        adapter.attach(this, recyclerView);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            // Records this tab as 200, the home tab MainActivity reopens.
            AppSettings.getInstance().setInt("LAST_TAB", 200);
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCubes();
    }

    public void refreshCubes() {
        for (Cube cube : CubeManager.getInstance().getCubes()) {
            // Skips the "+" placeholder, whose id is empty, so no request goes out for it.
            if (!cube.isDeviceIdEmpty()) {
                cube.beginRequest();
                // Each cube gets its own fetcher, prepared with its id and visibility before
                // execute starts it.
                CubeInfoFetcher cubeInfoFetcher = new CubeInfoFetcher(this);
                cubeInfoFetcher.prepareRequest(cube.getDeviceId(), cube.isVisible());
                cubeInfoFetcher.execute("");
            }
        }
        // Rebinds before any answer arrives, so the grid shows at once the state that beginRequest
        // left.
        rebindGrid();
    }

    public void refreshCubesDelayed(int ms) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread, where refreshCubes then runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCubes();
            }
        }, ms);
    }

    @Override
    public void onCubeInfo(Cube cube) {
        try {
            // Also sets the favourite flag that the grid shows as a star.
            CubeManager.getInstance().updateFavoriteCube(cube);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.error_retrieve_cube), Toast.LENGTH_LONG).show();
        }
        // The grid is rebound even when the update failed.
        rebindGrid();
    }

    public void rebindGrid() {
        adapter.refresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes CubeManager's list, the same list the adapter was given.
        clickedCube = CubeManager.getInstance().getCube(position);
        HomeFragment2.openCube(this, position);
    }

    /**
     * Stores the bitmap as the photo of the cube last clicked, where CubeListAdapter reads it.
     */
    public void saveCubeImage(Bitmap bitmap) {
        // The file is named after the device id in the app's files directory, such as LOCK01.png,
        // so a later save for the same cube replaces it.
        File file = new File(getContext().getFilesDir(), clickedCube.getDeviceId() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect; try-with-resources closes the
            // stream even when the write fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(getActivity(), getString(R.string.save_image_error), Toast.LENGTH_LONG).show();
        }
        // Drops the cached icon so the next bind reads the new file.
        clickedCube.setIcon(null);
        rebindGrid();
    }

    public interface OnFragmentInteractionListener {
    }
}
