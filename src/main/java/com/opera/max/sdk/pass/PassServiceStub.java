/*
 * Service-side Binder stub for IPassService. onTransact checks the interface token, unpacks the
 * arguments of each call, runs the matching method on the subclass and writes an exception header
 * and any result to the reply. The subclass returned by PassService.onBind supplies these methods.
 */
package com.opera.max.sdk.pass;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PassServiceStub extends Binder implements IPassService {
	private static final String DESCRIPTOR = "com.opera.max.sdk.pass.IPassService";

	public PassServiceStub() {
		// Attaching the interface lets queryLocalInterface on this binder return the object itself
		// within the same process.
		this.attachInterface(this, DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_putValue: {
			data.enforceInterface(DESCRIPTOR);
			String entity = data.readString();
			String packageName = data.readString();
			String key = data.readString();
			this.putValue(entity, packageName, key);
			// writeNoException comes before any result, matching the layout a caller reads back:
			// the exception header first, then the value.
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setEnabled: {
			data.enforceInterface(DESCRIPTOR);
			boolean _arg0;
			// Booleans travel as ints: 0 is false and any other value is true, so 2 reads as true;
			// results are written back as 1 or 0.
			_arg0 = (0 != data.readInt());
			this.setEnabled(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isEnabled: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = this.isEnabled();
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_resetManager: {
			data.enforceInterface(DESCRIPTOR);
			this.resetManager();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_hasKey: {
			data.enforceInterface(DESCRIPTOR);
			String packageName = data.readString();
			boolean _result = this.hasKey(packageName);
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_getValue: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			// the third string argument is read and ignored
			data.readString();
			// The layout is packageName, key, one ignored string, then an int flag for saved; a
			// client must still send all four.
			String _result = this.getValue(_arg0, _arg1, 0 != data.readInt());
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		case TRANSACTION_readValue: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0;
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			// the third string argument is read and ignored
			data.readString();
			String _result = this.readValue(_arg0, _arg1,  0 != data.readInt());
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		case TRANSACTION_addListener: {
			data.enforceInterface(DESCRIPTOR);
			IPassListener _arg0;
			// A null binder gives a null listener, which PassService.addListener then ignores.
			_arg0 = PassListenerStub.asInterface(data
					.readStrongBinder());
			this.addListener(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_removeListener: {
			data.enforceInterface(DESCRIPTOR);
			IPassListener _arg0;
			_arg0 = PassListenerStub
					.asInterface(data.readStrongBinder());
			this.removeListener(_arg0);
			reply.writeNoException();
			return true;
		}
		}
		// Unknown codes go to Binder, which handles its standard transactions.
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * The codes run consecutively from FIRST_CALL_TRANSACTION in this order; a client must use the
	 * same numbering, so inserting a method shifts every later code.
	 */
	static final int TRANSACTION_putValue = (IBinder.FIRST_CALL_TRANSACTION);
	static final int TRANSACTION_setEnabled = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_isEnabled = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_resetManager = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_hasKey = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_getValue = (IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_readValue = (IBinder.FIRST_CALL_TRANSACTION + 6);
	static final int TRANSACTION_addListener = (IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_removeListener = (IBinder.FIRST_CALL_TRANSACTION + 8);
}
