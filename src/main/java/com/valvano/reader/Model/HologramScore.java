/*
 * Gson-mapped result of a hologram check: an overall score and status, per-frame and per-label
 * score grids, label pass flags, raw and normalised distance scores, and a message. JSON keys come
 * from the annotations, not the Java names. A field can be renamed without changing the wire
 * format, while changing a key stops that value from mapping.
 */
package com.valvano.reader.Model;

import com.google.gson.annotations.SerializedName;

public class HologramScore {

    @SerializedName("hologram_score")
    public double hologramScore;

    @SerializedName("frames")
    public double[][] frames;

    @SerializedName("hologram_overall_status")
    public String hologramOverallStatus;

    @SerializedName("label_scores")
    public double[][] labelScores;

    @SerializedName("label_overall_pass")
    public boolean labelOverallPass;

    @SerializedName("label_overall_score")
    public int labelOverallScore;

    @SerializedName("label_overall_score_percentage")
    public double labelOverallPercent;

    @SerializedName("label_full_ic_number_pass")
    public boolean labelLongICPass;

    @SerializedName("label_name_pass")
    public boolean labelNamePass;

    @SerializedName("label_ghost_pass")
    public boolean labelGhostPass;

    @SerializedName("distance_score")
    public double distanceScore;

    @SerializedName("distance_score_normalised")
    public double distanceScoreNormal;

    @SerializedName("message")
    public String hologramMessage;

    /**
     * Gson builds objects through this no-argument constructor, so any key missing from the JSON
     * keeps these defaults: zero numbers, false flags, empty strings and zero-length arrays
     * instead of nulls.
     */
    public HologramScore() {
        distanceScoreNormal = 0.0;
        hologramOverallStatus = "";
        distanceScore = 0.0;
        frames = new double[0][0];
        labelScores = new double[0][0];
        labelOverallPass = false;
        labelOverallScore = 0;
        labelOverallPercent = 0.0;
        labelLongICPass = false;
        labelNamePass = false;
        labelGhostPass = false;
        hologramScore = 0.0;
        hologramMessage = "";
    }
}
