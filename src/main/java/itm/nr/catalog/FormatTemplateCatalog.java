package itm.nr.catalog;

import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Log;
import itm.nr.util.ConfigProperties;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a class for listing available HTML templates.
 */

public class FormatTemplateCatalog
{
/**
 * The directory that contains HTML templates
 */
   private static final String HTML_DIR = "HTML";

/**
 * The file that contains the format mapping information
 */
   private static final String FORMAT_FILE = "Format.lst";

/**
 * Default HTML template file structure
 */
   private static final ConfigProperties templates = new ConfigProperties();

/**
 * Initializes the template file
 */
   static
   {
      // The directory is relative to the working directory. A failed mkdir is ignored here.
      File dir = new File( HTML_DIR );
      if( !dir.exists() ) {
         // Directory does not exist, create a new one
         dir.mkdir();
      }
      // These defaults are written into every new database's format file and also serve as the
      // fallback in getFormat.
      templates.put( "SIMPLE", "simple.html" );
      templates.put( "EXPANDED", "expanded.html" );
      templates.put( "GRAPH", "graph.html" );
   }

/**
 * Returns a list of available templates in current template folder
 */
   public static Vector listTemplates()
   {
      // This local list hides the static templates field. It holds file names in the HTML
      // directory, excluding hidden files and subdirectories.
      Vector templates = new Vector();
      File template_folder = new File( HTML_DIR );
      // Requires HTML to be a readable directory, since File.list returns null otherwise.
      String filenames[] = template_folder.list();
      for( int i=0; i< filenames.length; i++ ) {
         if( filenames[i].startsWith( "." ) ) continue; // hidden file
         if( (new File( HTML_DIR, filenames[i] )).isDirectory() ) continue; // file is a directory
         templates.addElement( filenames[i] );
      }
      return templates;
   }

/**
 * Returns the name of the directory with HTML templates
 */
   public static String getDirectory()
   {
      return HTML_DIR;
   }

/**
 * Creates a new format specification file with the default templates in the specified database
 * @param path The path of the database
 * @throws IOException If the file cannot be written
 */
   public static void createFormatFile( String path ) throws IOException
   {
      templates.saveFile( path+'/'+FORMAT_FILE, "" );
   }

/**
 * Returns the default template file
 */
   public static ConfigProperties getTemplates()
   {
      // Returns the shared instance. Changes to it affect later createFormatFile calls and the
      // getFormat fallback.
      return templates;
   }

// Database related operations

/**
 * Returns a template mapping for a particular database as a String
 * @param dbName Database name
 * @param paramName Name of parameter
 * @return The format as a String, or an empty String if none
 * @throws ItemNotFoundException If database not found
 */
   public static String getFormat( String dbName, String paramName ) throws ItemNotFoundException, IOException
   {
      String path = DatabaseCatalog.getPath( dbName );
      if( path == null ) throw new ItemNotFoundException();
      ConfigProperties formatList = new ConfigProperties();
      try {
         formatList.loadFile( path+'/'+FORMAT_FILE );
      }
      catch( IOException e ) {
         // A missing or unreadable format file falls back to the built-in defaults. An unknown
         // parameter then yields "".
         Log.log( logName(), "Could not open format file; use default", 2 );
         String defaultFormat = (String)templates.get( paramName );
         if( defaultFormat == null ) {
            return "";
         }
         else {
            return defaultFormat;
         }
      }
      return formatList.getProperty( paramName, "" );
   }

/**
 * Updates the specified template parameter for the selected database
 * @param dbName Database name
 * @param paramName Name of parameter
 * @param newParam New parameter or empty String if to remove
 * @throws IOException If wrong format in new parameter
 * @throws ItemNotFoundException If no database for format file or wrong format in new parameter
 */
   public static void setFormat( String dbName, String paramName, String newParam ) throws IOException, ItemNotFoundException
   {
      String path = DatabaseCatalog.getPath( dbName );
      if( path == null ) throw new ItemNotFoundException();
      ConfigProperties formatList = new ConfigProperties();
      // Unlike getFormat, there is no fallback: an unreadable format file throws IOException
      // before anything changes.
      formatList.loadFile( path+'/'+FORMAT_FILE );
      newParam = newParam.trim();
      if( newParam.equals( "" ) ) {
         // Remove catalog entry
         formatList.remove( paramName );
      }
      else {
         // Add catalog entry
         File templateFile = new File( HTML_DIR, newParam );
         // The value must name an existing regular file in the HTML directory. Otherwise the
         // format file is left untouched.
         if( !(templateFile.exists() && templateFile.isFile()
               && new File( newParam ).getName().equals( newParam ) ) ) {
            // Template file does not exist in template folder
            throw new ItemNotFoundException();
         }
         formatList.put( paramName, newParam );
      }
      // The whole list is rewritten, not just the changed key.
      formatList.saveFile( path+'/'+FORMAT_FILE, "" );
   }

/**
 * Determines if a template is used by any database
 */
   public static boolean isTemplateUsed( String template )
   {
      // Databases whose format file cannot be loaded count as not using the template. Only mapped
      // values are compared, by exact match.
      Vector databases = DatabaseCatalog.listNames();
      for( int i=0; i<databases.size(); ++i ) {
         Hashtable formats;
         try {
            formats = loadFormat( (String)databases.elementAt( i ) );
         }
         catch( ItemNotFoundException e ) {
            continue;
         }
         catch( IOException e ) {
            continue;
         }
         Enumeration e = formats.elements();
         while( e.hasMoreElements() ) {
            if( template.equals( (String)e.nextElement() ) ) {
               return true;
            }
         }
      }
      return false;
   }

// Internal operations

/**
 * Loads the format file for the specified database
 * @throws IOException If wrong format in format file
 * @throws ItemNotFoundException If no database for format file
 */
   public static ConfigProperties loadFormat( String dbName ) throws ItemNotFoundException, IOException
   {
      String path = DatabaseCatalog.getPath( dbName );
      if( path == null ) throw new ItemNotFoundException();
      ConfigProperties formatList = new ConfigProperties();
      formatList.loadFile( path+'/'+FORMAT_FILE );
      return formatList;
   }

/**
 * Returns the LOG_NAME for this class
 */
   private static String logName()
   {
      return "FormatTemplateCatalog";
   }

}
