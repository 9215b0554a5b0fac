package com.d2.client.user;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.Period;

/** A birth date. */
public class BirthDate implements Serializable {
    private final LocalDate mDate;

    /** The date ageInYears years before today. */
    public BirthDate(int ageInYears) {
        // Same month and day as today, so howOld gives ageInYears at once, e.g. 30 gives 30.
        mDate = LocalDate.now().minusYears(ageInYears);
    }

    /** Age in whole years up to today. */
    public int howOld() {
        // Whole years only: one day before the birthday gives one year less.
        return Period.between(mDate, LocalDate.now()).getYears();
    }

    public boolean equals(Object o) {
        // Two made for the same age on different days differ.
        return o instanceof BirthDate && mDate.equals(((BirthDate) o).mDate);
    }

    public int hashCode() {
        return mDate.hashCode();
    }
}
