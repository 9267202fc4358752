/*
 * Carries a pushed question notice, its message text and question id, and implements Parcelable so
 * it can travel in an Intent extra. writeToParcel and createFromParcel must keep the same order of
 * four strings: type, message, question_id, mId. The creator passes them positionally to the
 * constructor, whose parameters follow that order.
 */
package com.tallanor.helpeach.ott;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能:百问消息 (types 11 and 12); sent as the "data" extra of the question broadcast.
 */
public class QuestionMessageBean extends PushMessageBean implements Parcelable {

    private String message;
    private String question_id;

    public QuestionMessageBean(String type, String message, String question_id, String mId) {
        super(type, mId);
        this.message = message;
        this.question_id = question_id;
    }

    public String getMessage() {
        return message;
    }

    public String getQuestion_id() {
        return question_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type and mId are written from PushMessageBean's protected fields here, because the
        // superclass is not Parcelable and would otherwise lose them.
        dest.writeString(type);
        dest.writeString(message);
        dest.writeString(question_id);
        dest.writeString(mId);
    }

    public static final Parcelable.Creator<QuestionMessageBean> CREATOR = new Parcelable.Creator<QuestionMessageBean>() {
        @Override
        public QuestionMessageBean createFromParcel(Parcel source) {
            return new QuestionMessageBean(source.readString(), source.readString(), source.readString(),
                    source.readString());
        }

        @Override
        public QuestionMessageBean[] newArray(int size) {
            return new QuestionMessageBean[size];
        }
    };
}
