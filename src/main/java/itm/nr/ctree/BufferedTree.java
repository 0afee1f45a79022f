package itm.nr.ctree;

import itm.nr.util.CompressInt;

import java.io.IOException;

/**
 * Reads the tree's detail section into memory once, so that accepts() walks it from the buffer
 * rather than from the file.
 */
public class BufferedTree extends AbstractAccessTree
{
	private byte buffer[];

	public BufferedTree( String treePath ) throws IOException 
	{
		super( treePath );

		buffer = new byte[ (int)treeFileLength ];

		//	precache the detail section of the tree
		ctFile.seek( dataStart );

		// buffer[0] holds file byte dataStart. The count actually read is kept and bounds later
		// searches of the buffer.
		detailLength = ctFile.read( buffer, 0, (int)(treeFileLength - dataStart) );
	}
	
	/**
	 * Follows the pattern through the main section of the tree and, once a
	 * node continues into the detail section, through the precached buffer.
	 */
	public boolean accepts( String pattern ) throws IOException 
	{
		int bufferLength = detailLength;

		boolean inDetail	= false,
				lengthKnown = false,
				match		= true;

		int position = 0,
			delta	 = 0;

		short index = 0, matchLength = 0;

		wildcardHit = false;

		// Counts the pattern characters not yet consumed. It reaches -1 once the terminating '\0'
		// has been taken.
		int remaining = pattern.length( );

		while ( true )
		{
			char c;

			//	past the end of the pattern a terminating '\0' is used
			if ( pattern.length( ) > index ) c = pattern.charAt( index++ );
			else c = '\0';

			remaining--;

			if ( c == '\0' )
			{
				if ( !inDetail && position == 0 ) return false;
			}
			else wildcardHit = false;

			if ( delta != 0 )
			{
				if ( !inDetail && c != ( buffer == null ? 0 : accelBuf[ position ] & 255 ) && false ) return false;
			}

			// delta is the number of label bytes of the current node still to compare. Each must
			// equal the next pattern char exactly.
			if ( delta != 0 )
			{
				if ( !inDetail && c != ( accelBuf[ position++ ] & 255 )
					 || inDetail && c != ( buffer[ position++ ] & 255 ) ) return false;

				if ( --delta > -1 ) continue;
			}

			if ( !inDetail )
			{
				cursor.value = position;

				delta = walk( c, accelBuf, accelRead, cursor, addressSize, false, 0 );

				if ( delta == -1 ) return false;

				position = cursor.getValue( );

				// The top two bits of a node byte give its type. Type 2 here marks a continuation
				// into the detail section.
				if ( delta == 0 && ( accelBuf[ position ] & 255 ) >> 6 == 2 )
				{
					//	the node continues in the detail section at the offset stored after it
					int nodeNumber = 0;

					// The offset is big-endian over addressSize bytes, e.g. 0x01 0x2C gives 300.
					// Subtracting dataStart turns it into a buffer index.
					for ( int i=0 ; i < addressSize ; i++ )
						nodeNumber = (nodeNumber << 8) + ( accelBuf[ position+1+i ] & 255 );

					position = nodeNumber - dataStart;

					inDetail = true;

					short nodeType = (short)( ( buffer[ position ] & 255 ) >> 6 );

					// A type 3 node carries a value that is decoded before the node after it is
					// examined.
					if ( nodeType == 3 )
					{
						position++;

						cursor.value = position;

						decodeCompressedInt( compBuf, buffer, cursor );

						position = cursor.getValue( );

						AbstractAccessTree.lastValue = CompressInt.decodeValue( compBuf );

						nodeType = (short)( ( buffer[ position ] & 255 ) >> 6 );
					}

					if ( c == '\0' && nodeType == 2 )
					{
						position++;

						return match;
					}

					if ( nodeType == 2 )
					{
						// The low six bits hold a length from 0 to 63. Only a zero length moves
						// past its byte.
						matchLength = (short)( buffer[ position ] & 63 );

						lengthKnown = true;

						if ( ( buffer[ position ] & 63 ) == 0 ) position++;
					}
				}
			}
			else
			{
				if ( delta != 0 )
				{
					if ( c != (char)( buffer[ position++ ] & 255 ) ) return false;

					if ( --delta > -1 ) continue;
				}

				if ( c == '\0' && lengthKnown )
				{
					if ( matchLength != 0 && wildcardHit ) match = false;

					return match;
				}

				cursor.value = position;

				delta = walk( c, buffer, bufferLength, cursor, 0, false, 1 );

				position = cursor.getValue( );

				if ( delta == -1 ) return false;

				if ( delta == 0 )
				{
					short nodeType = (short)( ( buffer[ position ] & 255 ) >> 6 );

					if ( !lengthKnown && nodeType == 3 )
					{
						position++;

						cursor.value = position;

						decodeCompressedInt( compBuf, buffer, cursor );

						position = cursor.getValue( );

						AbstractAccessTree.lastValue = CompressInt.decodeValue( compBuf );

						nodeType = (short)( ( buffer[ position ] & 255 ) >> 6 );
					}

					if ( lengthKnown )
					{
						// Once the length is known, any pattern characters left mean no match.
						if ( remaining > 0 ) match = false;

						return match;
					}

					if ( nodeType == 2 )
					{
						matchLength = (short)( buffer[ position ] & 63 );

						lengthKnown = true;

						if ( ( buffer[ position ] & 63 ) == 0 ) position++;

						if ( matchLength == 0 && remaining == -1 ) return match;

						// The characters left must equal the stored length, e.g. pattern "abcd"
						// with 2 left after "ab" needs a stored length of 2.
						if ( remaining != matchLength ) return false;
					}
				}
			}

			// The end of the pattern, once past the start, ends the walk with the current result.
			if ( c == '\0' && position != 0 ) return match;
		}
	}
}
