/*
 * Maps per-service settings in a properties configuration to and from ServiceInfo objects. Each
 * setting is stored under a service name plus one of the fixed parameter names below; the sample
 * text in getComment shows keys such as "zoneregister.Service.Bind.Port". One shared instance is
 * created lazily by getInstance, and it is loaded as soon as it is constructed. get reads the ten
 * settings of one service into a ServiceInfo, set writes them back, and setDefault fills a
 * complete sample entry.
 */
package com.lordetor.utils.serviceman;

import com.lordetor.utils.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ServiceConfig extends Config
{
    /**
     * Shared instance, created by whichever getInstance overload runs first and never replaced
     * afterwards.
     */
    private static ServiceConfig theinstance = null;
    
    //PARAM CONFIG
    private static final String PARAM_NAME_SERVICE_IP = "Service.Bind.IPAddress";
    private static final String PARAM_NAME_SERVICE_PORT = "Service.Bind.Port";
    /**
     * Fully qualified class that ServiceImpl loads by reflection; get treats a missing value as
     * "no such service".
     */
    private static final String PARAM_NAME_SERVICE_CLASSNAME = "Service.Bind.Class";
    
    //Multicast
    private static final String PARAM_NAME_SERVICE_MULTICAST_ENABLED = "Service.Multicast.Enabled";
    private static final String PARAM_NAME_SERVICE_MULTICAST_PORT = "Service.Multicast.Port";
    private static final String PARAM_NAME_SERVICE_MULTICAST_IP = "Service.Multicast.IPAddress";
    /**
     * Level string handed to Log4jRedirector together with the multicast address when ServiceImpl
     * sets up UDP log forwarding.
     */
    private static final String PARAM_NAME_SERVICE_MULTICAST_LEVEL = "Service.Multicast.Level";
    
    //APP Conf (*.properties)
    private static final String PARAM_NAME_SERVICE_APPCONFIG_FILE = "Service.Bind.AppFileConfig";
    /**
     * Log configuration file that ServiceRunner passes to Log4jRedirector.log4jConfigure before
     * running any command.
     */
    private static final String PARAM_NAME_SERVICE_LOGCONFIG_FILE = "Service.Bind.Log.ConfigFile";
    //AUTOSTART
    private static final String PARAM_NAME_SERVICE_AUTOSTART = "Service.Bind.AutoStart";

    
    public ServiceConfig(String filename)
    {
        super(filename);
        // Loading happens here, so every instance that getInstance hands out can already answer
        // get without another call.
        load();
    }
    
    /**
     * Uses a path relative to the working directory. Because the method is synchronized, two
     * threads cannot both see null and build two instances.
     */
    public synchronized static ServiceConfig getInstance( )
    {
        if (theinstance==null)
        {
            theinstance=new ServiceConfig("./config/services.properties");	
        }
        return theinstance;
    }
    
    /**
     * The filename matters only on the first call; once an instance exists it is returned
     * unchanged, even if it was built from a different file.
     */
    public synchronized static ServiceConfig getInstance(String filename)
    {
        if (theinstance==null)
        {
                theinstance=new ServiceConfig(filename);	
        }
        return theinstance;
    }
    
    protected String getComment()
    {
        // The text is collected in memory and converted with the platform default charset by
        // toString at the end.
        ByteArrayOutputStream s=new ByteArrayOutputStream();
        PrintStream writer = new PrintStream(s);
        
        // The superclass header comes first and the service sample is appended after it, with each
        // line starting with "#".
        writer.print(super.getComment());
        writer.println("#for each service example INInterface");
        
        writer.println("#zoneregister." + ServiceConfig.PARAM_NAME_SERVICE_IP + "=127.0.0.1");
        writer.println("#zoneregister." + ServiceConfig.PARAM_NAME_SERVICE_PORT + "=1234");
        writer.println("#zoneregister." + ServiceConfig.PARAM_NAME_SERVICE_CLASSNAME + "=com.lordetor.myzone.zoneregister.core.ZoneRegApplication");
        writer.println("#zoneregister." + ServiceConfig.PARAM_NAME_SERVICE_AUTOSTART + "=TRUE");
        writer.println("#zoneregister." + ServiceConfig.PARAM_NAME_SERVICE_APPCONFIG_FILE + "=");
        writer.println("#zoneregister." + ServiceConfig.PARAM_NAME_SERVICE_LOGCONFIG_FILE + "=");

        writer.println("#zoneregister." + ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_ENABLED + "=TRUE");
        writer.println("#zoneregister." + ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_PORT + "=8288");
        writer.println("#zoneregister." + ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_IP + "=235.1.1.1");
        writer.println("#zoneregister." + ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_LEVEL + "=ALL");
        
        return s.toString();
        
    }
        
    /**
     * Writes all ten parameters for the named service, so a later get on that name finds a class
     * name and returns a complete ServiceInfo.
     */
    protected void setDefault(String servicename)
    {
        setKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_IP, "127.0.0.1");
        setKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_PORT, "1113");
        setKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_CLASSNAME, "com.lordetor.myzone.zoneregister.core.ZoneRegApplication");
        setKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_AUTOSTART, "TRUE");
        setKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_APPCONFIG_FILE, "./config/core/zoneregister.properties");
        setKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_LOGCONFIG_FILE, "./config/log/log4j.zoneregister.xml");
        
        setKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_ENABLED, "FALSE");
        setKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_IP,"235.1.1.1");
        setKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_PORT,"8113");
        setKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_LEVEL,"ALL");
    }

    protected void setDefault()
    {
        setDefault("zoneregister");
    }
    
    /**
     * A service counts as configured only when its class name key is present; otherwise the result
     * is null, which ServiceRunner reports as an unknown service.
     */
    public ServiceInfo get(String servicename)
    {
        if(getKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_CLASSNAME)==null)
        {
            return null;
        }
        // Ports go through Integer.parseInt, which throws NumberFormatException on a value such as
        // "12a4". Boolean.parseBoolean is true only for "true" in any case, so "TRUE" enables a
        // flag while "yes" or "1" gives false.
        return new ServiceInfo(servicename,							
                        getKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_IP, "127.0.0.1"),
                        Integer.parseInt(getKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_PORT, "1113")),
                        getKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_CLASSNAME, "com.lordetor.myzone.zoneregister.core.ZoneRegApplication"),
                        Boolean.parseBoolean(getKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_AUTOSTART, "TRUE")),
                        getKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_APPCONFIG_FILE, ""),
                        getKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_LOGCONFIG_FILE, ""),
                        Boolean.parseBoolean(getKey(servicename,ServiceConfig. PARAM_NAME_SERVICE_MULTICAST_ENABLED,"FALSE")),
                        getKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_IP,"235.1.1.1"),
                        Integer.parseInt(getKey(servicename, ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_PORT,"8113")),
                        getKey(servicename,ServiceConfig. PARAM_NAME_SERVICE_MULTICAST_LEVEL,"ALL")						
                        );
    }
    
    /**
     * Writes every field of serviceinfo under its own service name, using the same ten keys that
     * get reads, so get(name) after set gives the same values back.
     */
    public void set(ServiceInfo serviceinfo)
    {
        setKey(serviceinfo.getServicename(), ServiceConfig.PARAM_NAME_SERVICE_IP, serviceinfo.getHost());
        setKeyInt(serviceinfo.getServicename(), ServiceConfig.PARAM_NAME_SERVICE_PORT, serviceinfo.getPort());
        setKey(serviceinfo.getServicename(), ServiceConfig.PARAM_NAME_SERVICE_CLASSNAME,serviceinfo.getClassname());
        setKeyBoolean(serviceinfo.getServicename(), ServiceConfig.PARAM_NAME_SERVICE_AUTOSTART,serviceinfo.isAutostart());
        setKey(serviceinfo.getServicename(), ServiceConfig.PARAM_NAME_SERVICE_APPCONFIG_FILE,serviceinfo.getAppfileconfig());
        setKey(serviceinfo.getServicename(), ServiceConfig.PARAM_NAME_SERVICE_LOGCONFIG_FILE,serviceinfo.getLogfileconfig());
        
        setKeyBoolean(serviceinfo.getServicename(), ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_ENABLED,serviceinfo.isMulticastenabled());
        setKey(serviceinfo.getServicename(), ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_IP,serviceinfo.getMulticasthost());
        setKeyInt(serviceinfo.getServicename(), ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_PORT,serviceinfo.getMulticastport());
        setKey(serviceinfo.getServicename(), ServiceConfig.PARAM_NAME_SERVICE_MULTICAST_LEVEL,serviceinfo.getMulticastlevel());
    }
}
