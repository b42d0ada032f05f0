package app.util;

import java.util.concurrent.atomic.AtomicReferenceArray;


/**
 * A growable array that can be used for access to different
 * elements of an array from multiple threads.
 * Every array element can be gotten and set. The array grows automatically
 * if {@link #set(int, Object)} is called with an index beyond the current length.
 *
 * You can see it as a {@code Map<int, Object>} with a correct {@link #size()}.
 */
public final class GrowableArray
    {
    /**
     * Volatile so a reader sees a replacement array only after set has filled it completely.
     */
    private volatile AtomicReferenceArray<Object> array;

    public GrowableArray(final int initialCapacity)
        {
        // A negative capacity throws. Zero is allowed, because growth then uses index + 1.
        array = new AtomicReferenceArray<>(initialCapacity);
        }

    /**
     * Returns the length of the array. Array-indices from 0 to length-1 can be accessed.
     */
    public final int size()
        {
        return array.length();
        }

    /**
     * Retrieves the value at the given index, or null if the index is beyond the current length.
     */
    public final Object get(final int index)
        {
        /* local variable array might be outdated, however in case of growing, the old capacity is maintained,
         * so a potentially outdated array is always big enough to retrieve the correct length */
        final AtomicReferenceArray<Object> array = this.array;
        if (index < array.length())
            return array.get(index);
        else
            return null;
        }

    /**
     * Sets the value at the given index.
     */
    public final synchronized void set(final int index, final Object object)
        {
        /* set is synchronized, so no other thread grows the array meanwhile */
        AtomicReferenceArray<Object> array = this.array;
        // Negative indices throw from AtomicReferenceArray here and in get.
        final int length = array.length();
        if (index < length)
            array.set(index, object);
        else
            {
            /* array is too small */
            final AtomicReferenceArray<Object> newArray = new AtomicReferenceArray<>(Math.max(index + 1, length * 2));
            // The new capacity is max(index + 1, 2 * length): length 4 with index 5 gives 8, and
            // index 20 gives 21. Copying finishes before the new array is published.
            for (int i = 0; i < length; i++)
                newArray.set(i, array.get(i));
            /* set entry of object */
            newArray.set(index, object);
            /* store new array */
            this.array = newArray;
            }
        }
    }
