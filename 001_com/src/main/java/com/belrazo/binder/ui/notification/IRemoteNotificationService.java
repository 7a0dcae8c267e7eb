/*
 * Defines a one-method Binder IPC contract that passes an IBinder to another process, in the usual
 * AIDL layout. Stub.asInterface gives back the same-process implementation directly, or wraps a
 * remote binder in Proxy. Proxy packs the setBinder argument into a Parcel transaction, and
 * Stub.onTransact unpacks it on the receiving side and calls the implementation's setBinder.
 * Default does nothing and returns null from asBinder.
 */
package com.belrazo.binder.ui.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteNotificationService extends IInterface {
    String DESCRIPTOR = "com.belrazo.binder.ui.notification.IRemoteNotificationService";

    void setBinder(IBinder binder) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteNotificationService {

        /**
         * Caller side of the channel: each call writes its arguments into a Parcel and sends them
         * through the wrapped remote binder.
         */
        private static class Proxy implements IRemoteNotificationService {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void setBinder(IBinder binder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The interface token goes first because the receiving onTransact checks it
                    // with enforceInterface before it reads the binder argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(binder);
                    this.binder.transact(Stub.TRANSACTION_setBinder, _data, _reply, 0);
                    // readException rethrows here any exception the remote side wrote into the
                    // reply. The finally block recycles both parcels even when transact or this
                    // call throws.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Evaluates to 1. Proxy.setBinder and onTransact must agree on this code.
         */
        static final int TRANSACTION_setBinder = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteNotificationService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // An implementation registered by the Stub constructor's attachInterface is returned
            // as is, so calls in the same process skip parceling. Any other binder is wrapped in a
            // Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IRemoteNotificationService)) {
                return new Proxy(iBinder);
            }
            return (IRemoteNotificationService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only user call codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION arrive without one, so enforcing the token on them would fail.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                // A descriptor query is answered with the descriptor.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_setBinder /*1*/:
                    setBinder(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    class Default implements IRemoteNotificationService {
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void setBinder(IBinder binder) throws RemoteException {
        }
    }
}
