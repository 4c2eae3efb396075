/*
 * Sorts in place by Hoare partitioning around the middle element; the Vector form sorts a copy as
 * an array, then writes it back; equal items may change order.
 */
package obnotor.util;

import java.util.Vector;

/** Quicksort of arrays and Vectors by a comparison. */
public class QuickSort
{
    /** Orders two objects: negative, zero or positive. */
    public interface Compare
    {
        int compare(Object o1, Object o2);
    }

    public static void sort(Vector v, Compare cmp)
    {
        // The array is written back slot by slot, so the Vector keeps its size.
        Object[] a = v.toArray();
        sort(a, cmp);
        for (int i = 0; i < a.length; i++) v.set(i, a[i]);
    }

    public static void sort(Object[] a, Compare cmp)
    {
        sort(a, 0, a.length - 1, cmp);
    }

    static void sort(Object[] a, int lo, int hi, Compare cmp)
    {
        while (lo < hi)
        {
            // The unsigned shift keeps the midpoint correct even when lo + hi overflows an int.
            Object pivot = a[(lo + hi) >>> 1];
            int i = lo, j = hi;
            while (i <= j)
            {
                while (cmp.compare(a[i], pivot) < 0) i++;
                while (cmp.compare(a[j], pivot) > 0) j--;
                if (i <= j)
                {
                    Object t = a[i]; a[i] = a[j]; a[j] = t;
                    i++; j--;
                }
            }
            //recurse into the smaller part, loop on the larger
            if (j - lo < hi - i)
            {
                // Recursing only into the smaller part bounds the call depth to about log2 of the
                // length.
                sort(a, lo, j, cmp);
                lo = i;
            } else {
                sort(a, i, hi, cmp);
                hi = j;
            }
        }
    }
}
