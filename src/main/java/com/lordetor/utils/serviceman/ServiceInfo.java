/*
 * Holds everything needed to bind, find and run one service: the RMI address, the class to load,
 * autostart, the config files and the multicast log settings. ServiceConfig.get builds it, and
 * ServiceImpl and ServiceRunner read it. All fields are final, and the lookup URL is derived once
 * in the constructor.
 */
package com.lordetor.utils.serviceman;

class ServiceInfo
{
    private final int port;
    private final String servicename;
    private final String classname;
    private final String host;
    private final boolean autostart;
    private final String appfileconfig;
    private final String url;
    
    //MUTICAST
    private final String multicastlevel;//OFF,WARN,ERROR,INFO,ALL
    /**
     * When false, ServiceImpl sets up no UDP log forwarding and ServiceRunner refuses to open the
     * log viewer.
     */
    private final boolean multicastenabled;
    private final int multicastport;
    private final String multicasthost;
    private final String logfileconfig;
    
    public ServiceInfo(String servicename,String host,int port,String classname)
    {	
        this(servicename,host,port,classname,false,null,null,false,"235.1.1.1",8808,"ALL");
    }
    
    public final synchronized String getHost()
    {
        return host;
    }

    public final synchronized int getPort()
    {
        return port;
    }

    public final synchronized String getServicename()
    {
        return servicename;
    }

    public final synchronized String getUrl()
    {
        return url;
    }
    
    public final String getClassname()
    {
        return classname;
    }

    public ServiceInfo(	String servicename,String host,int port,String classname,
                            boolean autostart,String appfileconfig,String logfileconfig
                            ,boolean multicastenabled,String multicasthost,int multicastport,String multicastlevel
                        )
    {
        super();
        this.port=port;
        this.servicename = servicename;
        this.classname = classname;
        this.host=host;		
        this.autostart=autostart;
        this.appfileconfig=appfileconfig;
        this.logfileconfig=logfileconfig;
        this.multicastenabled=multicastenabled;
        this.multicastport=multicastport;
        this.multicasthost=multicasthost;
        this.multicastlevel=multicastlevel;
        url = "//"+host+":"+port+"/"+servicename;
    }

    public final boolean isMulticastenabled()
    {
        return multicastenabled;
    }

    public final int getMulticastport()
    {
        return multicastport;
    }

    public final String getMulticasthost()
    {
        return multicasthost;
    }

    public final boolean isAutostart()
    {
        return autostart;
    }

    public final String getAppfileconfig()
    {
        return appfileconfig;
    }

    public final String getMulticastlevel()
    {
        return multicastlevel;
    }

    public String getLogfileconfig()
    {
        return logfileconfig;
    }

}
