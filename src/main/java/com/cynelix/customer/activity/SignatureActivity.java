/*
 * Collects a drawn signature and, on submit, sends the customer record from the intent extras plus
 * the signature image to the add-customer endpoint as one multipart request. Submit is refused
 * while the pad is blank; otherwise the bitmap is written as a PNG to the cache directory, each
 * FIELDS pair becomes a text part, and the call is queued behind a progress dialog. The reply
 * leads to an error alert, or to a success alert whose OK restarts MainActivity and clears the
 * activities beneath it.
 */
package com.cynelix.customer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cynelix.customer.API.ApiClient;
import com.cynelix.customer.R;
import com.cynelix.customer.responseModel.AddCustomer;
import com.cynelix.customer.utils.AlertUtils;
import com.cynelix.customer.utils.ProgressUtils;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes the new customer's signature and posts the form's values, which FragmentAddCustomer passes
 * as extras, together with the signature as a PNG file.
 */
public class SignatureActivity extends AppCompatActivity {

    /**
     * Server field names and the extras that carry their values.
     */
    private static final String[][] FIELDS = {{"merchant_id", "mid"}, {"first_name", "fName"},
            {"last_name", "lName"}, {"email", "email"}, {"phone", "phone"},
            {"birth_date", "birthDate"}, {"gender", "gender"}};

    private SignaturePad signaturePad;
    private ProgressUtils progressUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        progressUtils = new ProgressUtils(this);
        signaturePad = findViewById(R.id.signature_pad);
        findViewById(R.id.btClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signaturePad.clear();
            }
        });
        findViewById(R.id.btSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pad reports empty until a stroke is drawn, and again after Clear.
                if (signaturePad.isEmpty()) {
                    AlertUtils.showSimpleAlert(SignatureActivity.this, getString(R.string.app_name), getString(R.string.sign_empty)).show();
                } else {
                    callCreateCustomer();
                }
            }
        });
    }

    private File saveSignature() throws IOException {
        // A fixed name in the cache directory, so each submit overwrites the previous signature
        // file.
        File file = new File(getCacheDir(), "signature.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect; try-with-resources
            // closes the stream even when compress throws.
            signaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void callCreateCustomer() {
        File signature;
        try {
            signature = saveSignature();
        } catch (IOException e) {
            Log.e("signature", e.toString());
            AlertUtils.showSimpleAlert(this, getString(R.string.app_name), e.toString()).show();
            return;
        }
        MediaType text = MediaType.parse("text/plain");
        HashMap<String, RequestBody> data = new HashMap<String, RequestBody>();
        for (String[] field : FIELDS) {
            // Each part is named by the server field, field[0], and filled from the extra named by
            // field[1], e.g. merchant_id from mid.
            data.put(field[0], RequestBody.create(text, getIntent().getStringExtra(field[1])));
        }
        data.put("password", RequestBody.create(text, "<DEFAULT_PASSWORD>"));
        // The image goes out as part "signature" with file name signature.png and type image/png.
        MultipartBody.Part file = MultipartBody.Part.createFormData("signature", signature.getName(),
                RequestBody.create(MediaType.parse("image/png"), signature));

        progressUtils.showProgressDialog("Please wait...");
        ApiClient.getClient().addCustomer(data, file).enqueue(new Callback<AddCustomer>() {
            @Override
            public void onResponse(Call<AddCustomer> call, Response<AddCustomer> response) {
                progressUtils.dismissProgressDialog();
                // A non-2xx reply gives a null body() in Retrofit, so success is checked before
                // the body is read.
                if (!response.isSuccessful()) {
                    AlertUtils.showSimpleAlert(SignatureActivity.this, getString(R.string.app_name), getString(R.string.server_error)).show();
                    return;
                }
                // Server messages are joined with commas, e.g. ["Customer added"] gives Customer
                // added.
                String msg = TextUtils.join(",", response.body().getMessage());
                // With status false the user stays on this screen, the signature still drawn, and
                // can submit again.
                if (!response.body().isStatus()) {
                    AlertUtils.showSimpleAlert(SignatureActivity.this, getString(R.string.app_name), msg).show();
                    return;
                }
                AlertUtils.showSimpleAlert(SignatureActivity.this, getString(R.string.app_name), msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(SignatureActivity.this, MainActivity.class));
                        // finishAffinity finishes this activity and those below it in the task,
                        // leaving the new MainActivity as the only one.
                        finishAffinity();
                    }
                }).show();
            }

            @Override
            public void onFailure(Call<AddCustomer> call, Throwable t) {
                // A finishing activity's window is going away, so neither a dismiss nor an alert
                // is attempted.
                if (!isFinishing()) {
                    progressUtils.dismissProgressDialog();
                    Log.e("errrrrrr", t.toString());
                    AlertUtils.showSimpleAlert(SignatureActivity.this, getString(R.string.app_name), getString(R.string.internet_error)).show();
                }
            }
        });
    }
}
