// Stand-in for Google Play services' SupportWalletFragment (absent here): a buy button that asks for the masked wallet
// (see the Wallet stand-in) with the request code it was initialised with.
package com.google.android.gms.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.wallet.Wallet;

public class SupportWalletFragment extends Fragment {
    private WalletFragmentInitParams initParams;

    public void initialize(WalletFragmentInitParams initParams) {
        this.initParams = initParams;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Plain text button; Play services draws its own branded one.
        Button button = new Button(getContext());
        button.setText("Buy with Android Pay");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(Wallet.ACTION + "WALLET_MASKED_WALLET"),
                        initParams.maskedWalletRequestCode);
            }
        });
        return button;
    }
}
