/*
 * Callback that receives one value of type T.
 */
package de.garlavia.leitz.communication;

public interface Consumer<T> {
	public void consume(T arg);
}
