/*
 * Declares the Retrofit endpoints that the app posts to. Five of them send a string map as
 * form-encoded fields, and two overloads of addCustomer send multipart parts to the same
 * customer-adding path. Each method returns an unexecuted Call, which the caller enqueues or
 * executes, as the sign-in screen does through ApiClient.
 */
package com.cynelix.customer.API;

import com.cynelix.customer.responseModel.AddCustomer;
import com.cynelix.customer.responseModel.CommonResponse;
import com.cynelix.customer.responseModel.CustomerDetailResponce;
import com.cynelix.customer.responseModel.SignInResponse;
import com.cynelix.customer.responseModel.UpdateAppResponce;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("api/signin")
    Call<SignInResponse> getSignupIn(@FieldMap HashMap<String, String> param);


    @FormUrlEncoded
    @POST("api/get_customer_using_email_or_phone")
    Call<CustomerDetailResponce> getCustomerDetail(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("api/add/gift_card")
    Call<CommonResponse> callCallGetCardAPI(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("api/check_customer_app_update")
    Call<UpdateAppResponce> getappUpdate(@FieldMap HashMap<String, String> param);


    @FormUrlEncoded
    @POST("api/friend_referr")
    Call<CommonResponse> callFriendRefer(@FieldMap HashMap<String, String> param);


    /**
     * Both addCustomer overloads post to the same path, so callers choose by whether a file part
     * exists: this one sends only the text parts, and the next one also attaches one file part.
     */
    @Multipart
    @POST("api/add_clover_customer")
    Call<AddCustomer> addCustomer(@PartMap HashMap<String, RequestBody> partMap);

    @Multipart
    @POST("api/add_clover_customer")
    Call<AddCustomer> addCustomer(@PartMap HashMap<String, RequestBody> partMap, @Part MultipartBody.Part file);


}
