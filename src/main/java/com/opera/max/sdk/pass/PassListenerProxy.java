/*
 * Client-side half of IPassListener. Each callback writes the interface token and its arguments
 * into a Parcel and sends it to the remote binder under the matching PassListenerStub transaction
 * code.
 */
package com.opera.max.sdk.pass;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class PassListenerProxy implements IPassListener {
	private IBinder remote;

	PassListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final void onLevel(int result) throws RemoteException {
		// Arguments follow the token in the order that PassListenerStub.onTransact reads them, so
		// reordering either side breaks the call.
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(PassListenerStub.DESCRIPTOR);
			_data.writeInt(result);
			// FLAG_ONEWAY with a null reply makes the call return without waiting for the
			// listener, so a slow client does not block the sender.
			remote.transact(PassListenerStub.TRANSACTION_onLevel, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			// Recycled in finally so that the pooled parcel is returned even when transact throws.
			_data.recycle();
		}
	}

	@Override
	public final void onProgress(String packageName, int result) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(PassListenerStub.DESCRIPTOR);
			_data.writeString(packageName);
			_data.writeInt(result);
			remote.transact(PassListenerStub.TRANSACTION_onProgress, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onMessage(String packageName, String result) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(PassListenerStub.DESCRIPTOR);
			_data.writeString(packageName);
			_data.writeString(result);
			remote.transact(PassListenerStub.TRANSACTION_onMessage, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onResult(String packageName, String result) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(PassListenerStub.DESCRIPTOR);
			_data.writeString(packageName);
			_data.writeString(result);
			remote.transact(PassListenerStub.TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
}
