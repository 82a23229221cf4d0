/*
 * Holds one lazily created, process-wide flag recording whether the menu has been synchronized.
 */
package com.daldeto.doctoreleks.data;

public class SyncState {
    private static SyncState sSyncState;

    public boolean isMenuSynchronized = false;

    public static SyncState getDefault() {
        if (sSyncState == null)
            sSyncState = new SyncState();

        return sSyncState;
    }
}
