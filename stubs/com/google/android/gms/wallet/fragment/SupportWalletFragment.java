// Stand-in for Google Play services' SupportWalletFragment (absent here): an empty support Fragment; without Play services it shows no buy button.
package com.google.android.gms.wallet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportWalletFragment extends Fragment {
    private WalletFragmentInitParams initParams;

    public void initialize(WalletFragmentInitParams initParams) {
        this.initParams = initParams;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext()); // a layout <fragment> must have a view
    }
}
