/*
 * Static helpers: a byte-array equality check, two generators of small positive integers, and a
 * main that samples one generator.
 */
package com.soltato.sso.crypto.util;

import java.util.Random;

public class CryptoUtil {

	/**
	 * Either array being null throws NullPointerException; arrays of different length are unequal
	 * without comparing contents.
	 */
	public static boolean compareBytes(byte[] source, byte[] dest) {
		if(source.length != dest.length) return false;
		for(int i=0;i<source.length;i++) {
			if(source[i] != dest[i]) return false;
		}
		return true;
	}

	public static int getRandomNumber(int len)
	{
		byte[] b = new byte[len];
		new Random().nextBytes(b);
		// Only b[0] is used, so len must be at least 1 or indexing throws; Math.abs(-128) is 128,
		// giving 1..128 with 0 mapped to 1.
		int result = Math.abs(b[0]);
		if (result == 0) result = 1;

		return result;
	}

	public static int getRandomNumber(){
		// Math.random() lies in [0,1), so this yields 1..10; for example 0.95 gives 9 and then 10.
		return (int)(Math.random()*10)+1;
	}

	
	/**
	 * Draws 100 values, counting those that reach 10 and timing the loop.
	 */
	public static void main(String[] args) {
		long startT = System.currentTimeMillis();
		boolean isover = false;
		int cnt = 0;
		for(int i=0;i<100;i++) {
			int rlt = getRandomNumber();
			if(rlt >= 10) {
				isover = true;
				cnt++;
			}
		}
		long procT = System.currentTimeMillis() - startT; 
		
		
	}

}
