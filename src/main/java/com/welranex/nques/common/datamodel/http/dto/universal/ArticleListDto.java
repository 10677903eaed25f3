/*
 * A list pack of ArticleDto items; it adds nothing to ListPack.
 */
package com.welranex.nques.common.datamodel.http.dto.universal;

import com.welranex.nques.common.datamodel.http.dto.ListPack;

public class ArticleListDto extends ListPack<ArticleDto> {

}
