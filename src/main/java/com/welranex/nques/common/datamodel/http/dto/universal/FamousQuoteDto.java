/*
 * Holds a quote's text and a nested person record; famousPerson is null when absent, so check it
 * before reading the name or years.
 */
package com.welranex.nques.common.datamodel.http.dto.universal;

/**
 * A quotation and the person it is by.
 */
public class FamousQuoteDto {
    private String quoteContent;
    private FamousPersonBean famousPerson;

    public String getQuoteContent() {
        return quoteContent;
    }

    public FamousPersonBean getFamousPerson() {
        return famousPerson;
    }

    public static class FamousPersonBean {
        private String displayName;
        /**
         * Years are plain ints; an absent year reads 0, which cannot be told apart from a stated
         * year 0.
         */
        private int yearOfBirth;
        private int yearOfDeath;

        public String getDisplayName() {
            return displayName;
        }

        public int getYearOfBirth() {
            return yearOfBirth;
        }

        public int getYearOfDeath() {
            return yearOfDeath;
        }
    }
}
