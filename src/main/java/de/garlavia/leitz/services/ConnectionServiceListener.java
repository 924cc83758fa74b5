package de.garlavia.leitz.services;

import de.garlavia.leitz.communication.LampInfo;

/**
 * What ConnectionService reports, always on the main thread.
 */
public interface ConnectionServiceListener {

    void onLampDiscovered(LampInfo lampInfo);

    void onLampConnected(LampInfo lampInfo);

    /**
     * Carries the lamp that was active, so the listener can tell which link ended.
     */
    void onActiveLampDisconnected(LampInfo lampInfo);
}
