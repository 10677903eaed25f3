package com.welranex.nques.common.datamodel.http.dto.basic.user;

/**
 * The answer of /api/base/profile/personal-basic, which the profile editors read as
 * com.welranex.nques.user.dto.PersonBasicParamsDto; the "me" page also reads its counts.
 */
public class PersonBasicParamsDto extends com.welranex.nques.user.dto.PersonBasicParamsDto {
    private int followingCount;
    private int followerCount;
    private int favoriteCount;

    public int getFollowingCount() {
        return followingCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }
}
