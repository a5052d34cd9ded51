/*
 * Runs unregistration through the shared ServiceRunner, which exits the process. A RemoteException
 * from getInstance is only printed.
 */
package com.lordetor.utils.serviceman;

import java.rmi.RemoteException;

class UnregisterCommand extends ServiceCommand
{
    protected UnregisterCommand()
    {

    }

    void doit()
    {
        try
        {
            ServiceRunner runner = ServiceRunner.getInstance();
            runner.unregisterServer();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}
