package itm.nr.search;

import itm.nr.catalog.DatabaseCatalog;
import itm.nr.util.FieldMap;
import itm.nr.util.FieldsConstants;
import itm.nr.util.ItemNotFoundException;
import itm.nr.util.Utils;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
	The SearchRequest class specifies the parameters of a user request.  A SearchRequest is
	used by another module to obtain the information required to fulfill the request.
 */
public class SearchRequest implements SearchProtocol, FieldsConstants {

	/**
	 * Operator characters that split a condition into terms; each one must stand between single
	 * spaces (see isValidCondition).
	 */
	private final static String OPERATORS = "&|!^";

	private String query;
	private boolean valid;
	private boolean invalidField;
	private String protocol;
	private String command;
	private String format;
	private String scope;
	private String condition;
	private String expression;
	private boolean userFields;
	private int maxResults;
	private int firstResult;
	private boolean noSort;
	private FieldMap fields;
	private String indexName;
	private String indexDir;

	/**
	    Create a new SearchRequest;
	    @param query the query string to parse
	 */
	public SearchRequest(String query) {
		this.query = query;

		indexName = DatabaseCatalog.getActiveName( );
		indexDir = DatabaseCatalog.getPath( indexName );

		try {
			if (DatabaseCatalog.getFieldStatus( indexName )) {
				fields = new FieldMap( indexDir + '/'
						+ "Fields.lst" );
				if (fields != null)
					fields.setExclusive( true );
				else
					fields = new FieldMap( );
			} else
				fields = null;
		} catch (IOException e) {
			fields = null;
		} catch (ItemNotFoundException e1) {
			fields = null;
		}

		// Parsing runs last because parseQuery converts field names only when fields is already
		// non-null.
		valid = parseQuery( );
	}

	/**
	    Test if the query is valid
	    @return true if the query is valid
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	    Get the query string
	    @return the query string
	 */
	public String getQuery() {
		return query;
	}

	/**
	    Get the protocol version
	    @return the protocol version of the request
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	    Get the command
	    @return the command of the request
	 */
	public String getCommand() {
		return command;
	}

	/**
	    Get the format
	    @return the format of the request
	 */
	public String getFormat() {
		return format;
	}

	/**
	    Get the scope
	    @return the scope of the request
	 */
	public String getScope() {
		return scope;
	}

	/**
	    Test for user fields
	    @return true if the request uses user fields
	 */
	public boolean isUserFields() {
		return userFields;
	}

	/**
	    Get the search expression
	    @return the search expression
	 */
	public String getExpression() {
		return expression;
	}

	/**
	    Get the search expression using field names
	    @return the search expression using field names
	 */
	public String getCondition() {
		return condition;
	}

	/**
	    Set the search term expression
	    @param expression the new search term expression
	 */
	public void setExpression(String expression) {
		// With field data loaded the expression goes through convertFields, which also resets
		// invalidField; otherwise it is stored unchanged.
		if (fields != null)
			convertFields( expression );
		else
			this.expression = expression;
	}

	/**
	    Get the maximum number of results
	    @return the maximum number of results to return (0 = no maximum)
	 */
	public int getMaxResults() {
		return maxResults;
	}

	/**
	    Get the first result to return
	    @return the first result to return
	 */
	public int getFirstResult() {
		return firstResult;
	}

	/**
	    Get the NOSORT value
	    @return the NOSORT variable (true if no sorting is required)
	 */
	public boolean isNoSort() {
		return noSort;
	}

	/**
	    Test if the return format is raw
	    @return true if raw format
	 */
	public boolean isRaw() {
		return format.equals( "RAW" );
	}

	/**
	    Determine if field information has been read in
	    @return true if fields exist
	 */
	public boolean hasFields() {
		return (fields == null) ? false : true;
	}

	/**
	    Determine if the request contained an invalid field
	    @return true if the request contained an invalid field
	 */
	public boolean isInvalidField() {
		return invalidField;
	}

	/**
	    Get the query string to use in a CASCADE search
	    @return the converted query string
	 */
	public String getConvertedQuery() {
		// Only the first occurrence of CASCADE in the whole query is replaced, e.g. "NRSP/1.0 FIND
		// RAW CASCADE QUERY ..." becomes "NRSP/1.0 FIND RAW CONVERTED_LOCAL QUERY ...".
		if ( ! getScope().equals( "CASCADE" ) )
			return query;

		String orig = "CASCADE";
		int insPos = query.indexOf( orig );
		String result = query.substring( 0, insPos );
		result += "CONVERTED_LOCAL";
		result += query.substring( insPos + orig.length() );
		return result;
	}

	//**************************************************************************
	// Private methods

	/**
	    Parse the query string
	    @return true if query string parsed without errors
	 */
	private boolean parseQuery() {

		// Expected layout: version command format scope [USERFIELDS] [MAX=n] [NOSORT] [FIRST=n]
		// QUERY condition. A missing token throws NoSuchElementException, which is turned into
		// false.
		StringTokenizer qp = new StringTokenizer( query );

		String version = "";
		String cmd = "";
		String fmt = "";
		String scope_val = "";

		boolean list = false;
		boolean raw = false;
		boolean user_fields = false;

		try {
			// The condition is cut from the raw text after the first "QUERY ", not taken from the
			// tokenizer.
			int idx = query.indexOf( "QUERY " );

			if (idx < 0)
				return false;

			version = qp.nextToken( );
			if ( ! version.equals( getProtocolVersion( ) ) )
				return false;
			protocol = version;

			cmd = qp.nextToken( );
			if ( ! cmd.equals( "FIND" ) &&
					! cmd.equals( "FUZZY" ) &&
					! cmd.equals( "COUNT" ) &&
					! cmd.equals( "LIST" ) )
				return false;
			else if (cmd.equals( "LIST" )) {
				list = true;
			}
			command = cmd;

			fmt = qp.nextToken( );
			format = fmt;
			if (fmt.equals( "RAW" ))
				raw = true;

			// LIST is accepted only with the RAW format.
			if (list && ! raw)
				return false;

			scope_val = qp.nextToken( );
			if ( ! scope_val.equals( "LOCAL" ) &&
					! scope_val.equals( "CASCADE" ) &&
					! scope_val.equals( "CONVERTED_LOCAL" ) )
				return false;
			scope = scope_val;

			String token = qp.nextToken( );
			if (token.equals( "USERFIELDS" ))
				user_fields = true;
			userFields = user_fields;

			// USERFIELDS is consumed when present; otherwise the token already read is the first
			// option.
			if (user_fields)
				token = qp.nextToken( );

			noSort = false;
			maxResults = 0;
			firstResult = 1;

			// Options may come in any order and repeat, with the last value winning. An unknown
			// token fails, and a non-numeric MAX or FIRST throws NumberFormatException, which
			// yields false.
			while ( ! token.equals( "QUERY" ) ) {
				if (token.startsWith( "MAX=" ))
					maxResults = Integer.parseInt( token.substring( 4 ) );
				else if (token.equals( "NOSORT" ))
					noSort = true;
				else if (token.startsWith( "FIRST=" ))
					firstResult = Integer.parseInt( token.substring( 6 ) );
				else
					return false;

				token = qp.nextToken( );
			}

			// Starting past the first result requires NOSORT.
			if (firstResult > 1 && ! noSort)
				return false;

			// The +1 skips the space after QUERY, e.g. "QUERY \"a\"" leaves "\"a\"".
			condition = query.substring( idx + "QUERY".length( ) + 1 );
			String cond1 = "";
			String cond2 = "";

			// Only the text after the first '$' is validated; the part before it is then rejoined
			// without the '$'. E.g. "x$\"a\"" validates "\"a\"" and keeps "x\"a\"".
			int http_param_pos = condition.indexOf( '$' );
			if (http_param_pos != -1) {
				cond1 = condition.substring( 0, http_param_pos );
				cond2 = condition.substring( http_param_pos + 1 );
				condition = new String( cond2 );
			}

			if ( ! isValidCondition( condition ) )
				return false;

			if (http_param_pos != -1)
				condition = cond1 + cond2;

			if (fields != null)
				return convertFields( condition );
			else {
				expression = condition;
				return true;
			}
		} catch (NoSuchElementException e1) {
			return false;
		} catch (StringIndexOutOfBoundsException e2) {
			return false;
		} catch (NumberFormatException e3) {
			return false;
		}

	}

	/**
	    Check a query condition for syntax and semantic correctness
	    @param term the query condition
	    @return true if the condition is syntactically and semantically correct
	 */
	private static boolean isValidCondition(String term)
	throws StringIndexOutOfBoundsException {
		if (term.length( ) == 0)
			return false;

		// Recursive check. The term before the operator drops the preceding space, and the rest
		// starts past the operator and the following space. An operator at position 0 makes
		// charAt(-1) throw, and parseQuery catches that.
		int opPos = Utils.indexOfAny( term, OPERATORS );

		if (opPos == -1) {
			return isValidTerm( term );
		}

		if (Character.isSpace( term.charAt( opPos - 1 ) )
				&& Character.isSpace( term.charAt( opPos + 1 ) )) {
			if ( ! isValidTerm( term.substring( 0, opPos - 1 ) ) )
				return false;

			return isValidCondition( term.substring( opPos + 2 ).trim( ) );
		}

		return false;
	}

	/**
	    Check a term for syntax and semantic correctness
	    @param term the search term
	    @return true if the term is syntactically and semantically correct
	 */
	private static boolean isValidTerm(String term)
	throws StringIndexOutOfBoundsException, NoSuchElementException {

		String term1 = term.trim( );

		// A leading '~' must be followed by a space. After that the term must start and end with a
		// double quote. Quotes must pair up, with only whitespace between a closing quote and the
		// next opening one: "\"a\" \"b\"" passes, "\"a\" x \"b\"" fails. An empty term throws from
		// charAt(0).
		if (term1.charAt( 0 ) == '~') {
			if (term1.charAt( 1 ) != ' ')
				return false;
			else
				term1 = term1.substring( 2 );
		}

		term1 = term1.trim( );
		if (term1.charAt( 0 ) == '\"'
				&& term1.charAt( term1.length( ) - 1 ) == '\"') {
			Vector quotePos = new Vector( );
			int idx = 0;
			while (true) {
				idx = term1.indexOf( '\"', idx );
				if (idx < 0)
					break;
				quotePos.addElement( new Integer( idx++ ) );
			}

			if (quotePos.size( ) == 0)
				return false;

			if (quotePos.size( ) % 2 != 0)
				return false;
			for (int i = 1; i < quotePos.size( ) - 1; i += 2) {
				String s = term1.substring( Integer.parseInt( quotePos.elementAt(
						i ).toString( ) ) + 1, Integer.parseInt( quotePos.elementAt(
								i + 1 ).toString( ) ) );
				if (s.trim( ).length( ) != 0)
					return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	    Convert a query using field names to a regular query (with operators
	    and search terms only)
	    @param expr the expression to convert
	    @return true if the query conversion was successful
	 */
	private boolean convertFields(String expr)
	throws StringIndexOutOfBoundsException, NoSuchElementException {

		invalidField = false;

		// Each pair of quotes encloses one term, optionally written as "id = value". The type byte
		// 1 marks a plain term, and when fieldNumber returns it for an id the field counts as invalid.
		Vector quotePos = new Vector( );
		int idx = 0;
		while (true) {
			idx = expr.indexOf( '\"', idx );
			if (idx < 0)
				break;
			quotePos.addElement( new Integer( idx++ ) );
		}

		if (quotePos.size( ) == 0)
			return false;

		if (quotePos.size( ) % 2 != 0)
			return false;

		StringBuffer cvt = new StringBuffer( );

		int nextIdx = 0;
		for (int i = 0; i < quotePos.size( ); i += 2) {
			int pos1 = Integer.parseInt( quotePos.elementAt( i ).toString( ) ) + 1;
			int pos2 = Integer.parseInt( quotePos.elementAt( i + 1 ).toString( ) );

			// part0 runs from the previous closing quote up to and including this opening quote,
			// so every closing quote is carried into the next part0 or the final tail. E.g.
			// "\"a=b\"" becomes '"', the type char, "b", '"'.
			String part0 = expr.substring( nextIdx, pos1 );
			String part1 = expr.substring( pos1, pos2 );

			byte condType = 1;
			String cond = "";

			int eqPos = part1.indexOf( '=' );
			if (eqPos != -1) {
				String id = part1.substring( 0, eqPos ).trim( );
				cond = part1.substring( eqPos + 1, part1.length( ) ).trim( );

				condType = fields.fieldNumber( id );
				if (condType == 1) {
					invalidField = true;
					return false;
				}
			} else {
				condType = 1;
				cond = part1.trim( );
			}

			cvt.append( part0 );
			// The byte is widened with sign extension, so a negative type such as -1 becomes the
			// char 0xFFFF.
			cvt.append( (char)condType );
			cvt.append( cond );

			nextIdx = pos2;
		}

		cvt.append( expr.substring( nextIdx ) );
		expression = cvt.toString( );
		return true;
	}

	/** Get the protocol version ID */
	public static String getProtocolVersion() {
		return "NRSP/1.0";
	}
}
