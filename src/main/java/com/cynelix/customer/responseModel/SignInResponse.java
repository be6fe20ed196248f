/*
 * Parses the sign-in reply, adding a UserData object read from data.
 */
package com.cynelix.customer.responseModel;

import com.google.gson.annotations.SerializedName;

public class SignInResponse extends CommonResponse {

    @SerializedName("data")
    private UserData data;

    public UserData getData(){
        return data;
    }
}
