/*
 * Represents one search hit and derives display values from it. documentType, matched against the
 * TYPE constants, picks a localized section title. The highlights record supplies marked-up title
 * and content text, falling back to the plain title and part. The creator profile feeds the user
 * getters, which return 0, an empty string or false when no creator is set. Title and highlight
 * results are computed on first request and cached in fields that no setter updates.
 */
package com.welranex.nques.common.datamodel.http.dto.search;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.welranex.core.ProxyApplication;
import com.welranex.nques.common.R;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;

/**
 * 搜索结果-项目
 */
public class SearchResultDto {

    /**
     * fetchTypeTitle maps only TYPE_QUESTION, TYPE_ANSWER, TYPE_EVENT and TYPE_USER to strings;
     * TYPE_ALL, 3 or any other value gives an empty title.
     */
    public static final int TYPE_ALL = -1;
    public static final int TYPE_QUESTION = 0;
    public static final int TYPE_ANSWER = 1;
    public static final int TYPE_EVENT = 2;
    public static final int TYPE_USER = 4;

    private String id;
    private String creatorId;
    private String title;
    private String creatorFullName;
    private String part;
    private int documentType; //TYPE_QUESTION
    private int documentSubType;
    private SearchResultHighlightDto highlights;
    private String creationTime;
    /**
     * Set to the section total by SearchResultDataDto's fetch methods, and only on the section's
     * first item; 0 otherwise.
     */
    private int typeItemCount;
    /**
     * Cache fields filled lazily by the getters below and never cleared, so changing documentType,
     * title, part or highlights afterwards does not refresh them.
     */
    private String typeTitle;
    private Spanned titleHighlights;
    private Spanned contentHighlights;
    private OwnerDto creator; //创建者的用户信息

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatorFullName() {
        return creatorFullName;
    }

    public void setCreatorFullName(String creatorFullName) {
        this.creatorFullName = creatorFullName;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public int getDocumentType() {
        return documentType;
    }

    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

    public SearchResultHighlightDto getHighlights() {
        return highlights;
    }

    public void setHighlights(SearchResultHighlightDto highlights) {
        this.highlights = highlights;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public int getTypeItemCount() {
        return typeItemCount;
    }

    public void setTypeItemCount(int typeItemCount) {
        this.typeItemCount = typeItemCount;
    }

    public int getDocumentSubType() {
        return documentSubType;
    }

    public void setDocumentSubType(int documentSubType) {
        this.documentSubType = documentSubType;
    }

    public OwnerDto getCreator() {
        return creator;
    }

    public void setCreator(OwnerDto creator) {
        this.creator = creator;
    }

    public String getTypeTitle() {
        // An unknown type yields an empty string, which is non-null and so is cached as well; the
        // string resource is read through ProxyApplication only on the first call.
        if(this.typeTitle == null){
            this.typeTitle = fetchTypeTitle();
        }
        return this.typeTitle;
    }

    /**
     * keyWord matters only while the cache is empty: after a first call with learn, a later call
     * with java returns the learn result. A null result is not cached, so the work repeats on
     * later calls.
     */
    public Spanned getTitleHighlights(String keyWord) {
        if(this.titleHighlights == null){
            this.titleHighlights = fetchTitleIfHighlights(keyWord);
        }
        return this.titleHighlights;
    }

    public Spanned getContentHighlights(String keyWord) {
        if(this.contentHighlights == null){
            this.contentHighlights = fetchContentIfHighlights(keyWord);
        }
        return this.contentHighlights;
    }


    public String fetchTypeTitle(){
        switch (this.documentType){
            case TYPE_QUESTION:
                return ProxyApplication.get().getString(R.string.search_questions);
            case TYPE_ANSWER:
                return ProxyApplication.get().getString(R.string.search_answers);
            case TYPE_EVENT:
                return ProxyApplication.get().getString(R.string.search_events);
            case TYPE_USER:
                return ProxyApplication.get().getString(R.string.search_users);
            default:
                return "";
        }
    }

    public Spanned fetchTitleIfHighlights(String keyWord){
        // Highlighted text wins over the plain title. Example: highlight title how to learn with
        // keyWord learn becomes how to <font color=...>learn</font>, which Html.fromHtml turns
        // into a styled Spanned. With no highlight, the plain title is parsed as HTML too, and if
        // both are empty the result is null.
        String title = this.highlights == null ? "" : this.highlights.fetchTitleHighlights(keyWord);
        if(TextUtils.isEmpty(title)){
            title = this.title; //标题没有高亮
        }
        return TextUtils.isEmpty(title) ? null : Html.fromHtml(title);
    }

    public Spanned fetchContentIfHighlights(String keyWord){
        // Follows the same order as the title, with part as the fallback text when no content
        // highlight exists.
        String content = this.highlights == null ? "" : this.highlights.fetchContentHighlights(keyWord);
        if(TextUtils.isEmpty(content)){
            content = this.part; //内容没有高亮
        }
        return TextUtils.isEmpty(content) ? null : Html.fromHtml(content);
    }

    /**
     * These user getters return fixed defaults when no creator is set; with a creator present, the
     * value comes straight from OwnerDto.
     */
    public int getUserType() {
        if(this.creator == null){
            return 0;
        }
        return this.creator.getMemberType();
    }

    public String getUserTitle() {
        if(this.creator == null){
            return "";
        }
        return this.creator.getOrganization();
    }

    public String getUserDisplayName() {
        if(this.creator == null){
            return "";
        }
        return this.creator.getDisplayName();
    }

    public String getUserAvatarUrl() {
        if(this.creator == null){
            return "";
        }
        return this.creator.getAvatarUrl();
    }

    public boolean getUserCertified() {
        if(this.creator == null){
            return false;
        }
        return this.creator.isCertified();
    }
}
