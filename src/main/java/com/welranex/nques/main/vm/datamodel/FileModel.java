/*
 * Empty class that declares no fields or methods and implements no interfaces.
 */
package com.welranex.nques.main.vm.datamodel;

public class FileModel {


}
