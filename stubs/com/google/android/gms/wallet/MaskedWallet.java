// Stand-in for Google Play services' MaskedWallet (absent here): the parcelable answer to a masked wallet request.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class MaskedWallet implements Parcelable {
    private final String googleTransactionId;
    private final String merchantTransactionId;
    private final String email;
    private final String[] paymentDescriptions;

    public MaskedWallet(String googleTransactionId, String merchantTransactionId, String email,
                        String[] paymentDescriptions) {
        this.googleTransactionId = googleTransactionId;
        this.merchantTransactionId = merchantTransactionId;
        this.email = email;
        this.paymentDescriptions = paymentDescriptions;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public String getEmail() {
        return email;
    }

    public String[] getPaymentDescriptions() {
        return paymentDescriptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Google's MaskedWallet also parcels addresses and more, but here only these four fields
     * travel, and CREATOR reads them back in this order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(googleTransactionId);
        out.writeString(merchantTransactionId);
        out.writeString(email);
        out.writeStringArray(paymentDescriptions);
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        @Override
        public MaskedWallet createFromParcel(Parcel in) {
            return new MaskedWallet(in.readString(), in.readString(), in.readString(), in.createStringArray());
        }

        @Override
        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };
}
