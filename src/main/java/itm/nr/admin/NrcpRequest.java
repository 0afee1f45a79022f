package itm.nr.admin;

import itm.nr.util.Tokenizer;

import java.util.Vector;

/**
 * Represents a NRCP request received from the network or passed into the NRCP
 * command parser. The class can parse a request string to create a request.
 * 
 */
public class NrcpRequest
{
	/**
	 * The NRCP version this software is implementing in uppercase.
	 */
	public final static String VERSION = (new StringBuffer("NRCP")).append('/')
			.append("1.0").toString();
	/**
	 * When this token follows the protocol, the next two tokens are the server host and port.
	 */
	private final static String SERVER_TAG = "SERVER";

	private String raw;
	private String protocol;
	private String sender;
	private String receiver;
	private String serverHost = "";
	private int serverPort;
	private Vector args = new Vector();
	private boolean valid;

	/**
	 * Creates a new NRCP request from the string that should be in the NRCP
	 * format. The NRCP request string should adhere to NRCP syntax,
	 * particularly the case sensitive and commandline must contain a protocol,
	 * sender, and receiver part that has to be in the correct order and case.
	 * 
	 * @param requestStr
	 *            NRCP request as a commandline string
	 */
	public NrcpRequest(String requestStr)
	{
		// Starts true and is cleared on a wrong protocol or on any parse exception, such as too
		// few tokens or a port that is not a number.
		valid = true;
		this.raw = requestStr;
		Vector tokens = Tokenizer.tokenize(this.raw);
		int i = 0;

		try
		{
			// The first token must be exactly "NRCP/1.0", and the match is case sensitive.
			this.protocol = (String) tokens.elementAt(i++);

			// NRCP protocol must be in upper-case letters
			if (this.protocol.equals((new StringBuffer("NRCP")).append('/')
					.append("1.0").toString()))
			{
				// The SERVER part is optional. When present it is "SERVER host port" and is
				// consumed before the sender and receiver.
				if (tokens.elementAt(i).equals(SERVER_TAG))
				{
					++i;
					this.serverHost = (String) tokens.elementAt(i++);
					this.serverPort = Integer
							.parseInt((String) tokens.elementAt(i++));
				}

				this.sender = (String) tokens.elementAt(i++);
				this.receiver = (String) tokens.elementAt(i++);

				// Every token after the receiver becomes an argument, in order. With none left,
				// args stays empty, never null.
				for (int j = i; j < tokens.size(); ++j)
				{
					this.args.addElement(tokens.elementAt(j));
				}
			}
			else
			{
				// unsupported protocol or version
				valid = false;
			}
		}
		catch (Exception e)
		{
			valid = false;
		}
	}

	/**
	 * Returns true if this request was parsed succesfully and false if parsing
	 * failed and it cannot be used.
	 */
	public boolean isValid()
	{
		return this.valid;
	}

	/**
	 * Returns the raw NRCP string as given by the sender.
	 */
	public String getRaw()
	{
		return this.raw;
	}

	/**
	 * Returns the version of the protocol
	 */
	public static String getVersion()
	{
		return (new StringBuffer("NRCP")).append('/').append("1.0").toString();
	}

	/**
	 * Returns the request line for this request without the part that contained
	 * the server location. This string can be used to send the NRCP request to
	 * another server.
	 * 
	 * @return the raw request string for this request without any SERVER
	 *         part in the line.
	 */
	public String getRoutedLine()
	{
		String line = this.raw;

		if (line.indexOf(SERVER_TAG) < 0)
		{
			return line;
		}

		int i = line.indexOf(this.serverHost) + this.serverHost.length();
		String port = String.valueOf(this.serverPort);
		// The port is searched only after the host, so digits inside the host name are not taken
		// as the port.
		int j = this.raw.indexOf(port, i) + port.length();

		// For "NRCP/1.0 SERVER h 99 a b X" this yields "NRCP/1.0 a b X", because the substring
		// after "99" keeps its leading space.
		line = (new StringBuffer(String.valueOf(this.protocol))).append(this.raw
				.substring(j)).toString();

		return line;
	}

	/**
	 * Returns the protocol used in this request that can be NRCP.
	 */
	public String getProtocol()
	{
		return this.protocol;
	}

	/**
	 * Returns the hostname part of the server description in the NRCP request.
	 * If no server part was given, the empty string is returned.
	 */
	public String getServerHost()
	{
		return this.serverHost;
	}

	/**
	 * Returns the server port part specified in the raw NRCP request.
	 */
	public int getServerPort()
	{
		return this.serverPort;
	}

	/**
	 * Returns the sender part specified in the raw NRCP request.
	 */
	public String getSender()
	{
		return this.sender;
	}

	/**
	 * Returns the receiver part that was part of the raw NRCP request.
	 */
	public String getReceiver()
	{
		return this.receiver;
	}

	/**
	 * Returns a vector of the arguments that was set in the NRCP request. The
	 * request can never have a null args vector, but it can be empty. The
	 * strings in the vector are not parsed and might contain quotes and other
	 * reserved characters used in the raw request line. If the command is a no
	 * argument command, the returned vector is empty.
	 */
	public Vector getArgs()
	{
		return this.args;
	}
}
