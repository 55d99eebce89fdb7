package com.garraria.base;

/**
 * Unread bytes are those from _curPosition up to _dataCount. remove and clear only move
 * _curPosition; the space before it is reclaimed the next time put has to compact.
 */
public class KuBuffer
{
	private byte[] _buffer;
	private int _curPosition = 0;// 当前载入数据区的起始位置
	private int _dataCount = 0;// 当前缓冲区中的数据的总长度

	public KuBuffer()
	{
		this(1024);
	}

	public KuBuffer(int size)
	{
		_buffer = new byte[size];
	}

	/**
	 * 缓冲区
	 * 
	 * @return
	 */
	public byte[] buffer()
	{
		return _buffer;
	}

	/**
	 * 取缓冲区中的有效数据
	 * 
	 * @return
	 */
	public int dataCount()
	{
		// Counts only the unread bytes. The array capacity is size().
		return _dataCount - _curPosition;
	}

	/**
	 * 取/改变缓冲区有效长度
	 */
	public int size()
	{
		return _buffer.length;
	}

	public void size(int size)
	{
		if (size == _buffer.length)
			return;
		// Copies from index 0, so existing positions keep their meaning. Shrinking drops every
		// byte past the new size.
		var temp = _buffer;
		_buffer = new byte[size];
		var count = temp.length > size ? size : temp.length;
		System.arraycopy(temp, 0, _buffer, 0, count);
	}

	/**
	 * 放入一串数据
	 * 
	 * @param newData
	 */
	public void put(byte[] newData)
	{
		put(newData, newData.length, 0);
	}

	/**
	 * 放入一串数据
	 * 
	 * @param newData
	 */
	public void put(byte[] newData, int length, int offset)
	{
		// 如果大于现有的长度则需增加缓冲区长度
		if (length + _dataCount > size())
		{
			// 将当前数据复制到缓存区前端
			_dataCount = dataCount();
			// Unread bytes move to the front before growing, so the array grows only when unread
			// plus new bytes exceed capacity. Example: capacity 1024, _curPosition 1000,
			// _dataCount 1020, put 100 gives 20+100=120, which fits with no growth.
			System.arraycopy(_buffer, _curPosition, _buffer, 0, _dataCount);
			_curPosition = 0;
			if (length + _dataCount > size())
			{
				// 增加有效缓冲区
				size(length + _dataCount);
			}

		}
		// New bytes always go after the last stored byte.
		System.arraycopy(newData, offset, _buffer, _dataCount, length);
		_dataCount += length;
	}

	/**
	 * 从缓冲区中取出指定长度的数据
	 * 
	 * @param length
	 *            取出的数据长度
	 * @param offset
	 *            数组中的偏移量
	 * @return 取出的数据
	 */
	public byte[] getArray(int length, int offset)
	{
		byte[] ret = new byte[length];
		// offset counts from the first unread byte, not from the start of the array.
		System.arraycopy(_buffer, _curPosition + offset, ret, 0, length);
		return ret;
	}

	/**
	 * 从缓冲区中取出指定长度的数据
	 * 
	 * @param length
	 *            取出的数据长度
	 * @return 取出的数据
	 */
	public byte[] getArray(int length)
	{
		return getArray(length, 0);
	}

	/**
	 * 从缓冲区中取出所有数据
	 * 
	 * @return 取出的数据
	 */
	public byte[] getAll()
	{
		return getArray(dataCount());
	}

	/**
	 * 从缓冲区中取出一个数据
	 * 
	 * @param offset
	 *            偏移量
	 * @return 取出的数据
	 */
	public byte get(int offset)
	{
		return _buffer[_curPosition + offset];
	}

	/**
	 * 从缓冲区中取出一个数据
	 * 
	 * @return 取出的数据
	 */
	public byte get()
	{
		return get(0);
	}

	/**
	 * 在头部寻找一个byte
	 * 
	 * @param value
	 * @param offset
	 *            偏移量
	 * @return 索引，-1表示未找到
	 */
	public int find(byte value, int offset)
	{
		if (offset < 0)
			offset = 0;
		for (; offset < dataCount(); offset++)
		{
			if (get(offset) == value)
				return offset;
		}
		return -1;
	}

	/**
	 * 在头部寻找一个byte
	 * 
	 * @param value
	 * @return 索引，-1表示未找到
	 */
	public int find(byte value)
	{
		return this.find(value, 0);
	}

	/**
	 * 在头部寻找一串byte
	 * 
	 * @param values
	 * @param offset
	 * @return 索引，-1表示未找到
	 */
	public int find(byte[] values, int offset)
	{
		if (offset < 0)
			offset = 0;
		int i = 0, valueLen = values.length;
		// Locates the first byte, then compares the rest. On a mismatch the search restarts one
		// past that position.
		while (offset + valueLen <= dataCount())// 后面的长度够找
		{
			i = 0;
			offset = this.find(values[i], offset);
			if (offset < 0 || offset + valueLen > dataCount())
				break;
			for (i = 0; i < valueLen - 1; i++)
			{
				if (get(offset + i + 1) != values[i + 1])
					break;
			}
			// i reaches valueLen-1 only when every following byte matched. A one-byte pattern
			// matches as soon as its byte is found.
			if (i >= valueLen - 1)
				return offset;
			offset++;
		}
		return -1;
	}

	/**
	 * 在头部寻找一串byte
	 * 
	 * @param values
	 * @return 索引，-1表示未找到
	 */
	public int find(byte[] values)
	{
		return this.find(values, 0);
	}

	/**
	 * 移除已处理的字节
	 * 
	 * @param length
	 */
	public void remove(int length)
	{
		// Clamped so _curPosition never passes _dataCount.
		length = length > dataCount() ? dataCount() : length;
		_curPosition += length;
	}

	/**
	 * 清除所有缓冲区数据(并不清除实际数据)
	 * 
	 */
	public void clear()
	{
		// The bytes stay in the array, but dataCount() becomes 0.
		_curPosition = _dataCount;
	}
}
