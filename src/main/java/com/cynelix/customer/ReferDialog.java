/*
 * Lets a customer refer a friend by email. The dialog collects an address, checks its format, and
 * posts the stored merchant id, the customer id it was given and the email to the referral
 * endpoint. onCreate prepares the window, then initView wires the cancel and send buttons. Send
 * runs validate and then callAPI. The server's answer is shown in an alert, and the dialog closes
 * itself after a request only on a true status.
 */
package com.cynelix.customer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.cynelix.customer.API.ApiClient;
import com.cynelix.customer.responseModel.CommonResponse;
import com.cynelix.customer.utils.AlertUtils;
import com.cynelix.customer.utils.Pref;
import com.cynelix.customer.utils.ProgressUtils;
import com.cynelix.customer.utils.StringUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferDialog extends Dialog {
    private final Context context;
    /**
     * Supplied by ReedmeDialog and sent unchanged as customer_id.
     */
    private final String customerId;
    private View btRefer, btCancle;
    private EditText etEmail;
    private TextInputLayout ilEmail;

    public ReferDialog(@NonNull Context context, String customerId) {
        super(context);
        this.context = context;
        this.customerId = customerId;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features before content is set, hence the order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_refer);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        btRefer = findViewById(R.id.btRefer);
        btCancle = findViewById(R.id.btCancle);
        etEmail = findViewById(R.id.etEmail);
        ilEmail = findViewById(R.id.il_email);
        btCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate())
                    callAPI();
            }
        });

    }

    /**
     * The error is cleared first so a message from an earlier attempt disappears once the input is
     * acceptable. Only a non-empty address that StringUtils.isEmailInValid flags fails. An empty
     * field passes and is sent as an empty email.
     */
    private boolean validate() {
        boolean isValid = false;
        ilEmail.setErrorEnabled(false);
        if (!StringUtils.isEmpty(etEmail.getText().toString())
                && StringUtils.isEmailInValid(etEmail.getText().toString())) {
            ilEmail.setErrorEnabled(false);
            // Focus moves to the field so the error shown next to it is in view.
            ilEmail.requestFocus();
            ilEmail.setError(context.getResources().getString(R.string.SU_error_email_format));
        }else {
            isValid= true;
        }
        return isValid;
    }

    /**
     * Builds the three-field form, shows a progress dialog and enqueues the call. Each callback
     * dismisses the progress dialog first, so it closes whether the request succeeds or fails.
     */
    private void callAPI() {
        HashMap<String,String> data= new HashMap<>();
        // The merchant id defaults to an empty string when nothing is stored in preferences.
        String merchantId = Pref.getValue(context
                , context.getString(R.string.pref_merchant_id)
                , "");
        data.put("merchant_id",merchantId);
        data.put("customer_id",customerId);
        data.put("email",etEmail.getText().toString());
        final ProgressUtils progressUtils = new ProgressUtils(context);
        progressUtils.showProgressDialog("Please wait...");
        Call<CommonResponse> call = ApiClient
                .getClient()
                .callFriendRefer(data);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();

                if (response.isSuccessful()) {
                    CommonResponse myresp = response.body();
                    // The message list from the body is joined with commas for a single alert, so
                    // ["Sent", "Thanks"] shows as "Sent,Thanks".
                    String msg = TextUtils.join(",", response.body().getMessage());

                    // A false status keeps the dialog open so the address can be changed and sent
                    // again.
                    if (myresp.isStatus()) {
                        AlertUtils.showSimpleAlert(context
                                , context.getString(R.string.app_name)
                                , msg).show();
                        dismiss();
                    } else {
                        AlertUtils.showSimpleAlert(context
                                , context.getString(R.string.app_name)
                                , msg).show();
                    }
                } else {
                    // A non-2xx HTTP status gets the generic server error rather than a body
                    // message.
                    AlertUtils.showSimpleAlert(context
                            , context.getString(R.string.app_name)
                            , context.getString(R.string.server_error)).show();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // Network or conversion failures show the generic error, and the exception text
                // goes only to the log.
                progressUtils.dismissProgressDialog();

                AlertUtils.showSimpleAlert(context
                        , context.getString(R.string.app_name)
                        , context.getString(R.string.server_error)).show();
                Log.e("errrrrrr", t.toString());
            }
        });
    }
}
