// Stand-in for Google Play services' SupportWalletFragment (absent here): an empty support Fragment; without Play services it shows no buy button.
package com.google.android.gms.wallet.fragment;

import android.support.v4.app.Fragment;

public class SupportWalletFragment extends Fragment {
    private WalletFragmentInitParams initParams;

    public void initialize(WalletFragmentInitParams initParams) {
        this.initParams = initParams;
    }
}
