package com.galvaria.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvaria.R;
import com.galvaria.ui.widget.NetworkImageView;

/**
 * Display a barcode full screen.
 *
 * It can either be scrolled horizontally or not.
 * Sometimes we need it to scroll if the barcode can be wider than the device width.
 * See {@link #newData(String, String, boolean)} to setup the title & url and control whether it can scroll.
 *
 */
public class BarcodeFragment extends BaseFragment {

    public static final String ARG_TITLE = "title";
    public static final String ARG_URL = "url";
    public static final String ARG_SCROLLABLE = "scrollable";
    @Bind(R.id.image)
    NetworkImageView barcodeView;

    /**
     * Builds the arguments onCreateView reads: the title, the image URL, and which layout to use.
     */
    public static Bundle newData(@NonNull String title, @NonNull String barcodeUrl, boolean barcodeScrollable) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, barcodeUrl);
        args.putBoolean(ARG_SCROLLABLE, barcodeScrollable);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // For long barcodes we need them to be scrollable
        boolean scrollableBarcode = getArguments().getBoolean(ARG_SCROLLABLE);
        // The scrollable layout lets a barcode wider than the screen be panned.
        View v = inflater.inflate(scrollableBarcode ? R.layout.fragment_barcode_scrollable : R.layout.fragment_barcode, container, false);
        ButterKnife.bind(this, v);
        barcodeView.setImageUrl(getArguments().getString(ARG_URL), false);
        String title = getArguments().getString(ARG_TITLE);
        setTitleBarText(getString(R.string.title_barcode, title));
        return v;
    }

    @Override
    public void onDestroyView() {
        // Clears bound views before the view goes away, so no view is used after destruction.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }
}
