package itm.nr.serve;

import itm.nr.admin.AdminService;
import itm.nr.admin.ScheduleFile;
import itm.nr.admin.Scheduler;
import itm.nr.catalog.DatabaseCatalog;
import itm.nr.httpd.HttpDaemon;
import itm.nr.httpd.HttpServer;
import itm.nr.search.SearchService;
import itm.nr.util.Config;
import itm.nr.util.Priorities;
import itm.nr.util.ServerHelper;
import itm.nr.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Runs NetResults in network mode.
 */

public class NetworkServer extends NRServer {


/**
 * Unlike DesktopServer, no config path is chosen or loaded here before the servers are built.
 */
public NetworkServer() {
  Log.toScreen( "SearchKey  Copyright 1998 Larkspur Software Ltd." );

  displayEdition();

  Log.log( logSource(), "", 0 );  
  Log.log( logSource(), "", 0 );  
  Log.log( logSource(), "***************************************", 0 );
  Log.log( logSource(), "Starting up", 0 );

  try {
    HttpServer servletServer = new HttpServer();
    Thread.sleep( 10 );
  } catch ( Exception e ) {
    e.printStackTrace();
  }

  try {
    HttpDaemon fileServer = new HttpDaemon( Priorities.PRIORITY_12,
                                     Config.getSearchResultsPortHttp(),
                                     Config.getTempHtmlDir(), this );
    Thread.sleep( 10 );
  } catch( IOException e ) {
    Log.log( logSource(), e, "unable to get TempHTMLDirectory" );
    Log.toScreen( e + " unable to get TempHTMLDirectory" );
    System.out.println(logSource()+" --> "+e);
    System.exit( 1 );
  } catch( InterruptedException e ) {
    Log.log( logSource(), e, "unable to sleep" );
    Log.toScreen( e + " unable to sleep" );
    System.exit( 1 );
  }

  HttpDaemon resultServer = new HttpDaemon( Priorities.PRIORITY_12, Config.getDocumentsPortHttp(), Config.getCdPath(),
                                     this );
  HttpDaemon titleServer = new HttpDaemon( Priorities.PRIORITY_12, Config.getSearchAppletPortHttp(), Config.getDocRoot(),
                                     this );

  // Do anything special before we starts the servers

  extraSetup();

  // extraSetup, empty here, runs after the three HttpDaemon objects are built and before the ports are
  // read, so a subclass can act at that point.
  int adminPort = Config.getAdminPort();
  int searchPort = Config.getSearchPort();

  // Equal ports exit with status 1 before the schedule is loaded or the admin and search services
  // start.
  if( adminPort == searchPort ) {
    String msg = "Admin port: " + adminPort;
    Log.toScreen( msg );
    Log.log( logSource(), msg, 1 );

    msg = "Search port: " + searchPort;
    Log.toScreen( msg );
    Log.log( logSource(), msg, 1 );

    msg = "Admin port cannot be the same as search port";
    Log.toScreen( msg );
    Log.log( logSource(), msg, 1 );
  
    System.exit( 1 );
  }

  try {
    ScheduleFile.load( "etc" + '/' + "Schedule.lst" );
  } catch( IOException e ) {
    // Didn't load the list of scheduled tasks; log it and carry on
    Log.log( logSource(), e, "Unable to load scheduled tasks" );
  }

  try {
    new Scheduler( InetAddress.getLocalHost().getHostName(),
                              adminPort, Priorities.PRIORITY_3 );
  } catch( UnknownHostException e ) {
    // Unable to contact the local machine !?
    Log.log( logSource(), e, "Scheduler will not work" );
  }

  ServerHelper.startServer();

  DatabaseCatalog.fixDatabases();

  // Start the Administration Processor
  startAdministration(adminPort);

  // Start the Search Processor
  try {
    SearchService searchService =
      new SearchService( searchPort );
    Log.toScreen( "Search Service using port: " + searchPort );
  } catch( SocketException e ) {
    Log.toScreen( "Unable to create search service - port " +
                      searchPort + " may be in use" );
    Log.log( logSource(), e, "Unable to create search service" );
    System.exit( 1 );
  } catch( IOException e ) {
    Log.toScreen( "Unable to create search service" );
    Log.log( logSource(), e, "Unable to create search service" );
    System.exit( 1 );
  }
}

public void displayEdition(){
  Log.toScreen( "Network edition" );
}

public void extraSetup(){
}

/**
 * Opens an AdminService on the admin port; a busy port or other I/O failure exits with status 1. Admin
 * starts before search, so an admin failure means search never starts.
 */
public void startAdministration(int port){
  try {
    AdminService adminService =
      new AdminService( port );
    Log.toScreen( "Admin Service using port: " + port );
  } catch( SocketException e ) {
    Log.toScreen( "Unable to create admin service - port " +
                      port + " may be in use" );
    Log.log( logSource(), e, "Unable to create admin service" );
    System.exit( 1 );
  } catch( IOException e ) {
    Log.toScreen( "Unable to create admin service" );
    Log.log( logSource(), e, "Unable to create admin service" );
    System.exit( 1 );
  }
}

static public String logSource(){
  return "NetworkServer";
}

} // End NetworkServer
