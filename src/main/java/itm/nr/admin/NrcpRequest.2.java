package itm.nr.admin;

import itm.nr.util.$91;

import java.util.Vector;

/**
 * Parse components out of client request.
 */
public class NrcpRequest
{
    public static final String NRCP_VERSION = "NRCP" + '/' + "1.0";
    private static final String SERVER_TAG = "SERVER";
    private String request;
    private String protocol;
    private String server = "";
    private int port;
    private String first;
    private String second;
    private Vector params = new Vector();
    private boolean valid;

    /**
     * 
     * @param request client request to parse
     */
    public NrcpRequest (String request)
    {
	valid = true;
	this.request = request;
	Vector tokens = $91.$252(request);
	int next = 0;
	try {
	    protocol = (String) tokens.elementAt(next++);
	    if (!protocol.equals(NRCP_VERSION)) {
		valid = false;
		return;
	    }

	    if (tokens.elementAt(next).equals(SERVER_TAG)) {
		next++;
		server = (String) tokens.elementAt(next++);
		port = Integer.parseInt((String) tokens.elementAt(next++));
	    }

	    first = (String) tokens.elementAt(next++);
	    second = (String) tokens.elementAt(next++);

	    if (next < tokens.size()) {
		for (int i = next; i < tokens.size(); i++)
		    params.addElement(tokens.elementAt(i));
	    }
	} 
	catch (Exception e) {
	    valid = false;
	    return;
	}
    }

    /**
     * @return true if protocol of parsed request is valid
     */
    public boolean isValid()
    {
	return valid;
    }

    /**
     * @return raw client request
     */
    public String getRequest()
    {
	return request;
    }

    /**
     * @return raw client request minus server descriptor
     */
    public String stripServer()
    {
	if (request.indexOf(SERVER_TAG) < 0)
	    return request;

	int start = request.indexOf(server) + server.length();
	String sport = String.valueOf(port);
	int end = request.indexOf(sport, start) + sport.length();
	return protocol + request.substring(end);
    }

    /**
     * @return protocol from request
     */
    public String getProtocol()
    {
	return protocol;
    }

    /**
     * @return server descriptor from request
     */
    public String getServer()
    {
	return server;
    }

    /**
     * @return port from request
     */
    public int getPort()
    {
	return port;
    }

    /**
     * @return first component from request
     */
    public String getFirst()
    {
	return first;
    }

    /**
     * @return second component from request
     */
    public String getSecond()
    {
	return second;
    }

    /**
     * @return parameters from request
     */
    public Vector getParams()
    {
	return params;
    }

    /**
     * @return protocol version supported by this server
     */
    public static String protocolVersion()
    {
	return NRCP_VERSION;
    }

}
