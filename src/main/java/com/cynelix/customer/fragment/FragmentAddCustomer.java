/*
 * Collects a new customer's name, email, phone, optional birth date and gender, checks them in a
 * fixed order, and then either hands them to SignatureActivity or posts them to the add-customer
 * endpoint, depending on a stored preference. When created with isFromSlide set, it also runs as a
 * kiosk-style screen: the action bar is hidden, a back button returns to SlideShowFragment, and a
 * 30-second CountDownTimer sends the user back to the slide show. Typing in the form or a
 * "userInraction" broadcast restarts that timer. onClick stores the entered values in fields, and
 * callCreateCustomer reads them later. The broadcast receiver is registered in onResume and
 * removed in onPause.
 */
package com.cynelix.customer.fragment;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynelix.customer.API.ApiClient;
import com.cynelix.customer.R;
import com.cynelix.customer.activity.MainActivity;
import com.cynelix.customer.activity.ShowTermsActivity;
import com.cynelix.customer.activity.SignatureActivity;
import com.cynelix.customer.responseModel.AddCustomer;
import com.cynelix.customer.utils.AlertUtils;
import com.cynelix.customer.utils.Pref;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAddCustomer extends BaseFragment implements View.OnClickListener, TextWatcher {
    /**
     * Matches MM/DD/YYYY with a two-digit month 01–12, a day 01–31 and a year from 1900 to 2099;
     * group 1 is the month, group 2 the day and group 3 the year. validate checks the
     * day-per-month limits afterwards.
     */
    private static final String DATE_PATTERN = "^(0[1-9]|1[0-2])/(0[1-9]|1\\d|2\\d|3[01])/((19|20)\\d{2})$";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ActionBar ab;
    TextInputLayout ti_fn, ti_ln, ti_email, ti_phone, ti_bd;
    RadioButton rbMale, rbFemale, rbNotApplicable;
    /**
     * Read from preferences in initView, defaulting to "", and sent both with the signature
     * hand-off and in the API request.
     */
    String merchantID;
    /**
     * Set to "1", "2" or "3" from the checked radio button; if none is checked it keeps its
     * previous value, which is null the first time.
     */
    String gender;
    private View rootView;
    private EditText et_fn;
    private EditText et_ln, et_email, et_phone, et_bd;
    private Button btn_done;
    private View ll_main;
    private String mParam2;
    private Pattern pattern;
    private Matcher matcher;
    /**
     * Created only in slide mode, so every use of it sits behind an isFromSlide check or inside a
     * listener that only slide mode attaches.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Read from the arguments in onCreate; when true it turns on the back button, the hidden
     * action bar, the text-change listeners, the inactivity timer and the broadcast receiver.
     */
    private boolean isFromSlide;
    private MyUserIntractionReciver reciver;
    private Account account;
    private View ivBack;
    private CheckBox cbTerms;
    private TextView tvTerms;
    /**
     * Trimmed field values captured when Done is pressed; callCreateCustomer reads these, so it
     * must run after onClick has filled them.
     */
    private String fn, ln, email, phone, bd;

    public FragmentAddCustomer() {
        // Required empty public constructor
    }


    /**
     * The flag and string travel in the argument Bundle so they survive fragment recreation;
     * onCreate reads them back and also compiles the date pattern there.
     */
    public static FragmentAddCustomer newInstance(boolean isFromSlide, String param2) {
        FragmentAddCustomer fragment = new FragmentAddCustomer();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isFromSlide);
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
            // Compiled only when arguments exist, and validate calls pattern.matcher, so a
            // birth-date check relies on the fragment having been built through newInstance.
            pattern = Pattern.compile(DATE_PATTERN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_customer, container, false);
        reciver = new MyUserIntractionReciver();
        // initView must run first: it sets ab, ivBack and the EditTexts used below, and it shows
        // the action bar, which this block then hides again.
        initView();
        if (isFromSlide) {
            ivBack.setVisibility(View.VISIBLE);

            ab.hide();
            ((MainActivity) getActivity()).closeDrawerSwipe();
            // Replaces ll_main's layout params with full-size, zero-margin ones; this assumes
            // ll_main sits inside a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            ll_main.setLayoutParams(params);
            // Each edit in these five fields calls beforeTextChanged, which restarts the
            // countdown; et_bd also keeps the date watcher that initView added.
            et_bd.addTextChangedListener(this);
            et_email.addTextChangedListener(this);
            et_fn.addTextChangedListener(this);
            et_ln.addTextChangedListener(this);
            et_phone.addTextChangedListener(this);

            // Return to the slide show after 30 seconds without user interaction
            mCountDownTimer = new CountDownTimer(30000, 1000) {
                public void onTick(long millisUntilFinished) {
                    Log.e("tick-->", millisUntilFinished + "");
                }

                public void onFinish() {
                    // getActivity() returns null once the fragment is detached, so the catch stops
                    // a late timer from crashing the app; the exception is only printed.
                    try {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.container, SlideShowFragment.newInstance("", ""));
                        ft.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (isFromSlide) {
            IntentFilter intentFilter = new IntentFilter("userInraction");
            // This registration is paired with unregisterReceiver in onPause; both depend on the
            // same isFromSlide check, so they stay matched.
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
            // Stops the countdown while the screen is not in front, so it cannot swap fragments in
            // the background.
            mCountDownTimer.cancel();
            getActivity().unregisterReceiver(reciver);
        }
    }

    private void initView() {
        ivBack = rootView.findViewById(R.id.ivBack);
        // Replaces the container with a fresh SlideShowFragment; no addToBackStack call is made,
        // so Back does not return to this form.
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
        ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setTitle(getContext().getString(R.string.title_add_customer));
        ab.show();
        merchantID = Pref.getValue(getActivity(), getString(R.string.pref_merchant_id), "");
        et_fn = rootView.findViewById(R.id.et_first_name);
        et_ln = rootView.findViewById(R.id.et_last_name);
        et_email = rootView.findViewById(R.id.et_email);
        et_phone = rootView.findViewById(R.id.et_phone);
        et_bd = rootView.findViewById(R.id.et_bd);

        ti_fn = rootView.findViewById(R.id.input_layout_firstName);
        ti_ln = rootView.findViewById(R.id.input_layout_last_name);
        ti_email = rootView.findViewById(R.id.input_layout_Email);
        ti_phone = rootView.findViewById(R.id.input_layout_Number);
        ti_bd = rootView.findViewById(R.id.input_layout_bd);

        rbMale = rootView.findViewById(R.id.rbMale);
        rbFemale = rootView.findViewById(R.id.rbFemale);
        rbNotApplicable = rootView.findViewById(R.id.rbNotApplicable);
        btn_done = rootView.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
        // Adds the slash-inserting watcher; in slide mode et_bd also gets the timer-reset
        // listener, so both run on each edit.
        et_bd.addTextChangedListener(mDateEntryWatcher);

        cbTerms = rootView.findViewById(R.id.cbTerms);
        tvTerms = rootView.findViewById(R.id.tvTerms);
        SpannableString spannableStr = new SpannableString(getResources().getString(R.string.Terms));
        // Character ranges 9–29 and 34–48 of the Terms string get the primary colour and an
        // underline, so they must line up with the link wording in that string resource.
        spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 9, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new UnderlineSpan(), 9, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 34, 48, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new UnderlineSpan(), 34, 48, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), ShowTermsActivity.class);
                intent.putExtra("termsTitle", "Terms & Conditions");
                intent.putExtra("termsUrl", getResources().getString(R.string.TermsUrl));
                startActivity(intent);
            }
        };
        // The same two ranges are made tappable; each opens ShowTermsActivity with its own title
        // and URL from resources.
        spannableStr.setSpan(clickableSpanTerms, 9, 29, 0);
        ClickableSpan clickableSpanPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), ShowTermsActivity.class);
                intent.putExtra("termsTitle", "Privacy Policy");
                intent.putExtra("termsUrl", getResources().getString(R.string.PolicyUrl));
                startActivity(intent);
            }
        };
        spannableStr.setSpan(clickableSpanPolicy, 34, 48, 0);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps, and the transparent
        // highlight keeps the tapped range from being tinted.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms.setHighlightColor(Color.TRANSPARENT);
        tvTerms.setText(spannableStr);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_done:

                // Values are trimmed and stored in fields so that the signature intent and
                // callCreateCustomer both see the same text.
                fn = et_fn.getText().toString().trim();
                ln = et_ln.getText().toString().trim();
                email = et_email.getText().toString().trim();
                phone = et_phone.getText().toString().trim();
                bd = et_bd.getText().toString().trim();

                if (rbMale.isChecked()) {
                    gender = "1";
                } else if (rbFemale.isChecked()) {
                    gender = "2";
                } else if (rbNotApplicable.isChecked()) {
                    gender = "3";
                }

                // Only the first failing rule is reported, in this order: all four required fields
                // empty (all four errors at once), first name, last name, email, phone, a
                // non-empty birth date that fails validate, then the terms checkbox. Each later
                // branch clears the errors on the fields already passed.
                if (fn.length() <= 0 && ln.length() <= 0 && email.length() <= 0 && phone.length() <= 0) {
                    ti_fn.requestFocus();
                    ti_fn.setError(getString(R.string.ac_error_fn));
                    ti_ln.setError(getString(R.string.ac_error_ln));
                    ti_email.setError(getString(R.string.ac_error_email));
                    ti_phone.setError(getString(R.string.ac_error_phone));
                } else if (fn.length() == 0) {
                    ti_fn.requestFocus();
                    ti_fn.setError(getString(R.string.ac_error_fn));
                } else if (ln.length() == 0) {
                    ti_fn.setErrorEnabled(false);
                    ti_ln.requestFocus();
                    ti_ln.setError(getString(R.string.ac_error_ln));
                } else if (email.length() == 0) {
                    ti_fn.setErrorEnabled(false);
                    ti_ln.setErrorEnabled(false);
                    ti_email.requestFocus();
                    ti_email.setError(getString(R.string.ac_error_email));
                } else if (phone.length() == 0 || phone.length() < 10) {
                    ti_fn.setErrorEnabled(false);
                    ti_ln.setErrorEnabled(false);
                    ti_email.setErrorEnabled(false);
                    ti_phone.requestFocus();
                    ti_phone.setError(getString(R.string.ac_error_phone));
                } else if (bd.length() > 0 && !validate(bd)) {
                    ti_fn.setErrorEnabled(false);
                    ti_ln.setErrorEnabled(false);
                    ti_email.setErrorEnabled(false);
                    ti_phone.setErrorEnabled(false);
                    ti_bd.requestFocus();
                    ti_bd.setError(getString(R.string.ac_error_bd));
                } else if (!cbTerms.isChecked()) {
                    AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.accept_terms)).show();
                } else {
                    ti_fn.setErrorEnabled(false);
                    ti_ln.setErrorEnabled(false);
                    ti_email.setErrorEnabled(false);
                    ti_phone.setErrorEnabled(false);
                    ti_bd.setErrorEnabled(false);
                    // When the stored signature preference is true, every value goes to
                    // SignatureActivity instead, and no request is sent from here.
                    if (Pref.getValueboolean(getActivity(), getString(R.string.pref_sign), false)) {
                        Intent intent = new Intent(getActivity(), SignatureActivity.class);
                        intent.putExtra("mid", merchantID);
                        intent.putExtra("fName", fn);
                        intent.putExtra("lName", ln);
                        intent.putExtra("email", email);
                        intent.putExtra("phone", phone);
                        intent.putExtra("birthDate", bd);
                        intent.putExtra("gender", gender);
                        intent.putExtra("isFromSlide", isFromSlide);
                        startActivity(intent);
                    } else {
                        callCreateCustomer();
                    }
                }

                break;
        }
    }

    /**
     * Returns true only for text that matches DATE_PATTERN and a real calendar day; for example
     * "12/25/1999" gives true and "13/01/2000" fails the pattern and gives false.
     */
    public boolean validate(final String date) {
        matcher = pattern.matcher(date);
        boolean isValid = false;
        if (matcher.matches()) {
            // Resets the matcher and runs it again so that find() succeeds and the capture groups
            // can be read.
            matcher.reset();
            if (matcher.find()) {
                String day = matcher.group(2);
                String month = matcher.group(1);
                int year = Integer.parseInt(matcher.group(3));
                Log.d("devuser", month + "/" + day + "/" + year);
                // Rejects the 31st in April, June, September and November; for example
                // "04/31/2020" gives false.
                if (day.equals("31") &&
                        (month.equals("4") || month.equals("6") || month.equals("9") ||
                                month.equals("11") || month.equals("04") || month.equals("06") ||
                                month.equals("09"))) {
                    isValid = false; // 31st in a 30-day month
                } else if (month.equals("2") || month.equals("02")) {
                    // Any year divisible by 4 counts as a leap year: "02/29/2024" is valid, but
                    // "02/29/2023" (2023 % 4 = 3) is not. Day 30 or 31 in February fails either
                    // way.
                    if (year % 4 == 0) {
                        if (day.equals("30") || day.equals("31")) {
                            isValid = false;
                        } else
                            isValid = true;
                    } else {
                        if (day.equals("29") || day.equals("30") || day.equals("31")) {
                            isValid = false;
                        } else
                            isValid = true;
                    }
                } else {
                    // Every other month accepts any day from 01 to 31 that the pattern allowed.
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Sends each field as a text/plain RequestBody keyed by the server's form name; fn, ln, email,
     * phone, bd and gender must already have been set by onClick.
     */
    public void callCreateCustomer() {

        RequestBody dataMid = RequestBody.create(MediaType.parse("text/plain"), merchantID);
        RequestBody dataFname = RequestBody.create(MediaType.parse("text/plain"), fn);
        RequestBody dataLname = RequestBody.create(MediaType.parse("text/plain"), ln);
        RequestBody dataEmail = RequestBody.create(MediaType.parse("text/plain"), email);
        RequestBody dataPhone = RequestBody.create(MediaType.parse("text/plain"), phone);
        RequestBody dataBirth = RequestBody.create(MediaType.parse("text/plain"), bd);
        RequestBody dataGender = RequestBody.create(MediaType.parse("text/plain"), gender);
        RequestBody dataPassword = RequestBody.create(MediaType.parse("text/plain"), "<DEFAULT_PASSWORD>");

        HashMap<String, RequestBody> data = new HashMap<String, RequestBody>();
        data.put("merchant_id", dataMid);
        data.put("first_name", dataFname);
        data.put("last_name", dataLname);
        data.put("email", dataEmail);
        data.put("phone", dataPhone);
        data.put("birth_date", dataBirth);
        data.put("gender", dataGender);
        data.put("password", dataPassword);

        // progressUtils comes from BaseFragment; both callbacks dismiss it.
        progressUtils.showProgressDialog("Please wait...");
        Call<AddCustomer> call = ApiClient.getClient().addCustomer(data);
        // Runs the request asynchronously; Retrofit on Android delivers the callbacks on the main
        // thread, so they can touch views and dialogs.
        call.enqueue(new Callback<AddCustomer>() {
            public AddCustomer myresp;

            @Override
            public void onResponse(Call<AddCustomer> call, Response<AddCustomer> response) {
                progressUtils.dismissProgressDialog();
                // No alert once this fragment has left its activity.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    myresp = response.body();
                    // The server's message list is joined with commas; for example ["a","b"]
                    // becomes "a,b".
                    String msg = TextUtils.join(",", myresp.getMessage());
                    if (myresp.isStatus()) {
                        AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                // After the user confirms, a new MainActivity is started and
                                // finishAffinity finishes this activity and those below it with
                                // the same affinity.
                                getActivity().finishAffinity();
                            }
                        }).show();

                    } else {
                        AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), msg).show();
                    }
                } else {

                    // A non-2xx HTTP status shows the generic server-error text, not the body's
                    // message.
                    AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.server_error)).show();
                }
            }

            @Override
            public void onFailure(Call<AddCustomer> call, Throwable t) {
                // No dialog is shown for an activity that is already finishing. Once this
                // fragment has left its activity, only the progress dialog is closed.
                if (!isAdded()) {
                    progressUtils.dismissProgressDialog();
                } else if (!getActivity().isFinishing()) {
                    progressUtils.dismissProgressDialog();
                    Log.e("errrrrrr", t.toString());
                    AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.internet_error)).show();
                }
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Cancelling and then starting again resets the 30-second countdown to its full length on
        // every edit.
        mCountDownTimer.cancel();
        mCountDownTimer.start();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    /**
     * Every broadcast it receives restarts the 30-second countdown, just as typing in the form
     * does.
     */
    public class MyUserIntractionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
    }

    // Inserts "/" separators while the birth date is typed
    private TextWatcher mDateEntryWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            String working = s.toString();

            // before == 0 means text was added rather than removed, so deleting back past a slash
            // does not add it again. Typing "0" then "3" gives "03", which becomes "03/"; at
            // length 5, "03/15" becomes "03/15/". setText calls this method again with the longer
            // text, which matches no branch, so it does not loop.
            if (working.length() == 2 && before == 0) {
                working = working + "/";
                et_bd.setText(working);
                // setText resets the selection, so the cursor is moved back to the end for the
                // next digit.
                et_bd.setSelection(working.length());
            } else if (working.length() == 5 && before == 0) {
                working = working + "/";
                et_bd.setText(working);
                et_bd.setSelection(working.length());
            } else if (working.length() == 11 && before == 0) {
                working = working + "/";
                et_bd.setText(working);
                et_bd.setSelection(working.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

    };


}
