/*
 * Stand-in for Play's in-app billing service (shrunk names: the service a, its binder helper a_2).
 * Billing can't be had here, so every purchase request answers unpaid: RESPONSE_CODE 3 (billing
 * unavailable) and no BUY_INTENT. The last product asked for is kept in sku.
 */
package com.a.a.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface a {
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    class a_2 implements a {
        public String sku;

        public static a a(final IBinder binder) {
            // The binder is ignored, so even null yields a service, where a generated AIDL stub
            // returns null.
            return new a_2();
        }

        @Override
        public Bundle a(final int apiVersion, final String packageName, final String sku, final String type,
                final String developerPayload) {
            this.sku = sku;
            final Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 3);
            return answer;
        }
    }
}
