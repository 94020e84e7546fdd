/*
 * Receives UDP datagrams on a local port (16169 unless changed) on a background thread and hands a
 * copy of each one to the DataClient receiver. startClient stores the receiver and starts the
 * thread. stopClient sets the exit flag, waits for the thread to end and closes the socket. The
 * thread makes up to three attempts to bind and receive, pausing 100 ms after each failure.
 */
package com.cyveto.zenralia.input.overnet;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UDPClient extends DataClient
{
    private int port = 16169;
    private DatagramSocket socket;
    /**
     * Read by the receive thread on every loop; volatile, so a value set by stopClient is seen
     * without locking.
     */
    public volatile boolean _exit = false;
	private static final String TAG = UDPClient.class.getSimpleName();

    public UDPClient()
    {
    	// The thread is created once per client, so a client can be started only once;
    	// Thread.start throws if it is called again.
    	_UDPThread = new UDPThread();
    }
            
    @Override
    boolean startClient( IDataClient receiver )
    {
    	super.startClient( receiver );
		_UDPThread.start();
		_UDPThread.setPriority( Thread.NORM_PRIORITY );
		return true;
    }
    
    @Override
    boolean stopClient()
    {
    	return _stopClient();
    }
    
    synchronized boolean _stopClient()
    {
    	try
		{
			_exit = true;
			// Loops until the thread has ended; the 100 ms receive timeout bounds how long each
			// wait takes.
			while (_UDPThread.isAlive())
			{
				_UDPThread.interrupt();
				_UDPThread.join();
			}

			socket.disconnect();
			socket.close(); 
		} catch( Exception e)
		{
			e.printStackTrace();
		}
    	
		return true;    	
    }
    
    UDPThread _UDPThread = null;
    protected class UDPThread extends Thread
    {
    	public UDPThread()
    	{
    	}
    	
    	public void run()
    	{
            for( int i = 0 ; i < 3 ; i++)
            {
            	try 
            	{            					
					socket = new DatagramSocket( null );
					socket.setReuseAddress( true );
					// Address reuse is set before binding, so a port still held by a closing
					// socket can be bound again.
					socket.bind( new InetSocketAddress( port) );
				    int buf_size = 2 * 1024;
				    byte[]buffer=new byte[buf_size];
				    DatagramPacket dp= new DatagramPacket(buffer, buffer.length);
				    // The timeout makes receive return regularly so the loop can check _exit; it
				    // arrives as SocketTimeoutException, a subclass of InterruptedIOException.
				    socket.setSoTimeout( 100 );
				    
				    while( false == _exit )
				    {	
				    	try
				    	{
						    socket.receive(dp);
						
						    // The packet buffer is reused, so only the received length is copied
						    // out before the next receive overwrites it.
						    onData(Arrays.copyOf(dp.getData(), dp.getLength()));
				    	}catch( InterruptedIOException e)
				    	{
				    		// receive timed out; check the exit flag again
				    	}
				    }
				    
				    // A normal exit returns here and skips the retry loop.
				    return ;
		        } 
		        catch (SocketException e) 
		        {        	
		        	Log.i(  TAG,  "SocketException..." + e.toString() );
		        	e.printStackTrace();
		        }
		        catch (IOException e ) 
		        {	        	
		        	Log.i( TAG,  "IOException..." + e.toString());
		        	e.printStackTrace();
		        }
            	// the failed socket is closed before the next attempt makes a new one
            	if( null != socket )
            	{
            		socket.close();
            	}
            	
            	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
    	}
    }
    
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
}
