/*
 * ViewModel extending BaseVM with no state or methods of its own.
 */
package com.welranex.nques.main.vm;

public class MainVM extends BaseVM {

}
