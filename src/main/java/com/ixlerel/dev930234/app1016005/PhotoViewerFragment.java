/*
 * Builds one gallery page from its argument Bundle. newInstance packs the asset path, texts,
 * caption state and ViewerSettings, and onCreateView reads them back to decode the asset into a
 * Drawable and fill the page. setCaptionVisible writes the new caption state into the same
 * arguments before it touches the view. The arguments are the only state here and the fragment
 * manager keeps them, so a page made later or restored after recreation starts with the last
 * caption state.
 */
package com.ixlerel.dev930234.app1016005;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One page of a gallery: the photo from the assets, with its title and caption on a panel that the
 * caption toggle shows or hides. A long press on the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Keys for the argument Bundle; they are package-visible because the tests read ARG_ASSET_PATH
     * from a page's arguments.
     */
    static final String ARG_ASSET_PATH = "assetPath";
    static final String ARG_TITLE = "title";
    static final String ARG_CAPTION = "caption";
    static final String ARG_CAPTION_VISIBLE = "captionVisible";
    static final String ARG_SETTINGS = "settings";

    /**
     * settings should not be null if setCaptionVisible will later animate, because the fade reads
     * captionFadeDuration from it unchecked.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, ViewerSettings settings) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        // putSerializable works here only because ViewerSettings implements Serializable.
        args.putSerializable(ARG_SETTINGS, settings);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        try {
            // If the asset can't be opened or read, the trace is printed and the page shows no
            // photo, but it still gets its texts and context menu.
            InputStream stream = inflater.getContext().getAssets().open(args.getString(ARG_ASSET_PATH));
            photo.setImageDrawable(Drawable.createFromStream(stream, args.getString(ARG_ASSET_PATH)));
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A long press on the photo then opens the hosting activity's context menu.
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        // The flag comes from the arguments, not a field, so it reflects any toggle made before
        // this view existed.
        view.findViewById(R.id.caption_panel).setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Shows or hides the title and caption panel, fading it when animate is true. Before the view
     * exists the state is kept and applied when the view is made.
     */
    public void setCaptionVisible(final boolean visible, boolean animate) {
        // Stored before the view check, so the state is kept even when the early return below is
        // taken.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        final View panel = getView() == null ? null : getView().findViewById(R.id.caption_panel);
        if (panel == null) {
            return;
        }
        // A cancelled fade skips its end action; otherwise a quick hide then show would let the
        // hide's end action set GONE afterwards.
        panel.animate().cancel();
        if (animate) {
            ViewerSettings settings = (ViewerSettings) getArguments().getSerializable(ARG_SETTINGS);
            // Made visible and started from the opposite alpha so either direction fades the full
            // range; a hide stays laid out until its end action sets GONE.
            panel.setVisibility(View.VISIBLE);
            panel.setAlpha(visible ? 0f : 1f);
            panel.animate().alpha(visible ? 1f : 0f).setDuration(settings.captionFadeDuration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    panel.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Alpha goes back to 1 so a panel left part-faded by a cancelled fade shows fully.
            panel.setAlpha(1f);
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
