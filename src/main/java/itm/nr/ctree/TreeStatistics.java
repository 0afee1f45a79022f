/*
 * Keeps counts for each bucket, where the bucket is a term's first character code. The counts are
 * term frequency, total and maximum length, and the encoded sizes of two numbers. estimateMemory
 * adds up the largest value of each counter over all buckets, plus a root size derived from how
 * many buckets are in use. printStatistics logs each used bucket against the memory reported
 * through setMemoryUsed.
 */
package itm.nr.ctree;

import itm.nr.util.CompressInt;
import itm.nr.util.Log;

public class TreeStatistics implements CTreeConstants
{
	private	long frequency[], maxLength[], totalLength[], compressedSize[];
	private	int  memoryUsed[];

	public TreeStatistics( )
	{
		frequency = new long[256];
		maxLength = new long[256];
		totalLength = new long[256];
		compressedSize = new long[256];
		memoryUsed = new int[256];
		reset( );
	}

	public void reset( )
	{
		for ( int i=0 ; i<256 ; i++ )
		{
			frequency[i] = 0l;
			maxLength[i] = 0l;
			compressedSize[i] = 0l;
			totalLength[i] = 0l;
			memoryUsed[i] = 0;
		}
	}

	/**
	 * Needs a non-empty word whose first character is below 256. For example, "cat" adds 1 to
	 * frequency[99] and 3 to totalLength[99].
	 */
	public void record( String word, int len1, int len2 )
	{
		short index = (short)word.charAt( 0 );
		frequency[index]++;
		totalLength[index] += word.length( );
		if ( word.length( ) > maxLength[index] ) maxLength[index] = word.length( );
		compressedSize[index] += (long)CompressInt.encodedLength( len1 );
		compressedSize[index] += (long)CompressInt.encodedLength( len2 );
	}

	public void setMemoryUsed( String word, int memory )
	{ memoryUsed[(short)word.charAt( 0 )] = memory; }

	/**
	 * Each maximum is taken on its own, so the four values may come from different buckets.
	 */
	public long estimateMemory( )
	{ return maxTotalLength( ) + maxCompressedSize( ) + maxFrequency( ) + rootSize( ); }

	public void printStatistics( )
	{
		long root = rootSize( ), ind;

		float percent;

		for ( int i=0 ; i<256 ; i++ )
			if ( frequency[i] != 0l )
			{
				Log.log( getClass( ).getName( ), "\r\n" + "root Size = " + root + "\r\n", 2 );

				// For example, totalLength 30, compressedSize 8, frequency 5 and root 11 give a
				// use size of 1+30+8+5+11 = 55.
				ind = 1l + totalLength[i] + compressedSize[i] + frequency[i] + root;

				percent = (float)( ((float)memoryUsed[i]/(float)ind)*100.0 );

				Log.log( getClass( ).getName( ),
						 "\r\n" + "total_lengths = " + totalLength[i] + "; freq = " + frequency[i]
							+ "; max len = " + maxLength[i]
							+ "; compressed sizes = " + compressedSize[i] + "\r\n"
							+ (char)i + "(" + i + ")" + "\t" + "use size = " + ind + "; actual memory used = " 
							+ memoryUsed[i] + "; percent of use size = " + Float.toString( percent ) + "%" + "\r\n",
						 2 );
			}
	}

	public long maxMemoryUsed( )
	{
		long count = 0;

		for ( int i=0 ; i<256 ; i++ ) if ( memoryUsed[i] > count ) count = memoryUsed[i];

		return count;
	}
	
	/**
	 * The number of distinct first characters plus one, or plus two above MAX_CHOICE_LETTERS; for
	 * example, 10 gives 11 and 70 gives 72.
	 */
	private long rootSize( )
	{
		long firstLevel = 0;

		for ( int i=0; i<256 ; i++ )
			if ( frequency[i] != 0l ) firstLevel++;

		long temp;

		if ( firstLevel > MAX_CHOICE_LETTERS ) temp = firstLevel+2;
		else temp = firstLevel+1;

		return temp;
	}

	private long maxCompressedSize( )
	{
		long count = 0;
		
		for ( int i=0 ; i<256 ; i++ )
			if ( compressedSize[i] > count ) count = compressedSize[i];

		return count;
	}
	
	private long maxTotalLength( )
	{
		long count = 0;

		for ( int i=0 ; i<256 ; i++ )
			if ( totalLength[i] > count ) count = totalLength[i];

		return count;
	}

	private long maxFrequency( )
	{
		long count = 0;

		for ( int i=0 ; i<256 ; i++ ) if ( frequency[i] > count ) count = frequency[i];

		return count;
	}
}
