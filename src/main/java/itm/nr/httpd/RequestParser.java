package itm.nr.httpd;

import itm.nr.url.$4;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * RequestParser parses http request lines that carry search parameters
 * and builds nrsp queries from them.
 */

public class RequestParser
{
  /**
   * These fields are shared by all callers. splitPair reads _CurrentElement, so it must be called
   * right after that field is set.
   */
  static StringTokenizer _Tokenizer = null;
  static String [] _Pair  = new String[4];
  static String _CurrentElement = null;  
  
  /**
   * Parses the request line sent by the client into parameter names and values.
   * @param String request
   * @return Vector[] names in the first vector, values in the second
   */
  public static Vector[] parseParams(String params){
    Vector v[] = new Vector[2];
    Vector vUnParsed = new Vector();
    
    // Drops the first six characters. With "GET /?a=1&b=2 HTTP/1.0", param becomes "a=1&b=2 HTTP"
    // (up to the first '/'), giving tokens "a=1" and "b=2 HTTP".
    params = params.substring(6);
    String param = params.substring(0,params.indexOf("/"));
    _Tokenizer = new StringTokenizer(param,"&");
    while(_Tokenizer.hasMoreElements()){
      vUnParsed.addElement((String)_Tokenizer.nextToken());
    }

    v[0] = new Vector();
    v[1] = new Vector();    
    try{
      for(int i=0;i<vUnParsed.size();i++){
        _CurrentElement = $4.$12((String)vUnParsed.elementAt(i));
        // Parsing stops at the first element starting with "submit" or with whitespace, and later
        // elements are ignored.
        if(_CurrentElement.startsWith("submit") || Character.isSpace(_CurrentElement.charAt(0))) {
          break ;
        }
        // Three or more '='-separated parts are split at the first '=', so "q=a=b" gives name "q"
        // and value "a=b". The tokenizer below then finds more than two tokens, so the pair is not
        // added twice.
        if(countParts(_CurrentElement) > 2) {
          _Pair =  splitPair(_CurrentElement);
          _Pair[1] = _Pair[1].replace('+',' ').trim();
          if(_Pair[1].endsWith("HTTP"))
          _Pair[1] = _Pair[1].substring(0,_Pair[1].length()-4);
          if(_Pair[1].endsWith("/."))
          _Pair[1] = _Pair[1].substring(0,_Pair[1].length()-2);
          v[0].addElement(_Pair[0]);
          v[1].addElement(_Pair[1]);
        }
         
        StringTokenizer _Parser = new StringTokenizer(_CurrentElement,"=");
        if(_Parser.countTokens() == 2){     
          String name = _Parser.nextToken();
          if( name.endsWith(".x".toLowerCase()) || 
              name.endsWith(".y".toLowerCase())) {
            // Any name ending in ".x" or ".y" ends parsing.
            break;
          }
          String value = _Parser.nextToken();
          value = value.replace('+',' ').trim();
          // For "2 HTTP", the cut leaves "2 " with its trailing space, since there is no trim
          // afterwards.
          if(value.endsWith("HTTP"))
          value = value.substring(0,value.indexOf("HTTP"));
          if(value.endsWith("/."))
          value = value.substring(0,value.indexOf("/."));
          // Empty values are dropped together with their names, which keeps v[0] and v[1]
          // index-aligned.
          if(!value.equals("")){
            v[0].addElement(name);
            v[1].addElement(value);
          }
        }
      }
    }
    catch(NullPointerException e){
      System.out.println("The Vector[] raised this exception !!");
      e.printStackTrace();
    }
    return v;
  }
  
  /**
   * Count the number of tokens that evenly divide the request
   * @param String request
   * @return int count
   */
  private static int countParts(String req) {
    // Empty tokens are not counted, so "a==b" gives 2.
    return (new StringTokenizer(req,"=")).countTokens();  
  }

  /**
   * Determine number of tokens delimited by a '=' and returns
   * a boolean value.
   * @param String request
   * @return boolean
   */
  private static boolean hasParts(String req) {  
    int count = (new StringTokenizer(req,"=")).countTokens();
    System.out.println("COUNT :::: "+count);
    if(count == 1)
      return false;
    else
      return true;    
  }

  /**
   * Splits the current element at its first '=' into a name and a value.
   * @param String request
   * @return String[] of String tokens
   */
  private static String[] splitPair(String t){
    String[] _Tokens = new String[2];
    _Tokens[0] = _CurrentElement.substring(0,t.indexOf("="));
    _Tokens[1] = _CurrentElement.substring(t.indexOf("=")+1); 
    return _Tokens;
  }

  /**
   * Given a token in a delimited string, build the query and return
   * the SQL-predicate-like nrsp query. Most of the operators are
   * symbolic operators.
   * @param String request
   * @return String query
   */
  public static String buildQuery(String stem_oper,String e){
    StringTokenizer st = new StringTokenizer(e);
    Vector vstore = new Vector();
    Vector vtemp = new Vector();     
    String q = "";
     
    while(st.hasMoreElements()){
      vstore.addElement((String)st.nextElement());
    }
    for(int i=0;i<vstore.size();i++){
      q = (String)vstore.elementAt(i);
      int indexz = q.indexOf("\"");
      StringBuffer sb = new StringBuffer(q);
      if(q.startsWith("\"")){
        // A quoted token containing '=' is kept as it is. Otherwise stem_oper goes right after the
        // opening quote: with stem_oper "S", "\"cat\"" becomes "\"Scat\"".
        if(countParts(q) >= 2){
            vtemp.addElement(sb);
        }
        else{
          sb.insert(indexz+1,stem_oper);
          vtemp.addElement(sb);
        }
      }
      else {
        // Unquoted tokens are padded with spaces so that operator words equal entries such as "
        // and " in the check below.
        vtemp.addElement(" "+sb+" "); 
      }
    }
    boolean predicateNotFound = false;
    StringBuffer sb = new StringBuffer();
        // With no operator present, tokens are joined with " & " and the last "&" is removed. For
        // example, "\"a\"" and "\"b\"" become "\"a\" & \"b\" ".
        if(!vtemp.contains(" not ") &&
           !vtemp.contains(" ! ")   &&
           !vtemp.contains(" & ")   && !vtemp.contains(" and ") && 
           !vtemp.contains(" | ")   && !vtemp.contains(" or ")  &&
           !vtemp.contains(" ~ ")   && !vtemp.contains(" near ")  &&
           !vtemp.contains(" ^ ")){
          predicateNotFound =false;
          for(int x=0;x<vtemp.size();x++){
            sb.append(String.valueOf(vtemp.elementAt(x))+" & ");
          }
        }
        else{
          predicateNotFound = true;
          for(int x=0;x<vtemp.size();x++){
            // Tokens are concatenated with no separator. Unquoted tokens carry their own spaces.
            sb.append(String.valueOf(vtemp.elementAt(x)));
          }
        }

    
    String query = "";
    if(predicateNotFound == false)
      query = ((sb.toString()).substring(0,sb.toString().lastIndexOf('&'))); // take out the last '&'
    else // an operator is already present in the query
      query = ((sb.toString()).substring(0,sb.length()));
    return query;
  }
    
    /**
     * Method lastUrl. Splits the last entry of the vector into tokens and, if
     * its first token is "URL", returns its third token.
     * @param Vector v. The vector to check 
     * @return String. The url string if the first token is "URL", else an empty string.
     */
  public static String lastUrl(Vector v){
    Vector v1 = new Vector();
    String  str = "";
    String url = "";
    StringTokenizer st = null;
    for(int i=0;i<v.size();i++){
      // v1 is cleared on each pass, so only the tokens of the last entry remain.
      v1.removeAllElements();
      st = new StringTokenizer((String)v.elementAt(i));
      while(st.hasMoreTokens())
        v1.addElement(st.nextToken());
    }
    str = v1.isEmpty() ? "" : (String)v1.elementAt(0);
    if(str.equals("URL") && v1.size() > 2) url = (String)v1.elementAt(2);
    if(!url.equals(null))
      return url;
    else
      return null;
  }

  /**
   * Splits a line on nrsp format into tokens between containing quotes.
   * @param thisline. The String to split
   * @return Vector string-tokens. The array of tokens
   */
  public static Vector splitQuotes(String thisline) {
    StringTokenizer st;
    Vector tokens = new Vector();
    String temp = "";
    int numTokens = 0;
    // The quotes themselves are dropped, and empty runs between adjacent quotes are skipped. For
    // example, a "b c" d gives "a ", "b c" and " d".
    st = new StringTokenizer(thisline,"\"");
    numTokens = st.countTokens();
    for (int i=0; i < numTokens; i++) {
      temp = (String)st.nextElement();
      System.out.println("TEMP QUOTE "+temp);
      tokens.addElement(temp);
    }
    return tokens;
  }
}
