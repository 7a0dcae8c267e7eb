/*
 * Holds SIP account settings parsed from one JSON string and exposes them through plain getters
 * and setters. build is the only way to create an instance outside the class, and it maps each
 * JSON key to one field; toString lists every field.
 */
package com.belrazo.binder.ui.call.uc;

import org.json.JSONException;
import org.json.JSONObject;

public class SipConfig {
    String sipGtwyAddr;
    String sipProxyAddr;
    String sipProxyTran;
    String sipProxyPort;
    String sipUserName;
    String sipPassword;
    String sipAuthName;
    String sipNumber;
    String workPhoneNumber;
    /**
     * Filled from the SipMultiReg key; it is false when the key is missing or cannot be read as a
     * boolean.
     */
    boolean supportMultipleDev;
    String sipVoiceMail;

    /**
     * Private, so that instances come only from build.
     */
    private SipConfig() {

    }

    /**
     * optString yields an empty string for a missing key, so with valid JSON no string field stays
     * null. Only the JSONObject constructor can throw here. Malformed input therefore gives a
     * config with every string null and supportMultipleDev false, never a half-filled one, and the
     * exception is printed and not rethrown.
     */
    public static SipConfig build(String jsonObject) {
        SipConfig sipConfig = new SipConfig();
        try {
            JSONObject json = new JSONObject(jsonObject);
            sipConfig.setSipGtwyAddr(json.optString("SipGtwyAddr"));
            sipConfig.setSipProxyAddr(json.optString("SipProxyAddr"));
            sipConfig.setSipProxyTran(json.optString("SipProxyTran"));
            sipConfig.setSipProxyPort(json.optString("SipProxyPort"));
            sipConfig.setSipUserName(json.optString("SipUserName"));
            sipConfig.setSipPassword(json.optString("SipPassword"));
            sipConfig.setSipAuthName(json.optString("SipAuthName"));
            sipConfig.setSipNumber(json.optString("SipNumber"));
            sipConfig.setWorkPhoneNumber(json.optString("WorkPhoneNumber"));
            sipConfig.setSupportMultipleDev(json.optBoolean("SipMultiReg",false));
            // The key is SipVoicemail with a lower-case m, unlike the field and accessor names.
            sipConfig.setSipVoiceMail(json.optString("SipVoicemail"));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return sipConfig;
    }

    public String getSipGtwyAddr() {
        return sipGtwyAddr;
    }

    public void setSipGtwyAddr(String sipGtwyAddr) {
        this.sipGtwyAddr = sipGtwyAddr;
    }

    public String getSipProxyAddr() {
        return sipProxyAddr;
    }

    public void setSipProxyAddr(String sipProxyAddr) {
        this.sipProxyAddr = sipProxyAddr;
    }

    public String getSipProxyTran() {
        return sipProxyTran;
    }

    public void setSipProxyTran(String sipProxyTran) {
        this.sipProxyTran = sipProxyTran;
    }

    public String getSipProxyPort() {
        return sipProxyPort;
    }

    public void setSipProxyPort(String sipProxyPort) {
        this.sipProxyPort = sipProxyPort;
    }

    public String getSipUserName() {
        return sipUserName;
    }

    public void setSipUserName(String sipUserName) {
        this.sipUserName = sipUserName;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public String getSipAuthName() {
        return sipAuthName;
    }

    public void setSipAuthName(String sipAuthName) {
        this.sipAuthName = sipAuthName;
    }

    public String getSipNumber() {
        return sipNumber;
    }

    public void setSipNumber(String sipNumber) {
        this.sipNumber = sipNumber;
    }

    public String getWorkPhoneNumber() {
        return workPhoneNumber;
    }

    public void setWorkPhoneNumber(String workPhoneNumber) {
        this.workPhoneNumber = workPhoneNumber;
    }

    public boolean getSupportMultipleDev() {
        return supportMultipleDev;
    }

    public void setSupportMultipleDev(boolean supportMultipleDev) {
        this.supportMultipleDev = supportMultipleDev;
    }

    public String getSipVoiceMail() {
        return sipVoiceMail;
    }

    public void setSipVoiceMail(String sipVoiceMail) {
        this.sipVoiceMail = sipVoiceMail;
    }

    @Override
    public String toString() {
        return "SipConfig{" +
                "sipGtwyAddr='" + sipGtwyAddr + '\'' +
                ", sipProxyAddr='" + sipProxyAddr + '\'' +
                ", sipProxyTran='" + sipProxyTran + '\'' +
                ", sipProxyPort='" + sipProxyPort + '\'' +
                ", sipUserName='" + sipUserName + '\'' +
                ", sipPassword='" + sipPassword + '\'' +
                ", sipAuthName='" + sipAuthName + '\'' +
                ", sipNumber='" + sipNumber + '\'' +
                ", workPhoneNumber='" + workPhoneNumber + '\'' +
                ", supportMultipleDev=" + supportMultipleDev +
                ", sipVoiceMail='" + sipVoiceMail + '\'' +
                '}';
    }
}
