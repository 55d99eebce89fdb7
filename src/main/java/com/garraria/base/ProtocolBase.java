/*
 * Turns raw received bytes into packets, with subclasses overriding the hooks. Handle passes the
 * bytes to the callback when one is set, appends them to the shared KuBuffer, then calls SubHandle
 * again, sleeping 1 ms between tries, until it returns true. decode takes lenToHandle() bytes from
 * the front of the buffer, removes them, and returns them through dePack.
 */
package com.garraria.base;

import com.garraria.LockBoard.ICallBack;

/**
 * 协议解析基类
 * 
 */
public class ProtocolBase
{
	protected ICallBack cb;
	protected KuBuffer _buffer = new KuBuffer();

	protected int lenToHandle()
	{
		return _buffer.dataCount();
	}

	/**
	 * 解包，重载可实现在原有基础上的替换与重置，如解压，解密等。
	 * 
	 * @param d
	 * @return
	 */
	protected byte[] dePack(byte[] d)
	{
		return d;
	}

	/**
	 * 封包，重载可实现在原有基础上的替换与重置，如压缩，加密等。
	 * 
	 * @param d
	 * @return
	 */
	protected byte[] pack(byte[] d)
	{
		return d;
	}

	/**
	 * 解码,通常不需要覆盖
	 * 
	 * @return
	 */
	public byte[] decode()
	{
		var dataLength = lenToHandle();
		if (dataLength == 0)
			return null;
		// With the default lenToHandle this never returns null, because both sides equal
		// dataCount(); it only waits when a subclass returns a packet length larger than what is
		// buffered.
		if (_buffer.dataCount() < dataLength)
			return null;// 数据还不够
		byte[] result = _buffer.getArray(dataLength);// 每个数据包取出数据
		_buffer.remove(dataLength);// 移除已处理的字节
		return dePack(result);
	}

	/**
	 * 将各种数据编码
	 * 
	 * @return
	 */
	public byte[] encode(String name, Object... args) throws NoSuchMethodException
	{
		throw new NoSuchMethodException();
	}

	/**
	 * 格式化各种数据，处理子包,一般在取数据后，移除没用的字节
	 * 
	 * @return 返回是否成功处理
	 */
	protected boolean SubHandle()
	{
		// The default discards everything buffered without decoding it.
		_buffer.clear();
		return true;
	}

	/**
	 * 处理各种数据，不能阻塞
	 */
	public void Handle(byte[] datas)
	{
		if (cb != null)
			cb.OnReceived(datas);
		_buffer.put(datas);
		while (!SubHandle())
		{
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				// 因为线程睡眠被中断而抛出的处理代码
				throw new RuntimeException(e);
			}
		}
	}
}
