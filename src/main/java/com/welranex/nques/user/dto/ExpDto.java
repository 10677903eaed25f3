package com.welranex.nques.user.dto;

import java.util.List;

/**
 * Body of the experience update: the items to save and the id of the item removed in the
 * editor, or null.
 */
public class ExpDto {
    private List<PersonBasicParamsDto.ExperienceItemsBean> items;
    private String deleteId;

    public void setItems(List<PersonBasicParamsDto.ExperienceItemsBean> items) {
        this.items = items;
    }

    public void setDeleteId(String deleteId) {
        this.deleteId = deleteId;
    }
}
