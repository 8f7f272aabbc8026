// Stand-in for Google Play services' FullWallet (absent here): the parcelable answer to a full wallet request.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class FullWallet implements Parcelable {
    private final String googleTransactionId;
    private final PaymentMethodToken paymentMethodToken;

    public FullWallet(String googleTransactionId, PaymentMethodToken paymentMethodToken) {
        this.googleTransactionId = googleTransactionId;
        this.paymentMethodToken = paymentMethodToken;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the transaction id and token text are written, so a parcel round trip keeps just these
     * two, while Google's FullWallet parcels many more fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(googleTransactionId);
        out.writeString(paymentMethodToken.getToken());
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel in) {
            return new FullWallet(in.readString(), new PaymentMethodToken(in.readString()));
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
