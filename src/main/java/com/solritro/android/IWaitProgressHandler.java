package com.solritro.android;

//interface for using a generic waiting task

public interface IWaitProgressHandler
{
	void ShowProgress();
	void HideProgress();
	/**
	 * The meaning of each msg code is left to the implementation.
	 */
	void SendMessage(int msg);
}
