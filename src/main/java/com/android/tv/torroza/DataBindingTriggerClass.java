/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.tv.torroza;

public class DataBindingTriggerClass {

}
