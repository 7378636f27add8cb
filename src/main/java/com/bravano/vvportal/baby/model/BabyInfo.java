/*
 * Holds a mutable baby profile: stage, due date, pregnancy week, gender, birth time, name, note, a
 * set of tag ids and a measurement. In stage 3 the constructor derives the age in months from the
 * pregnancy week and birth time at the current clock, with -1 marking an unknown week or birth
 * time. Tags 1 and 2 live in tagIds and round-trip through comma-separated text via parseTagIds
 * and joinTagIds. clone copies the tag set, so the copy and the original can change tags
 * independently.
 */
package com.bravano.vvportal.baby.model;

import android.text.TextUtils;

import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.util.ClickGuard;

import java.util.HashSet;
import java.util.Set;

public class BabyInfo implements Cloneable {
    public int babyId;

    public int state;                               //阶段
    public long dueDate;
    public int weekOfPregnancy;                     //孕周
    public int monthsOld;

    public int gender;                              //性别 1：男 2：女
    public long birthTime;                          //生日 单位ms
    public String name;                             //姓名
    public String note;                             //备注

    public Set<Integer> tagIds;
    /**
     * Tag ids toggled by the rare1 and rare2 methods.
     */
    private static final int FLAG_ONE = 1;
    private static final int FLAG_TWO = 2;


    public BabyMeasurement measurement;


    /**
     * A null tag set is replaced by an empty one so the check and uncheck methods never hit null.
     * A non-null set is kept by reference, so the caller's set and this profile change together.
     * monthsOld stays 0 unless the computation below runs, and nothing here refreshes it later.
     */
    public BabyInfo(int babyId, int stage, long dueDate, int weekOfPregnancy, int gender, long birthTime, String name, String note, Set<Integer> tagIds, BabyMeasurement measurement) {
        this.babyId = babyId;
        this.state = stage;
        this.dueDate = dueDate;
        this.weekOfPregnancy = weekOfPregnancy;
        this.gender = gender;
        this.birthTime = birthTime;
        this.name = name;
        this.note = note;
        if (tagIds == null) {
            this.tagIds = new HashSet<>();
        } else {
            this.tagIds = tagIds;
        }
        this.measurement = measurement;

        // Computed once with System.currentTimeMillis, so the value reflects the moment of
        // construction.
        if (isDueDateTracked() && weekOfPregnancy != -1 && birthTime != -1) {
            monthsOld = ClickGuard.calcMonthAge(weekOfPregnancy, birthTime, System.currentTimeMillis());
        }
    }

    public boolean isDueDateTracked() {
        // Stage 3 is the code BabyStateView labels as born.
        return state == 3;
    }

    /**
     * A born baby with everything BabyInitFragment asks for in that state: name, pregnancy weeks,
     * gender and birth time; only then has the profile something to show.
     */
    public boolean isValid() {
        // A gender of 0 or any value other than 1 or 2 fails this check.
        return isDueDateTracked() && !TextUtils.isEmpty(name) && weekOfPregnancy != -1
                && (isBoy() || isGirl()) && birthTime != -1L;
    }

    public boolean isBoy() {
        return gender == 1;
    }

    public boolean isFullTerm() {
        // For example, week 36 gives false and week 37 gives true.
        return weekOfPregnancy >= 37;
    }

    public boolean isGirl() {
        return gender == 2;
    }

    public boolean isPreparing() {
        return state == 2;
    }

    public boolean isRare1Checked() {
        // Returns false for a null or empty set.
        return (tagIds != null && !tagIds.isEmpty()) && tagIds.contains(FLAG_ONE);
    }

    public void checkRare1() {
        tagIds.add(FLAG_ONE);
    }

    public void uncheckRare1() {
        tagIds.remove(FLAG_ONE);
    }

    public boolean isRare2Checked() {
        return (tagIds != null && !tagIds.isEmpty()) && tagIds.contains(FLAG_TWO);
    }

    public void checkRare2() {
        tagIds.add(FLAG_TWO);
    }

    public void uncheckRare2() {
        tagIds.remove(FLAG_TWO);
    }

    /**
     * Clears the existing set first, so ids missing from the text are dropped. For example, "1,2"
     * yields {1,2}. Parsing stops at the first bad part, so "1,x" keeps 1 and logs the error. " 2"
     * also fails, because parseInt does not trim spaces. Null or empty text leaves the set empty.
     */
    public void parseTagIds(String tagIdText) {
        if (tagIds == null) {
            tagIds = new HashSet<>();
        } else {
            tagIds.clear();
        }

        if (!TextUtils.isEmpty(tagIdText)) {
            try {
                String[] split = tagIdText.split(",");
                for (String s : split) {
                    tagIds.add(Integer.parseInt(s));
                }
            } catch (Exception e) {
                LogFiles.logError(e);
            }
        }

    }

    /**
     * Ids appear in the set's iteration order, not insertion order. A null or empty set gives "".
     */
    public String joinTagIds() {
        StringBuilder builder = new StringBuilder();

        if (tagIds != null) {
            for (Integer id : tagIds) {
                builder.append(id).append(",");
            }

            // drop the trailing comma
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        return builder.toString();
    }

    @Override
    public Object clone() {
        try {
            // super.clone is shallow, so the name, note and measurement are shared with the
            // original and only tagIds is copied. Because the class implements Cloneable, the
            // catch branch and the null return are not reached.
            BabyInfo copy = (BabyInfo) super.clone();
            if (tagIds != null) {
                copy.tagIds = new HashSet<>(tagIds);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
