package itm.nr.search;

import itm.nr.util.Utils;

/**
 * Translates the free text of a FUZZY request into the fuzzy query that IndexSearch evaluates:
 * each word of the sentence, in lower case as the inverter stores it, becomes a quoted term
 * after the '~' operator. "Big cats, sat." gives ~ "big" "cats" "sat".
 */
public class sentenceParser
{
    private String sentence;

    public sentenceParser( String sentence )
    {
        this.sentence = sentence;
    }

    /** @return the fuzzy query, "~" alone when the sentence holds no word */
    public String translateQuery()
    {
        StringBuffer query = new StringBuffer( "~" );
        StringBuffer word = new StringBuffer();

        for( int i = 0; i <= sentence.length(); i++ )
        {
            if( i < sentence.length() && Utils.isLetterOrDigit( sentence.charAt( i ) ) )
                word.append( Character.toLowerCase( sentence.charAt( i ) ) );
            else if( word.length() > 0 )
            {
                query.append( " \"" ).append( word ).append( '"' );
                word.setLength( 0 );
            }
        }
        return query.toString();
    }
}
