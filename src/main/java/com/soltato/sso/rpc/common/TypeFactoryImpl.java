/*
 * Maps a parameter's runtime class to one of four serializer instances that are shared by every
 * call. A null value is rejected with an exception, and any class not matched returns null so that
 * the caller can report the type.
 */
package com.soltato.sso.rpc.common;

import com.soltato.sso.rpc.SSORpcConfig;
import com.soltato.sso.rpc.SSORpcException;
import com.soltato.sso.rpc.serializer.IntegerSerializer;
import com.soltato.sso.rpc.serializer.S1Serializer;
import com.soltato.sso.rpc.serializer.S2Serializer;
import com.soltato.sso.rpc.serializer.StringSerializer;
import com.soltato.sso.rpc.serializer.TypeSerializer;

public class TypeFactoryImpl implements TypeFactory {
	
	/**
	 * Each serializer is created once, when the class loads, and the same instance is returned for
	 * every matching value.
	 */
	private static final TypeSerializer STRING_SERIALIZER = new StringSerializer();
	private static final TypeSerializer INTEGER_SERIALIZER = new IntegerSerializer();
	private static final TypeSerializer S1_SERIALIZER = new S1Serializer();
	private static final TypeSerializer S2_SERIALIZER = new S2Serializer();
	
	public TypeSerializer getSerializer(SSORpcConfig pConfig, Object pObject) throws SSORpcException {
		
		// Null is checked first, so a null parameter fails here with a clear message instead of
		// matching no branch below.
		if(pObject == null) {
			throw new SSORpcException("null value aren't supported!!");
		}
		
		if(pObject instanceof String) {
			return STRING_SERIALIZER;
		} else if(pObject instanceof String[]) {
			return S1_SERIALIZER;
		} else if(pObject instanceof String[][]) {
			return S2_SERIALIZER;
		} else if(pObject instanceof Integer) {
			return INTEGER_SERIALIZER;
		}
		
		// Any other type, for example Long, falls through to null, and SSORpcWriter turns that
		// into an unsupported-type exception.
		return null;
	}

}
