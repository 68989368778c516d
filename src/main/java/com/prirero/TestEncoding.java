/*
 * Prints the bytes of one string encoded as UTF-8 and then as ISO-8859-15, in hex, with one line
 * per encoding.
 */
package com.prirero;

import java.io.UnsupportedEncodingException;

public class TestEncoding
{

	public static void main(String[] args)
	{
		try
		{
			byte[] bt = "€   é".getBytes("UTF-8");
			for(byte b : bt)
			{
				// Adding 256 and taking the remainder mod 256 maps a signed byte to 0..255, so -2
				// prints fe rather than fffffffe.
				System.out.print(Integer.toHexString((b+256)%256)+" ");
			}
			System.out.println();
			bt = "€   é".getBytes("ISO-8859-15");
			for(byte b : bt)
			{
				System.out.print(Integer.toHexString((b+256)%256)+" ");
			}
			System.out.println();

		}
		catch(UnsupportedEncodingException e)
		{
			
			e.printStackTrace();
		}

	}

}
