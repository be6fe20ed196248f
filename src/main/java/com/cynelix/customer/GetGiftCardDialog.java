/*
 * Turns a fixed money amount into a gift card request to the server. Two spinner selections decide
 * which inputs matter. Position 0 on spIssueLoad together with position 1 on spDigitalPhysical
 * hides the gift code field and asks for an email or phone instead. Every other pair shows the
 * code field. onCreate prepares the window and then initView wires the views. The send button runs
 * validate, and callGetGiftCodeAPI runs only if it passes. The request is posted asynchronously,
 * and the dialog closes itself after a request only when the server reports a true status.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynelix.customer.API.ApiClient;
import com.cynelix.customer.responseModel.CommonResponse;
import com.cynelix.customer.utils.AlertUtils;
import com.cynelix.customer.utils.Pref;
import com.cynelix.customer.utils.ProgressUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetGiftCardDialog extends Dialog {
    private final Context context;
    /**
     * Amount set once by the constructor. It is both shown in the header and sent as the request's
     * amount.
     */
    private final double amt;
    private TextView tvAmt;
    private Spinner spIssueLoad, spDigitalPhysical;
    private EditText etGiftCode;
    private TextInputLayout il_giftCode;
    private View btCancle, btGiftCard, llEmailPhone;
    private EditText etEmail, etPhone;

    public GetGiftCardDialog(@NonNull Context context, double amt) {
        super(context);
        this.context = context;
        this.amt = amt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this call
        // has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_get_gift_card);
        // A transparent window background lets the layout draw its own shape. The layout call then
        // stretches the dialog to full width with wrap-content height.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        tvAmt = findViewById(R.id.amt);
        spIssueLoad = findViewById(R.id.spIssueLoad);
        spDigitalPhysical = findViewById(R.id.spDigitalPhysical);
        etGiftCode = findViewById(R.id.etGiftCode);
        il_giftCode = findViewById(R.id.il_giftCode);

        btCancle = findViewById(R.id.btCancle);
        btGiftCard = findViewById(R.id.btGiftCard);
        etEmail = findViewById(R.id.etEmail);
        etPhone = findViewById(R.id.etPhone);
        llEmailPhone = findViewById(R.id.llEmailPhone);
        // Both spinner listeners apply the same rule, because either spinner can change the
        // combination. Each listener reads both current positions rather than the callback index,
        // so the result does not depend on which spinner fired.
        spIssueLoad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spIssueLoad.getSelectedItemPosition() == 0 && spDigitalPhysical.getSelectedItemPosition() == 1) {
                    il_giftCode.setVisibility(View.GONE);
                    llEmailPhone.setVisibility(View.VISIBLE);
                }else{
                    il_giftCode.setVisibility(View.VISIBLE);
                    llEmailPhone.setVisibility(View.GONE);
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Mirrors the spIssueLoad listener. Picking position 1 here while spIssueLoad is at 0
        // switches to the email/phone inputs.
        spDigitalPhysical.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spIssueLoad.getSelectedItemPosition() == 0 && spDigitalPhysical.getSelectedItemPosition() == 1) {
                    il_giftCode.setVisibility(View.GONE);
                    llEmailPhone.setVisibility(View.VISIBLE);
                }else{
                    il_giftCode.setVisibility(View.VISIBLE);
                    llEmailPhone.setVisibility(View.GONE);
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        btCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btGiftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A failed validation has already shown its alert and leaves the dialog open with
                // nothing sent.
                if (validate())
                    callGetGiftCodeAPI();


            }
        });
        // The double is appended through Java's default conversion, so 7.5 shows as "7.5" and 10
        // shows as "10.0" after the currency symbol.
        tvAmt.setText(context.getString(R.string.currency) + amt);
    }


    /**
     * Shows a progress dialog, builds the form map from the fields and spinner positions, and
     * enqueues the call. Both callbacks dismiss the progress dialog before anything else, so it
     * never outlives the request.
     */
    private void callGetGiftCodeAPI() {
        ProgressUtils progressUtils = new ProgressUtils(context);
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> data = new HashMap<>();
        String code = etGiftCode.getText().toString();
        // Placeholder code when none was entered
        if (code.isEmpty())
            code = "xyz";
        // Falls back to an empty merchant id when none is stored in preferences.
        String merchantId = Pref.getValue(context
                , context.getString(R.string.pref_merchant_id)
                , "");
        data.put("merchant_id", merchantId);
        data.put("code", code);
        // Concatenation uses Double.toString, so an amount of 10 is sent as "10.0".
        data.put("amount", amt+"");
        // Spinner positions are shifted by one so the server receives 1-based codes. Position 0 is
        // sent as "1" and position 1 as "2". The same shift applies to amount_type below.
        data.put("gift_card_type",""+(spDigitalPhysical.getSelectedItemPosition()+1));
        data.put("amount_type",""+(spIssueLoad.getSelectedItemPosition()+1));
        // Phone and email are sent on every request, as empty strings when blank or hidden. In the
        // same way, a code is sent even in the email/phone mode.
        data.put("phone", etPhone.getText().toString());
        data.put("email", etEmail.getText().toString());

        Call<CommonResponse> call = ApiClient.getClient().callCallGetCardAPI(data);
        // Retrofit on Android delivers these callbacks on the main thread, which is why they can
        // touch views and show alerts directly.
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.isSuccessful()) {
                    CommonResponse myresp = response.body();
                    // The server's message list is joined with commas, so ["Issued", "Sent"]
                    // becomes "Issued,Sent".
                    String msg = TextUtils.join(",", response.body().getMessage());

                    // Only a true status closes the dialog. On a false status the message is shown
                    // and the inputs stay, so the user can correct them and send again.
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
                    // A non-2xx HTTP status shows the generic server error text instead of any
                    // message from the body.
                    AlertUtils.showSimpleAlert(context
                            , context.getString(R.string.app_name)
                            , context.getString(R.string.server_error)).show();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // Covers network errors and response conversion failures. The user sees the
                // generic error, and the details go only to the log.
                progressUtils.dismissProgressDialog();

                AlertUtils.showSimpleAlert(context
                        , context.getString(R.string.app_name)
                        , context.getString(R.string.server_error)).show();
                Log.e("errrrrrr", t.toString());
            }
        });
    }

    /**
     * Returns true only when the inputs required by the current spinner pair are filled in. The
     * first missing input shows an alert. In email/phone mode either one is enough and the gift
     * code is ignored. In every other mode only a non-empty code is required. Neither branch
     * checks format.
     */
    private boolean validate() {
        boolean isValid = false;
        if (spIssueLoad.getSelectedItemPosition() == 0 && spDigitalPhysical.getSelectedItemPosition() == 1) {
            if (etEmail.getText().toString().isEmpty()&&etPhone.getText().toString().isEmpty()) {
                AlertUtils.showSimpleAlert(context
                        , context.getString(R.string.app_name)
                        , "Please Enter atleast Email or Phone.").show();
            } else {
                isValid = true;
            }
        } else {
            if (etGiftCode.getText().toString().isEmpty()) {
                AlertUtils.showSimpleAlert(context
                        , context.getString(R.string.app_name)
                        , context.getString(R.string.msg_gift_code)).show();
            } else {
                isValid = true;
            }
        }
        return isValid;
    }
}
