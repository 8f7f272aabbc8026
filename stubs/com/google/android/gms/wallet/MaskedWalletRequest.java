// Stand-in for Google Play services' MaskedWalletRequest (absent here): holds what its builder is given.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Only records the builder's values; Play services' request also offers getters for them.
 */
public final class MaskedWalletRequest {
    private String merchantName;
    private String currencyCode;
    private String estimatedTotalPrice;
    private final List<Integer> allowedCardNetworks = new ArrayList<>();
    private Cart cart;
    private PaymentMethodTokenizationParameters tokenizationParameters;
    private boolean isBillingAgreement;
    private boolean phoneNumberRequired;
    private boolean shippingAddressRequired;

    public static Builder newBuilder() {
        return new MaskedWalletRequest().new Builder();
    }

    public final class Builder {
        public Builder setMerchantName(String merchantName) {
            MaskedWalletRequest.this.merchantName = merchantName;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            MaskedWalletRequest.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setEstimatedTotalPrice(String estimatedTotalPrice) {
            MaskedWalletRequest.this.estimatedTotalPrice = estimatedTotalPrice;
            return this;
        }

        public Builder addAllowedCardNetwork(int cardNetwork) {
            allowedCardNetworks.add(cardNetwork);
            return this;
        }

        public Builder setCart(Cart cart) {
            MaskedWalletRequest.this.cart = cart;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            tokenizationParameters = parameters;
            return this;
        }

        public Builder setIsBillingAgreement(boolean isBillingAgreement) {
            MaskedWalletRequest.this.isBillingAgreement = isBillingAgreement;
            return this;
        }

        public Builder setPhoneNumberRequired(boolean phoneNumberRequired) {
            MaskedWalletRequest.this.phoneNumberRequired = phoneNumberRequired;
            return this;
        }

        public Builder setShippingAddressRequired(boolean shippingAddressRequired) {
            MaskedWalletRequest.this.shippingAddressRequired = shippingAddressRequired;
            return this;
        }

        public MaskedWalletRequest build() {
            return MaskedWalletRequest.this;
        }
    }
}
