/*
 * Signs a merchant in with an email and password and, on success, stores the session and opens
 * MainActivity. A click runs validate, which flags the first bad field; only valid input reaches
 * callAPI. callAPI posts the credentials through ApiClient and handles the reply asynchronously
 * with a progress dialog. A successful sign-in writes the user type and merchant id preferences
 * before switching screens.
 */
package com.cynelix.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cynelix.customer.API.ApiClient;
import com.cynelix.customer.R;
import com.cynelix.customer.responseModel.SignInResponse;
import com.cynelix.customer.utils.AlertUtils;
import com.cynelix.customer.utils.Pref;
import com.cynelix.customer.utils.ProgressUtils;
import com.cynelix.customer.utils.StringUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInMerchantActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextEmail, editTextPassword;
    private TextInputLayout input_layout_Email, input_layout_Password;
    private Button btn_signin;
    Activity activity;
    ProgressUtils progressUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_merchant);
        activity = SignInMerchantActivity.this;

        mappingWidget();
    }

    private void mappingWidget() {
        progressUtils = new ProgressUtils(this);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        input_layout_Email = findViewById(R.id.input_layout_Email);
        input_layout_Password = findViewById(R.id.input_layout_Password);
        btn_signin = findViewById(R.id.btn_signin);
        btn_signin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (validate()) {
            // The raw field text is sent unchanged, with no trimming of surrounding spaces.
            callAPI(editTextEmail.getText().toString(), editTextPassword.getText().toString());
        }
    }

    /**
     * The map keys "email" and "password" become the form field names of the sign-in request.
     */
    private void callAPI(String userName, String password) {
        HashMap<String, String> data = new HashMap<>();
        data.put("email", userName);
        data.put("password", password);

        progressUtils.showProgressDialog("Please wait...");
        Call<SignInResponse> call = ApiClient.getClient().getSignupIn(data);
        call.enqueue(new Callback<SignInResponse>() {
            public SignInResponse myresp;
            @Override
            public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                // The dialog is dismissed before anything else, so it closes on every response
                // outcome.
                progressUtils.dismissProgressDialog();

                if (response.isSuccessful()) {
                    myresp = response.body();
                    Log.d("Response", "sign up: " + response.body());
                    // The message entries are joined with commas, so entries "A" and "B" display
                    // as "A,B".
                    String msg = TextUtils.join(",", response.body().getMessage());
                    if (myresp.isStatus()) {
                        // The user type 1 and the merchant id are saved before MainActivity
                        // starts, so that screen can read them. finish removes sign-in from the
                        // back stack.
                        Pref.setValueInt(activity, "usertype", 1);
                        Pref.setValue(activity, getString(R.string.pref_merchant_id), myresp.getData().getMerchantId());
                        Intent intt = new Intent(activity, MainActivity.class);
                        startActivity(intt);
                        finish();
                    } else {
                        AlertUtils.showSimpleAlert(SignInMerchantActivity.this, getString(R.string.app_name), msg).show();
                    }
                } else {
                    // A non-2xx HTTP status shows a generic server error instead of any message
                    // from the body.
                    AlertUtils.showSimpleAlert(SignInMerchantActivity.this, getString(R.string.app_name), getString(R.string.server_error)).show();
                }
            }
            @Override
            public void onFailure(Call<SignInResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                // Network or conversion failures surface the exception text itself in a short
                // toast.
                Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_SHORT).show();
                Log.e("errrrrrr", t.toString());
            }
        });
    }

    /**
     * Checks run in order: email empty, email format, then password empty. The first one that
     * fails focuses its field and sets its error, and true is returned only when all of them pass.
     */
    private boolean validate() {
        boolean isValide = false;
        if (StringUtils.isEmpty(editTextEmail.getText().toString())) {
            input_layout_Email.setErrorEnabled(false);
            input_layout_Email.requestFocus();
            input_layout_Email.setError(getResources().getString(R.string.SU_error_email));
        } else if (StringUtils.isEmailInValid(editTextEmail.getText().toString())) {
            input_layout_Password.setErrorEnabled(false);
            input_layout_Email.requestFocus();
            input_layout_Email.setError(getResources().getString(R.string.SU_error_email_format));
        } else if (StringUtils.isEmpty(editTextPassword.getText().toString())) {
            // Once the email passes, clearing its layout's error removes a message left over from
            // an earlier attempt.
            input_layout_Email.setErrorEnabled(false);
            input_layout_Password.requestFocus();
            input_layout_Password.setError(getResources().getString(R.string.SU_error_password));
        } else {
            isValide = true;
        }
        return isValide;
    }

    @Override
    public void onBackPressed() {

    }

}
