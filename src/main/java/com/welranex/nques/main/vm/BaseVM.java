/*
 * ViewModel base extended by MainVM; it adds no members of its own.
 */
package com.welranex.nques.main.vm;

import androidx.lifecycle.ViewModel;

public class BaseVM extends ViewModel {
}
