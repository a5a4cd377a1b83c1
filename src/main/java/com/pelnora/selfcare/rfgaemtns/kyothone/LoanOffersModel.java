/*
 * Holds the offers response: status fields, transaction id, redirect URL, button text and the list
 * of LoanModel entries. LoanFragment parses it with LoanOffersModelDeserializer. A statusCode of
 * "0" hides the header, transID is sent with each activation, and redirectUrl opens when the title
 * is tapped.
 */
package com.pelnora.selfcare.rfgaemtns.kyothone;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class LoanOffersModel implements Serializable {
    @SerializedName("status_code")
    public String statusCode;
    @SerializedName("status_desc")
    public String statusDesc;
    @SerializedName("status_title")
    public String statusTitle;
    @SerializedName("transid")
    public String transID;
    @SerializedName("redirecturl")
    public String redirectUrl;
    @SerializedName("btntext")
    public String btnText;
    /**
     * When this is null, showOffers hides the list and header and shows statusDesc instead.
     */
    @SerializedName("loanlist")
    public ArrayList<LoanModel> loanList;

    @Override
    public String toString() {
        return "LoanModel{" +
                "statusTitle='" + statusTitle + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", statusDesc='" + statusDesc + '\'' +
                ", transID='" + transID + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", btnText='" + btnText + '\'' +
                ", loanList=" + loanList +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static class LoanOffersModelDeserializer implements JsonDeserializer {
        @Override
        public LoanOffersModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonElement content = json;
            JsonObject object = content.getAsJsonObject();
            Gson gson = new Gson();
            return gson.fromJson(object, LoanOffersModel.class);
        }
    }

}
