/*
 * Carries a single credit code, set through its setter and written under the JSON key credit_code;
 * there is no getter.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreditTransaction extends ProtoObject {

    @SerializedName("credit_code")
    @Expose
    private String creditCode;

    /**
     * 
     * @param creditCode
     *     The credit_code
     */
    public void setCreditCode(String creditCode) {
        this.creditCode = creditCode;
    }

}
