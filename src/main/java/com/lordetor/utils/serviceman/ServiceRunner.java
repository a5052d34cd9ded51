/*
 * Command-line front end that either hosts a service or talks to a running one over RMI. main
 * reads a command and a service name, looks the service up in ServiceConfig, configures logging
 * and runs the matching command object. On the hosting side, registerServer creates an RMI
 * registry on the service port inside this JVM and binds a ServiceImpl there. On the client side,
 * getService looks the service up by URL for the console, menu, refresh and unregister paths.
 * Every method depends on the static serviceinfo, so parseCommandLine must have run first.
 */
package com.lordetor.utils.serviceman;

import com.lordetor.utils.debug.DebugUtil;
import com.lordetor.utils.log4fun.udp.Log4jRedirector;
import com.lordetor.utils.log4fun.udp.MulticastReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceRunner
{
    /**
     * Null until parseCommandLine sets it. printUsage, getService and the other helpers would
     * throw NullPointerException before that.
     */
    private static ServiceInfo serviceinfo;
    /**
     * One reader over System.in, shared by the menu and the console loop.
     */
    private static BufferedReader keyboard;

    private static ServiceRunner instance = null;
    /**
     * Non-null while the log viewer is running; toggleVerbose uses this field to decide between
     * setting up and tearing down.
     */
    private MulticastReceiver multicastreceiver = null;

    private static Log logger = LogFactory.getLog(ServiceRunner.class);

    public synchronized static ServiceRunner getInstance() throws RemoteException
    {
        if (instance == null)
            instance = new ServiceRunner();
        return instance;
    }

    private ServiceRunner() throws RemoteException
    {
        keyboard = new BufferedReader(new InputStreamReader(System.in));
    }
    
    private Service getService()
    {
        // Installs an RMISecurityManager only when none is set yet, before the first lookup.
        if (System.getSecurityManager() == null)
        {
            System.setSecurityManager(new RMISecurityManager());
        }

        Service service = null;
        try
        {
            service = (Service) Naming.lookup(serviceinfo.getUrl());
        }
        catch (Exception e)
        {
            System.out.println("INFO! Cant connect to " + serviceinfo.getServicename() + " Management Server");
            System.out.println(serviceinfo.getServicename() + " Management Server must be start first");
        }
        return service;
    }

    public void registerServer()
    {
        try
        {
            // The registry lives in this JVM. If the port is already in use, for example by a
            // running service, this throws a RemoteException, which is handled below.
            LocateRegistry.createRegistry(serviceinfo.getPort());
            System.out.println("Registry created on host computer " + serviceinfo.getHost() + " on port " + serviceinfo.getPort());

            if (logger.isInfoEnabled())
            {
                logger.info("url: " + serviceinfo.getUrl());
            }
            Service service = new ServiceImpl(serviceinfo);
            // rebind replaces any earlier object bound under the same URL.
            Naming.rebind(serviceinfo.getUrl(), service);

            if (logger.isInfoEnabled())
            {
                logger.info("Server started at:  "+ serviceinfo.getUrl());
            }
            // Autostart calls the local object directly. If it fails, the RemoteException catch
            // below reports it, but the registry and binding remain in place.
            if (serviceinfo.isAutostart())
            {
                logger.info("Autostart=true");
                service.start();
            }
            else
            {
                logger.info("Autostart=false");
            }
        }
        catch (MalformedURLException e)
        {
            DebugUtil.printStackTrace(e);
        }
        catch (RemoteException e)
        {
            DebugUtil.printStackTrace(e);
            if (logger.isErrorEnabled())
            {
                logger.info("INFO! Can't start Management server. Server started before or port bound");
            }
        }
    }

    public void unregisterServer()
    {
        try
        {
            // Check to see the interface is running
            Service service = getService();
            // Servers have to be stopped before uninstalled
            if (service != null)
            {
		// stopServer makes the remote JVM exit. A normal return leads straight to exit here; an
		// exception falls through to the cleanup below.
		try
		{
                    // Stop the Server in case it is running
                    service.stopServer();
                    System.gc();
                    System.exit(0);
		}
		catch (Exception e)
		{
                    // Cleanup is best effort: unbinding and unexporting are each tried, their
                    // failures are ignored, and this process still exits.
                    try
                    {
                        Naming.unbind(serviceinfo.getUrl());
                    }
                    catch(Exception ex)
                    {
                         //ignore
                    }
                    try
                    {
                        UnicastRemoteObject.unexportObject(service, true);
                    }
                    catch(Exception ex)
                    {
                         //ignore
                    }
                    if (logger.isInfoEnabled())
                        logger.info("Server Stopped.");
                    service = null;
                    System.gc();
                    System.exit(0);
		}
            }
            else
            {
		// Nothing is reachable at the URL, so there is nothing to stop; the runner just exits.
		if (logger.isInfoEnabled())
                    logger.info("Server have not started yet");
		service = null;
		System.exit(0);
            }
	}
	catch (Exception e)
	{
            if (logger.isErrorEnabled())
                logger.error(e);
		}
    }

    /**
     * The numbers shown match the cases in menu's switch.
     */
    private static void printUsage()
    {
            System.out.println("\n");
            System.out.println("Usage: " + serviceinfo.getServicename());
            System.out.println(" 1. console " + serviceinfo.getServicename());
            System.out.println(" 2. toggle verbose"+ serviceinfo.getServicename());

            System.out.println(" 0. Exit Menu");
            System.out.print("> ");

    }

    public void menu()
    {
            String option = "-1";
            while (true)
            {
            try
            {
                int iOption = -1;
                printUsage();
                option = this.keyboard.readLine();
                // End of input ends the menu instead of looping forever.
                if (option == null)
                    return;
                try
                {
                    // Non-numeric input leaves iOption at -1, which matches no case, so the menu
                    // is just printed again.
                    iOption = Integer.parseInt(option);
                }
                catch (Exception e)
                {

                }
                switch (iOption)
                {
                    case 0:
                        System.gc();
                        return;
                    case 1:
                        // Passing true makes typing "menu" inside the console return here instead
                        // of opening a nested menu.
                        console(true);
                        break;
                    case 2:
                        toggleVerbose();
                        break;
                }

            }
            catch (Exception e1)
            {
                DebugUtil.printStackTrace(e1);
                System.out.println("ServiceRunner.menu.Exeption " + e1);
            }
        }
    }


    private void toggleVerbose()
    {
        if (multicastreceiver != null)
        {
            System.out.println("tear the view down ....");
            tearDownLogViewer();
        }
        else
        {
            System.out.println("set the view up ....");
            setUpLogViewer();
        }
    }

    /**
     * Printed by main whenever an exception escapes, including on bad arguments or an unknown
     * service.
     */
    private static void printHelp()
    {
            System.out.println("\n");
            System.out.println("Usage:");
            System.out.println("ServiceRunner <register/unregister/menu/console>");
            System.out.println("start :Start Server");
            System.out.println("stop  :Stop Server");
            System.out.println("refresh  :Ensure that the server is running");
            System.out.println("menu  :Server Menu");
            System.out.println("console  :Server console");
            System.out.println("<ServiceName>  : Name of service(LocRegApplication, ...)");
            System.out.println("\n");
    }

    /**
     * Flow: parseCommandLine resolves the service and picks a command, then doit runs it. Any
     * failure prints the help text and the stack trace.
     */
    public static void main(String[] args)
    {
        try
        {
            ServiceCommand command = parseCommandLine(args);
            command.doit();
        }
        catch (Exception e)
        {
            printHelp();
            e.printStackTrace();
            DebugUtil.printStackTrace(e, e);
        }
    }

    private static ServiceCommand parseCommandLine(String[] args)
                    throws RemoteException
    {
        // Create the command object according to the arguments
        // i.e. user's intention
        if (args == null || args.length != 2)
        {
                throw new RemoteException("Invalid arguments");
        }
        // Reads the default services.properties; a null result means the service has no class name
        // configured.
        serviceinfo=ServiceConfig.getInstance().get(args[1]);
        if(serviceinfo==null)
        {
                throw new RemoteException("Cannot find "+args[1]+" service. Please see services.properties");
        }
        
        // Logging is configured from the service's own file before the next log call and before
        // any command runs.
        Log4jRedirector.log4jConfigure(serviceinfo.getLogfileconfig());
        if (logger.isInfoEnabled())
                logger.info("Service URL:  " + serviceinfo.getUrl());
        return newCommand(args[0]);

    }

    /**
     * Matching ignores case, so "Console" and "CONSOLE" both give a ConsoleCommand; an unknown
     * name ends in printHelp through main.
     */
    private static ServiceCommand newCommand(String name) throws RemoteException
    {
        if (name.equalsIgnoreCase("REGISTER"))
                return new RegisterCommand();
        if (name.equalsIgnoreCase("UNREGISTER"))
                return new UnregisterCommand();
        if (name.equalsIgnoreCase("MENU"))
                return new MenuCommand();
        if (name.equalsIgnoreCase("CONSOLE"))
                return new ConsoleCommand();
        if (name.equalsIgnoreCase("REFRESH"))
            return new RefreshCommand();
        throw new RemoteException("Invalid argument (" + name + ")");
    }

    
    void setUpLogViewer()
    {
        // Follows the service's configuration: without multicast there is no log stream to
        // receive.
        if(!serviceinfo.isMulticastenabled()){
            System.out.println("ToggleVersebose: This feature is disabled by server.");
            return;
        }

        if (multicastreceiver == null)
        {
                try
                {
                    // Received log lines are printed to System.out. Failures are only printed, and
                    // the console keeps working.
                    multicastreceiver = new MulticastReceiver(serviceinfo.getMulticasthost(), serviceinfo.getMulticastport(), System.out);
                    multicastreceiver.startReceive();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
    }

    void tearDownLogViewer()
    {
            if (multicastreceiver != null)
            {
                multicastreceiver.stopReceive();
                // Clearing the field lets the next toggle set up a fresh receiver.
                multicastreceiver = null;
            }
    }
    /**
     * Keeps reading lines until getOptions returns false.
     */
    public void console(boolean frommenu)
    {
        while (getOptions(frommenu) == true);
    }

    protected boolean getOptions(boolean frommenu)
    {
            String option = "";
            System.out.println();
            try
            {
                // The prompt is fetched from the service each time. If the service is down,
                // getService returns null, the call throws, and the plain ">" prompt is used
                // instead.
                System.out.print(serviceinfo.getServicename() + getService().getConsolePrompt());
            }
            catch(Exception e1)
            {
                System.out.print(serviceinfo.getServicename() + ">");
            }
            System.out.flush();
            try
            {
                    option = this.keyboard.readLine();
                    if (option == null)
                        return false;
                    if (option.length() < 1)
                    {
                        System.out.println("type help to show help");
                        return true;
                    }

                    // Typing "menu" from inside the menu returns to it. From a plain console it
                    // opens the menu, and the console ends once the menu is left.
                    if (option.equalsIgnoreCase("menu"))
                    {
                        if (frommenu)
                        {
                            return false;
                        }
                        else
                        {
                            menu();
                            return false;
                        }
                    }
                    else if (option.equalsIgnoreCase("exit"))
                    {
                        return false;
                    }
                    else if (option.equalsIgnoreCase("verbose"))
                    {
                        toggleVerbose();
                        return true;
                    }
                    else
                    {
                        // The service is looked up again for every command, so a server restarted
                        // in between is picked up.
                        Service service = getService();
                        if (service != null)
                        {
                            service.serviceCommand(option);
                            return true;
                        }
                        else
                        {
                            System.out.println("Cannot get Service: "+serviceinfo.getServicename());
                            // An unreachable service ends the console loop rather than printing
                            // errors on every line.
                            return false;
                        }
                    }
            }
            catch (Exception e1)
            {
                // Errors from the remote command, such as a rejected command or a stopped service,
                // are reported and the loop continues through the return below.
                System.out.println("ServiceRunner.getOptions().Exeption: Invalid 'Command' or 'Service is not started' ");
            }

            return true;
    }

    /**
     * When no service answers, this process registers one and becomes its host. The service is
     * then looked up again, and its refresh starts the application unless it is already
     * initializing or running.
     */
    public void refresh()
    {
        try
        {
            // Check to see the interface is running
            Service service = getService();

            if (service==null)
            {
                registerServer();
            }
            
            //Again
            service = getService();
            if(service!=null)
                service.refresh();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}
