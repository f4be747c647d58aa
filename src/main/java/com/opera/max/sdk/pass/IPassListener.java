/*
 * Declares the callbacks sent over Binder to registered clients: a level number, a progress number
 * per package, and message and result strings per package.
 */
package com.opera.max.sdk.pass;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPassListener extends IInterface {
	void onLevel(int result) throws RemoteException;

	void onProgress(String packageName, int result) throws RemoteException;

	void onMessage(String packageName, String result) throws RemoteException;

	void onResult(String packageName, String result) throws RemoteException;
}
