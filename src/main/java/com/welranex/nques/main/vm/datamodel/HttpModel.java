/*
 * Remote data model implementing IRemoteDataModel that declares no members.
 */
package com.welranex.nques.main.vm.datamodel;

import com.welranex.nques.main.vm.IRemoteDataModel;

public class HttpModel implements IRemoteDataModel {

}
