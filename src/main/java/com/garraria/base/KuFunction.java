package com.garraria.base;

import java.util.Arrays;

/**
 * 一些方法
 * 
 */
public class KuFunction
{
	/**
	 * 反转字节
	 * 
	 * @param b
	 * @return
	 */
	public static byte reverse(byte b)
	{
		// Swaps the two nibbles, e.g. 0xA5 becomes 0x5A. Masking with 0xF0 on the int keeps the
		// right shift free of sign bits.
		return (byte) (((b & 0x0F) << 4) + ((b & 0xF0) >> 4));
	}

	/**
	 * 反转字符串
	 * 
	 * @param input
	 * @return
	 */
	public static String reverse(String input)
	{
		return new StringBuilder(input).reverse().toString();
	}

	/**
	 * 在字符串左侧填充指定的字符
	 * 
	 * @param p
	 *            字符串
	 * @param length
	 *            字符长度
	 * @param c
	 *            填充字符
	 * @return 返回新字符串
	 */
	public static String padLeft(String p, int length, char c)
	{
		var lengthOld = p.length();
		if (lengthOld >= length)
			return p;
		var pad = new char[length - lengthOld];
		Arrays.fill(pad, c);
		return new String(pad) + p;
	}

	/**
	 * 在字符串右侧填充指定的字符
	 * 
	 * @param p
	 *            字符串
	 * @param length
	 *            字符长度
	 * @param c
	 *            填充字符
	 * @return 返回新字符串
	 */
	public static String padRight(String p, int length, char c)
	{
		var lengthOld = p.length();
		if (lengthOld >= length)
			return p;
		var pad = new char[length - lengthOld];
		Arrays.fill(pad, c);
		return p + (new String(pad));
	}

	/**
	 * 取byte中指定位的值(二进制判断)
	 * 
	 * @param b
	 *            字节
	 * @param pos
	 *            指定位
	 * @return 返回值
	 */
	public static int judgeBit(byte b, int pos)
	{
		return (b >> pos) & 1;
	}

	/**
	 * 获取错误信息
	 * 
	 * @param t
	 * @return
	 */
	public static String getError(Throwable t)
	{
		// Falls back to toString when there is no message, so the exception class is still named.
		return t.getMessage() == null ? t.toString() : t.getMessage();
	}

	/**
	 * 取指定数组中指定开始，指定长度内各byte值的总和(不会改变值)
	 * 
	 * @param input
	 * @param index
	 * @param count
	 * @return
	 */
	public static int getSum(int[] input, int index, int count)
	{
		int sum = 0;
		// A count of zero or less gives 0.
		while (count-- > 0)
		{
			sum += input[index++];
		}
		return sum;
	}

	/**
	 * 取指定数组中指定开始，指定长度内各byte值的总和(不会改变值)
	 * 
	 * @param input
	 * @param index
	 * @param count
	 * @return
	 */
	public static byte getSum(byte[] input, int index, int count)
	{
		// Each byte is masked to 0..255 before summing. The byte cast keeps the sum modulo 256,
		// e.g. 0xFF+0x02 gives 0x01.
		var temp = new int[count];
		for (int i = 0; i < temp.length; i++)
			temp[i] = input[i + index] & 0xFF;
		return (byte) getSum(temp, 0, count);
	}

	/**
	 * 将一个Byte中的某一位取出
	 * 
	 * @param b
	 * @param pos
	 * @param count
	 *            位数
	 * @return
	 */
	public static int getBit(byte b, int pos, int count)
	{
		// Builds a mask of count low bits, e.g. count 3 gives 0b111. A count of 1 or less gives 1.
		byte temp = 1;
		while ((--count) > 0)
		{
			temp <<= 1;
			temp++;
		}
		// Example: b=0xB4, pos 2, count 3 gives (b>>2)&7 = 5.
		return (b >> (pos)) & temp;
	}

	/**
	 * 将一个Byte中的某一位取出
	 * 
	 * @param b
	 * @param pos
	 * @return
	 */
	public static int getBit(byte b, int pos)
	{
		return getBit(b, pos, 1);
	}

	/**
	 * 将一个Byte中的某一位设值
	 * 
	 * @param b
	 * @param pos
	 * @param value
	 * @param count
	 *            设值大小的数最高的位
	 * @return
	 */
	public static byte setBit(byte b, int pos, int value, int count)
	{
		byte temp = 1;
		while ((--count) > 0)
		{
			temp <<= 1;
			temp++;
		}
		// Clears the count-bit field at pos, then ORs value in. value is not masked, so it must
		// fit in count bits or it sets neighbouring bits. Example: b=0, pos 4, value 3, count 2
		// gives 0x30.
		temp <<= pos;
		value <<= pos;
		b = (byte) ((b & (~temp)) | value);
		return b;
	}

	/**
	 * 将一个Byte中的某一位设值
	 * 
	 * @param b
	 * @param pos
	 * @param value
	 * @return
	 */
	public static byte setBit(byte b, int pos, int value)
	{
		return setBit(b, pos, value, 1);
	}

}
