/*
 * Flattens a two-dimensional string array into one text value tagged "s2", in which every field
 * ends with "@@@" and every row ends with "&&&".
 */
package com.soltato.sso.rpc.serializer;

import com.soltato.sso.rpc.RpcContentHandler;
import com.soltato.sso.rpc.SSORpcException;

public class S2Serializer extends TypeSerializerImpl {
    public final static String S2_TAG = "s2";
    public final static String FIELD_SEPARATER = "@@@";    
    public final static String LINE_SEPARATER = "&&&";
    
    public S2Serializer() {
    }

    public void write(RpcContentHandler pHandler, Object pObject) throws SSORpcException {
        String[][] arrays = (String[][])pObject;
        StringBuffer s = new StringBuffer();
        // fields end with the field separator, rows end with the line separator
        for (int i = 0; i < arrays.length; i++) {
        	String[] stringItems = arrays[i];
        	
        	// A null row throws NullPointerException here, because its length is read.
        	for(int j=0; j < stringItems.length; j++) {
        		s.append(stringItems[j]);
        		s.append(FIELD_SEPARATER);
        	}
        	
        	// The row separator is added even for an empty row, so {{}} gives "&&&" and the number
        	// of rows is kept.
        	s.append(LINE_SEPARATER);
        }
        // For example, {{"a","b"},{"c"}} becomes "a@@@b@@@&&&c@@@&&&".
        write(pHandler, S2_TAG, s.toString());
    }
}
