/*
 * Runs the non-Windows install dialog. It asks for a base directory, appends a fixed subdirectory,
 * copies Server.cfg and the ./temp files there with /bin/cp, and records the paths through static
 * $270 calls that end in $270.$986(). The constructor builds the form, and if Server.cfg already
 * exists at the resolved location it starts the existing install at once; otherwise OK drives
 * action. targetDir is static and is rewritten by resolvePath, hasServerConfig and the
 * replacements, so call order fixes what each $270 setter receives.
 */
package itm.nr.serve;

import itm.nr.util.$136;
import itm.nr.util.$244;
import itm.nr.util.$25;
import itm.nr.util.$27;
import itm.nr.util.$270;
import itm.nr.util.$37;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements the installation Frame for the NetResults server.
 */
public class UnixInstallFrame extends Frame
{
	/**
	 * Set to the expected Server.cfg location only so that the failure messages can name the file
	 * to delete.
	 */
	public String configPath = "";
	static String osName, userDir;
	static $244 dir;
	static String driveLetter;
	/**
	 * For non-drive input, resolvePath leaves this ending in a slash, which is why later code
	 * appends file names such as Server.cfg with no separator.
	 */
	static String targetDir;
	boolean installed = false;
	Button ok, cancel;
	static TextField pathField;
	Label pathLabel;
	String status;
    Vector entries;


	/**
	 *  Construct a Frame for user installation.
	 * @param title java.lang.String
	 * @param path java.lang.String
	 */
	public UnixInstallFrame(String title, String path)
	{
		super(title);
		GridBagConstraints g = new GridBagConstraints();
		GridBagLayout gb = new GridBagLayout();
		setFont(new Font("Dialog", Font.BOLD, 12));
		this.setLayout(gb);
		this.setBackground(Color.lightGray); 
		pathLabel = new Label("Please enter the directory to copy temporary files.");
		g.gridx = 1; g.gridy = 1;
		g.gridwidth = 4; g.gridheight = 1;	    
		g.weightx = 1.0; g.weighty = 0.0;
		g.anchor = GridBagConstraints.NORTHWEST;
   		g.insets = new Insets (0, 30, 0, 0);
		gb.setConstraints (pathLabel, g);
		add(pathLabel);
		pathLabel = new Label("Note: This installation will create the directory if it does not exist.");
		g.gridx = 1; g.gridy = 2;
		g.gridwidth = 4; g.gridheight = 1;	    
		g.weightx = 1.0; g.weighty = 0.0;
		g.anchor = GridBagConstraints.NORTHWEST;
   		g.insets = new Insets (0, 30, 0, 0);
		gb.setConstraints (pathLabel, g);
		add(pathLabel);
		pathField = new TextField(" ");
		pathField.setText(path);
		g.gridx = 1; g.gridy = 3;
		g.gridwidth = 2; g.gridheight = 1;	    
		g.fill = GridBagConstraints.BOTH;
		g.weightx = 1.0; g.weighty = 0.0;
		g.anchor = GridBagConstraints.NORTHWEST;
   		g.insets = new Insets (20, 30, 0, 50);
		gb.setConstraints (pathField, g);
		add(pathField);
		ok = new Button("OK");
		g.gridx = 1; g.gridy = 4;
		g.gridwidth = 1; g.gridheight = 1;	    
		g.fill = GridBagConstraints.BOTH;
		g.weightx = 1.0; g.weighty = 0.0;
   		g.insets = new Insets (10, 30, 0, 50);
		gb.setConstraints (ok, g);
		add(ok);
		cancel = new Button("Cancel");
		g.gridx = 2; g.gridy = 4;
		g.gridwidth = 1; g.gridheight = 1;	    
		g.fill = GridBagConstraints.BOTH;
		g.weightx = 1.0; g.weighty = 0.0;
   		g.insets = new Insets (10, 30, 0, 50);
		gb.setConstraints (cancel, g);
		add(cancel);
		// This has to follow the creation of pathField, since hasServerConfig reads that field
		// through resolvePath.
		if (hasServerConfig())
		{
			try {
				startExistingInstall();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * @param evt java.awt.Event
	 * @return boolean
	 */
   public boolean handleEvent( Event evt )
   {
      if( evt.id == Event.WINDOW_DESTROY )
      {
		exitApp();
		return( true );
      }

      return( super.handleEvent( evt ) );
   }
	
	/**
	 * Exit the app.
	 */
	private void exitApp()
	{
		dispose();
		System.exit(0);
	}
	
	/**
	 * Perform the user's request.
	 * @param evt java.awt.Event
	 * @param target java.lang.Object
	 * @return boolean
	 */
	public boolean action( Event evt, Object target )
	{
		if( evt.target == cancel )
		{
			exitApp();
		}

		if( evt.target instanceof Button )
		{
			try
			{
                                // validatePath creates a missing directory one level deep. A false
                                // result returns true and leaves the frame open.
                                if (!validatePath()) return(true);
				if (!hasServerConfig()) 
				{
					System.out.println("Copying temp files on " + resolvePath() + " ,please wait ...");
					// The resolvePath call in the message above has just set targetDir with a
					// trailing slash, so configPath is that directory followed directly by
					// Server.cfg.
					configPath = targetDir + "Server.cfg";
					copyTempFiles(targetDir);
   					$270.$1028(targetDir +"Server.cfg");
					$270.$980(getBaseDir());
					
					// Absolute Unix paths usually pass through both replacements unchanged, so
					// $969 gets file: followed by the path, for example file:/opt/… ; a drive form
					// C:\ would instead become C:/ and then C|/.
					targetDir = targetDir.replace('\\', '/');
					$270.$1008(targetDir);
					
					targetDir = targetDir.replace(':','|');
					$270.$969("file:"+targetDir);
					$270.$1011("file:"+targetDir+"noResults.html");
					
					$270.$986();
					this.dispose();
					installed = true;
				}
				else
				{
					this.hide();
					startExistingInstall();
					installed = true;
				}
				return(false);
			}
			catch (Exception e)
			{
				System.out.println(serverName () + " --> " +  e);
				System.out.println("Please delete "+configPath+" and reinstall.");
				System.exit(0);
			}
		}
		return( false );
	}
	
	/**
	 * Start an existing installation.
	 */
	private void startExistingInstall()
	{
		try
		{
			System.out.println ("Already installed, so starting NRServer.... ");
			// getPathOrEmpty runs resolvePath, which replaces the Server.cfg file path stored by
			// hasServerConfig with the directory again.
			configPath = getPathOrEmpty() + "Server.cfg";
			copyTempFiles(targetDir);
			resolvePath();
			$270.$1028(targetDir +"Server.cfg");
			$270.$980(getBaseDir());

			targetDir = targetDir.replace('\\', '/');
			$270.$1008(targetDir);

			targetDir = targetDir.replace(':','|');
			$270.$969("file:"+targetDir);
			$270.$1011("file:"+targetDir + "noResults.html");

			$270.$986(); 
		}
		catch (Exception e)
		{
			System.out.println(serverName () + " --> " +  e);
			System.out.println("Please delete "+configPath+" and reinstall.");
			System.exit(0);
		}
	}
	
	/**
	 * Find the base dir as specified by the first part
	 * of the dir name up to but NOT including /netresults/
	 */
	public static String getBaseDir ()
	{
		String userDir = System.getProperty("user.dir");
		// Keeping the "/" tokens as elements lets the loop rebuild the prefix exactly. If user.dir
		// is /a/b/ followed by the matched component, the loop appends "/", "a", "/", "b", "/",
		// and the chop below yields /a/b. If no component matches, the whole of user.dir is kept.
		StringTokenizer stok = new StringTokenizer (userDir,  "/", true);
		StringBuffer buff = new StringBuffer("");
		boolean flag = true;
		String token;
		while (flag && stok.hasMoreElements())
		{
			token = stok.nextToken();
			if (token.equals("netresults"))
			{
				flag = false;
				break;
			}
			buff.append(token);
		}
		token = buff.toString();

		//chop off trailing slash
		if (token.endsWith("/")) {
			token = token.substring(0, token.length()-1);
		}
		return(token);
	}
	
        /**
         * Copy the temp files from the temp subdir to the location.
         * @param dest java.lang.String
         */
	public void copyTempFiles (String dest)
	{
		Process proc;
		Runtime runtime = Runtime.getRuntime ();
		osName = System.getProperty("os.name");

		try
		{
			// This method copies only when os.name does not start with "Win"; on Windows it does
			// nothing.
			if (!osName.startsWith("Win"))
			{
				String userDir = System.getProperty("user.dir");
				String dst = resolvePath();
				// ensureDirectory returns File.toString, which drops the trailing slash, so
				// /opt/x/ becomes /opt/x; that is why the chmod path inserts File.separator before
				// Server.cfg.
				dst = this.ensureDirectory(dst);
                dst = dst + "";
			    try {
			    	proc = runtime.exec(new String[] {"/bin/cp", userDir+File.separator+"etc"+File.separator+"Server.cfg", dst});
					if (proc.waitFor() != 0) throw new IOException("cp failed: Server.cfg");

					String[] tempFiles = listTempFiles ();	
					//cp the temp files to the dst
					for (int i = 0; i < tempFiles.length; ++i) {
	
						proc = runtime.exec(new String[] {"/bin/cp", userDir+File.separator+"temp"+File.separator+tempFiles[i], dst});
						int rc = proc.waitFor();
						// cp's error output for each temp file is echoed to standard output before
						// the exit code is acted on.
						InputStream es = proc.getErrorStream();
						int ch;
						while ((ch = es.read()) != -1) System.out.print((char)ch);
						es.close();
						if (rc != 0) throw new IOException("cp failed: " + tempFiles[i]);
					}

					//make the config file writable
					proc = runtime.exec(new String[] {"/bin/chmod", "u+w", dst+File.separator+"Server.cfg"});//do not wait
				 }
                 catch (Exception e) {
                 		e.printStackTrace();
                 		throw new RuntimeException(e);
                 }
			}
		}
		catch (Exception e)
		{
			// A RuntimeException from the inner block is rethrown unchanged, so callers see only
			// one level of wrapping around the original cause.
			throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
		}

	}
	
	/**
	 * Check to see if the server has been configured.
	 * @return boolean
	 */
	public boolean hasServerConfig()
	{
		try
		{
			// resolveOrThrow lets resolvePath's declared exceptions reach the catch below. Because
			// targetDir ends in a slash, the doubled slash in this path is collapsed by File.
			File cfgFile = new File(resolveOrThrow()+"/Server.cfg");
			if (!cfgFile.exists()) return(false);
			else if (cfgFile.exists())
			{
				 targetDir= cfgFile.toString();
				 return(true);
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return(true);
	}


	/**
	 * Return the path where files are to be copied or blank.
	 * @return java.lang.String
	 */
	public String getPathOrEmpty ()
	{
		String path = "";
		try {
			path = resolvePath();
		} catch (Exception e) {
			e.printStackTrace ();
		}
		return(path);
	}


	/**
	 * Returns a path that can be used to copy files.
	 * @return java.lang.String
	 * @exception $136
	 * @exception IOException
	 * @exception InterruptedException
	 */
	public String resolvePath() throws $136, IOException, InterruptedException
	{
		String path;
		Runtime runtime = Runtime.getRuntime ();
		
		try
		{
				
			userDir = System.getProperty("user.dir");
			path = new String((pathField.getText()).trim());
			// Only a bare drive such as C: or C:\ skips the fixed subdirectory; it maps to C:\.
			StringTokenizer d = new StringTokenizer (path, ":");
			driveLetter = d.nextToken();
			boolean flag = true;
			if (path.equals(driveLetter + ":"))
			{
				flag = false;
				targetDir = driveLetter + ":\\".trim();
			}
			if (path.equals(driveLetter + ":\\"))
			{
				flag = false;
				targetDir = driveLetter + ":\\".trim();
			}
			
			if (flag)
			{
		    	// If $244.$877 returns false, the trimmed path is created when missing and used as
		    	// typed; otherwise $244's $1326 field replaces it. In both cases the fixed
		    	// subdirectory and a slash are appended.
		    	if (!($244.$877(path.trim())))
		    	{
					this.ensureDirectory(path.trim());
					targetDir = path.trim() + "/netresults/";
				}
				else
				{
					dir = new $244(path.trim());
              		targetDir = dir.$1326 + "/netresults/";
				}
			}
		}
		catch(Exception e)
		{
			// Any exception, including an empty field that leaves nextToken with no token, ends
			// the process.
			System.exit(0);
		}
		
        return(targetDir);
	}
	

        /**
         * resolvePath that will throw the exception to the caller.
         * @return java.lang.String
         * @exception Exception
         */
	private String resolveOrThrow () throws Exception {
		return(resolvePath());
	}

        /**
         * Ensure that the ${dir} exists. If not, create it.
         * @return java.lang.String
         * @param dir java.lang.String
         * @exception IOException
         */
	private String ensureDirectory (String dir) throws IOException {
		File userDir = new File (dir);
		String path;
		// Only a single missing level is created, and the normalized path is returned whether or
		// not mkdir succeeds.
		if (!userDir.exists()) {
			if (userDir.mkdir()) System.out.println(userDir.toString() + " created!");
			path = userDir.toString();
		}
		else path = userDir.toString();
		return(path);
	}

	/**
	 * Return the name of the server.
	 * @return java.lang.String
	 */
	private static String serverName ()
	{
		return("UnixServer");
	}

	/**
	 * Return the name of temp files.
	 * @return java.lang.String[]
	 */
	private String[] listTempFiles ()
	{
		File temp = new File("temp");
		return(temp.list());
	}
	
	/**
	 * Check to see that the path is valid.
	 * @return boolean
	 */
	private boolean validatePath()
	{
		String path;
		boolean flag = true;
		try
		{
			path = new String((pathField.getText()).trim());
			File dir = new File(path);
			// A failed mkdir builds $37, a non-directory builds $27 and an unwritable directory
			// builds $25, each with this frame and the path.
			if (!dir.exists())
                        {
				if (dir.mkdir() == false)
				{
					new $37(this, path);
					flag = false;
					return(flag);
				}
        		}
			else
       		 	{
				if (!dir.isDirectory())
				{
					new $27(this, path);
					flag = false;
					return(flag);
				}
				else if (!dir.canWrite())
				{
					new $25(this, path);
					flag = false;
					return(flag);
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("get_Path() failed");
			System.exit(0);
		}
		return(flag);
	}
	
}
