/*
 * Maps the customer lookup reply: besides status and messages it carries a list of customer
 * records and a list of reward settings. Every field is a string, filled by Gson from the JSON key
 * named in its annotation.
 */
package com.cynelix.customer.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomerDetailResponce extends CommonResponse {

    /**
     * Null when the reply has no data key, as Gson leaves absent fields unset.
     */
    @SerializedName("data")
    private List<DataBean> data;

    @SerializedName("reward_settings")
    private List<RewardSettingsBean> rewardSettings;

    public List<DataBean> getData(){
        return data;
    }

    public List<RewardSettingsBean> getRewardSettings(){
        return rewardSettings;
    }

    public static class DataBean {

        @SerializedName("customer_id")
        private String customerId;

        @SerializedName("first_name")
        private String firstName;

        @SerializedName("last_name")
        private String lastName;

        /**
         * Kept as a string; Gson stores a JSON number here as its text, e.g. 120 becomes "120".
         */
        @SerializedName("reward_point")
        private String rewardPoint;

        public String getCustomerId(){
            return customerId;
        }

        public String getFirstName(){
            return firstName;
        }

        public String getLastName(){
            return lastName;
        }

        public String getRewardPoint(){
            return rewardPoint;
        }
    }

    public static class RewardSettingsBean {

        /**
         * Both settings stay strings, so any arithmetic on them needs parsing first.
         */
        @SerializedName("min_redeem_point")
        private String minRedeemPoint;

        @SerializedName("redeem_amount")
        private String redeemAmount;

        public String getMinRedeemPoint(){
            return minRedeemPoint;
        }

        public String getRedeemAmount(){
            return redeemAmount;
        }
    }
}
