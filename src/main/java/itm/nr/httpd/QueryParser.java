/*
 * Turns the query part of a GET request line into two parallel lists, one of field names and one
 * of values. It also turns a user's search words into a search expression, joining plain words
 * with "&". parseQueryString and splitPair share the static currentToken, so splitPair must only
 * be called with the token parseQueryString has just stored there.
 */
package itm.nr.httpd;

import itm.nr.url.UrlEncoder;

import java.util.StringTokenizer;
import java.util.Vector;

public class QueryParser
{
	static StringTokenizer ampersandTokens=null;
	static String[] pair=new String[4];
	static String currentToken=null;
	
	public static Vector[] parseQueryString(String input)
	{
		Vector[] fieldAndValue=new Vector[2];
		Vector queryContent=new Vector();
		// Skips the six characters of "GET /?" and stops at the first "/", so "GET /?q=cat+dog
		// HTTP/1.0" gives "q=cat+dog HTTP". A request with no later "/" makes substring throw.
		String queryText=input.substring(6);
		String realQuery=queryText.substring(0,queryText.indexOf("/"));
		
			ampersandTokens=new StringTokenizer(realQuery,"&");
			
			while(ampersandTokens.hasMoreElements())
			{
				queryContent.addElement(ampersandTokens.nextToken());
			}
			
			fieldAndValue[0]=new Vector();
			fieldAndValue[1]=new Vector();
			String fieldHandler,valueHandler;
		try
		{
			loop:for(int i=0;i<queryContent.size();i++)
			{
				currentToken=UrlEncoder.decode((String)queryContent.elementAt(i));
			
				// A token starting with "submit" or with whitespace ends parsing, and every pair
				// after it is dropped.
				if(currentToken.startsWith("submit"))
				{
					break loop;
				}
			
				else if(Character.isSpace(currentToken.charAt(0)))
				{
					break loop;
				}
			
				// Tokens with three or more "="-separated parts, such as "f=a=b", are split at the
				// first "=" into "f" and "a=b". This branch and the two-part one below never both
				// run for one token.
				if(countEqualsTokens(currentToken)>2)
				{
					pair=splitPair(currentToken);
					String pairValue=pair[1].replace('+',' ').trim();
					if(pairValue.endsWith("HTTP"))
					{
						pairValue=pairValue.substring(0,pairValue.lastIndexOf("HTTP")).trim();
					}
					if(pairValue.endsWith("/."))
					{
						pairValue=pairValue.substring(0,pairValue.lastIndexOf("/.")).trim();
					}
					if(!pairValue.equals(""))
					{
						fieldAndValue[0].addElement(pair[0]);
						fieldAndValue[1].addElement(pairValue);
					}
				}
			
				StringTokenizer tempSt=new StringTokenizer(currentToken,"=");
				int tokenCount=tempSt.countTokens();
			
				if(tokenCount==2)//then we have good for NRSP nrql search pair
				{
					fieldHandler=tempSt.nextToken();
				
					// An image-button coordinate field ends the whole loop, not just this token.
					if(fieldHandler.endsWith(".x".toLowerCase())||fieldHandler.endsWith(".y".toLowerCase()))
					{
						break loop;//discard the image button coordinates
					}
			
					valueHandler=tempSt.nextToken().replace('+',' ').trim();
				
					// The value is cut at the first "HTTP" with no trim afterward, so "cat dog
					// HTTP" becomes "cat dog " with its trailing space.
					if(valueHandler.endsWith("HTTP"))
					{
						valueHandler=valueHandler.substring(0,valueHandler.indexOf("HTTP"));
					}
					if(valueHandler.endsWith("/."))
					{
						valueHandler=valueHandler.substring(0,valueHandler.indexOf("/."));
					}
					// Empty values are skipped together with their field, so index i of both
					// vectors always refers to the same pair.
					if(!valueHandler.equals(""))
					{
						fieldAndValue[0].addElement(fieldHandler);
						fieldAndValue[1].addElement(valueHandler);
					}
				}
			}
		}
		catch(NullPointerException npe)
		{
			System.out.println("The Vector[] raised this exception !!");
			npe.printStackTrace();
		}
	
		// end of the search query extraction.
		
		return fieldAndValue;
	}
	
	private static int countEqualsTokens(String input)
	{
		StringTokenizer tempST=new StringTokenizer(input,"=");
		return tempST.countTokens();	
	}
	
	private static boolean hasTokens(String input)
	{
		StringTokenizer tempST=new StringTokenizer(input,"=");
		int count=tempST.countTokens();
		System.out.println("COUNT :::: "+count);
		
		if(count==1)
		{
			return false;
		}
		return true;
	}
	
	// splits the current token at its first '='
	private static String[] splitPair(String input)
	{
		String pair[]=new String[2];
		pair[0]=currentToken.substring(0,input.indexOf("="));
		pair[1]=currentToken.substring(input.indexOf("=")+1);
		return pair;
	}


	/**
	 * Splits on whitespace. A word starting with a quote is kept as is if it has "=" between other
	 * text; otherwise target is inserted just after the quote. Any other word is padded with one
	 * space on each side.
	 */
	public static String buildSearchExpression(String target,String searchExpression)
	{
		StringTokenizer stk=new StringTokenizer(searchExpression);
		Vector tempV=new Vector();
		
		while(stk.hasMoreElements())
		{
			tempV.addElement((String)stk.nextElement());
		}
		
		Vector termVector=new Vector();
		for(int i=0;i<tempV.size();i++)
		{
			String temp=(String)tempV.elementAt(i);
			int wholeTermIndicator=temp.indexOf("\"");
			StringBuffer termBuffer=new StringBuffer(temp);
			if(temp.startsWith("\""))
			{
				if(countEqualsTokens(temp)>=2)
				{
					termVector.addElement(termBuffer);
				}
				else
				{
					termBuffer.insert(wholeTermIndicator+1,target);
					termVector.addElement(termBuffer);
				
				}
			}
			else
			{
				termVector.addElement(" "+termBuffer+" ");
			}
		}
		 
		StringBuffer finalSearchExpression=new StringBuffer();
		boolean fullExpressionSpecified=false;
		String finalExpression="";
	
		// Operators are recognized only as whole lowercase words or symbols, so "cat and dog" is
		// kept as written, while "cat AND dog" is joined with "&".
		if(termVector.contains(" not ")||termVector.contains(" ! ")||termVector.contains(" & ")||termVector.contains(" and ")||termVector.contains(" | ")||termVector.contains(" or ")||termVector.contains(" ~ ")||termVector.contains(" near ")||termVector.contains(" ^ "))
		{
			fullExpressionSpecified=true;
			for(int i=0;i<termVector.size();i++)
			{
				finalSearchExpression.append(String.valueOf(termVector.elementAt(i)));
			}
		}
		else
		{
		//user used the plain query, all words are joined with &
			for(int i=0;i<termVector.size();i++)
			{
				finalSearchExpression.append(termVector.elementAt(i)+" & ");
			}
		}
	
		if(fullExpressionSpecified==false)
		{
			// For "cat dog" the buffer holds " cat  &  dog  & ", and cutting at the last "&" gives
			// " cat  &  dog  ". An empty search expression has no "&" and makes substring throw.
			finalExpression=finalSearchExpression.toString().substring(0,finalSearchExpression.toString().lastIndexOf('&'));
		}
		else
		{
			finalExpression=finalSearchExpression.toString().substring(0,finalSearchExpression.length())	;
		}
		return finalExpression;
	}

	public static String getUrlFromLines(Vector e)
	{
		Vector utilVector=new Vector();
		String urlField="";
		String temp="";
		StringTokenizer utilTokenizer=null;
			for(int i=0;i<e.size();i++)
			{
				// Clearing on each pass leaves only the last line's words for the check below.
				utilVector.removeAllElements();
				temp=(String)e.elementAt(i);
				utilTokenizer=new StringTokenizer(temp);
				while(utilTokenizer.hasMoreTokens())
				{
					utilVector.addElement(utilTokenizer.nextToken());
				}
			}

		// A last line like "URL : /docs/a.html" yields "/docs/a.html"; otherwise the empty string
		// is returned.
		if(utilVector.size()>2&&((String)utilVector.elementAt(0)).equals("URL"))
		{
			urlField=(String)utilVector.elementAt(2);
		}
		if(!urlField.equals(null))
			{
				return urlField;
			}
	return null;
	}




	//This method extracts the Query string values from inside " " 
	
	public static Vector splitQuotes(String temp)
 	{
 		Vector elements=new Vector();
 		String getToken="";
 		// Returns every piece between quote marks, including text outside them: 'a "b c" d' gives
 		// "a ", "b c" and " d".
 		StringTokenizer rawSearchExpressionTokenizer=new StringTokenizer(temp,"\"");
 		int howManyTokens=rawSearchExpressionTokenizer.countTokens();
 		for(int i=0;i<howManyTokens;i++)
 		{
 			String tempQuote=(String)rawSearchExpressionTokenizer.nextElement();
 			System.out.println("TEMP QUOTE "+tempQuote);
 			elements.addElement(tempQuote);	
 		}
 		return elements;
 	}
}
