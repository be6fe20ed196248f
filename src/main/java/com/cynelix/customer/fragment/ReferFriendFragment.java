/*
 * Shows a single email field and a refer button; a tap checks the email format and, if it passes,
 * posts the stored merchant id and the email to the customer-detail endpoint. A successful status
 * opens a ReedmeDialog built from the first data entry and the first reward-settings entry; any
 * other outcome shows an alert. The progress dialog is created per request and closed in both
 * callbacks before they check whether the fragment is still attached.
 */
package com.cynelix.customer.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cynelix.customer.API.ApiClient;
import com.cynelix.customer.R;
import com.cynelix.customer.ReedmeDialog;
import com.cynelix.customer.responseModel.CustomerDetailResponce;
import com.cynelix.customer.utils.AlertUtils;
import com.cynelix.customer.utils.Pref;
import com.cynelix.customer.utils.ProgressUtils;
import com.cynelix.customer.utils.StringUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferFriendFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View rootView;
    private View btRefer;
    private EditText etEmail;
    private TextInputLayout ilEmail;

    public ReferFriendFragment() {
        // Required empty public constructor
    }

    public static ReferFriendFragment newInstance(String param1, String param2) {
        ReferFriendFragment fragment = new ReferFriendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_refer_friend, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        btRefer = rootView.findViewById(R.id.btRefer);
        etEmail = rootView.findViewById(R.id.etEmail);
        ilEmail = rootView.findViewById(R.id.il_email);

        btRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when validate returns true; on false, the error is
                // already showing on the input layout.
                if(validate()){
                    callAPI();
                }
            }
        });
    }

    /**
     * Clears any earlier error first. A non-empty text that StringUtils reports as invalid shows
     * the format error and returns false; anything else, including an empty field, returns true.
     */
    private boolean validate() {
        boolean isValid=false;
        ilEmail.setErrorEnabled(false);
        if (!StringUtils.isEmpty(etEmail.getText().toString()) && StringUtils.isEmailInValid(etEmail.getText().toString())) {
            ilEmail.setErrorEnabled(false);
            ilEmail.requestFocus();
            ilEmail.setError(getResources().getString(R.string.SU_error_email_format));
        }else{
            isValid=true;
        }
        return isValid;
    }

    private void callAPI() {
        HashMap<String, String> data = new HashMap<>();
        // Defaults to "" when nothing is stored; both the merchant_id and customer_id keys are
        // filled from this value.
        String merchantID = Pref.getValue(getActivity(), getString(R.string.pref_merchant_id), "");
        data.put("merchant_id", merchantID);
        data.put("customer_id", merchantID);
        // The email is sent as typed, without trimming.
        data.put("email", etEmail.getText().toString());

        // A new ProgressUtils is created for each request; the callback closes over this local
        // instance to dismiss the dialog.
        ProgressUtils progressUtils =  new ProgressUtils(getActivity());
        progressUtils.showProgressDialog("Please wait...");
        Call<CustomerDetailResponce> call = ApiClient.getClient().getCustomerDetail(data);

        call.enqueue(new Callback<CustomerDetailResponce>() {
            @Override
            public void onResponse(Call<CustomerDetailResponce> call, Response<CustomerDetailResponce> response) {
                progressUtils.dismissProgressDialog();
                // No alert once this fragment has left its activity.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    CustomerDetailResponce myresp = response.body();
                    // The message list is joined with commas, for example ["x","y"] becomes "x,y";
                    // it is shown only when the status is false.
                    String msg = TextUtils.join(",", response.body().getMessage());
                    if (myresp.isStatus()) {
                        try {
                            // get(0) throws on an empty list, and a null list throws too; the
                            // catch turns either case into a generic "Something went wrong."
                            // alert.
                            ReedmeDialog dialog = new ReedmeDialog(getActivity(), myresp.getData().get(0), myresp.getRewardSettings().get(0));
                            dialog.show();
                        } catch (Exception e) {
                            AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), "Something went wrong.").show();
                        }
                    } else {
                        AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), msg).show();
                    }

                } else {
                    // A non-2xx HTTP status shows the generic server-error text.
                    AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.server_error)).show();
                }
            }

            @Override
            public void onFailure(Call<CustomerDetailResponce> call, Throwable t) {
                // The progress dialog is dismissed before the isAdded check, so it closes even if
                // the fragment has already left its activity.
                progressUtils.dismissProgressDialog();
                if (!isAdded()) return;
                AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.server_error)).show();
                Log.e("errrrrrr", t.toString());
            }
        });
    }
}
