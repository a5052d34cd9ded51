/*
 * Runs the listening side of a connection: init hands the given server this object as its
 * notification target, records the port and starts listening before the base class initialises,
 * and exit stops listening before the base class shuts down.
 */
package com.lordetor.utils.network;

import com.lordetor.netcomp.ioserver.interfaces.IServerIF;
import com.lordetor.netcomp.ioserver.interfaces.IServerNotifyIF;

import java.io.IOException;

/**
 * Manages only the responder side (Server Role)
 */
public abstract class ServerSideConnectionManager<Message extends NetMessage>
        extends ConnectionManBase<Message> implements IServerNotifyIF {

    public int init(IServerIF vcserver, int port) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("Enter ConManager:init");
        }

        server = vcserver;

        // An IOException from registering or listening is logged and rethrown, so super.init()
        // runs only once listening has started.
        try {
            server.init(this);
            String log = this.getClass().getSimpleName() + ": the Server listen on port " + port;
            if (logger.isInfoEnabled()) {
                logger.info(log);
            }
            this.port = port;
            server.listen(this.port);
        } catch (IOException e) {
            logger.error(e.getMessage());

            throw e;
        }
        super.init();

        return 0;
    }

    public int onClose() {
        return 0;
    }

    @Override
    public void showStatus(boolean detail) {
        super.showStatus(detail);
    }

    @Override
    public void exit() {
        // If unListen throws, the trace is printed and server stays set, but super.exit() still
        // runs.
        try {
            server.unListen();
            server = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.exit();
    }
    private IServerIF server;
    private int port;
}
