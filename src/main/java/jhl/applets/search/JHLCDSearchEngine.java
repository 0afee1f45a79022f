package jhl.applets.search;

/**
 * The engine of JHLCDSearch: the same database and queries as JHLSearchEngine.
 */
class JHLCDSearchEngine extends JHLSearchEngine {

	JHLCDSearchEngine( JHLCDSearch applet ) {
		super( applet );
	}
}
