/*
 * Keeps objects in a growable array, tracking the element count apart from the array's length so
 * spare slots sit past the end. Adding or inserting beyond capacity calls grow, which reallocates
 * and copies the live elements. The list also serves as its own Enumeration: elements() resets one
 * shared cursor and returns this object, so only one walk can run at a time, and toString restarts
 * that cursor too.
 */
package com.solviza.packaging.platform.common;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class ObjectArrayList implements Enumeration
{
  /**
   * The buffer where objects are stored.
   */
  protected Object[] storage;
  /**
   * The number of elements in the vector.
   */
  protected int elementCount;
  /**
   * The number of slots to increase the vector's capacity by
   * when the vector runs out of capacity.
   */
  protected int capacityIncrement;

  /**
   * A negative capacity is refused; an increment of zero or less makes grow double the array
   * instead of adding a fixed number of slots.
   */
  public ObjectArrayList( int initialCapacity, int increment )
  {
    if( initialCapacity < 0 )
      throw new IllegalArgumentException( "Illegal Capacity: "
          + initialCapacity );
    storage = new Object[ initialCapacity ];
    capacityIncrement = increment;
  }

  public ObjectArrayList( int initialCapacity )
  {
    this( initialCapacity, 0 );
  }

  public ObjectArrayList()
  {
    this( 10 );
  }

  /**
   * Copies backwards from the last live element down to index 0; the buffer needs at least size()
   * slots, and slots beyond that are left as they were.
   */
  public void copyInto( Object[] buffer )
  {
    int i = elementCount;
    while( i-- > 0 )
    {
      buffer[ i ] = storage[ i ];
    }
  }

  /**
   * Reallocates to exactly elementCount slots, so the next add has to grow the array again.
   */
  public void trimToSize()
  {
    int oldCapacity = storage.length;
    if( elementCount < oldCapacity )
    {
      Object oldData[] = storage;
      storage = new Object[ elementCount ];
      System.arraycopy( oldData, 0, storage, 0, elementCount );
    }
  }

  public void ensureCapacity( int minimumCapacity )
  {
    if( minimumCapacity > storage.length )
    {
      grow( minimumCapacity );
    }
  }

  private void grow( int minimumCapacity )
  {
    int oldCapacity = storage.length;
    Object oldData[] = storage;
    // Example: with 10 slots and an increment of 0 the new length is 20, with an increment of 5 it
    // is 15; if the requested minimum is larger, or the old length was 0, the minimum is used
    // instead.
    int newCapacity = capacityIncrement <= 0 ? oldCapacity * 2
        : ( oldCapacity + capacityIncrement );
    if( newCapacity < minimumCapacity )
    {
      newCapacity = minimumCapacity;
    }
    storage = new Object[ newCapacity ];
    System.arraycopy( oldData, 0, storage, 0, elementCount );
  }

  /**
   * Raising the count past capacity grows the array, raising it within capacity leaves the slots
   * between the old and new count as they are, and lowering it nulls the dropped slots.
   */
  public void setElementCount( int newSize )
  {
    if( newSize > elementCount && newSize > storage.length )
    {
      // We're increasing the size but don't have capacity.
      // Grow the array.
      grow( newSize );
    } else
    {
      // Set out-of-range elements to null.
      for( int ii = newSize; ii < elementCount; ii++ )
      {
        storage[ ii ] = null;
      }
    }
    elementCount = newSize;
  }

  public int capacity()
  {
    return storage.length;
  }

  public int size()
  {
    return elementCount;
  }

  public boolean isEmpty()
  {
    return elementCount == 0;
  }

  /**
   * Cursor shared by every enumeration that elements() hands out.
   */
  int enumIndex = 0;

  public Enumeration elements()
  {
    enumIndex = 0;
    return this;
  }

  public boolean contains( Object elem )
  {
    return indexOfFrom( elem, 0 ) >= 0;
  }

  public int indexOf( Object elem )
  {
    return indexOfFrom( elem, 0 );
  }

  /**
   * Null is matched by identity and anything else by equals, scanning upward from index; returns
   * -1 when nothing matches.
   */
  public int indexOfFrom( Object elem, int index )
  {
    if( elem == null )
    {
      for( int i = index; i < elementCount; i++ )
      {
        if( storage[ i ] == null )
        {
          return i;
        }
      }
    } else
    {
      for( int i = index; i < elementCount; i++ )
      {
        if( elem.equals( storage[ i ] ) )
        {
          return i;
        }
      }
    }
    return -1;
  }

  public int lastIndexOf( Object elem )
  {
    // On an empty list this passes -1, so the scan is skipped and -1 comes back instead of an
    // exception.
    return lastIndexOfFrom( elem, elementCount - 1 );
  }

  public int lastIndexOfFrom( Object elem, int index )
  {
    if( index >= elementCount )
    {
      throw new IndexOutOfBoundsException( index + " >= " + elementCount );
    }

    if( elem == null )
    {
      for( int i = index; i >= 0; i-- )
      {
        if( storage[ i ] == null )
        {
          return i;
        }
      }
    } else
    {
      for( int i = index; i >= 0; i-- )
      {
        if( elem.equals( storage[ i ] ) )
        {
          return i;
        }
      }
    }
    return -1;
  }

  public Object elementAt( int index )
  {
    if( index >= elementCount )
    {
      throw new ArrayIndexOutOfBoundsException( index + " >= "
          + elementCount );
    }

    // A negative index gets past the upper-bound check; the array access then throws, and the
    // exception is rethrown with a message naming the sign.
    try
    {
      return storage[ index ];
    } catch( ArrayIndexOutOfBoundsException e )
    {
      throw new ArrayIndexOutOfBoundsException( index + " < 0" );
    }
  }

  public Object firstElement()
  {
    if( elementCount == 0 )
    {
      throw new NoSuchElementException();
    }
    return storage[ 0 ];
  }

  public Object lastElement()
  {
    if( elementCount == 0 )
    {
      throw new NoSuchElementException();
    }
    return storage[ elementCount - 1 ];
  }

  public void setElementAt( Object obj, int index )
  {
    if( index >= elementCount )
    {
      throw new ArrayIndexOutOfBoundsException( index + " >= "
          + elementCount );
    }
    storage[ index ] = obj;
  }

  public void removeElementAt( int index )
  {
    if( index >= elementCount )
    {
      throw new ArrayIndexOutOfBoundsException( index + " >= "
          + elementCount );
    } else if( index < 0 )
    {
      throw new ArrayIndexOutOfBoundsException( index );
    }
    // j counts the elements after index that shift left by one; removing index 1 from 4 elements
    // moves 2.
    int j = elementCount - index - 1;
    if( j > 0 )
    {
      System.arraycopy( storage, index + 1, storage, index, j );
    }
    elementCount--;
    // The vacated last slot is cleared so the array keeps no reference to the removed object.
    storage[ elementCount ] = null; /* to let gc do its work */
  }

  public void insertElementAt( Object obj, int index )
  {
    int newSize = elementCount + 1;
    // An index equal to elementCount is accepted and appends.
    if( index >= newSize )
    {
      throw new ArrayIndexOutOfBoundsException( index + " > " + elementCount );
    }
    if( newSize > storage.length )
    {
      grow( newSize );
    }
    // Shifts the elementCount - index elements from index onward one slot right to open the gap.
    System.arraycopy( storage, index, storage, index + 1, elementCount - index );
    storage[ index ] = obj;
    elementCount++;
  }

  public void addElement( Object obj )
  {
    int newSize = elementCount + 1;
    if( newSize > storage.length )
    {
      grow( newSize );
    }
    storage[ elementCount++ ] = obj;
  }

  public boolean removeElement( Object obj )
  {
    int i = indexOf( obj );
    if( i >= 0 )
    {
      removeElementAt( i );
      return true;
    }
    return false;
  }

  public void removeAllElements()
  {
    // Let gc do its work
    for( int i = 0; i < elementCount; i++ )
    {
      storage[ i ] = null;
    }

    elementCount = 0;
  }

  public String toString()
  {
    int max = size() - 1;
    StringBuffer buffer = new StringBuffer();
    // Calling elements() here resets the shared cursor, so any enumeration in progress elsewhere
    // starts over.
    Enumeration e = elements();
    buffer.append( "[" );
    for( int i = 0; i <= max; i++ )
    {
      buffer.append( e.nextElement() );
      if( i < max )
      {
        buffer.append( ", " );
      }
    }
    buffer.append( "]" );
    return buffer.toString();
  }

  public boolean hasMoreElements()
  {
    if( enumIndex < elementCount )
    {
      return true;
    } else
    {
      return false;
    }
  }

  public Object nextElement()
  {
    return storage[ enumIndex++ ];
  }

}
