package com.welranex.nques.user.dto;

import java.util.List;

/**
 * Body of the education update, which also carries publications and awards. Each list holds
 * the items to save; each delete id names the item removed in the editor, or is null.
 */
public class EduDto {
    private List<PersonBasicParamsDto.EducationItemsBean> educationItems;
    private String deleteEduId;
    private List<PersonBasicParamsDto.PublicationItemsBean> publicationItems;
    private String deletePublicationId;
    private List<PersonBasicParamsDto.AwardItemsBean> awardItems;
    private String deleteAwardId;

    public void setEducationItems(List<PersonBasicParamsDto.EducationItemsBean> educationItems) {
        this.educationItems = educationItems;
    }

    public void setDeleteEduId(String deleteEduId) {
        this.deleteEduId = deleteEduId;
    }

    public void setPublicationItems(List<PersonBasicParamsDto.PublicationItemsBean> publicationItems) {
        this.publicationItems = publicationItems;
    }

    public void setDeletePublicationId(String deletePublicationId) {
        this.deletePublicationId = deletePublicationId;
    }

    public void setAwardItems(List<PersonBasicParamsDto.AwardItemsBean> awardItems) {
        this.awardItems = awardItems;
    }

    public void setDeleteAwardId(String deleteAwardId) {
        this.deleteAwardId = deleteAwardId;
    }
}
