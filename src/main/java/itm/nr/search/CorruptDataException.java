package itm.nr.search;

/**
 * Thrown by DiffSearch when an index file does not hold the block structure it expects.
 */
public class CorruptDataException extends Exception
{
}
