/*
 * Exposes one application instance over RMI and adds start, stop, restart, refresh, command and
 * config-reload operations. The application object is found by reflection from the class name in
 * ServiceInfo. When multicast is enabled, the application's package logging is also forwarded to a
 * UDP group. The object keeps its own State, separate from the application's MonitorUtil state.
 * start, stop and restart use the object's State, while refresh checks only the application's
 * state. stopServer ends the whole hosting JVM.
 */
package com.lordetor.utils.serviceman;

import com.lordetor.utils.debug.DebugUtil;
import com.lordetor.utils.debug.MonitorUtil;
import com.lordetor.utils.log4fun.udp.Log4jRedirector;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceImpl extends UnicastRemoteObject implements Service
{
    private static final long serialVersionUID = 6227488453870322991L;
    private static Log LOG = LogFactory.getLog(ServiceImpl.class);
    /**
     * Only start moves STOPPED to STARTED. stop runs from any state and returns to STOPPED when it
     * succeeds, which makes it the only way out of ERROR before start is accepted again.
     */
    private State state=State.STOPPED;
    private final ApplicationBase theApp;

    protected ServiceImpl(ServiceInfo serviceinfo) throws RemoteException
    {
            try
            {
                // getInstance() takes the app config file only when one is configured
                Object[] configfile=null;
                Class[] classes=null;
                // An empty file name counts as no file, so the no-argument getInstance is chosen.
                if(serviceinfo.getAppfileconfig()!=null && !serviceinfo.getAppfileconfig().equals(""))
                {
                    classes=new Class[]{String.class};
                    configfile=new Object[]{serviceinfo.getAppfileconfig()};
                }
                // With no config file, both arrays stay null: getMethod then looks up
                // getInstance() with no parameters, and invoke calls it statically with no
                // arguments. With a file, it calls getInstance(String) with that path.
                theApp = (ApplicationBase)Class.forName(serviceinfo.getClassname()).getMethod("getInstance",classes).invoke(null,configfile);
                if (serviceinfo.isMulticastenabled())
                {
                    System.out.println("ServiceImpl.ServiceImpl():" + serviceinfo.getServicename() +"Transfer log to group " + serviceinfo.getMulticasthost()+":"+ serviceinfo.getMulticastport() );

                    Log4jRedirector.log4jSetupUDPAppender(serviceinfo.getMulticasthost(), serviceinfo.getMulticastport(),
                            Log4jRedirector.DEFAULT_PATTERNLAYOUT,serviceinfo.getMulticastlevel());
                    // Forwarding is limited to the application's package, e.g.
                    // com.lordetor.myzone.zoneregister.core for the class named in ServiceConfig's
                    // defaults.
                    Log4jRedirector.log4jUDPAppenderAddModule(theApp.getClass().getPackage().getName());
                }
            }
            catch (IllegalAccessException e)
            {
                // Each reflection failure is printed and rethrown as a RemoteException with its
                // cause. In registerServer, this lands in the same catch that handles a registry
                // that cannot be created.
                e.printStackTrace();
                throw new RemoteException(e.getMessage(), e);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();

                throw new RemoteException(e.getMessage(), e);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();

                throw new RemoteException(e.getMessage(), e);
            }
            catch (SecurityException e)
            {
                e.printStackTrace();

                throw new RemoteException(e.getMessage(), e);
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();

                throw new RemoteException(e.getMessage(), e);
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();

                throw new RemoteException(e.getMessage(), e);
            }
    }

    @Override
    public String getState() throws RemoteException
    {
        // Returns the enum constant name, e.g. "STARTED".
        return state.toString();
    }

    @Override
    public void restart() throws RemoteException
    {
        // If stop throws, the state stays ERROR and start is never attempted.
        stop();
        try
        {
            // Pause between stop and start. An interrupt is only printed, and start still runs.
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
            DebugUtil.printStackTrace(e);
        }

        start();
    }

    @Override
    public void start() throws RemoteException
    {
        if(state==State.STARTED)
            throw new RemoteException("Service has been already started");

        // Refuses STARTING, STOPPING and ERROR, so a failed start has to be followed by a
        // successful stop before it can be retried.
        if(state!=State.STOPPED)
            throw new RemoteException("Service is not in state that can be start. Please wait or You can unregister and register again");

        try
        {
            // While theApp.start runs, getState reports STARTING.
            state=State.STARTING;
            theApp.start();
            state=State.STARTED;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            state=State.ERROR;
            throw new RemoteException(e.getMessage(), e);
        }
    }

    @Override
    public void stop() throws RemoteException
    {
        // No state check, so stopping an already stopped service still calls theApp.stop.
        state=State.STOPPING;
        try
        {
            theApp.stop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            state=State.ERROR;
            throw new RemoteException("exception while stopping server: "+e.getMessage()+
                ". Please unregister and register again to solve problems", e);
        }
        state=State.STOPPED;
    }

    private void gc()
    {
        if (LOG.isInfoEnabled())
        {
                LOG.info("the system is cleaning memory");
                LOG.info("Please wait...");
        }
        System.gc();
        System.runFinalization();
    }


    @Override
    public void stopServer() throws RemoteException
    {
        // Stop failures are ignored here so that the memory cleanup and the exit still happen.
        if (LOG.isInfoEnabled())
                LOG.info("Server Stopping...");
        try
		{
            //Stop the server
            stop();
        }
        catch (Exception e)
        {
        }
        gc();
        if (LOG.isInfoEnabled())
                LOG.info("Server Stopped");
        // The JVM ends inside this remote call, so the caller may get an exception instead of a
        // normal return; unregisterServer handles both outcomes.
        System.exit(0);
    }

    @Override
    public void reloadConfig() throws RemoteException
    {
        try
        {
            theApp.reloadConfig();
        }
        catch (Exception e)
        {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    @Override
    public void serviceCommand(String command) throws RemoteException
    {
        try
        {
            theApp.processCommand(command);
        }
        catch (ApplicationExitException e)
        {
            // ApplicationExitException means the application asked to stop, so the service is
            // stopped instead of reporting an error. The object stays bound and can be started
            // again.
            try
            {
                stop();
            }
            catch(Exception ex)
            {
                throw new RemoteException("Process command "+command+" throw "+ex, ex);
            }

        }
        catch(Exception e)
        {
            throw new RemoteException("Process command "+command+" throw "+e, e);
        }
    }

    @Override
    public String getConsolePrompt() throws RemoteException
    {
        // ServiceRunner appends this to the service name, giving e.g. "zoneregister#" when stack
        // trace printing is enabled and "zoneregister>" otherwise.
        return (DebugUtil.PRINT_STACKTRACE_ENABLED?"#":">");
    }

    @Override
    public void refresh() throws RemoteException
    {
        // Checks the application's own state, not this object's State, so it can start the
        // application even when State is ERROR or STOPPING. This is the path that start's guard
        // would refuse.
        if(theApp.getState()!=MonitorUtil.AppState.INITIALIZING && theApp.getState()!=MonitorUtil.AppState.RUNNING)
        {
            try
            {
                state=State.STARTING;
                theApp.start();
                state=State.STARTED;
            }
            catch (Exception e)
            {
                DebugUtil.printStackTrace(theApp, e);
                state=State.ERROR;
                throw new RemoteException(e.getMessage(), e);
            }

        }
    }

}
