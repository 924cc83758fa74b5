/*
 * Callback for a lamp connecting or disconnecting, passing that lamp.
 */
package de.garlavia.leitz.communication;

public interface LampListener {
	public void onLampConnected(Lamp lamp);

	public void onLampDisconnected(Lamp lamp);
}
