package com.melnolia.powerbooster.service;

import android.os.RemoteException;

/**
 * The power usage counter, as the usage tab asks it.
 */
public interface ICounterService {

    /** The mask of energy components that can't be charged to any uid. */
    int getNoUidMask() throws RemoteException;

    /**
     * A serialized UidInfo[] with one entry per uid that used energy in the window, leaving out
     * the components in ignoreMask, or null when there is nothing to report.
     */
    byte[] getUidInfo(int windowType, int ignoreMask) throws RemoteException;
}
