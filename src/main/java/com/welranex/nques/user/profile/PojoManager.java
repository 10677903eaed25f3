/*
 * Process-wide map from string tokens to arbitrary objects, so one screen can store an object
 * under a token and another can fetch it later; entries stay until removed.
 */
package com.welranex.nques.user.profile;

import java.util.HashMap;
import java.util.Map;

public class PojoManager {

    private Map<String, Object> mVoPools = new HashMap<>();

    private static PojoManager INSTANCE;

    private PojoManager() {

    }

    public static PojoManager getInstance(){
        if(INSTANCE == null){
            INSTANCE = new PojoManager();
        }
        return INSTANCE;
    }

    /**
     * Putting under an existing token replaces the earlier object, and get returns null for any
     * token not present.
     */
    public void put(String activityPojoToken, Object object){
        mVoPools.put(activityPojoToken, object);
    }

    public Object get(String pojoToken){
        return mVoPools.get(pojoToken);
    }

    public void remove(String pojoToken){
        mVoPools.remove(pojoToken);
    }

}
