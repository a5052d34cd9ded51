/*
 * Pool of RMI remote stubs for one registry URL. get() hands out the oldest idle stub in the
 * store, or looks up a new one with Naming.lookup when the store is empty. put() returns a stub to
 * the end of the store. Both adjust a count of stubs in use, and store access synchronizes on the
 * manager itself.
 */
package com.lordetor.utils.thread;

import java.rmi.Naming;
import java.rmi.Remote;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class RmiConnManager
{
    private String url = "";
    private LinkedList<Remote> store = null;
    private int connectionInUse = 0;
    
    /**
     * Set to this, so the synchronized makeConnection shares the same monitor and the lookup made
     * from get() reenters it. Other callers wait while a lookup is in progress.
     */
    private Object mutex = null;
    
    public class ConnectFaultException extends Exception
    {
        private static final long serialVersionUID = -76276141016441307L;

        public ConnectFaultException(String message)
        {
            super(message);
        }//end ConnectFaultException--------------------------------------------------
    }//end class ConnectFaultException-------------------------------------------------
    
    public RmiConnManager(String argUrl)
    {
        url = argUrl;
        store = new LinkedList<Remote>();
        connectionInUse = 0;
        mutex = this;
    }//end RmiConnManager---------------------------------------------------------
    
    private synchronized Remote makeConnection() throws ConnectFaultException
    {
        Remote remote = null;
        try
        {
            remote = Naming.lookup(url);
        }
        catch(Exception ex)
        {
            // Only the message of the lookup failure is kept, not the exception itself.
            throw new ConnectFaultException(ex.getMessage());
        }
        return remote;
    }//end makeConnection----------------------------------------------------------
    
    public Remote get() throws ConnectFaultException
    {
        Remote remote = null;
        
        synchronized (mutex) 
        {
            try
            {
                while (remote == null)
                {
                    // An empty store makes removeFirst throw NoSuchElementException, which
                    // triggers a new lookup. For example, get on an empty store looks up a stub
                    // and the count becomes 1, put brings the count back to 0, and the next get
                    // reuses that stub with no lookup.
                    remote = store.removeFirst();
                }
            }
            catch (NoSuchElementException ex)
            {
                remote = makeConnection();
            }            
        
            if (remote != null)
            {
                connectionInUse++;
            }
        }//end synchronized
        return remote;
    }//end get---------------------------------------------------------
    
    public void put(final Remote conn)
    {
        if (conn == null)
        {
            return;
        }
        synchronized (mutex) 
        {
            store.addLast(conn);
            connectionInUse--;
        }
    }//end put--------------------------------------------------------
    
    public void clearStore()
    {
        synchronized (mutex) 
        {
            store.clear();
        }        
    }//end clearStore------------------------------------------------------------------------
    
    public int getConnectionInUse() 
    {
        return connectionInUse;
    }
}
