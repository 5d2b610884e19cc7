/*
 * Lists the states a task can report: waiting, running or finished.
 */
package com.android.tv.torroza.utils;

public enum TaskStatus {
	PENDING,
	RUNNING,
	FINISHED
}
