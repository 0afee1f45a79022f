/*
 * A query node whose value is a boxed int, zero by default, with kind 2.
 */
package itm.nr.search;

public class IntegerValue extends QueryNode
{
  public IntegerValue()
  {
    this(0);
  }

  public IntegerValue(int data) {
    setValue(data);
    this.kind = 2;
  }

  public void setValue(int data) {
    this.value = new Integer(data);
  }
}
