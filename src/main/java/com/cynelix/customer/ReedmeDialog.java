/*
 * Shows a customer's name and reward point balance and lets them choose how many points to redeem,
 * with a live money preview. Points convert at the reward settings' rate: getRedeemAmount money
 * for every getMinRedeemPoint points. The redeem button checks the entry against the minimum and
 * then the balance, and only then opens GetGiftCardDialog with the converted amount. The refer
 * button opens ReferDialog for the same customer. The numeric values in both beans arrive as
 * strings and are parsed where they are used.
 */
package com.cynelix.customer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynelix.customer.responseModel.CustomerDetailResponce;
import com.cynelix.customer.utils.AlertUtils;

public class ReedmeDialog extends Dialog {
    private final Context context;
    /**
     * Customer record providing the name, the point balance as a string and the customer id passed
     * on to ReferDialog.
     */
    private final CustomerDetailResponce.DataBean dataBean;
    /**
     * Merchant reward rules. getMinRedeemPoint is both the minimum redeemable count and the
     * divisor of the conversion rate.
     */
    private final CustomerDetailResponce.RewardSettingsBean rewardSettingsBean;


    private TextView txt_cust_name, txt_cust_point, txt_amount, txt_min_amount, txt_min_reward, txt_back;
    private EditText et_reward_point;
    private Button btGiftCard;
    private View ivInfoRedeem;
    private View ivInfoReferFriend;
    private View btRefer;

    public ReedmeDialog(@NonNull Context context, CustomerDetailResponce.DataBean dataBean
            , CustomerDetailResponce.RewardSettingsBean rewardSettingsBean) {
        super(context);
        this.context = context;
        this.dataBean = dataBean;
        this.rewardSettingsBean = rewardSettingsBean;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because Android rejects feature requests once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cust_confirm);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        txt_cust_name = findViewById(R.id.cust_name);
        txt_cust_point = findViewById(R.id.cust_point);
        et_reward_point = findViewById(R.id.et_reward_point);
        txt_amount = findViewById(R.id.txt_amount);
        ivInfoRedeem = findViewById(R.id.ivInfoRedeem);
        // Both info icons only show fixed explanatory messages and change no state.
        ivInfoRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertUtils.showSimpleAlert(context,
                        context.getString(R.string.app_name),
                        context.getString(R.string.redeem_for_digital_msg)).show();
            }
        });
        ivInfoReferFriend = findViewById(R.id.ivInfoReferFriend);
        ivInfoReferFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertUtils.showSimpleAlert(context,
                        context.getString(R.string.app_name),
                        context.getString(R.string.get_50_bonus_msg)).show();
            }
        });

        btGiftCard = findViewById(R.id.btGiftCard);
        // Checks run in a fixed order: the minimum first, then the balance. With a balance of 120
        // and a minimum of 50, entering 30 gets the minimum alert, 150 gets the
        // insufficient-points alert, and 75 opens the gift card dialog.
        btGiftCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three values must be integer strings. Integer.parseInt throws
                // NumberFormatException otherwise. An empty entry field counts as 0 points.
                int rewardPoint = Integer.parseInt(dataBean.getRewardPoint());
                String entered = et_reward_point.getText().toString().trim();
                int entered_reward = entered.isEmpty() ? 0 : Integer.parseInt(entered);
                int min_rew = Integer.parseInt(rewardSettingsBean.getMinRedeemPoint());
                // Entering exactly the minimum passes, since only strictly fewer points are
                // rejected.
                if (entered_reward < min_rew) {
                    AlertUtils.showSimpleAlert(context
                            , context.getString(R.string.app_name)
                            , "Minimum Require Point is " + min_rew).show();
                } else {
                    if (entered_reward > rewardPoint) {
                        AlertUtils.showSimpleAlert(context
                                , context.getString(R.string.app_name)
                                , "You have not sufficient reward point.").show();
                    } else {
                        // The entered points at the merchant's rate, as txt_amount shows them:
                        // 75 points with 5 per 50 points give 7.5.
                        double amt = (double) entered_reward * Long.parseLong(rewardSettingsBean.getRedeemAmount()) / min_rew;
                        GetGiftCardDialog dialog = new GetGiftCardDialog(context,amt);
                        dialog.show();
                    }

                }
            }
        });
        // Parsed once while the view is set up and captured by the text watcher below, so the
        // preview uses the same rate for the dialog's whole life.
        long min_red_amt = Long.parseLong(rewardSettingsBean.getRedeemAmount());
        long min_rew_pnt = Long.parseLong(rewardSettingsBean.getMinRedeemPoint());

        txt_min_amount = findViewById(R.id.txt_min_amount);
        txt_min_reward = findViewById(R.id.txt_min_reward);
        txt_min_reward.setText("Minimum points required to redeem: " + rewardSettingsBean.getMinRedeemPoint());
        txt_min_amount.setText(" that equivalent of " + context.getString(R.string.currency) + rewardSettingsBean.getRedeemAmount());
        txt_cust_name.setText(dataBean.getFirstName() + " " + dataBean.getLastName());
        txt_cust_point.setText(dataBean.getRewardPoint());
        // The entry field starts at the full balance, so redeeming everything is the default.
        et_reward_point.setText(dataBean.getRewardPoint());
        // Initial preview for the full balance: 120 points at 5 per 50 points shows "= " plus the
        // currency symbol and 12.0.
        double amt = Double.parseDouble(dataBean.getRewardPoint()) * min_red_amt / min_rew_pnt;
        txt_amount.setText("= " + context.getString(R.string.currency) + amt);
        et_reward_point.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only entries of two or more characters are converted. An empty or
                // single-character entry such as "7" shows a dash, while "75" shows 7.5 at 5 per
                // 50 points.
                if (charSequence.length() > 1) {
                    double entered_point = Double.parseDouble(charSequence.toString());
                    // Same rate as the redeem button, computed in double here, so the preview
                    // matches the amount later passed to GetGiftCardDialog.
                    double amt = (min_red_amt * entered_point) / min_rew_pnt;
                    txt_amount.setText("= " + context.getString(R.string.currency) + amt);
                } else {
                    txt_amount.setText("= " + context.getString(R.string.currency) + " -");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txt_back = findViewById(R.id.txt_back);
        txt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btRefer = findViewById(R.id.btRefer);
        btRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The referral is tied to this customer's id, which ReferDialog sends as
                // customer_id.
                ReferDialog dialog = new ReferDialog(context, dataBean.getCustomerId());
                dialog.show();
            }
        });
    }
}
