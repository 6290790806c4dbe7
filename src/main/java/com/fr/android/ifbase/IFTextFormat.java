/*
 * A singleton Format that renders numbers through IFStableUtils and other objects through
 * IFGeneralUtils, and parses by returning the rest of the input unchanged.
 */
package com.fr.android.ifbase;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class IFTextFormat extends Format {
	private static IFTextFormat format = new  IFTextFormat();
	
	private IFTextFormat(){
		
	}
	
	public static IFTextFormat getInstance(){
		return format;
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo,
			FieldPosition pos) {
		// Each call returns a new buffer, ignores toAppendTo and pos, and formats null as empty.
		if(obj == null){
			return new StringBuffer();
		}
		if(obj instanceof Number){
			return new StringBuffer(IFStableUtils.convertNumberStringToString((Number)obj, true));
		}
		return new StringBuffer(IFGeneralUtils.objectToString(obj));
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		// Returns the input from the parse position onward and moves the position to its end.
		if(source == null){
			return null;
		}
		String result = source.substring(pos.getIndex());
		pos.setIndex(source.length());
		return result;
	}

	/**
	 * Only the shared instance counts as equal, and readResolve keeps deserialized copies equal by
	 * returning it.
	 */
	@Override
    public boolean equals(Object obj){
		return obj == format;
	}
	
	/**
	 * for serializable 
	 */
	private Object readResolve() {
        return format;
    }
}
