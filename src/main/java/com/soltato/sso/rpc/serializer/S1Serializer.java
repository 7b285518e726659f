/*
 * Flattens a string array into one text value tagged "s1" and hands it to the inherited write
 * helper.
 */
package com.soltato.sso.rpc.serializer;

import com.soltato.sso.rpc.RpcContentHandler;
import com.soltato.sso.rpc.SSORpcException;

public class S1Serializer extends TypeSerializerImpl {
    public final static String S1_TAG = "s1";    
    public final static String FIELD_SEPARATER = "@@@";    
    public final static String LINE_SEPARATER = "&&&"; 

    public S1Serializer() {
    }

    public void write(RpcContentHandler pHandler, Object pObject) throws SSORpcException {
        String[] stringItems = (String[])pObject;
        StringBuffer s = new StringBuffer();
        // each item is followed by the field separator
        for (int i = 0; i < stringItems.length; i++) {
        	// StringBuffer.append writes a null item as the text "null", so null items cannot be
        	// told apart from that string.
        	s.append(stringItems[i]);
        	s.append(FIELD_SEPARATER);
        }
        // For example, {"a","b"} becomes "a@@@b@@@", keeping the trailing separator, and an empty
        // array becomes an empty string.
        write(pHandler, S1_TAG, s.toString());
    }
}
