/*
 * Represents one growth record: weight in kg, height and head circumference in cm, and the
 * measurement time. The public constructor also builds display values: a formatted date, a month
 * age and percentile taken from the current baby profile at measureTime, and spannable texts whose
 * last two characters are grey. The Parcelable form carries only the six raw fields, so a copy
 * read from a Parcel has no display texts and a monthAge and percentile of 0. compareTo orders
 * records newest first.
 */
package com.bravano.vvportal.baby.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.util.Pair;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.util.DateFormats;
import com.bravano.vvportal.util.ClickGuard;

import java.util.Date;

public class BabyMeasurement implements Comparable<BabyMeasurement>, Parcelable {

    public int recordId;

    public int gender;
    public double weightKg;                 //体重 单位kg
    public double heightCm;                 //身高 单位cm
    public double headCm;                   //头围 单位cm

    public long measureTime;                //测量时间

    public int monthAge;
    public float percentile;


    //拼接数据
    public SpannableString weightText;
    public SpannableString heightText;
    public SpannableString headText;
    public String monthLabel;
    public String dateText;


    public BabyMeasurement(int recordId, int gender, double weightKg, double heightCm, double headCm, long measureTime) {
        this.recordId = recordId;
        this.gender = gender;

        this.weightKg = weightKg;
        this.heightCm = heightCm;
        this.headCm = headCm;

        this.measureTime = measureTime;

        fillDisplayTexts(weightKg, heightCm, headCm, measureTime);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so the two methods must change
     * together. fillDisplayTexts is not called here, so the text fields stay null.
     */
    protected BabyMeasurement(Parcel in) {
        recordId = in.readInt();
        gender = in.readInt();

        weightKg = in.readDouble();
        heightCm = in.readDouble();
        headCm = in.readDouble();

        measureTime = in.readLong();
    }

    /**
     * Greys the last two characters. For example, a 6-character text gets the span on positions 4
     * to 6. Null text or text of 2 characters or fewer yields an empty string.
     */
    private SpannableString highlightUnit(String text) {
        if (text != null && text.length() > 2) {
            int color = BaseApplication.instance.getResources().getColor(R.color.c_999999);
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(color), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            return new SpannableString("");
        }
    }

    private void fillDisplayTexts(double weightKg, double heightCm, double headCm, long measureTime) {
        dateText = DateFormats.getDateFormat().format(new Date(measureTime));

        // If no profile has been loaded yet, monthAge and percentile keep 0 and the label shows
        // month 0. The profile therefore has to be loaded before measurements are built.
        BabyInfo babyInfo = BaseApplication.instance.babyProfile;
        if (babyInfo != null) {
            // Uses the profile's pregnancy week and birth time, measured at this record's time
            // rather than now.
            Pair<Integer, Float> monthPair = ClickGuard.calcMonthAgePair(babyInfo.weekOfPregnancy, babyInfo.birthTime, measureTime);
            monthAge = monthPair.first;
            percentile = monthPair.second;
        }


        monthLabel = BaseApplication.instance.getString(R.string.baby_month_normal, monthAge);

        String h_str;
        // A value of zero or less, such as an unset 0, shows the baby_info_cm3 placeholder instead
        // of a number. Head circumference below uses the same cm strings.
        if (heightCm > 0) {
            h_str = BaseApplication.instance.getString(R.string.baby_info_cm, heightCm);
        } else {
            h_str = BaseApplication.instance.getString(R.string.baby_info_cm3);
        }
        heightText = highlightUnit(h_str);


        String w_Str;
        // A weight of zero or less likewise shows the baby_info_kg3 placeholder instead of a
        // number.
        if (weightKg > 0) {
            w_Str = BaseApplication.instance.getString(R.string.baby_info_kg, weightKg);
        } else {
            w_Str = BaseApplication.instance.getString(R.string.baby_info_kg3);
        }
        weightText = highlightUnit(w_Str);


        String h_Str;
        if (headCm > 0) {
            h_Str = BaseApplication.instance.getString(R.string.baby_info_cm, headCm);
        } else {
            h_Str = BaseApplication.instance.getString(R.string.baby_info_cm3);
        }
        headText = highlightUnit(h_Str);

    }

    @Override
    public int compareTo(BabyMeasurement o) {
        // The arguments are swapped, so a later measureTime sorts first. For example, times 200
        // and 100 sort as 200, then 100.
        return Long.compare(o.measureTime, measureTime);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordId);
        dest.writeInt(gender);

        dest.writeDouble(weightKg);
        dest.writeDouble(heightCm);
        dest.writeDouble(headCm);

        dest.writeLong(measureTime);
    }

    /**
     * Android uses this creator to rebuild records and arrays from a Parcel through the Parcel
     * constructor above.
     */
    public static final Creator<BabyMeasurement> CREATOR = new Creator<BabyMeasurement>() {
        @Override
        public BabyMeasurement createFromParcel(Parcel in) {
            return new BabyMeasurement(in);
        }

        @Override
        public BabyMeasurement[] newArray(int size) {
            return new BabyMeasurement[size];
        }
    };
}
