/*
 * Gson-mapped payload holding an API key, file string, integer type and onboarding id under
 * snake_case keys, defaulted to empty strings and zero.
 */
package com.valvano.reader.Model;

import com.google.gson.annotations.SerializedName;

public class ValvanoImage {
    @SerializedName("api_key")
    public String APIKey;

    @SerializedName("file")
    public String fileString;

    @SerializedName("type")
    public int fileType;

    @SerializedName("onboarding_id")
    public String onBoardingID;

    public ValvanoImage() {
        APIKey = "";
        fileString = "";
        fileType = 0;
        onBoardingID = "";
    }
}
