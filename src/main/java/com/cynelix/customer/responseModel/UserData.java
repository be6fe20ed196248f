/*
 * Holds one user record as Gson parses it from JSON. Each private field is bound to a snake_case
 * key through @SerializedName, and Gson fills the fields directly by reflection; the setters and
 * getters only serve code that reads or builds the object by hand. A key missing from the JSON
 * leaves its field null, and fields typed Object accept whatever JSON value arrives. toString
 * reports every field under its JSON key.
 */
package com.cynelix.customer.responseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reaches the fields by reflection, so fields and setters may have no caller in Java code;
 * the annotation keeps that from raising warnings.
 */
@SuppressWarnings("unused")
public class UserData {

    @SerializedName("business_name")
    private String businessName;

    /**
     * Typed Object, so Gson keeps whatever JSON value arrives: a string becomes a String, a number
     * a Double, an object a LinkedTreeMap, and null stays null. Callers must check the type before
     * casting.
     */
    @SerializedName("note")
    private Object note;

    /**
     * Kept as a String rather than a boolean, so the flag is compared as text; Gson's string
     * adapter also turns a JSON number or boolean here into its text.
     */
    @SerializedName("is_email")
    private String isEmail;

    @SerializedName("app_version")
    private String appVersion;

    /**
     * Like note, this field and agent_phone, remember and note_update_at are Object-typed and hold
     * the JSON value as Gson produced it.
     */
    @SerializedName("agent_name")
    private Object agentName;

    /**
     * The created_at, update_at and mail_send_at timestamps are kept as the raw strings from the
     * server; nothing in this class parses them.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("is_sms")
    private String isSms;

    @SerializedName("merchant_id")
    private String merchantId;

    @SerializedName("agent_phone")
    private Object agentPhone;

    @SerializedName("token")
    private String token;

    @SerializedName("remember")
    private Object remember;

    @SerializedName("password")
    private String password;

    @SerializedName("note_update_at")
    private Object noteUpdateAt;

    @SerializedName("pos")
    private String pos;

    @SerializedName("phone")
    private String phone;

    @SerializedName("name")
    private String name;

    @SerializedName("update_at")
    private String updateAt;

    @SerializedName("clover_url")
    private String cloverUrl;

    @SerializedName("id")
    private String id;

    @SerializedName("email")
    private String email;

    @SerializedName("mail_send_at")
    private String mailSendAt;

    public void setBusinessName(String businessName){
        this.businessName = businessName;
    }

    public String getBusinessName(){
        return businessName;
    }

    /**
     * Setters store the value as given, with no check, so passing null clears the field and
     * toString then shows 'null' for it.
     */
    public void setNote(Object note){
        this.note = note;
    }

    public Object getNote(){
        return note;
    }

    public void setIsEmail(String isEmail){
        this.isEmail = isEmail;
    }

    public String getIsEmail(){
        return isEmail;
    }

    public void setAppVersion(String appVersion){
        this.appVersion = appVersion;
    }

    public String getAppVersion(){
        return appVersion;
    }

    public void setAgentName(Object agentName){
        this.agentName = agentName;
    }

    public Object getAgentName(){
        return agentName;
    }

    public void setCreatedAt(String createdAt){
        this.createdAt = createdAt;
    }

    public String getCreatedAt(){
        return createdAt;
    }

    public void setIsSms(String isSms){
        this.isSms = isSms;
    }

    public String getIsSms(){
        return isSms;
    }

    public void setMerchantId(String merchantId){
        this.merchantId = merchantId;
    }

    public String getMerchantId(){
        return merchantId;
    }

    public void setAgentPhone(Object agentPhone){
        this.agentPhone = agentPhone;
    }

    public Object getAgentPhone(){
        return agentPhone;
    }

    public void setToken(String token){
        this.token = token;
    }

    public String getToken(){
        return token;
    }

    public void setRemember(Object remember){
        this.remember = remember;
    }

    public Object getRemember(){
        return remember;
    }

    public void setPassword(String password){
        this.password = password;
    }

    public String getPassword(){
        return password;
    }

    public void setNoteUpdateAt(Object noteUpdateAt){
        this.noteUpdateAt = noteUpdateAt;
    }

    public Object getNoteUpdateAt(){
        return noteUpdateAt;
    }

    public void setPos(String pos){
        this.pos = pos;
    }

    public String getPos(){
        return pos;
    }

    public void setPhone(String phone){
        this.phone = phone;
    }

    public String getPhone(){
        return phone;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setUpdateAt(String updateAt){
        this.updateAt = updateAt;
    }

    public String getUpdateAt(){
        return updateAt;
    }

    public void setCloverUrl(String cloverUrl){
        this.cloverUrl = cloverUrl;
    }

    public String getCloverUrl(){
        return cloverUrl;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getId(){
        return id;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public String getEmail(){
        return email;
    }

    public void setMailSendAt(String mailSendAt){
        this.mailSendAt = mailSendAt;
    }

    public String getMailSendAt(){
        return mailSendAt;
    }

    /**
     * Builds the text from the JSON key names, not the Java field names. For a record with only id
     * "7" set, the output is UserData{business_name = 'null', ... ,id = '7', ...}, because
     * concatenation turns each null into the text null inside the quotes. Object fields print
     * through their own toString, so a Double 3 shows as '3.0'.
     */
    @Override
    public String toString(){
        return
                "UserData{" +
                        "business_name = '" + businessName + '\'' +
                        ",note = '" + note + '\'' +
                        ",is_email = '" + isEmail + '\'' +
                        ",app_version = '" + appVersion + '\'' +
                        ",agent_name = '" + agentName + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",is_sms = '" + isSms + '\'' +
                        ",merchant_id = '" + merchantId + '\'' +
                        ",agent_phone = '" + agentPhone + '\'' +
                        ",token = '" + token + '\'' +
                        ",remember = '" + remember + '\'' +
                        ",password = '" + password + '\'' +
                        ",note_update_at = '" + noteUpdateAt + '\'' +
                        ",pos = '" + pos + '\'' +
                        ",phone = '" + phone + '\'' +
                        ",name = '" + name + '\'' +
                        ",update_at = '" + updateAt + '\'' +
                        ",clover_url = '" + cloverUrl + '\'' +
                        ",id = '" + id + '\'' +
                        ",email = '" + email + '\'' +
                        ",mail_send_at = '" + mailSendAt + '\'' +
                        "}";
    }
}
