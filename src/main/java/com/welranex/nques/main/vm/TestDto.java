/*
 * Empty DataTransferObject implementation that has no fields or methods.
 */
package com.welranex.nques.main.vm;

public class TestDto implements DataTransferObject{
}
