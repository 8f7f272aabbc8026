// Stand-in for Google Play services' PaymentMethodTokenizationParameters (absent here): holds what its builder is given.
package com.google.android.gms.wallet;

import java.util.HashMap;
import java.util.Map;

/**
 * Write-only here; Play services' version also has getters.
 */
public final class PaymentMethodTokenizationParameters {
    private int tokenizationType;
    private final Map<String, String> parameters = new HashMap<>();

    public static Builder newBuilder() {
        return new PaymentMethodTokenizationParameters().new Builder();
    }

    public final class Builder {
        public Builder setPaymentMethodTokenizationType(int tokenizationType) {
            PaymentMethodTokenizationParameters.this.tokenizationType = tokenizationType;
            return this;
        }

        public Builder addParameter(String name, String value) {
            parameters.put(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return PaymentMethodTokenizationParameters.this;
        }
    }
}
