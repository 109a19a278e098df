/*
 * Binds a list of Cube objects to rows of the store_item_row layout inside a RecyclerView. Each
 * bind picks one of three looks from the cube's state: a loading row while a request is pending, a
 * data row for a synced cube with a device id, or a blank row with the status drawable. Thumbnails
 * come from Glide, then the bitmap held on the cube, then a <deviceId>.png file in app storage,
 * then the status icon. The text of a data row is filled by a delayed Runnable that first checks
 * the row's tag. attach must run before rows are clicked, since both click paths read the fields
 * it sets.
 */
package com.cyroza.cubemeteo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.cyroza.cubemeteo.cube.Cube;

import java.io.File;
import java.util.List;

class CubeListAdapter extends RecyclerView.Adapter<CubeListAdapter.CubeViewHolder>
{
    /**
     * The caller's list itself is stored, not a copy, so changes made outside show up after
     * refresh or another notify call.
     */
    private List<Cube> cubes;
    /**
     * context and activity both hold the same Activity passed to the constructor.
     */
    private Context context;

    /**
     * Set only through attach; the thumbnail click reads itemListener and the row click reads
     * recyclerView.
     */
    private CubeClickListener itemListener;
    private RecyclerView recyclerView;
    public Activity activity;
    private ColorMatrix tintMatrix, grayscaleMatrix;  // init in ctor

    public CubeListAdapter(Activity activity, List<Cube> cubes)
    {
        this.context = activity;
        // Assigned before the matrix setup, which reads resources through getActivity.
        this.activity = activity;

        this.cubes = cubes;
        // Each of the red, green and blue output rows sums the inputs with the same luminance
        // weights, so all three channels get the same gray. The alpha row ignores input alpha and
        // adds 255, making every pixel opaque. Example: pure red (255, 0, 0) gives 0.2126 * 255,
        // about 54, in each channel.
        grayscaleMatrix = new ColorMatrix(new float[]
                {
                        0.2126f,
                        0.7152f,
                        0.0722f,
                        0, 0,
                        0.2126f,
                        0.7152f,
                        0.0722f,
                        0, 0,
                        0.2126f,
                        0.7152f,
                        0.0722f,
                        0, 0,
                        0, 0, 0, 0, 255
                });

        // The tint color's channels are read as 0..255 ints here and scaled to 0..1 fractions
        // below.
        int easy_gray = getActivity().getResources().getColor(R.color.easy_gray);

        int r = Color.red(easy_gray);
        int g = Color.green(easy_gray);
        int b = Color.blue(easy_gray);

        float R = (float)r / 255;
        float G = (float)g / 255;
        float B = (float)b / 255;

        // Multiplies each gray channel by the matching tint fraction, so a gray pixel takes on the
        // tint's hue.
        ColorMatrix duotoneMatrix = new ColorMatrix(new float[]
                {
                        R, 0, 0, 0, 0,
                        0, G, 0, 0, 0,
                        0, 0, B, 0, 0,
                        0, 0, 0, 1, 0
                });
        // preConcat makes the grayscale step run first, so a pixel is grayed and then colored.
        duotoneMatrix.preConcat(grayscaleMatrix);

        // invAmt is one minus the tint's own luminance, and shift is 1 - invAmt / 2. Example: for
        // a tint of 128 in each channel the fractions are about 0.502, the luminance is about
        // 0.502, invAmt about 0.498 and shift about 0.751. Each offset is then about 0.751 * 128,
        // near 96, because the offsets use the 0..255 ints r, g, b rather than the fractions.
        float invAmt = 1 - (R * 0.2126f + G * 0.7152f + B * 0.0722f);
        float shift = 1 - .5f * invAmt;
        tintMatrix = new ColorMatrix(new float[]
                {
                        invAmt, 0, 0, 0, shift*r,
                        0, invAmt, 0, 0, shift*g,
                        0, 0, invAmt, 0, shift*b,
                        0, 0, 0, 1, 0
                });
        // After this preConcat the full chain applied to a pixel is grayscale, then duotone, then
        // this scale-and-offset step.
        tintMatrix.preConcat(duotoneMatrix);


    }

    @Override
    public int getItemCount() {
        return cubes.size();
    }

    @Override
    public void onBindViewHolder(final CubeViewHolder holder, final int position)
    {
        final Cube cube = cubes.get(position);
        // The tag records which cube this holder was last bound to; the delayed text update
        // compares against it.
        holder.itemView.setTag(cube);

        // A pending request shows the loading state even when the device id is empty. Otherwise
        // only synced cubes with a device id get data. All other cubes fall through to the blank row.
        if ((!cube.isDeviceIdEmpty() && cube.isSynced()) || cube.isRequestPending()) {
            if (cube.isRequestPending()) {
                Log.i("TAG_CUBE"  , ">>>>>>>>>>>>> updating...");

                // Text is hidden and the animated loading GIF from the app assets takes its place
                // until a later bind shows data.
                holder.textLayout.setVisibility(View.INVISIBLE);
                holder.waitIcon.setVisibility(View.VISIBLE);

                RequestBuilder<GifDrawable> imageViewTarget = Glide.with(context)
                        .asGif();
                imageViewTarget.load(Uri.parse("file:///android_asset/loading_cube.gif"));
                imageViewTarget.into(holder.waitIcon);
                // When not null, the value from getUsername is handed to Glide as the picture
                // source and takes priority over any stored bitmap.
                String userPicture = cube.getUsername();
                if (userPicture != null) {
                    Glide.with(context).load(userPicture).into(holder.thumbnailView);
                }
                else {
                    Bitmap icon = cube.getIcon();
                    if (icon != null)
                        holder.thumbnailView.setImageBitmap(icon);
                    else
                    {
                        // Fallback order: the bitmap already on the cube, then <deviceId>.png in
                        // the app's files directory, decoded once and stored on the cube for later
                        // binds, then the status drawable.
                        File cacheDir = context.getFilesDir();
                        File imgFile = new File(cacheDir, cube.getDeviceId() + ".png");
                        if(imgFile.exists()){
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            holder.thumbnailView.setImageBitmap(myBitmap);
                            cube.setIcon(myBitmap);
                        }
                        else {
                            holder.thumbnailView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), cube.getStatusIcon(), null));
                        }
                    }
                }

            }
            else
            {
                // Always true here, since this branch is reached only for a synced cube with no
                // pending request.
                if (cube.isSynced()) {

                    if (cube.isFavorite()) {
                        holder.favoriteIcon.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.favoriteIcon.setVisibility(View.INVISIBLE);
                    }
                    Log.i("TAG_CUBE", ">>>>>>>>>>>>> updated...");

                    // Age colors: 0 to 2 hours primary, 3 to 23 orange, 24 or more red. Example: 2
                    // hours stays primary and 3 turns orange. Negative ages also fall to primary.
                    int hr = cube.getAgeHours();
                    if (hr > 2 && hr < 24) {
                        holder.timestampView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.app_orange, null));
                    }
                    else if (hr >= 24) {
                        holder.timestampView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.app_red, null));
                    }
                    else {
                        holder.timestampView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.app_primary, null));
                    }

                    String userPicture = cube.getUsername();
                    if (userPicture != null) {
                        Glide.with(context).load(userPicture).into(holder.thumbnailView);
                    } else {
                        // Same fallback order as in the loading row above.
                        Bitmap icon = cube.getIcon();
                        if (icon == null) {
                            File cacheDir = context.getFilesDir();
                            File imgFile = new File(cacheDir, cube.getDeviceId() + ".png");
                            if(imgFile.exists()){
                                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                holder.thumbnailView.setImageBitmap(null);
                                holder.thumbnailView.setImageBitmap(myBitmap);
                                cube.setIcon(myBitmap);
                            }
                            else {
                                holder.thumbnailView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), cube.getStatusIcon(), null));
                            }
                        }
                        else
                            holder.thumbnailView.setImageBitmap(icon);
                    }
                    // An offline cube keeps its text hidden and shows the error drawable in the
                    // wait slot; the delayed update below leaves it that way.
                    if (cube.isOffline()) {
                        holder.textLayout.setVisibility(View.INVISIBLE);
                        holder.waitIcon.setVisibility(View.VISIBLE);
                        holder.waitIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.baseline_error_outline_black_48dp, null));
                    }

                    // The text fields are filled 100 ms after binding, using the cube and holder
                    // captured at bind time, unless the holder shows another cube by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A recycled holder may have been rebound to another cube within the
                            // 100 ms, so a stale update is dropped by comparing references.
                            if (holder.itemView.getTag() != cube) return;
                            // An empty name shows the cube_inconnu string instead.
                            if (cube.getName().length()==0) {
                                holder.nameView.setText( context.getString(R.string.cube_inconnu));

                            }
                            else {
                                holder.nameView.setText(cube.getName());
                            }
                            holder.temperatureView.setText(cube.formatTemperatureText());
                            holder.pressureView.setText(cube.formatPressure(false));
                            holder.timestampView.setText(cube.formatTimestamp());

                            // Only here are the text shown and the wait icon hidden for a data
                            // row, which undoes the loading state left by an earlier bind.
                            if (!cube.isOffline()) {
                                holder.textLayout.setVisibility(View.VISIBLE);
                                holder.waitIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 100);


                }
            }
        }
        else {
            // Blank row: all text and the favorite marker are cleared and the status drawable is shown.
            holder.favoriteIcon.setVisibility(View.INVISIBLE);
            holder.nameView.setText("");
            holder.temperatureView.setText("");
            holder.pressureView.setText("");
            holder.timestampView.setText("");
            holder.thumbnailView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), cube.getStatusIcon(), null));
            holder.waitIcon.setVisibility(View.INVISIBLE);
            // The wait icon is hidden first and then shown again with the error drawable only for
            // offline cubes, so a recycled row does not keep a leftover GIF.
            if (cube.isOffline()) {
                holder.waitIcon.setVisibility(View.VISIBLE);
                holder.waitIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.baseline_error_outline_black_48dp, null));
            }
        }

    }
    /**
     * Must be called before rows are clicked: the thumbnail listener reads itemListener and the
     * row listener reads recyclerView.
     */
    public void attach(CubeClickListener itemListener, RecyclerView recyclerView)
    {
        this.itemListener = itemListener;
        this.recyclerView = recyclerView;
    }


    @Override
    public CubeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_item_row, parent, false);

        // Each row gets its own listener instance; a click on the row itself only logs the row's
        // child index.
        itemView.setOnClickListener(new CubeItemClickListener());
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so the click listeners still
                // receive it.
                return false;
            }

        });
        return new CubeViewHolder(itemView, getActivity());
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Caches the row's views and routes thumbnail clicks to the listener given to attach, along
     * with the row's adapter position.
     */
    public class CubeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView nameView;
        public TextView temperatureView;
        public TextView pressureView;
        public TextView timestampView;
        public ImageView thumbnailView;
        public ImageView waitIcon;
        public ImageView favoriteIcon;
        public RelativeLayout textLayout;
        public Activity activity;

        public CubeViewHolder(View view, Activity activity)
        {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.temperatureView = (TextView) view.findViewById(R.id.temperature);
            this.pressureView = (TextView) view.findViewById(R.id.pression);
            this.timestampView = (TextView) view.findViewById(R.id.timestamp);
            this.thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
            this.textLayout = (RelativeLayout) view.findViewById(R.id.textLayout);
            this.waitIcon = (ImageView) view.findViewById(R.id.wait_icon);

            this.favoriteIcon = (ImageView) view.findViewById(R.id.imageViewFav);

            this.activity = activity;

            RelativeLayout miniLayout = view.findViewById(R.id.textLayout);

            this.thumbnailView.setOnClickListener(this);
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
            Animation fadeOut= AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
            // The loading GIF is loaded into waitIcon once, when the holder is created; the icon
            // then starts hidden and each bind decides when to show it.
            RequestBuilder<GifDrawable> imageViewTarget = Glide.with(getActivity())
                                                                        .asGif();
            imageViewTarget.load(Uri.parse("file:///android_asset/loading_cube.gif"));
            imageViewTarget.into(waitIcon);

            waitIcon.setVisibility(View.INVISIBLE);
            favoriteIcon.setVisibility(View.INVISIBLE);
        }

        public Activity getActivity() {
            return activity;
        }

        public void onClick(View paramView)
        {
            if (paramView.getId() == R.id.thumbnail)
            {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the row has no
                // current position, and that value is passed on as is.
                CubeListAdapter.this.itemListener.onItemClick(paramView, getAdapterPosition());
                return;
            }
        }
    }

    class CubeItemClickListener implements View.OnClickListener
    {
        public void onClick(View paramView)
        {
            // indexOfChild gives the view's place among the RecyclerView's current children, not
            // its adapter position, and is -1 if the view is not a child.
            Log.e("TAG", String.valueOf(CubeListAdapter.this.recyclerView.indexOfChild(paramView)));
        }
    }

    public void refresh() {
        // Rebinds every row, so onBindViewHolder makes its state choice again for each cube.
        notifyDataSetChanged();
    }

}
