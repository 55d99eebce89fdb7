/*
 * Board that talks over a serial port. Send writes to MySerial only while the port is opened, and
 * each received chunk stamps the activity time and goes to the protocol coder for decoding. Open
 * calls Close first, so reopening with a new Port or Baudrate works on the same object.
 */
package com.garraria.LockBoard;

import com.garraria.LockBoard.module.serial.MySerial;

/**
 * 串口的控制板
 */
public class BoardSerial extends Board {

    protected MySerial mySerial = new MySerial();

    public BoardSerial(ICallBack callback) {
        super(callback);

        mySerial.listener = new MySerial.Listener() {
            @Override
            public void onReceived(byte[] datas) {
                _timeActivated = System.currentTimeMillis();
                coder.Handle(datas);
            }

            @Override
            public void onSent(byte[] datas) {

            }
        };
    }

    public boolean IsOpened;
    public int Baudrate = 9600;
    public String Port = "";

    public String[] PortNames;

    public String[] getPortNames() {
        try {
            PortNames = mySerial.list();
        } catch (Exception e) {
            // Returns an empty array instead of throwing when listing fails.
            PortNames = new String[0];
        }
        return PortNames;
    }

    /**
     * 打开串口
     */
    public void Open() {
        Close();

        try {
            mySerial.open(Port, Baudrate);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        IsOpened = true;
    }

    /**
     * 关闭串口
     */
    public void Close() {
        mySerial.close();

        // Clearing the wait flag ends a pending waitRet early instead of at its timeout.
        getBoardParam().IsWaitRet = false;
        IsOpened = false;
    }

    /**
     * 发送
     *
     * @param data 要发送的数据
     */
    @Override
    protected void Send(byte[] data) {
        if (!IsOpened) {
            return;
        }
        try {
            mySerial.write(data);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
