/*
 * Stores a growable run of long values in which any unset slot reads as a default value, and
 * answers range sums and the index at which a running sum passes a limit. A new list starts with
 * size equal to its initial capacity and every slot at the default; reset brings size to zero.
 * Range sums read the backing array up to its capacity rather than size, so reset, removeValue and
 * growth write the default into vacated or new slots.
 */
package com.fr.android.report.core;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public abstract class DynamicValueList implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    protected long[]          elementInts;
    /**
     * Logical length; it can be below elementInts.length after reset or removeValue, and getValue
     * treats indices from size on as unset.
     */
    private int           	  size;

    /**
     * Returned for reads outside 0..size-1 and written into new or vacated slots; the constructor
     * always replaces this initializer.
     */
    protected long            defaultValue     = 1;                                	  // 默认值
	
    protected DynamicValueList(long defaultValue){
        this(defaultValue, 10);
    }
    
    protected DynamicValueList(long defaultValue, int initialCapacity){
    	elementInts = new long[initialCapacity];
    	Arrays.fill(elementInts, defaultValue);
    	this.size = elementInts.length;
    	this.defaultValue = defaultValue;
    }
    
    protected long getDefaultLongValue() {
   		return defaultValue;
   	}

   	protected void setDefaultValue(long defaultValue) {
   		this.defaultValue = defaultValue;
   	}

   	public int size() {
   		return size;
   	}

   	protected long getValue(int index){
    	if(index < 0 || index >= this.size){
    		return defaultValue;
    	}   		
    	
    	return elementInts[index];
    }
    
    protected void set(int index, long intValue){
    	if (index < 0) {
    		return;
		}
    	
    	// A default value past the end is not stored, since reading there already yields the
    	// default; any other value grows the array, and the slots skipped over keep the default.
    	if (index >= this.size) {
    		if(intValue == defaultValue){
    			return;
    		}
    		
			ensureCapacity(index + 1);
		}

        elementInts[index] = intValue;
        if(index >= size){
            size = index + 1;
        }
    }

    public void insert(int index){
        insert(index, 1);
    }

    
    /**
     * Opens count default-valued slots at index and shifts the tail right; index must already lie
     * inside the list, otherwise nothing happens. Example: [a,b,c] with insert(1,2) becomes
     * [a,d,d,b,c] where d is the default, and size goes from 3 to 5.
     */
    public void insert(int index, int count) {
        if((index < 0 || count <=0) || index >= this.size){
            return;
        }

        ensureCapacity(this.size + count);
        
        System.arraycopy(this.elementInts, index, this.elementInts,
        		index + count, this.size - index);
        
        Arrays.fill(this.elementInts, index, index+count, defaultValue);
        
        this.size += count;
    	return;
    }
    
    protected long removeValue(int index) {
    	if (index < 0 || index >= this.size) {
    		return defaultValue;
    	}
    	
        long old_long = elementInts[index];

        int numMoved = this.size - index - 1;
        
        if (numMoved > 0) {
        	System.arraycopy(this.elementInts, index + 1, this.elementInts, index, numMoved);
        }
        	
        // After the shift the old last value sits in this slot twice over; resetting it keeps
        // range sums, which read past size, from counting it.
        this.elementInts[--this.size] = defaultValue;

        return old_long;
    }

   	public void reset(){
   		Arrays.fill(this.elementInts, defaultValue);
   		this.size = 0;
   	}
      	
    protected long getRangeLongValueFromZero(int endIndex){
        return getRangeLongValue(0, endIndex);
    }
    
    protected long getRangeLongValueExcludeHidden(int endIndex, HashSet hidden){
    	return getRangeLongValueExcludeHidden(0, endIndex, hidden);
    }
    
    /**
     * Sums the half-open range from the smaller to the larger index, clamping the start at 0 and
     * counting each index at or past capacity as the default; the sign flips when fromIndex is
     * after toIndex. Example: capacity 10, every slot 1, default 1: (8,12) adds slots 8 and 9 for
     * 2, then (12-10)*1 for 4; (12,8) returns -4.
     */
    protected long getRangeLongValue(int fromIndex, int toIndex){
    	long tmpSum = 0;
    	int startIndex = Math.min(fromIndex, toIndex);
    	int endIndex = Math.max(fromIndex, toIndex);
    	startIndex = Math.max(0, startIndex);
    	int end = Math.min(endIndex, elementInts.length);
    	for(int i = startIndex; i < end; i++){
    		tmpSum += elementInts[i];
    	}
    	
    	if(endIndex > elementInts.length){
        	tmpSum += (endIndex - Math.max(elementInts.length,startIndex)) * defaultValue;
    	}
    	
    	return fromIndex <= toIndex ? tmpSum : -tmpSum;
    }
    
    protected long getRangeLongValueExcludeHidden(int fromIndex, int toIndex, HashSet hidden){
    	long tmpSum = 0;
    	int startIndex = Math.min(fromIndex, toIndex);
    	int endIndex = Math.max(fromIndex, toIndex);
    	
    	long hidSum = 0;
    	
    	// Every index in hidden is subtracted from the range total, read from the array or as the
    	// default past capacity; hidden must hold Integer elements for the cast.
    	if(hidden != null && hidden.size() > 0){
    		Iterator it = hidden.iterator();
    		while(it.hasNext()){
    			int index = ((Integer)it.next()).intValue();
    			hidSum += index < elementInts.length ? elementInts[index] : defaultValue;
    		}
    	}
    	
    	startIndex = Math.max(0, startIndex);
    	int end = Math.min(endIndex, elementInts.length);
    	for(int i = startIndex; i < end; i++){
    		tmpSum += elementInts[i];
    	}
    	
    	if(endIndex > elementInts.length){
        	tmpSum += (endIndex - Math.max(elementInts.length,startIndex)) * defaultValue;
    	}
    	
    	tmpSum -= hidSum;
    	return fromIndex <= toIndex ? tmpSum : -tmpSum;
    }
    
    protected int getValueIndex(long value) {
		return getValueIndex(value, 0);
	}

	/**
	 * Returns the first index from fromIndex at which the running sum exceeds value. Example:
	 * slots 10, 10, 10 with value 15 give index 1. If the sum can no longer grow past value, the
	 * index at which the search stops is returned.
	 */
	protected int getValueIndex(long value, int fromIndex) {
		long tmpSum = 0;
        for(int i = fromIndex;; i++){
        	tmpSum += getValue(i);
        	if(tmpSum > value){
        		return i;
        	}
        	// Past size each step adds only the default, so a default of zero or less could never
        	// push the sum over value and the search stops here.
        	if(i >= this.size && defaultValue <= 0){
        		return i;
        	}
        }        	
    }

    /**
     * Grows by half plus one, or straight to minCapacity if that is larger. Example: capacity 10
     * needing 11 grows to 16; needing 30 grows to 30.
     */
    private void ensureCapacity(int minCapacity) {
    	int oldCapacity = elementInts.length;
        if (minCapacity > oldCapacity) {
        	long oldInts[] = elementInts;
        	int newCapacity = (oldCapacity * 3) / 2 + 1;
        	if(newCapacity < minCapacity){
        		newCapacity = minCapacity;
        	}
        	elementInts = new long[newCapacity];
            System.arraycopy(oldInts, 0, elementInts, 0, oldInts.length);
            Arrays.fill(elementInts, oldInts.length, elementInts.length, defaultValue);
        }
    }

    public Object clone() throws CloneNotSupportedException {
    	DynamicValueList newDynamicValueList = (DynamicValueList)super.clone();
    	// The array is copied so the clone and the original keep separate stored values.
    	newDynamicValueList.elementInts = (long[])elementInts.clone();
        return newDynamicValueList;
    }
    

    /**
     * Lists count as equal on size and default value alone; stored values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DynamicValueList 
        && this.size == ((DynamicValueList)o).size 
        && this.defaultValue == ((DynamicValueList)o).defaultValue;
    }
}
