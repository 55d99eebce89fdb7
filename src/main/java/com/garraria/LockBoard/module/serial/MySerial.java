/*
 * Gives the library one jSerialComm port. open() configures and opens it, then forwards every
 * received chunk to listener.onReceived from jSerialComm's event thread. write() sends a whole
 * array and then calls listener.onSent on the caller's thread, and close() detaches and releases
 * the port. _port is null until open() succeeds and again after close(), which write() and close()
 * rely on.
 */
package com.garraria.LockBoard.module.serial;

import java.io.IOException;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

/**
 * 串口, the port work is done by jSerialComm.
 */
public class MySerial {

    /**
     * Must be set before the port is opened; every event calls it without a null check.
     */
    public Listener listener;

    private SerialPort _port;

    /**
     * 取系统串口名
     */
    public String[] list() {
        SerialPort[] ports = SerialPort.getCommPorts();
        String[] names = new String[ports.length];
        for (int i = 0; i < ports.length; i++) {
            names[i] = ports[i].getSystemPortName();
        }
        return names;
    }

    /**
     * 打开串口
     *
     * @param port     串口名或路径
     * @param baudrate 波特率
     */
    public void open(String port, int baudrate) throws IOException {
        SerialPort serial = SerialPort.getCommPort(port);
        // 8 data bits, one stop bit and no parity are fixed; only the baud rate is chosen by the
        // caller.
        serial.setComPortParameters(baudrate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        if (!serial.openPort()) {
            throw new IOException("Cannot open serial port " + port);
        }
        serial.addDataListener(new SerialPortDataListener() {
            @Override
            public int getListeningEvents() {
                return SerialPort.LISTENING_EVENT_DATA_RECEIVED;
            }

            @Override
            public void serialEvent(SerialPortEvent event) {
                listener.onReceived(event.getReceivedData());
            }
        });
        // _port is set only after the open succeeded, so a failed open leaves it unchanged.
        _port = serial;
    }

    /**
     * 关闭串口
     */
    public void close() {
        if (_port != null) {
            _port.removeDataListener();
            _port.closePort();
            _port = null;
        }
    }

    /**
     * 发送数据
     *
     * @param datas
     */
    public void write(byte[] datas) throws IOException {
        // A missing port and a short write both throw, and onSent is then not called.
        if (_port == null || _port.writeBytes(datas, datas.length) != datas.length) {
            throw new IOException("Serial port write failed");
        }
        listener.onSent(datas);
    }

    public interface Listener {
        void onReceived(byte[] datas);

        void onSent(byte[] datas);
    }
}
