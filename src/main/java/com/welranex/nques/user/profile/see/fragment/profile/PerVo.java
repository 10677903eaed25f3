/*
 * Mutable holder for viewing a person's profile: three text items, plus lists of work and
 * education rows, publications and awards. Setters fill it, getters read it, and isContentEmpty
 * reports whether nothing at all is there. The nested SeeExp and SeeEdu are immutable rows whose
 * values are fixed by their constructors.
 */
package com.welranex.nques.user.profile.see.fragment.profile;

import android.text.TextUtils;

import java.util.List;

/**
 * 查看个人资料：简介、领英，以及工作经历、教育经历、论文成绩、荣誉奖项
 */
public class PerVo {
    private String about;
    private String location;
    private String linkIn;
    private List<SeeExp> exps;
    private List<SeeEdu> edus;
    private List<String> publications;
    private List<String> awards;

    /**
     * 所有字段和列表都为空
     */
    public boolean isContentEmpty() {
        // True only when all three strings are null or "" and all four lists are null or hold no
        // items; a list holding one blank string still counts as content.
        return TextUtils.isEmpty(about) && TextUtils.isEmpty(location) && TextUtils.isEmpty(linkIn)
                && isEmpty(exps) && isEmpty(edus) && isEmpty(publications) && isEmpty(awards);
    }

    /**
     * Lets a list that was never set behave like an empty one, so isContentEmpty needs no null
     * checks of its own.
     */
    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLinkIn() {
        return linkIn;
    }

    public void setLinkIn(String linkIn) {
        this.linkIn = linkIn;
    }

    public List<SeeExp> getExps() {
        return exps;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through getExps
     * and isContentEmpty.
     */
    public void setExps(List<SeeExp> exps) {
        this.exps = exps;
    }

    public List<SeeEdu> getEdus() {
        return edus;
    }

    public void setEdus(List<SeeEdu> edus) {
        this.edus = edus;
    }

    public List<String> getPublications() {
        return publications;
    }

    public void setPublications(List<String> publications) {
        this.publications = publications;
    }

    public List<String> getAwards() {
        return awards;
    }

    public void setAwards(List<String> awards) {
        this.awards = awards;
    }

    /**
     * 工作经历：名称、时间段、雇佣类型、介绍、职位
     */
    public static class SeeExp {
        private final String exp;
        private final String duration;
        private final String employmentType;
        private final String introduce;
        private final String title;

        /**
         * Every value is stored as given and cannot change afterwards; null is accepted for any of
         * them.
         */
        public SeeExp(String exp, String duration, String employmentType, String introduce, String title) {
            this.exp = exp;
            this.duration = duration;
            this.employmentType = employmentType;
            this.introduce = introduce;
            this.title = title;
        }

        public String getExp() {
            return exp;
        }

        public String getDuration() {
            return duration;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * 教育经历：学校、时间段、专业、学位
     */
    public static class SeeEdu {
        private final String school;
        private final String duration;
        private final String major;
        private final String degree;

        /**
         * Same pattern as SeeExp: four final values taken as given, with null allowed.
         */
        public SeeEdu(String school, String duration, String major, String degree) {
            this.school = school;
            this.duration = duration;
            this.major = major;
            this.degree = degree;
        }

        public String getSchool() {
            return school;
        }

        public String getDuration() {
            return duration;
        }

        public String getMajor() {
            return major;
        }

        public String getDegree() {
            return degree;
        }
    }
}
