/*
 * Looks up a customer's rewards by email or phone for the merchant id kept in Pref, and shows the
 * result in a ReedmeDialog or an alert. The submit button runs validate, then callAPI. callAPI
 * sends one of the two fields and handles the Retrofit reply on the main thread. When the first
 * argument is true, the screen shows a back button, drops the ll_main margins and starts a
 * 30-second countdown that swaps back to SlideShowFragment. Keystrokes and "userInraction"
 * broadcasts restart that countdown, and onPause and onResume stop and restart it. Typing in one
 * field clears the other.
 */
package com.cynelix.customer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.cynelix.customer.API.ApiClient;
import com.cynelix.customer.R;
import com.cynelix.customer.ReedmeDialog;
import com.cynelix.customer.activity.MainActivity;
import com.cynelix.customer.responseModel.CustomerDetailResponce;
import com.cynelix.customer.utils.AlertUtils;
import com.cynelix.customer.utils.Pref;
import com.cynelix.customer.utils.ProgressUtils;
import com.cynelix.customer.utils.StringUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RewardFragment extends Fragment implements TextWatcher {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private CircularImageView ivBack;

    /**
     * Set from the first newInstance argument. When true the fragment runs in slide-show mode,
     * with the back button, the countdown and the broadcast receiver; onResume and onPause check
     * it too.
     */
    private Boolean isFromSlide;
    private String mParam2;

    private View rootView;
    private View ll_main;
    private EditText etEmail, etPhone;
    private View btSubmit;
    private TextInputLayout ilEmail, ilPhone;
    /**
     * Created in onCreateView, so it exists before onResume registers it; it is registered only
     * while resumed in slide-show mode.
     */
    private MyUserIntractionReciver reciver;

    /**
     * Only created in slide-show mode and stays null otherwise, which is why beforeTextChanged
     * checks it; every restart is a cancel followed by start, so the full 30 s begins again.
     */
    private CountDownTimer mCountDownTimer;

    public RewardFragment() {
    }

    /**
     * param1 becomes isFromSlide and param2 is stored in mParam2; SlideShowFragment passes true
     * when the rewards button is tapped.
     */
    public static RewardFragment newInstance(boolean param1, String param2) {
        RewardFragment fragment = new RewardFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFromSlide = getArguments().getBoolean(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_reward, container, false);
        reciver = new MyUserIntractionReciver();
        init();
        return rootView;
    }

    private void init() {
        ivBack = rootView.findViewById(R.id.ivBack);
        // Back replaces this fragment in R.id.container with a new SlideShowFragment, the same
        // swap the countdown makes when it runs out.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.container, SlideShowFragment.newInstance("", ""));
                ft.commit();
            }
        });
        ll_main = rootView.findViewById(R.id.ll_main);

        etEmail = rootView.findViewById(R.id.etEmail);
        ilEmail = rootView.findViewById(R.id.il_email);

        etPhone = rootView.findViewById(R.id.etPhone);
        ilPhone = rootView.findViewById(R.id.il_phone);

        btSubmit = rootView.findViewById(R.id.btSubmit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    callAPI();
                }
            }
        });

        // Both fields share this fragment as watcher; afterTextChanged tells them apart by
        // comparing Editable references.
        etEmail.addTextChangedListener(this);
        etPhone.addTextChangedListener(this);

        if (isFromSlide) {
            ivBack.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).closeDrawerSwipe();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // New params with zero margins replace any margins the layout gave ll_main, so it
            // fills its RelativeLayout parent.
            params.setMargins(0, 0, 0, 0);
            ll_main.setLayoutParams(params);

            // 30000 ms in total with a tick every 1000 ms; ticks only log, and onFinish returns to
            // the slide show.
            mCountDownTimer = new CountDownTimer(30000, 1000) {

                public void onTick(long millisUntilFinished) {
                    Log.e("tick-->", "" + millisUntilFinished);
                }

                public void onFinish() {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.container, SlideShowFragment.newInstance("", ""));
                    ft.commit();
                }
            };
            mCountDownTimer.start();

        }
    }

    private boolean validate() {
        boolean result = false;
        ilEmail.setErrorEnabled(false);
        ilPhone.setErrorEnabled(false);

        if (!StringUtils.isEmpty(etEmail.getText().toString()) && StringUtils.isEmailInValid(etEmail.getText().toString())) {
            ilEmail.setErrorEnabled(false);
            ilEmail.requestFocus();
            ilEmail.setError(getResources().getString(R.string.SU_error_email_format));
        } else if (!StringUtils.isEmpty(etPhone.getText().toString()) && etPhone.getText().toString().length() < 10) {
            ilPhone.setErrorEnabled(false);
            ilPhone.requestFocus();
            ilPhone.setError(getString(R.string.ac_error_phone));
        } else if (StringUtils.isEmpty(etEmail.getText().toString()) && StringUtils.isEmpty(etPhone.getText().toString())) {
            ilEmail.setErrorEnabled(false);
            ilEmail.setError(getResources().getString(R.string.SU_error_email_format));
            ilPhone.setErrorEnabled(false);
            ilPhone.setError(getString(R.string.ac_error_phone));
        } else
            result = true;
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Typing in the phone field clears the email field, and the reverse. The listener is
        // detached around setText. Otherwise clearing the other field would call back here for
        // that field and clear the field just typed in, and it would also restart the countdown.
        if (editable == etPhone.getEditableText()) {
            etEmail.removeTextChangedListener(this);
            etEmail.setText("");
            etEmail.addTextChangedListener(this);
        } else if (editable == etEmail.getEditableText()) {
            etPhone.removeTextChangedListener(this);
            etPhone.setText("");
            etPhone.addTextChangedListener(this);
        }
    }

    /**
     * Builds the request map from merchant_id plus one contact field, shows a progress dialog and
     * enqueues the call asynchronously; both callbacks dismiss the dialog before anything else.
     */
    private void callAPI() {
        HashMap<String, String> data = new HashMap<>();
        String merchantID = Pref.getValue(getActivity(), getString(R.string.pref_merchant_id), "");
        data.put("merchant_id", merchantID);
        // Email wins when both are filled; the phone is sent only when the email is empty, and
        // validate has ensured at least one is present.
        if (etEmail.getText().toString().isEmpty()) {
            data.put("phone", etPhone.getText().toString());
        } else {
            data.put("email", etEmail.getText().toString());
        }
        final ProgressUtils progressUtils = new ProgressUtils(getActivity());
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
                    // The reply's message entries are joined with commas, for example "Not found"
                    // and "Retry" become "Not found,Retry"; the result is shown only when status
                    // is false.
                    String msg = TextUtils.join(",", response.body().getMessage());
                    if (myresp.isStatus()) {
                        // Only the first entry of data and of reward settings is passed to the
                        // dialog.
                        ReedmeDialog d = new ReedmeDialog(getActivity(), myresp.getData().get(0), myresp.getRewardSettings().get(0));
                        d.show();
                    } else {
                        AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), msg).show();
                    }
                } else {
                    // A non-2xx HTTP reply gets the generic server error, just like a network
                    // failure in onFailure.
                    AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.server_error)).show();
                }
            }

            @Override
            public void onFailure(Call<CustomerDetailResponce> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                if (!isAdded()) return;
                AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.server_error)).show();
                Log.e("errrrrrr", t.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFromSlide) {
            // Each broadcast with this action restarts the countdown through the receiver, which
            // receives only while the fragment is resumed.
            IntentFilter intentFilter = new IntentFilter("userInraction");
            getActivity().registerReceiver(reciver, intentFilter);
            // Restarts the countdown that onPause stopped.
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFromSlide) {
            // Stopping the countdown here keeps onFinish from replacing the fragment while it is
            // paused; onResume starts it again.
            mCountDownTimer.cancel();
            getActivity().unregisterReceiver(reciver);
        }
    }

    /**
     * Restarts the 30-second countdown on each broadcast; it is only ever registered in slide-show
     * mode, when the timer exists.
     */
    public class MyUserIntractionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
    }
}
