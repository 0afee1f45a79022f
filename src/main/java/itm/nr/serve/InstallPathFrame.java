/*
 * Runs a Windows install dialog that asks for a directory, copies Server.cfg and the files under
 * ./temp into it, and records the resulting paths through static $147 calls that end with
 * $147.$400(). The constructor builds the form. If resolvePath already finds a Server.cfg in the
 * preset path, the constructor runs startExistingInstall at once; otherwise the OK button drives
 * action. resolvePath, hasServerConfig and both install paths rewrite the shared static targetDir,
 * so the order of calls decides which form each $147 setter receives.
 */
package itm.nr.serve;

import itm.nr.util.$137;
import itm.nr.util.$138;
import itm.nr.util.$147;
import itm.nr.util.$161;
import itm.nr.util.$197;
import itm.nr.util.$242;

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
import java.util.StringTokenizer;

public class InstallPathFrame extends Frame
{
	public String deleteHint = "";
	String osName, userDir;
	$197 dir;
	String driveLetter;
	/**
	 * Holds the directory after resolvePath, the Server.cfg file path after hasServerConfig finds
	 * one, and the slash- and colon-replaced forms after the install steps; being static, it keeps
	 * whichever form was written last.
	 */
	static String targetDir;
	boolean installed = false;
	Button ok, cancel;
	static TextField dir_name;
	Label dirN;
	String status;
   
	public InstallPathFrame(String title, String path)
	{
		super(title);
		GridBagConstraints g = new GridBagConstraints();
		GridBagLayout gb = new GridBagLayout();
		setFont(new Font("Dialog", Font.BOLD, 12));
		this.setLayout(gb);
		this.setBackground(Color.lightGray); 
		dirN = new Label("Please enter the directory to copy temporary files.");
		g.gridx = 1; g.gridy = 1;
		g.gridwidth = 4; g.gridheight = 1;	    
		g.weightx = 1.0; g.weighty = 0.0;
		g.anchor = GridBagConstraints.NORTHWEST;
   		g.insets = new Insets (0, 30, 0, 0);
		gb.setConstraints (dirN, g);
		add(dirN);
		dirN = new Label("Note: This installation will create the directory if it does not exist.");
		g.gridx = 1; g.gridy = 2;
		g.gridwidth = 4; g.gridheight = 1;	    
		g.weightx = 1.0; g.weighty = 0.0;
		g.anchor = GridBagConstraints.NORTHWEST;
   		g.insets = new Insets (0, 30, 0, 0);
		gb.setConstraints (dirN, g);
		add(dirN);
		dir_name = new TextField(" ");
		dir_name.setText(path);
		g.gridx = 1; g.gridy = 3;
		g.gridwidth = 2; g.gridheight = 1;	    
		g.fill = GridBagConstraints.BOTH;
		g.weightx = 1.0; g.weighty = 0.0;
		g.anchor = GridBagConstraints.NORTHWEST;
   		g.insets = new Insets (20, 30, 0, 50);
		gb.setConstraints (dir_name, g);
		add(dir_name);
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
		// hasServerConfig reads dir_name through resolvePath, so this check has to come after the
		// text field is created and filled.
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

   public boolean handleEvent( Event evt )
   {
      if( evt.id == Event.WINDOW_DESTROY )
      {
		exitApp();
		return( true );
      }

      return( super.handleEvent( evt ) );
   }
	
	private void exitApp()
	{
		dispose();
		System.exit(0);
	}
	
	/**
	 * Cancel ends the process in exitApp before the Button branch is reached, so only OK gets
	 * through to the install steps. It returns true only when validatePath fails, which leaves the
	 * frame open for another entry.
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
				File tempFile = new File((dir_name.getText()).trim());
				
				// mkdirs creates every missing parent, so validatePath below normally finds the
				// directory present and only checks its type and write access.
				if (!tempFile.exists())
				{
					tempFile = new File((dir_name.getText()).trim());
					System.out.println("Directory " + tempFile.toString() + " does not " +
												  "exists.. creating ...");
					tempFile.mkdirs();
				}
				
				if (!validatePath()) return(true);
				if (!hasServerConfig()) 
				{
					// The resolvePath call inside this message is what sets targetDir for the copy
					// and the paths below.
					System.out.println("Copying temp files on " + resolvePath() + ", please wait ...");
					copyTempFiles(targetDir);
   					$147.$377(targetDir+File.separator+"Server.cfg");
   					$147.$415(getRootName());
					
					// Example: targetDir C:\nr becomes C:/nr here, so $392 gets C:/nr/. The next
					// replace turns it into C|/nr, giving file:/C|/nr/ and
					// file:/C|/nr/noResults.html.
					targetDir = targetDir.replace('\\', '/');
   					$147.$392(targetDir+"/");
					
					targetDir = targetDir.replace(':','|');
   					$147.$398("file:/"+targetDir+"/");
   					$147.$433("file:/"+targetDir+"/noResults.html");
					
					$147.$400();
					this.dispose();
					installed = true;
				}
				else
				{
					// The frame is hidden rather than disposed, and the copy and the $147 setup
					// are then repeated for the directory that already holds Server.cfg.
					this.hide();
					startExistingInstall();
					installed = true;
				}
				return(false);
			}
			catch (Exception e)
			{
				System.out.println(serverName () + " --> " +  e);
				System.out.println("Please delete "+deleteHint+" and reinstall.");
				System.exit(0);
			}
		}
		
		return( false );
	}
	
	/**
	 * Any exception prints the deleteHint message and ends the process.
	 */
	private void startExistingInstall()
	{
		try
		{
			System.out.println ("Already installed, so starting NRServer.... ");
			copyTempFiles(targetDir);
			// hasServerConfig left targetDir naming the Server.cfg file itself, and this call
			// resets it to the directory before Server.cfg is appended below.
			resolvePath();
   			$147.$377(targetDir+File.separator+"Server.cfg");
   			$147.$415(getRootName());
			
			targetDir = targetDir.replace('\\', '/');
   			$147.$392(targetDir+"/");
			
			targetDir = targetDir.replace(':','|');
   			$147.$398("file:/"+targetDir+"/");
   			$147.$433("file:/"+targetDir+"/noResults.html");
			
			$147.$400();	
		}
		catch (Exception e)
		{
			System.out.println(serverName () + " --> " +  e);
			System.out.println("Please delete "+deleteHint+" and reinstall.");
			System.exit(0);
		}
	}
	
	/**
	 * Returns '/' followed by the first separator-delimited part of user.dir; for example,
	 * C:\apps\nr yields /C:.
	 */
	public static String getRootName ()
	{
		String userDir = System.getProperty("user.dir");
		StringTokenizer stok = new StringTokenizer (userDir,  File.separator);
		return('/'+stok.nextToken());
	}
	
	/**
	 * Uses xcopy only when os.name is exactly "Windows NT", and neck.exe with -cf only when it is
	 * "Windows 95"; any other os.name copies nothing. In the NT branch a non-zero xcopy exit
	 * becomes an IOException, which is wrapped in a RuntimeException.
	 */
	public void copyTempFiles (String dest)
	{
		Process proc;
		Runtime runtime = Runtime.getRuntime ();
		osName = System.getProperty("os.name");

		try
		{
			if (osName.equals("Windows NT"))
			{
				String userDir = System.getProperty("user.dir");
				proc = runtime.exec(new String[] {"xcopy", userDir+File.separator+"etc"+File.separator+"Server.cfg", resolvePath()});
				if (proc.waitFor() != 0) throw new IOException("Unable to copy Server.cfg");
				closeStreams(proc);
				// This is null if ./temp is missing, and the resulting exception stops the install.
				String[] tempFiles = listTempFiles ();	
				for (int i = 0; i < tempFiles.length; ++i)
				{
					proc = runtime.exec(new String[] {"xcopy", userDir+File.separator+"temp"+File.separator+tempFiles[i], resolvePath()});
					if (proc.waitFor() != 0) throw new IOException("Unable to copy "+tempFiles[i]);
					closeStreams(proc);
				}
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		if (osName.equals("Windows 95"))
		{
			// copying files for Windows 95 using neck
			String userDir = System.getProperty("user.dir");
			
			try
			{
				File neck = new File(userDir+"\\itm\\nr\\serve\\neck.exe");
				// If neck.exe is absent, nothing is copied and only its expected path is printed.
				if (neck.exists())
				{
					proc = runtime.exec(new String[] {userDir+"\\itm\\nr\\serve\\neck", "-cf", userDir+File.separator+"etc"+File.separator+"Server.cfg", resolvePath()});
					proc.waitFor();
					closeStreams(proc);
					
					String[] tempFiles = listTempFiles ();
					for (int i = 0; i < tempFiles.length; ++i) {
						proc = runtime.exec(new String[] {userDir+"\\itm\\nr\\serve\\neck", "-cf", userDir+File.separator+"temp"+File.separator+tempFiles[i], resolvePath()});
						proc.waitFor();
						closeStreams(proc);
					}
				}
				else System.out.println("Path to copy .... " + neck.getAbsolutePath());
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * When Server.cfg exists in the resolvePath directory, this stores the file's own path in
	 * targetDir, and later steps must reset it through resolvePath.
	 */
	public boolean hasServerConfig()
	{
		try
		{
			File cfgFile = new File(resolvePath()+File.separator+"Server.cfg");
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
	 * A bare drive such as D: or D:\ becomes D:\, which is the text before the first colon plus
	 * ":\". Any other path is passed to $197, whose $720 field becomes targetDir. Any exception,
	 * such as an empty field that leaves nextToken no token, ends the process.
	 */
	public String resolvePath() throws $242, IOException, InterruptedException
	{
		String path;
		Runtime runtime = Runtime.getRuntime ();
		
		try
		{		
			userDir = System.getProperty("user.dir");
			path = new String((dir_name.getText()).trim());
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
				dir = new $197(path.trim());
				targetDir = dir.$720;
			}
		}
		catch(Exception e)
		{
			System.exit(0);
		}
		
        return(targetDir);
	}
	
	private static String serverName ()
	{
		return("WinServer");
	}
	
	/**
	 * Closes the three pipes of a finished child so that each xcopy or neck run releases them
	 * before the next one starts.
	 */
	private static void closeStreams (Process proc) throws IOException
	{
		proc.getInputStream().close();
		proc.getOutputStream().close();
		proc.getErrorStream().close();
	}
	
	private String[] listTempFiles ()
	{
		File temp = new File("temp");
		return(temp.list());
	}
	
	/**
	 * Creates a missing directory with mkdir, one level only. Each kind of failure builds a
	 * different helper with this frame and the path: $137 when creation fails, $138 when the path
	 * is not a directory, and $161 when it is not writable. The method then returns false, so
	 * action stops before any copying.
	 */
	private boolean validatePath()
	{
		String path;
		boolean flag = true;
		try
		{
			path = new String((dir_name.getText()).trim());
			File dir = new File(path);
			if (!dir.exists())
			{
				if (dir.mkdir() == false)
				{
					new $137(this, path);
					flag = false;
					return(flag);
				}
			}
			else
			{
				if (!dir.isDirectory())
				{
					new $138(this, path);
					flag = false;
					return(flag);
				}
				else if (!dir.canWrite())
				{
					new $161(this, path);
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
