package itm.nr.httpd;

import itm.nr.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Server socket with a backlog of 100 that accepts connections
 * into HttpSocket socket instances through implAccept().
 */
public class HttpServerSocket  extends ServerSocket {
	public HttpServerSocket( int port ) throws IOException {
        super(port, 100);
    }

    public Socket accept() throws IOException {
				HttpSocket socketImp = new HttpSocket();

        if( socketImp == null ){
            Log.log( getClass().getName(), "Null socket detected during accept()", 1 );
						return socketImp;

        }
				implAccept(socketImp);
        return socketImp;
    }
}
