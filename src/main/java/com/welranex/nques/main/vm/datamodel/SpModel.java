/*
 * Abstract local data model that opens a private SharedPreferences file named by the constructor
 * argument and offers save and get for one DTO type.
 */
package com.welranex.nques.main.vm.datamodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.welranex.nques.main.vm.DataTransferObject;
import com.welranex.nques.main.vm.ILocalDataModel;

public abstract class SpModel<T extends DataTransferObject> implements ILocalDataModel<T>{

    private SharedPreferences mSharedPreferences;
    private T data;
    private final String mSpName;

    public SpModel(Context context,String name) {
        mSpName = name;
        // MODE_PRIVATE keeps the file readable only by this app, and the same name always gives
        // back the same preferences instance within the process.
        mSharedPreferences = context.getSharedPreferences(mSpName, Context.MODE_PRIVATE);
    }

    public void save(T dto) {

    }

    public T get() {
        return data;
    }

}
