/*
 * Base for sources of byte packets: startClient stores the receiver, and subclasses call onData,
 * which forwards each packet to it once set.
 */
package com.cyveto.zenralia.input.overnet;

public abstract class DataClient {
	IDataClient _dataCallback = null;
	boolean startClient( IDataClient receiver )
	{
		_dataCallback = receiver;
		return true;
	}
	abstract boolean stopClient();

	protected void onData( byte[] data )
	{
		if(_dataCallback!=null)
		{
			_dataCallback.onData( data );
		}
	}
	
	public static interface IDataClient
	{
		void onData( byte[] data );
	}
	
}
