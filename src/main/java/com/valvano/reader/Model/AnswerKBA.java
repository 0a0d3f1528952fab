/*
 * Gson-mapped record pairing a question id with an answer under the JSON keys "id" and "answer",
 * both empty by default.
 */
package com.valvano.reader.Model;

import com.google.gson.annotations.SerializedName;

public class AnswerKBA {
    @SerializedName("id")
    private String QuestionID = "";

    @SerializedName("answer")
    private String answer = "";

    public String getAnswer() {
        return answer;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    /**
     * Through this setter the stored answer can only be "YES" for true or "NO" for false.
     */
    public void setAnswer(boolean answer) {
        this.answer = answer?"YES":"NO";
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }
}
