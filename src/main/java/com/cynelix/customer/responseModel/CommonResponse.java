package com.cynelix.customer.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer every endpoint gives: a status and a list of messages.
 */
public class CommonResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private List<String> message;

    public boolean isStatus(){
        return status;
    }

    public List<String> getMessage(){
        return message;
    }
}
