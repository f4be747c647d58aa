/*
 * Receives IPassListener calls from Binder. onTransact checks the interface token, reads the
 * arguments in the order PassListenerProxy writes them and calls the matching abstract method,
 * while asInterface turns a raw binder into a listener.
 */
package com.opera.max.sdk.pass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PassListenerStub extends Binder implements IPassListener {
	static final String DESCRIPTOR = "com.opera.max.sdk.pass.IPassListener";
	/**
	 * The codes run consecutively from FIRST_CALL_TRANSACTION and are shared with
	 * PassListenerProxy, so their order is the wire protocol.
	 */
	static final int TRANSACTION_onLevel = (IBinder.FIRST_CALL_TRANSACTION);
	static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 3);

	public static IPassListener asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		// Returns the local object when the binder reports one for this descriptor; otherwise
		// calls go through a proxy.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof IPassListener))) {
			return ((IPassListener) iin);
		}
		return new PassListenerProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}

		case TRANSACTION_onLevel: {
			// enforceInterface throws if the parcel carries a different token. No reply is
			// written, because the proxy sends these calls one-way with no reply parcel.
			data.enforceInterface(DESCRIPTOR);
			int _arg0;
			_arg0 = data.readInt();
			this.onLevel(_arg0);
			return true;
		}

		case TRANSACTION_onProgress: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();
			int _arg1;
			_arg1 = data.readInt();
			this.onProgress(_arg0, _arg1);
			return true;
		}

		case TRANSACTION_onMessage: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			this.onMessage(_arg0, _arg1);
			return true;
		}

		case TRANSACTION_onResult: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			this.onResult(_arg0, _arg1);
			return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
